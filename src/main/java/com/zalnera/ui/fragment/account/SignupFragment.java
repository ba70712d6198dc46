/*
 * Lets a new user register by typing their details and a password, or by pre-filling name and
 * email from a Facebook or Google sign-in, and then logs them in. A social sign-in locks the email
 * field, hides the password field, disables both social buttons and records the sign-up type and
 * the provider token. validate, doSignUp and doLogin then use these to pick their checks and
 * endpoints. Save runs validate and then doSignUp; a successful sign-up reply calls doLogin with
 * the same fields, and OnLoginCallback stores the returned token and opens the user screen.
 * Activity results go to the Google handler for RC_SIGN_IN and otherwise to the Facebook callback
 * manager.
 */
package com.zalnera.ui.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalnera.App;
import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.BaseResponse;
import com.zalnera.network.response.account.LoginResponse;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.utils.Utils;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SignupFragment extends BaseFragment {

    /**
     * Request code that marks the Google sign-in result in onActivityResult; any other code is
     * passed on to the Facebook callback manager.
     */
    static final int RC_SIGN_IN = 20000;

    Button btnGoogleSignup;
    Button btnFacebookSignup;

    ImageView ivBack;

    private CallbackManager mFacebookCallBackManager;
    private GoogleApiClient mGoogleApiClient;

    TextView etName;
    TextView etAddress1;
    TextView etAddress2;
    TextView etAddress3;
    TextView etPostCode;
    TextView etEmail;
    TextView etPassword;
    TextView etPhoneNumber;
    Button btnSave;
    Button btnCancel;

    public enum SignUpType {
        REGULAR,
        FACEBOOK,
        GOOGLE
    }

    /**
     * Starts as REGULAR and changes only after a successful social sign-in. It decides whether
     * validate checks the password and which register and login endpoints are called.
     */
    private SignUpType signUpType = SignUpType.REGULAR;
    /**
     * The Facebook access token or Google ID token from the last social sign-in, sent in place of
     * the password. Null until a social sign-in succeeds.
     */
    private String socialToken;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_signup, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both sign-in helpers are set up before the buttons that use them get listeners, and the
        // Google client starts connecting here.
        initFacebookLogin();
        initializeGoogleService();

        etName = mRootView.findViewById(R.id.etName);
        etAddress1 = mRootView.findViewById(R.id.etAddress1);
        etAddress2 = mRootView.findViewById(R.id.etAddress2);
        etAddress3 = mRootView.findViewById(R.id.etAddress3);
        etPostCode = mRootView.findViewById(R.id.etPostCode);
        etEmail = mRootView.findViewById(R.id.etEmail);
        etPassword = mRootView.findViewById(R.id.etPassword);
        etPhoneNumber = mRootView.findViewById(R.id.etPhoneNumber);

        btnSave = mRootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validate passes; validate shows its own message when it
                // fails.
                if (validate()) {
                    doSignUp();
                }
            }
        });

        btnCancel = mRootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeChildFragment();
            }
        });

        btnFacebookSignup = mRootView.findViewById(R.id.btnFacebookSignup);
        btnFacebookSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Facebook login is limited to a web view and asks for the profile and email
                // permissions. The result returns through onActivityResult to the callback
                // registered in initFacebookLogin.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);

                LoginManager.getInstance()
                        .logInWithReadPermissions(SignupFragment.this, Arrays.asList("public_profile", "email"));
            }
        });

        btnGoogleSignup = mRootView.findViewById(R.id.btnGoogleSignup);
        btnGoogleSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The sign-in intent comes from the client built in initializeGoogleService, and
                // its result returns to onActivityResult under RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        ivBack = mRootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeChildFragment();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Google client connected in onViewCreated is released with the view.
        mGoogleApiClient.disconnect();
    }

    /**
     * Registers the Facebook login handler. On success it asks the Graph API for the user's id,
     * names and email and copies them into the form; cancel and error leave the form as it is.
     */
    private void initFacebookLogin() {
        mFacebookCallBackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFacebookCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {//if success
                        final String accessToken = loginResult.getAccessToken().getToken();

                        // The callback runs after executeAsync below completes, not during this
                        // method.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A failed request gives no profile; the form is left unchanged.
                                if (object == null) return;
                                try {
                                    // Every field is read before any view changes. If the profile
                                    // lacks the email or a name, getString throws, and the form
                                    // and sign-up type stay as they were.
                                    String id = object.getString("id");

                                    String firstName = object.getString("first_name");
                                    String lastName = object.getString("last_name");
                                    // First and last names are joined by one space, so "A" and "B"
                                    // become "A B".
                                    String fullName = String.format(Locale.ENGLISH, "%s %s", firstName, lastName);

                                    String email = object.getString("email");
                                    String imgURL = String.format("https://graph.facebook.com/%s/picture?type=small", id);

                                    btnFacebookSignup.setEnabled(false);
                                    btnGoogleSignup.setEnabled(false);

                                    etName.setText(fullName);
                                    etEmail.setEnabled(false);
                                    etEmail.setText(email);
                                    etPassword.setVisibility(View.GONE);

                                    // Setting the type makes validate skip the password check, and
                                    // makes doSignUp and doLogin use the Facebook endpoints with
                                    // the access token.
                                    signUpType = SignUpType.FACEBOOK;
                                    socialToken = accessToken;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        Bundle requestParams = new Bundle();
                        // The Graph API returns only the fields named here. The callback reads id,
                        // first_name, last_name and email from them.
                        requestParams.putString("fields", "id,first_name,last_name,email,picture,hometown");
                        request.setParameters(requestParams);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {// if user cancel operation
                    }

                    @Override
                    public void onError(FacebookException exception) { // if error
                    }
                });
    }

    /**
     * Builds a Google client that asks for an ID token for the server's client id and for the
     * email, and connects it at once. onDestroyView disconnects it.
     */
    private void initializeGoogleService() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Uses the hosting activity, which is present because this is called from onViewCreated.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // The default account is cleared on the first connect, so the sign-in intent asks
                // the user to pick an account; the reconnect does not come back here.
                mGoogleApiClient.unregisterConnectionCallbacks(this);
                mGoogleApiClient.clearDefaultAccountAndReconnect();
            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        });

        mGoogleApiClient.connect();
    }

    /**
     * Checks the fields in order and stops at the first failure: name, first address line,
     * postcode, email present, then email format. Only the failing field gets focus, and a single
     * toast shows its message. Returns true only when every applicable check passes.
     */
    private boolean validate() {
        boolean valid = true;
        String msg = "";

        String name = etName.getText().toString().trim();
        String address1 = etAddress1.getText().toString().trim();
        String address2 = etAddress2.getText().toString().trim();
        String address3 = etAddress3.getText().toString().trim();
        String postCode = etPostCode.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            etName.requestFocus();
            msg = getString(R.string.provide_your_name);
            valid = false;
        } else if (TextUtils.isEmpty(address1)) {
            etAddress1.requestFocus();
            msg = getString(R.string.provide_your_address);
            valid = false;
        } else if (TextUtils.isEmpty(postCode)) {
            etPostCode.requestFocus();
            msg = getString(R.string.provide_your_postcode);
            valid = false;
        } else if (TextUtils.isEmpty(email)) {
            etEmail.requestFocus();
            msg = getString(R.string.provide_your_email);
            valid = false;
        } else if (!Utils.isValidEmail(email)) {
            etEmail.requestFocus();
            msg = getString(R.string.email_invalid);
            valid = false;
        }

        // The password is only checked for regular sign-up, because social sign-up hides the
        // field, and only when the fields before it passed.
        if (valid && signUpType == SignUpType.REGULAR) {
            if (TextUtils.isEmpty(password)) {
                etPassword.requestFocus();
                msg = getString(R.string.provide_your_pass);
                valid = false;
            } else if (password.length() < 8) {
                etPassword.requestFocus();
                msg = getString(R.string.enter_least_8_char);
                valid = false;
            }
        }

        // msg is set only by a failing check, so a form that passes shows no toast.
        if (!TextUtils.isEmpty(msg))
            showToast(msg);

        return valid;
    }

    /**
     * Sends the form to the register endpoint for the current sign-up type. The regular type sends
     * the password, and the social types send socialToken in its place. Each field is trimmed, and
     * the second and third address lines and the phone number may be empty. The reply goes to
     * OnSignupCallback.
     */
    private void doSignUp() {
        showWaitingDialog();
        hideKeyboard(etPassword);

        String name = etName.getText().toString().trim();
        String address1 = etAddress1.getText().toString().trim();
        String address2 = etAddress2.getText().toString().trim();
        String address3 = etAddress3.getText().toString().trim();
        String postCode = etPostCode.getText().toString().trim();
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        Retrofit retrofit = createRetrofit();
        if (signUpType == SignUpType.REGULAR) {
            retrofit.create(NetworkAPI.class)
                    .registerRegular(OrderManager.getLicence(), name, address1, address2, address3, postCode, phoneNumber, email, password)
                    .enqueue(new OnSignupCallback());
        } else if (signUpType == SignUpType.FACEBOOK) {
            retrofit.create(NetworkAPI.class)
                    .registerByFacebook(OrderManager.getLicence(), name, address1, address2, address3, postCode, phoneNumber, email, socialToken)
                    .enqueue(new OnSignupCallback());
        } else if (signUpType == SignUpType.GOOGLE) {
            retrofit.create(NetworkAPI.class)
                    .registerByGoogle(OrderManager.getLicence(), name, address1, address2, address3, postCode, phoneNumber, email, socialToken)
                    .enqueue(new OnSignupCallback());
        }
    }

    /**
     * Logs in with the email just registered, using the password for regular sign-up or the social
     * token otherwise. It reads the fields again, so they must keep their values between the
     * sign-up request and this call.
     */
    private void doLogin() {
        showWaitingDialog();

        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        Retrofit retrofit = createRetrofit();
        if (signUpType == SignUpType.REGULAR) {
            retrofit.create(NetworkAPI.class)
                    .login(OrderManager.getLicence(), email, password)
                    .enqueue(new OnLoginCallback(this));
        } else if (signUpType == SignUpType.FACEBOOK) {
            retrofit.create(NetworkAPI.class)
                    .loginByFacebook(OrderManager.getLicence(), email, socialToken)
                    .enqueue(new OnLoginCallback(this));
        } else if (signUpType == SignUpType.GOOGLE) {
            retrofit.create(NetworkAPI.class)
                    .loginByGoogle(OrderManager.getLicence(), email, socialToken)
                    .enqueue(new OnLoginCallback(this));
        }
    }

    /**
     * For RC_SIGN_IN the Google result is unpacked from the intent. On success it fills name and
     * email, locks the form the same way as the Facebook path and keeps the ID token; on failure
     * the status message is shown. Any other request code goes to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                String idToken = acct.getIdToken();
                String personName = acct.getDisplayName();
                String personEmail = acct.getEmail();

                try {
                    String token = GoogleAuthUtil.getToken(getContext(), acct.getAccount(), "oauth2:profile email");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                btnFacebookSignup.setEnabled(false);
                btnGoogleSignup.setEnabled(false);

                etName.setText(personName);
                etEmail.setText(personEmail);
                etEmail.setEnabled(false);
                etPassword.setVisibility(View.GONE);

                // From here validate skips the password, and doSignUp and doLogin use the Google
                // endpoints with the ID token.
                signUpType = SignUpType.GOOGLE;
                socialToken = idToken;
            } else {
                showToast(result.getStatus().getStatusMessage());
            }

            return;
        }

        // The return value only says whether Facebook handled the code; nothing else runs in
        // either case.
        if (mFacebookCallBackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * Handles the registration reply. On success it shows a toast and starts doLogin. Otherwise it
     * shows the server's error text if there is one, or a generic failure message.
     */
    class OnSignupCallback implements Callback<BaseResponse> {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            hideWaitingDialog();

            BaseResponse result = response.body();
            boolean success = (result != null && result.isSuccess());
            if (success) {
                showToast(R.string.success_signup);

                // doLogin opens its own waiting dialog, so the dialog hidden above comes back for
                // the login request.
                doLogin();
            } else {
                if (result != null && !TextUtils.isEmpty(result.getError())) {
                    showToast(result.getError());
                } else {
                    showToast(R.string.failed_signup);
                }
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            hideWaitingDialog();

            showToast(R.string.error_network_connection);
        }
    }

    /**
     * Finishes a log-in for the sign-up and log-in screens: stores the token and opens the user
     * screen, or shows the server's error.
     */
    static class OnLoginCallback implements Callback<LoginResponse> {
        /**
         * The callback is static and reaches the screen only through this field, so one class
         * serves any BaseFragment that logs in.
         */
        private final BaseFragment fragment;

        OnLoginCallback(BaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            fragment.hideWaitingDialog();

            LoginResponse result = response.body();
            // Success here means a non-empty token in the body, not a success flag as in the
            // sign-up reply.
            boolean success = (result != null && !TextUtils.isEmpty(result.getToken()));
            if (success) {
                AuthManager.setUACToken(result.getToken());

                // The page in the shared web view is told about the login only when App holds one.
                if (App.gWebview != null) {
                    // the token is passed as a quoted, escaped JS string literal
                    App.gWebview.loadUrl(String.format("javascript:UAC_AppLoginWeb(%s);", JSONObject.quote(result.getToken())));
                }

                // The user screen is opened only after the token has been saved to AuthManager.
                fragment.addFragment(new UserFragment(), true);
            } else {
                if (result != null && !TextUtils.isEmpty(result.getError())) {
                    fragment.showToast(result.getError());
                } else {
                    fragment.showToast(R.string.failed_login);
                }
            }
        }

        @Override
        public void onFailure(Call<LoginResponse> call, Throwable t) {
            fragment.hideWaitingDialog();

            fragment.showToast(R.string.error_network_connection);
        }
    }
}
