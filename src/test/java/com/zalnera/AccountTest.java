/*
 * Tests the Account tab flows by driving the real screens, while setting up and checking server
 * state directly against the stub shop server. Accounts are registered and logged in through call,
 * which posts to the stub's app-call endpoint under licence 1001, the same licence startApp types.
 * The Facebook and Google sign-ins are prepared by handing an account to LoginManager or
 * GoogleSignInApi before the button is pressed. Screen changes and server answers arrive
 * asynchronously, so each step waits for a screen or a toast before it asserts, and the final
 * checks ask the server with the token the app stored.
 */
package com.zalnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnera.preference.AuthManager;
import com.zalnera.ui.fragment.account.AccountFragment;
import com.zalnera.ui.fragment.account.EditAccountFragment;
import com.zalnera.ui.fragment.account.LoginFragment;
import com.zalnera.ui.fragment.account.PreviousOrdersFragment;
import com.zalnera.ui.fragment.account.SignupFragment;
import com.zalnera.ui.fragment.account.UserFragment;
import com.zalnera.ui.fragment.order.OrderSingleMainFragment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Account tab, sign up, log in and the user screen, against the stub shop server. */
public class AccountTest extends AppTestBase {
    /**
     * PASS has 9 characters, so it passes the 8-character minimum that the sign-up test checks
     * with the 7-character "short12".
     */
    private static final String EMAIL = "ann@example.com", PASS = "secret123";

    @Test
    public void accountTabShowsSignedOutOrUserScreen() throws Exception {
        accountTab();
        waitForScreen(AccountFragment.class);
        register("0&pass=" + PASS);
        // The token is stored in AuthManager while the Account tab still shows the signed-out
        // screen, so nothing on that screen has reacted to it yet.
        AuthManager.setUACToken(login());
        // Switching to another tab and back makes the Account tab re-read the login state, which
        // now opens UserFragment.
        tab(R.id.tabOrder);
        tab(R.id.tabAccount);
        waitForScreen(UserFragment.class);
    }

    @Test
    public void signUpCreatesAccountAndLogsIn() throws Exception {
        openFromAccount(R.id.btnSignUp, SignupFragment.class);
        type(R.id.etName, "Ann Lee");
        type(R.id.etEmail, EMAIL);
        type(R.id.etPassword, PASS);
        type(R.id.etPhoneNumber, "0161 000");
        fillAddressAndSave();
        waitForScreen(UserFragment.class);
        // The toast is read right after the screen change, so it must be the one shown when the
        // account was created.
        assertEquals("Your account has been created.", toast());
        // The token the app stored after signing up is used to fetch the account from the server,
        // which proves it is a real token and that the typed name was saved.
        assertEquals("Ann Lee", account(AuthManager.getUACToken()).get("Name").getAsString());
        // A server-side login with the typed e-mail and password proves the password was
        // registered as well.
        assertEquals("OK", call("call=uac&do=login&email=" + EMAIL + "&pass=" + PASS).get("Status").getAsString());
    }

    @Test
    public void signUpWithFacebook() throws Exception {
        LoginManager.getInstance().setAccount(null, null, null, null, "fbtoken"); // the profile request fails
        openFromAccount(R.id.btnSignUp, SignupFragment.class);
        click(R.id.btnFacebookSignup);
        // The 50 ms of looper time lets the failed profile request finish. The password field
        // staying visible shows that the form was not switched to its social-sign-in state.
        idle(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, view(R.id.etPassword).getVisibility());
        // The second attempt has a full profile, so the form is filled from it.
        LoginManager.getInstance().setAccount("fb1", "Ann", "Lee", EMAIL, "fbtoken");
        click(R.id.btnFacebookSignup);
        socialFormSavedAndLoggedIn();
        // The server accepts a Facebook login with the same token, so the account was registered
        // with that token rather than a password.
        assertEquals("OK", call("call=uac&do=flogin&email=" + EMAIL + "&token=fbtoken").get("Status").getAsString());
    }

