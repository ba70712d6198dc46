/*
 * Tests the Points tab under Robolectric against the stub server reached through post. openPoints
 * registers and logs in an account for a licence and keeps the licence and token in fields that
 * every later uac call reuses. It then starts the app and waits until a points screen shows the
 * account's starting 10 points. The licence decides which offline-points screen appears and which
 * buttons it carries. Tests then generate, list and scan voucher codes and compare the screens
 * with the balance serverPoints reads back. Several tests leave a screen before its answer
 * arrives, or recreate the activity, to check the state that remains.
 */
package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.GlobalData;
import com.zalnera.ui.fragment.account.LoginFragment;
import com.zalnera.ui.fragment.account.SignupFragment;
import com.zalnera.ui.fragment.info.InfoFragment;
import com.zalnera.ui.fragment.points.PointBaseFragment;
import com.zalnera.ui.fragment.points.PointsFragment;
import com.zalnera.ui.fragment.points.PointsOfflineOneFragment;
import com.zalnera.ui.fragment.points.PointsOfflineTwoFragment;
import com.zalnera.ui.fragment.points.PointsOfflineZeroFragment;
import com.zalnera.ui.fragment.points.voucher.GenerateVoucherCodesFragment;
import com.zalnera.ui.fragment.points.voucher.ScanReceiptFragment;
import com.zalnera.ui.fragment.points.voucher.ViewVoucherCodeFragment;
import com.zalnera.ui.fragment.points.voucher.ViewVoucherCodesFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointsTest extends AppTestBase {
    /**
     * Both are set by openPoints and used by every uac call, so uac only addresses the right
     * account after openPoints.
     */
    private String licence, token;

    @Test
    public void signedOutShowsHintsAndLoginOrSignup() {
        start("1001");
        tab(R.id.tabPoints);
        waitForScreen(PointsFragment.class);
        // Signed out, the login-required layout is shown instead of a balance, with a pager of
        // four hints.
        assertEquals(View.VISIBLE, view(R.id.layoutLoginRequired).getVisibility());
        ViewPager hints = view(R.id.vpHints);
        assertEquals(4, hints.getAdapter().getCount());
        // Hint pages are inflated later, so the points text is waited for before it is read.
        waitUntil(() -> hints.findViewById(R.id.tvPoints) != null);
        assertEquals("0 Points", ((TextView) hints.findViewById(R.id.tvPoints)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.cpiIndicator).getVisibility());

        click(R.id.btnLogin);
        waitForScreen(LoginFragment.class);
        tab(R.id.tabPoints);
        waitForScreen(PointsFragment.class);
        click(R.id.btnSignUp);
        waitForScreen(SignupFragment.class);
    }

    @Test
    public void pointsScreenChosenByOfflinePoints() {
        // Each row pairs a licence with the screen it must pick: 1003 shows none of the three
        // buttons, 1001 shows all three, and 1002 only Scan Receipt.
        Object[][] cases = {{"1003", PointsOfflineZeroFragment.class}, {"1001", PointsOfflineOneFragment.class},
                {"1002", PointsOfflineTwoFragment.class}};
        for (Object[] c : cases) {
            // openPoints destroys the previous case's activity first, so each licence starts from
            // a fresh app.
            openPoints((String) c[0]);
            assertEquals(c[1], current().getClass());
            View screen = current().getView();
            assertEquals(!c[0].equals("1003"), screen.findViewById(R.id.btnScanReceipt) != null);
            assertEquals(c[0].equals("1001"), screen.findViewById(R.id.btnGenerateCode) != null);
            assertEquals(c[0].equals("1001"), screen.findViewById(R.id.btnViewCodes) != null);

            tab(R.id.tabInfo);
            waitForScreen(InfoFragment.class);
            tab(R.id.tabPoints);
            // Executing the transactions at once shows the screen without idling, so its request
            // is still outstanding when Info is tapped.
            activity.getSupportFragmentManager().executePendingTransactions(); // the points are asked for
            assertEquals(c[1], current().getClass());
            tab(R.id.tabInfo); // and the screen is left before they arrive
            activity.getSupportFragmentManager().executePendingTransactions();
            AuthManager.setUACToken("expired"); // an expired sign-in shows the error, not 0 points
            tab(R.id.tabPoints);
            // Earlier toasts are cleared so only a toast raised from here on counts.
            ShadowToast.reset();
            waitForToast(activity.getString(R.string.error_network_connection));
            // The balance field is left empty rather than set to zero.
            assertEquals("", this.<TextView>view(R.id.tvUserPoints).getText().toString());
        }
    }

    @Test
    public void generateVoucherCode() {
        openPoints("1001");
        click(R.id.btnGenerateCode);
        waitForScreen(GenerateVoucherCodesFragment.class);
        Spinner slots = view(R.id.spinnerPoints);
        // From the starting 10 points two slots are offered, 5 and 10.
        assertEquals(2, slots.getCount());
        assertEquals("5 POINTS (£5.00)", slots.getItemAtPosition(0));
        assertEquals("10 POINTS (£10.00)", slots.getItemAtPosition(1));

        slots.setSelection(0);
        click(R.id.btnSpend);
        waitForScreen(ViewVoucherCodeFragment.class);
        assertEquals("£5", this.<TextView>view(R.id.tvValue).getText().toString());
        waitUntil(() -> this.<ImageView>view(R.id.ivQRCode).getDrawable() != null);
        // Spending the 5-point slot leaves 10 - 5 = 5 on the server.
        assertEquals(5, serverPoints());

        click(R.id.ivBack); // the slots are built again, once each
        waitUntil(() -> current() instanceof GenerateVoucherCodesFragment && current().getView() != null);
        slots = view(R.id.spinnerPoints);
        assertEquals(2, slots.getCount());
        assertEquals("10 POINTS (£10.00)", slots.getItemAtPosition(1));

        server.stop(); // rotated while offline, so start-up does not open the Order tab over it
        controller.recreate();
        activity = controller.get();
        // After recreation the spinner still holds both slots.
        assertEquals(2, this.<Spinner>view(R.id.spinnerPoints).getCount());
    }

    @Test
    public void generateRefusedPastPointsHeld() {
        openPoints("1001");
        click(R.id.btnGenerateCode);
        waitForScreen(GenerateVoucherCodesFragment.class);
        uac("offlinepoints&mode=generate&points=10"); // the points are spent elsewhere meanwhile
        click(R.id.btnSpend);
        // Waits for the latest dialog to close. The screen must stay on generate, and the server
        // already shows 0 because the 10 were spent through uac.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GenerateVoucherCodesFragment.class, current().getClass());
        assertEquals(0, serverPoints());

        click(R.id.ivBack);
        waitForScreen(PointsOfflineOneFragment.class);
        waitUntil(() -> "You have 0 points".equals(this.<TextView>view(R.id.tvUserPoints).getText().toString()));
        click(R.id.btnGenerateCode);
        waitForScreen(GenerateVoucherCodesFragment.class);
        // At 0 points no slot is offered, and Spend with nothing selected gives the too-few-points
        // warning.
        assertEquals(0, this.<Spinner>view(R.id.spinnerPoints).getCount());
        ShadowToast.reset();
        click(R.id.btnSpend);
        waitForToast(activity.getString(R.string.warning_no_enough_point));
    }

    @Test
    public void viewVoucherCodes() {
        openPoints("1001");
        // All 10 points are turned into one voucher on the server before the list is opened.
        uac("offlinepoints&mode=generate&points=10");
        click(R.id.btnViewCodes);
        activity.getSupportFragmentManager().executePendingTransactions(); // the list is asked for
        tab(R.id.tabInfo); // and the screen is left before it arrives
        activity.getSupportFragmentManager().executePendingTransactions();
        tab(R.id.tabPoints);
        // On return the screen must show the balance of 0 left after that spend.
        waitUntil(() -> current() instanceof PointsOfflineOneFragment && current().getView() != null
                && this.<TextView>view(R.id.tvUserPoints).getText().toString().equals("You have 0 points"));
        click(R.id.btnViewCodes);
        waitForScreen(ViewVoucherCodesFragment.class);
        ViewGroup rows = view(R.id.layoutVouchers);
        // One row is expected for the single voucher, worth the 10 points spent.
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("£10", ((TextView) rows.getChildAt(0).findViewById(R.id.tvValue)).getText().toString());
        rows.getChildAt(0).performClick();
        waitForScreen(ViewVoucherCodeFragment.class);
        assertEquals("£10", this.<TextView>view(R.id.tvValue).getText().toString());

        server.stop(); // rotated while offline, so start-up does not open the Order tab over it
        controller.recreate();
        activity = controller.get();
        assertEquals("£10", this.<TextView>view(R.id.tvValue).getText().toString());
    }

    @Test
    public void scanReceiptAddsPoints() {
        openPoints("1001");
        click(R.id.btnScanReceipt);
        waitForScreen(ScanReceiptFragment.class);
        // Opening the scanner first requests the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // scan hands a decoded QR result straight to the fragment's handler, so no camera is
        // involved.
        scan("RCPT-1001-A");
        waitForToast("Successfully to add this code.");
        idle(Duration.ofSeconds(2));
        waitForScreen(PointsOfflineOneFragment.class);
        // The receipt takes the balance from 10 to 30.
        waitUntil(() -> "You have 30 points".equals(this.<TextView>view(R.id.tvUserPoints).getText().toString()));
    }

    @Test
    public void scanReceiptUsedCodeRefused() {
        openPoints("1001");
        // The receipt is redeemed through the server first, so the scan in the app is its second
        // use.
        uac("offlinepoints&mode=add&code=RCPT-1001-A");
        click(R.id.btnScanReceipt);
        waitForScreen(ScanReceiptFragment.class);
        scan("RCPT-1001-A");
        waitForToast("This code has already been used");
        // The balance stays at 30, counting the first use only.
        assertEquals(30, serverPoints());
    }

    /** Starts the app; the user looks at the order screen a moment before choosing a tab. */
    private void start(String lic) {
        startApp(lic);
        idle(Duration.ofMillis(300));
    }

    private void scan(String code) {
        ((ScanReceiptFragment) current()).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** Registers and logs in an account of the licence over HTTP, starts the app and opens the Points tab. */
    private void openPoints(String lic) {
        // Runs only when an earlier loop case started the app. The shared GlobalData instance and
        // web view are reset so the next start builds them again.
        if (controller != null) {
            controller.pause().stop().destroy();
            GlobalData.instance = null;
            App.gWebview = null;
        }
        licence = lic;
        // The same account details are sent for every licence, and the registration answer is not
        // read.
        uac("register&type=0&name=Ann+Lee&address1=1+High+St&postcode=M25+1AA&email=ann@lee.example&pass=secret123");
        // The login token is kept for uac calls and handed to AuthManager, so the app starts
        // signed in.
        token = uac("login&email=ann@lee.example&pass=secret123").get("token").getAsString();
        AuthManager.setUACToken(token);
        start(lic);
        tab(R.id.tabPoints);
        // Waits for a concrete points screen, not the signed-out PointsFragment, showing the
        // account's starting 10 points.
        waitUntil(() -> current() instanceof PointBaseFragment
                && !(current() instanceof PointsFragment) && current().getView() != null
                && this.<TextView>view(R.id.tvUserPoints).getText().toString().equals("You have 10 points"));
    }

    private int serverPoints() {
        // Reads the integer Points field of the account JSON the server returns.
        return uac("getaccount").get("Points").getAsInt();
    }

    private JsonObject uac(String call) {
        // Every call carries the stored licence and token, with the action and its parameters
        // after do=.
        return post("call=uac&licence=" + licence + "&token=" + token + "&do=" + call);
    }
}
