/*
 * Exercises the order wizards end to end under Robolectric: the single-store pager (time, type,
 * postcode, summary), the several-store pager that starts from an address, and the closed and
 * offline screens whose View Menu still opens the courses. Each test starts the app through
 * openWizard, moves pages with ivLeft/ivRight or the pages' own buttons, and reads the ViewPager
 * index through page(). Confirming should end on the courses screen with a non-empty order token
 * in OrderManager. Several tests switch to Info while server answers are pending, and
 * answersArriveOnInfo checks that Info is still shown once they land.
 */
package com.zalnera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.zalnera.location.GPSTrackerService;
import com.zalnera.model.eventbus.PositionChanged;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.info.InfoFragment;
import com.zalnera.ui.fragment.order.OrderMultiMainFragment;
import com.zalnera.ui.fragment.order.OrderSingleMainFragment;
import com.zalnera.ui.fragment.order.ShopClosedFragment;
import com.zalnera.ui.fragment.order.ShopOfflineFragment;
import com.zalnera.ui.fragment.order.course.CourseMainFragment;
import com.zalnera.ui.fragment.order.course.CoursesFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The order wizards (single store, several stores) and the closed / offline screens. */
public class OrderTest extends AppTestBase {

    // ---- single store (1001) ----

    @Test
    public void singleStoreDeliveryOrderStartsCourses() {
        openWizard("1001", OrderSingleMainFragment.class, R.id.spinnerOrderTimes);
        // 18:30 -> type page (the two-argument form: Robolectric's setSelection(int) fires the listener twice)
        ((Spinner) view(R.id.spinnerOrderTimes)).setSelection(1, false);
        // Choosing a time moves the pager on by itself, so the test waits for page 1 instead of
        // pressing next.
        waitForPage(1);
        click(R.id.btnDelivery);
        // Delivery goes on to the postcode page, 2. Collection skips it, as the next test shows.
        assertEquals(2, page());
        enterPostcode("M25 2BB");
        waitForPage(3);
        // The summary is built from type, time and postcode, one per line.
        assertEquals("Your order is for delivery\nat 18:30\nto M25 2BB", text(R.id.tvDesc));
        // No toast here means the served postcode raised no warning on the way.
        assertNull(toast());
        confirmOpensCourses();

        // Back leaves the order, as the courses screen is not stacked on the order steps
        String first = OrderManager.getOrderToken();
        // Back finishes the activity itself. The controller is then torn down so the second
        // openWizard builds a new activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Second run as collection: ivRight first leaves the preselected time page.
        openWizard("1001", OrderSingleMainFragment.class, R.id.btnCollection);
        click(R.id.ivRight);
        click(R.id.btnCollection);
        confirmOpensCourses();
        // The new order must get a different token, and the web view is expected to load a URL
        // carrying that token as appstart.
        assertFalse(first.equals(OrderManager.getOrderToken()));
        waitUntil(() -> shadowOf(App.gWebview).getLastLoadedUrl().contains("appstart=" + OrderManager.getOrderToken()));
    }

    @Test
    public void singleStoreMissingStepsWarnAndCollectionSkipsPostcode() {
        openWizard("1001", OrderSingleMainFragment.class, R.id.spinnerOrderTimes);
        assertEquals(0, page());
        click(R.id.ivRight); // 18:00 is preselected
        assertEquals(1, page());
        // Next with no order type chosen is refused with a toast, and the page stays at 1.
        click(R.id.ivRight);
        assertEquals(string(R.string.warning_no_order_type), toast());
        assertEquals(1, page());

        click(R.id.btnDelivery);
        click(R.id.ivRight);
        assertEquals(string(R.string.warning_no_postcode), toast());
        enterPostcode("ZZ1 1ZZ"); // not served: the looked-up postcode is dropped again
        waitForToast(string(R.string.no_matched_store));
        click(R.id.ivRight);
        assertEquals(string(R.string.warning_no_postcode), toast());
        assertEquals(2, page());

        // Going back and choosing collection jumps past the postcode page straight to the summary
        // on page 3.
        click(R.id.ivLeft);
        click(R.id.btnCollection);
        assertEquals(3, page());
        // Only the prefix up to the shop name is fixed. The full text is passed as the failure
        // message.
        assertTrue(text(R.id.tvDesc), text(R.id.tvDesc).startsWith("Your order is for collection\nat 18:00\nfrom Zalnera Prestwich - "));
        click(R.id.btnConfirm);
        // Info is tapped straight after confirming, before the start-order answer can arrive.
        tab(R.id.tabInfo);
        answersArriveOnInfo();
    }

