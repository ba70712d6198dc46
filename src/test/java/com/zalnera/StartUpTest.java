/*
 * Exercises app start-up under Robolectric. Typing a licence on TestActivity and confirming saves
 * it and starts MainActivity. A blank licence only shows a toast. A licence opens the single-store
 * or the multi-store order screen, depending on how many stores its shop settings list. A failed
 * settings request leaves no screen and no settings. confirmLicence is shared by the tests: it
 * builds a fresh licence screen, keeps it for later finishing checks and returns the intent it
 * started, which the failure test reuses to launch MainActivity itself.
 */
package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalnera.network.Config;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.MainActivity;
import com.zalnera.ui.TestActivity;
import com.zalnera.ui.fragment.order.OrderMultiMainFragment;
import com.zalnera.ui.fragment.order.OrderSingleMainFragment;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartUpTest extends AppTestBase {

    /**
     * Set by confirmLicence so a test can check afterwards whether the licence screen finished.
     */
    private TestActivity licenceScreen;

    /** Types the licence on the licence screen, taps Confirm and returns the intent it starts. */
    private Intent confirmLicence(String licence) {
        licenceScreen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) licenceScreen.findViewById(R.id.etLicence)).setText(licence);
        licenceScreen.findViewById(R.id.btnConfirm).performClick();
        // Null when the click started nothing, which is how the blank-licence test tells that
        // confirming was refused.
        return shadowOf(licenceScreen).getNextStartedActivity();
    }

    @Test
    public void confirmedLicenceIsSavedAndOpensMainScreen() {
        Intent next = confirmLicence("1001");
        assertEquals("1001", OrderManager.getLicence());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(licenceScreen.isFinishing());
    }

    @Test
    public void blankLicenceOnlyShowsToast() {
        // Whitespace-only input must be refused the same way as an empty licence: no started
        // activity and the screen stays open.
        assertNull(confirmLicence("   "));
        assertEquals("Please input the licence code and confirm", toast());
        assertFalse(licenceScreen.isFinishing());
    }

    @Test
    public void licenceOpensMainScreenWithShopSettings() {
        startApp("1001");
        waitForScreen(OrderSingleMainFragment.class);
        assertEquals("1001", OrderManager.getLicence());
        assertEquals("Zalnera Prestwich", OrderManager.getStoreSettings().getFirstStore().getShopName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabPoints).getVisibility());
        // The shared App.gWebview must end up attached directly inside this screen's web view
        // container.
        assertSame(activity.findViewById(R.id.layoutWebViewContainer), App.gWebview.getParent());
        // After a full pause, stop and destroy, the application must have no receivers left, so
        // every receiver the screen registered during start-up has to be unregistered on the way
        // down.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void multiStoreLicenceWithoutPointSystemOpensMultiStoreOrder() {
        startApp("GROUP7");
        waitForScreen(OrderMultiMainFragment.class);
        // GROUP7 is expected to list three stores and no point system, so the multi-store order
        // screen opens and the points tab is GONE rather than merely hidden.
        assertEquals(3, OrderManager.getStoreSettings().getStores().size());
        assertEquals(View.GONE, activity.findViewById(R.id.tabPoints).getVisibility());
    }

    @Test
    public void networkFailureAtStartUpShowsToast() throws Exception {
        Intent next = confirmLicence("1001");
        // Stopping the shared server before MainActivity starts makes its start-up request fail.
        server.stop();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        waitForToast(activity.getString(R.string.error_network_connection));
        assertNull(current());
        assertNull(OrderManager.getStoreSettings());

        // the server answers an error, with an order kept from before
        controller.pause().stop().destroy();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // BASE_URL.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        down.start();
        Config.BASE_URL = "http://127.0.0.1:" + down.getAddress().getPort();
        // A saved order token must not change the outcome: a 503 still gives the network toast,
        // with no screen shown.
        OrderManager.setOrderToken("T1");
        // Clears the first launch's toast, so waitForToast has to see a new one.
        ShadowToast.reset();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        waitForToast(activity.getString(R.string.error_network_connection));
        assertNull(current());
        down.stop(0);
    }
}