    @Test
    public void signUpWithGoogle() throws Exception {
        Auth.GoogleSignInApi.setAccount(new GoogleSignInAccount(EMAIL, "Ann", "Lee", "gtoken"));
        openFromAccount(R.id.btnSignUp, SignupFragment.class);
        click(R.id.btnGoogleSignup);
        // Google sign-in runs in a separate activity, so its result has to be fed back by hand
        // before the form can fill.
        deliverGoogleResult();
        socialFormSavedAndLoggedIn();
        assertEquals("OK", call("call=uac&do=glogin&email=" + EMAIL + "&token=gtoken").get("Status").getAsString());
    }

    @Test
    public void signUpRefusesIncompleteFormAndTakenEmail() throws Exception {
        // The e-mail is registered in advance, so a form that passes every local check still
        // reaches the server and is refused there.
        register("0&pass=" + PASS);
        openFromAccount(R.id.btnSignUp, SignupFragment.class);
        // Each click finds the next missing field in turn. The sequence of messages pins the order
        // of the checks: name, address, postcode, e-mail, e-mail format, password, then password
        // length.
        saveShows(R.id.btnSave, "Please enter your name.");
        type(R.id.etName, "Bob");
        saveShows(R.id.btnSave, "Please enter your address.");
        type(R.id.etAddress1, "2 Low St");
        saveShows(R.id.btnSave, "Please enter your postcode.");
        type(R.id.etPostCode, "M25 2BB");
        saveShows(R.id.btnSave, "Please enter your email address.");
        // "ann@" has no domain, so it is refused as invalid rather than as missing.
        type(R.id.etEmail, "ann@");
        saveShows(R.id.btnSave, "Please enter a valid email address.");
        type(R.id.etEmail, EMAIL);
        saveShows(R.id.btnSave, "Please enter a password.");
        // "short12" is 7 characters, one below the minimum of 8.
        type(R.id.etPassword, "short12");
        saveShows(R.id.btnSave, "The password must be at least 8 characters long.");
        type(R.id.etPassword, PASS);
        click(R.id.btnSave);
        // The refusal comes from the server, so the test waits for the toast instead of reading it
        // at once.
        waitForToast("This e-mail address is already registered");
        assertTrue(current() instanceof SignupFragment);
        // After the refusal the screen stays on sign-up and no token is stored.
        assertFalse(AuthManager.isLoggedIn());
    }

    @Test
    public void logInWithPassword() throws Exception {
        register("0&pass=" + PASS);
        openFromAccount(R.id.btnLogin, LoginFragment.class);
        type(R.id.etEmail, EMAIL);
        type(R.id.etPassword, PASS);
        click(R.id.btnLogin);
        waitForScreen(UserFragment.class);
        // The e-mail fetched with the stored token proves the app saved the token the server
        // issued at login.
        assertEquals(EMAIL, account(AuthManager.getUACToken()).get("Email").getAsString());
    }

    @Test
    public void logInRefusesMissingDetailsAndWrongPassword() throws Exception {
        register("0&pass=" + PASS);
        openFromAccount(R.id.btnLogin, LoginFragment.class);
        saveShows(R.id.btnLogin, "Please enter your email address.");
        // The text has no "@", so it counts as entered but invalid.
        type(R.id.etEmail, "ann.example.com");
        saveShows(R.id.btnLogin, "Please enter a valid email address.");
        type(R.id.etEmail, EMAIL);
        saveShows(R.id.btnLogin, "Please enter a password.");
        type(R.id.etPassword, "wrongpass");
        click(R.id.btnLogin);
        // The wrong password is rejected only by the server, which is why this check waits while
        // the earlier ones read the toast at once.
        waitForToast("Incorrect e-mail or password");
        assertTrue(current() instanceof LoginFragment);
        assertFalse(AuthManager.isLoggedIn());
    }