    // ---- several stores (GROUP7; pages 0 address, 1 shops, 2 time, 3 type, 4 ready) ----

    @Test
    public void multiStorePostcodeOrderStartsCourses() {
        openWizard("GROUP7", OrderMultiMainFragment.class, R.id.etPostCode);
        enterPostcode("M1 1AA"); // Piccadilly delivers there: the shop list is skipped
        // The postcode lookup is answered by the stub server, so the test waits for the pager to
        // reach the time page.
        waitForPage(2);
        click(R.id.ivRight); // ASAP preselected
        click(R.id.btnDelivery);
        // Delivery lands on the ready page, 4. With ASAP chosen, the summary has no time line.
        assertEquals(4, page());
        assertEquals("Your order is for delivery\nto M1 1AA", text(R.id.tvDesc));
        confirmOpensCourses();
        // The shop that matched the postcode becomes the order's shop licence.
        assertEquals("2001", OrderManager.getLastOrderSetting().getShopLicence());
    }

    @Test
    public void multiStoreCollectionOfferedAgainAfterDeliveryOnlyShop() {
        openWizard("GROUP7", OrderMultiMainFragment.class, R.id.etPostCode);
        enterPostcode("M3 5DW"); // Salford, delivery only
        waitForPage(2);
        click(R.id.ivRight);
        // A delivery-only shop leaves the collection button disabled on the type page.
        assertFalse(view(R.id.btnCollection).isEnabled());

        click(R.id.ivLeft);
        // Two steps back return to page 0, where the full shop list is opened instead of a
        // postcode.
        click(R.id.ivLeft);
        assertEquals(0, page());
        click(R.id.btnViewAllShops);
        selectShop(0); // Piccadilly
        click(R.id.ivRight);
        assertTrue(view(R.id.btnCollection).isEnabled());
        click(R.id.btnCollection);
        confirmOpensCourses();
        assertEquals("2001", OrderManager.getLastOrderSetting().getShopLicence());
        // The stored order type is read in its integer form, 1 after choosing collection here.
        assertEquals(1, OrderManager.getLastOrderSetting().getOrderTypeByInteger());
    }

    @Test
    public void multiStoreLocateMeOffersNearbyAddresses() {
        // The permission and an enabled GPS provider are set before the app starts.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openWizard("GROUP7", OrderMultiMainFragment.class, R.id.layoutLocateMe);
        // Services started during start-up are cleared, so the next started service is the one the
        // locate-me click requests.
        app.clearStartedServices();

        click(R.id.layoutLocateMe);
        Intent started = app.getNextStartedService();
        assertEquals(GPSTrackerService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is created and given its
        // start command from that intent here to make it run.
        Robolectric.buildService(GPSTrackerService.class, started).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.534358);
        here.setLongitude(-2.274495);
        here.setTime(System.currentTimeMillis());
        // The simulated fix carries the current wall time and elapsed-realtime stamp.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(here);

        // The dialog is built asynchronously, so the test waits until one with a list view exists.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"12 Bury New Road, Prestwich", "5 Church Lane, Prestwich"},
                shadowOf(dialog).getItems());
        // Picking the second address puts its postcode into the field.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("M25 2BB", text(R.id.etPostCode));

