/*
 * Shared harness for the app tests, run under Robolectric. Before each test it starts a fresh stub
 * shop server, points Config.BASE_URL at it and clears the app's static singletons and the
 * Facebook and Google sign-in state, so no test sees another test's state. startApp then walks the
 * same path users take, from the licence screen into MainActivity. The remaining helpers drive the
 * current screen, which is the fragment in R.id.layoutContainer. waitUntil is the one place that
 * advances the main looper and gives background network calls real time to finish.
 */
package com.zalnera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.zalnera.network.Config;
import com.zalnera.preference.GlobalData;
import com.zalnera.ui.MainActivity;
import com.zalnera.ui.TestActivity;
import com.zalnera.ui.control.ITWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/**
 * Starts the stub shop server for each test and the app as its users start it: TestActivity,
 * licence typed and confirmed, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ShopServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() {
        // Each test gets its own server, and its base URL is read back from it rather than
        // assumed.
        server = ShopServer.start(0);
        Config.BASE_URL = server.baseUrl();
        // GlobalData.instance and App.gWebview are static, so they would survive from one test
        // into the next in the same JVM without this reset.
        GlobalData.instance = null;
        App.gWebview = null;
        // Sign-ins start empty, so a test that needs a Facebook or Google account must set one
        // itself.
        LoginManager.getInstance().setAccount(null, null, null, null, null);
        AccessToken.setCurrentAccessToken(null);
        Auth.GoogleSignInApi.setAccount(null);
    }

    @After
    public void stopAll() {
        // The activity is taken through pause, stop and destroy in that order, the normal
        // lifecycle teardown. It is skipped when startApp was never called.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Types the licence on the licence screen, confirms, and waits for the main screen's first tab. */
    protected MainActivity startApp(String licence) {
        // setup() takes the licence screen through its lifecycle until it is shown and can be
        // clicked.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) test.findViewById(R.id.etLicence)).setText(licence);
        test.findViewById(R.id.btnConfirm).performClick();
        // The licence screen does not open MainActivity in Robolectric; it only records the
        // intent, which is then used to build MainActivity by hand so that any extras the licence
        // screen set are kept.
        Intent next = shadowOf(test).getNextStartedActivity();
        assertNotNull("licence screen opens the main screen", next);

        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        // Waits until a fragment is placed and has its view, so view() and click() will work.
        waitUntil(() -> current() != null && current().getView() != null);
        return activity;
    }

    /** Runs the main looper, advancing its clock, until the condition holds (10 s at most). */
    protected void waitUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time: 10 000 ms, about 170 rounds of 50 ms looper time plus
        // a 10 ms sleep each.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper's clock and runs the tasks that fall due, such as
            // posted delays and callbacks from network responses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                // A real sleep lets background threads, such as requests to the stub server, make
                // progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The failure message names the current screen and the latest toast. The activity check
        // keeps current() from failing before any activity exists.
        fail("condition not met in time; screen " + (activity == null ? null : current()) + ", toast " + toast());
    }

    protected void idle(Duration duration) {
        // Advances the looper by a fixed amount with no condition, for reactions that have nothing
        // to wait on.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
    }

    protected void waitForScreen(Class<? extends Fragment> screen) {
        // Both the fragment type and its view are required, because the fragment can be attached
        // before its view is created.
        waitUntil(() -> screen.isInstance(current()) && current().getView() != null);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The lookup is limited to the current fragment's view, so an id on another screen or in
        // the tab bar is not found here.
        T found = current().getView().findViewById(id);
        assertNotNull("view on " + current().getClass().getSimpleName(), found);
        return found;
    }

    protected void click(int id) {
        view(id).performClick();
    }

    /**
     * Text is set directly, so no key events or focus changes occur.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void tab(int tabId) {
        // The tab bar belongs to the activity, not the fragment, so the lookup is made on the
        // activity.
        activity.findViewById(tabId).performClick();
    }

    protected String toast() {
        // Returns the text of the latest toast in the whole test, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }

    /** Calls the stub server directly, the parameters in the form body as the app sends a password. */
    protected JsonObject post(String params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/modules/appcalls/").openConnection();
            // Enabling output makes HttpURLConnection send a POST with params as the raw body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            // The answer must be a JSON object; anything else throws, and the exception is wrapped
            // below so the test fails.
            return new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the basket page sends through the app's JavaScript bridge. */
    protected void pageSends(String data) {
        // Looks up the interface the app registered on the shared web view under the name
        // "Android", so a screen must have created App.gWebview first.
        ITWebView.JSInterface bridge = (ITWebView.JSInterface) shadowOf(App.gWebview).getJavascriptInterface("Android");
        // Calls the bridge directly with the message, as the page's JavaScript would.
        bridge.sendData(data);
        // The 10 ms gives the app time to run the UI work it posts in answer.
        idle(Duration.ofMillis(10));
    }
}