    @Test
    public void logInWithFacebook() throws Exception {
        // register appends its argument after type=, so this sends type=1&token=fbtoken and
        // registers the account under the Facebook token.
        register("1&token=fbtoken");
        LoginManager.getInstance().setAccount(null, null, null, null, "fbtoken"); // the profile request fails
        openFromAccount(R.id.btnLogin, LoginFragment.class);
        click(R.id.btnFacebookLogin);
        // With the profile request failing, login reports a failure and stays on the login screen.
        waitForToast("Login failed. Please check your details and try again.");
        LoginManager.getInstance().setAccount("fb1", "Ann", "Lee", EMAIL, "fbtoken");
        click(R.id.btnFacebookLogin);
        waitForScreen(UserFragment.class);
        assertEquals(EMAIL, account(AuthManager.getUACToken()).get("Email").getAsString());
    }

    @Test
    public void logInWithGoogle() throws Exception {
        // This sends type=2&token=gtoken, registering the account under the Google token that the
        // sign-in below returns.
        register("2&token=gtoken");
        Auth.GoogleSignInApi.setAccount(new GoogleSignInAccount(EMAIL, "Ann", "Lee", "gtoken"));
        openFromAccount(R.id.btnLogin, LoginFragment.class);
        click(R.id.btnGoogleLogin);
        deliverGoogleResult();
        waitForScreen(UserFragment.class);
        assertEquals(EMAIL, account(AuthManager.getUACToken()).get("Email").getAsString());
    }

    @Test
    public void forgotPasswordShowsServerAnswer() throws Exception {
        register("0&pass=" + PASS);
        openFromAccount(R.id.btnLogin, LoginFragment.class);
        // This address was never registered, so the server answers with its not-found message.
        type(R.id.etEmail, "bob@example.com");
        click(R.id.btnForgotPassword);
        waitForToast("No account was found for that e-mail address");
        type(R.id.etEmail, EMAIL);
        click(R.id.btnForgotPassword);
        // The toast includes the entered address, so the text must come from the answer for this
        // exact e-mail.
        waitForToast("A password reset link has been sent to " + EMAIL);
    }