        tab(R.id.tabInfo); // left at once, while the next position and a postcode are looked up
        // A further position change and a postcode lookup are both set off after leaving, so their
        // answers arrive while Info is in front.
        EventBus.getDefault().post(new PositionChanged());
        enterPostcode("M1 1AA");
        answersArriveOnInfo();
    }

    @Test
    public void multiStoreShopListRefusesUnavailableShop() {
        openWizard("GROUP7", OrderMultiMainFragment.class, R.id.btnViewAllShops);
        // Next on the address page with nothing entered is refused with the no-postcode warning.
        click(R.id.ivRight);
        assertEquals(string(R.string.warning_no_postcode), toast());
        click(R.id.btnViewAllShops);
        assertEquals(1, page());
        click(R.id.ivRight);
        assertEquals(string(R.string.warning_no_shop), toast());

        selectShop(2); // Didsbury, not available
        // An unavailable shop is refused with a toast and the list stays on page 1. The available
        // one moves on to the time page, 2.
        assertEquals(string(R.string.warning_shop_is_not_available), toast());
        assertEquals(1, page());
        selectShop(0); // Piccadilly
        assertEquals(2, page());

        controller.recreate(); // as on rotation: the system rebuilds the pages without their wizard
        // recreate replaces the activity, so the field is pointed at the new instance before the
        // screen is looked up.
        activity = controller.get();
        waitForScreen(OrderMultiMainFragment.class);
    }

    @Test
    public void refusedStartOrderShowsServerError() {
        // M20 6RT is Didsbury's, which takes no orders; the postcode route does not check that
        openWizard("GROUP7", OrderMultiMainFragment.class, R.id.etPostCode);
        enterPostcode("M20 6RT");
        waitForPage(2);
        click(R.id.ivRight);
        click(R.id.btnDelivery);
        click(R.id.btnConfirm);
        // The server's refusal text is shown as a toast, the wizard stays in front, and the order
        // token stays empty.
        waitForToast("This shop is not taking orders at the moment");
        assertTrue(current() instanceof OrderMultiMainFragment);
        assertEquals("", OrderManager.getOrderToken());
    }

    // ---- closed (3001) and offline (4001) shops still show the menu ----

    @Test
    public void closedShopViewMenuOpensCourses() {
        viewMenuOpensCourses("3001", ShopClosedFragment.class);
    }

    @Test
    public void offlineShopViewMenuOpensCourses() {
        viewMenuOpensCourses("4001", ShopOfflineFragment.class);
    }

    // ---- helpers ----

    private void viewMenuOpensCourses(String licence, Class<? extends Fragment> screen) {
        // These licences open on the closed or offline screen instead of a wizard.
        startApp(licence);
        waitForScreen(screen);
        // The first View Menu tap is left for Info at once, so its answer arrives while Info is in
        // front.
        click(R.id.btnViewMenu);
        tab(R.id.tabInfo);
        answersArriveOnInfo();
        tab(R.id.tabOrder);
        waitForScreen(screen);
        // The second tap is waited out and must reach the courses list with a token set.
        click(R.id.btnViewMenu);
        waitForScreen(CoursesFragment.class);
        assertFalse(OrderManager.getOrderToken().isEmpty());
        // the menu page's first load docks the web view in the menu and shows it
        waitUntil(() -> String.valueOf(shadowOf(App.gWebview).getLastLoadedUrl()).contains("appstart="));
        // The shadow web view runs no client callbacks, so onPageFinished is called by hand with
        // the last loaded URL. The test then checks that the client has moved the web view into
        // the menu container and shown it.
        App.gWebview.getWebViewClient().onPageFinished(App.gWebview, shadowOf(App.gWebview).getLastLoadedUrl());
        assertSame(view(R.id.layoutWebViewContainer), App.gWebview.getParent());
        assertEquals(View.VISIBLE, App.gWebview.getVisibility());
    }

    /** Lets the answers still pending arrive once the Info tab, tapped before they came, is open. */
    private void answersArriveOnInfo() {
        // Polls for 700 ms of wall-clock time, giving pending answers a window to land, then
        // requires Info to still be the current screen.
        long end = System.currentTimeMillis() + 700;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(current() instanceof InfoFragment);
    }

    private void openWizard(String licence, Class<? extends Fragment> wizard, int pageViewId) {
        startApp(licence);
        waitForScreen(wizard);
        waitUntil(() -> current().getView().findViewById(pageViewId) != null); // pages come after a delay
    }

    /** Clicks Select in the shop list's row for that position. */
    private void selectShop(int position) {
        ListView shops = view(R.id.lvShops);
        // Each group list here holds three shops. The row is taken straight from the adapter
        // because a ListView lays out lazily, and that row's Select button still runs its click
        // listener.
        assertEquals(3, shops.getAdapter().getCount());
        shops.getAdapter().getView(position, null, shops).findViewById(R.id.btnSelect).performClick();
    }

    private void enterPostcode(String postcode) {
        type(R.id.etPostCode, postcode);
        click(R.id.btnEnterPostCode);
    }

    private void confirmOpensCourses() {
        click(R.id.btnConfirm);
        waitForScreen(CourseMainFragment.class);
        assertFalse(OrderManager.getOrderToken().isEmpty());
    }

    private int page() {
        // Zero-based page index of the wizard's ViewPager; the several-store pages are numbered in
        // the section comment above.
        return ((ViewPager) view(R.id.viewPager)).getCurrentItem();
    }

    private void waitForPage(int page) {
        // Used after steps that wait on the server or on a posted page change.
        waitUntil(() -> page() == page);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }
}