    @Test
    public void previousOrdersListsTheAccountsOrder() throws Exception {
        String uac = signedIn();
        // The order is started and completed directly on the server, tied to the signed-in account
        // through uactoken. The basket calls that follow add item 101 to it and complete it, so
        // the account has exactly one previous order.
        String order = call("call=startorder&ordertype=1&ofltime=0&uactoken=" + uac).get("Token").getAsString();
        get("/basket/api?do=add&item=101&token=" + order);
        get("/basket/api?do=complete&token=" + order);
        click(R.id.btnPreviousOrders);
        waitForScreen(PreviousOrdersFragment.class);
        ListView list = view(R.id.lvItems);
        // The list fills from a server request, so the test waits for the single row before it
        // builds that row's view.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // £8.50 is the price the stub server gives for the one completed order.
        assertEquals("£8.50", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void editAccountSavesNewName() throws Exception {
        String uac = signedIn();
        click(R.id.btnEditAccount);
        waitForScreen(EditAccountFragment.class);
        // The edit screen loads the account from the server, so the fields start out empty and the
        // test waits for the name to arrive.
        waitUntil(() -> "Ann Lee".equals(text(R.id.etName)));
        assertEquals(EMAIL, text(R.id.etEmail));
        type(R.id.etName, "Ann Smith");
        click(R.id.btnSave);
        waitForScreen(UserFragment.class);
        assertEquals("Your account has been updated.", toast());
        // Reopening the edit screen loads the account again, so the new name must come back from
        // the server.
        click(R.id.btnEditAccount);
        waitForScreen(EditAccountFragment.class);
        waitUntil(() -> "Ann Smith".equals(text(R.id.etName)));
        assertEquals("Ann Smith", account(uac).get("Name").getAsString());
    }

    @Test
    public void signOutClearsTokenAndSignIns() throws Exception {
        // A Facebook token and a Google account are seeded first, so the checks at the end show
        // that sign-out clears both.
        AccessToken.setCurrentAccessToken(new AccessToken("fbtoken"));
        Auth.GoogleSignInApi.setAccount(new GoogleSignInAccount(EMAIL, "Ann", "Lee", "gtoken"));
        signedIn();
        click(R.id.btnSignOut);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to sign out?", shadowOf(dialog).getMessage().toString());
        // In this dialog the negative button is the one that confirms sign-out.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForScreen(AccountFragment.class);
        assertFalse(AuthManager.isLoggedIn());
        assertNull(AccessToken.getCurrentAccessToken());
        // Signing out also clears the Google account, not only the app's own token.
        assertNull(GoogleSignInApi.getAccount());
    }

    // --- helpers ---

    /** Starts the app, lets the order screen finish building its pages (as a user would), opens the Account tab. */
    private void accountTab() {
        // Licence 1001 matches the licence that call sends, so the app and the direct server calls
        // use the same shop.
        startApp("1001");
        waitForScreen(OrderSingleMainFragment.class);
        idle(Duration.ofMillis(200));
        tab(R.id.tabAccount);
    }

    /**
     * AccountFragment appears only while signed out, so this helper works only before any token is
     * stored.
     */
    private void openFromAccount(int button, Class<? extends Fragment> screen) {
        accountTab();
        waitForScreen(AccountFragment.class);
        click(button);
        waitForScreen(screen);
    }

    /**
     * Registers and logs in on the server and stores the token before the app starts, so the
     * Account tab opens straight on UserFragment. The token is returned so callers can query the
     * server as this user.
     */
    private String signedIn() throws Exception {
        register("0&pass=" + PASS);
        String uac = login();
        AuthManager.setUACToken(uac);
        accountTab();
        waitForScreen(UserFragment.class);
        return uac;
    }

    private void fillAddressAndSave() {
        type(R.id.etAddress1, "1 High St");
        type(R.id.etPostCode, "M25 1AA");
        click(R.id.btnSave);
    }

    /** A social sign-in filled the form: name and locked e-mail, no password; saving registers and logs in. */
    private void socialFormSavedAndLoggedIn() {
        // The form is filled only after the social profile arrives, so the test waits for the
        // name.
        waitUntil(() -> "Ann Lee".equals(text(R.id.etName)));
        assertEquals(EMAIL, text(R.id.etEmail));
        assertFalse(view(R.id.etEmail).isEnabled());
        assertEquals(View.GONE, view(R.id.etPassword).getVisibility());
        fillAddressAndSave();
        waitForScreen(UserFragment.class);
    }

    private void deliverGoogleResult() {
        // The intent handed back is the next activity the app started, which is the Google sign-in
        // activity, answered with RESULT_OK and an empty result intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    /**
     * The toast is read at once, without waiting, so this helper suits only checks the screen
     * makes on the click itself, before any server call.
     */
    private void saveShows(int button, String message) {
        click(button);
        assertEquals(message, toast());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void register(String typeAndSecret) throws Exception {
        // post sends the body as given, with no encoding, so spaces are already written as "+".
        // The name, address and postcode stay fixed, and only the type and its secret vary.
        call("call=uac&do=register&name=Ann+Lee&address1=1+High+St&postcode=M25+1AA&email=" + EMAIL + "&type=" + typeAndSecret);
    }

    private String login() throws Exception {
        // The login answer carries the token under the lower-case key "token".
        return call("call=uac&do=login&email=" + EMAIL + "&pass=" + PASS).get("token").getAsString();
    }

    private JsonObject account(String uac) throws Exception {
        return call("call=uac&do=getaccount&token=" + uac);
    }

    private JsonObject call(String query) throws Exception {
        // Every call is prefixed with licence=1001.
        return post("licence=1001&" + query);
    }

    private JsonObject get(String path) throws Exception {
        // This issues a plain GET and parses the answer as a JSON object; the callers here ignore
        // the result.
        try (Reader in = new InputStreamReader(new URL(server.baseUrl() + path).openStream(), "UTF-8")) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
