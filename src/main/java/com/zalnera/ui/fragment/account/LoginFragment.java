/*
 * Builds the Facebook and Google sign-in clients when the view is created, then wires four
 * buttons: e-mail login, Facebook, Google and password reset. Each login path ends in a server
 * call with the licence, answered by SignupFragment.OnLoginCallback, which all three share.
 * Facebook reports through its CallbackManager and Google through startActivityForResult, so
 * onActivityResult routes each result to the right path. The waiting dialog is shown before every
 * server call.
 */
package com.zalnera.ui.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.BaseResponse;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.utils.Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with e-mail and password, or with the Facebook or Google account the user signed up
 * with, and asks for a password reset.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Request code that marks the Google sign-in result in onActivityResult.
     */
    static final int RC_SIGN_IN = 20001;

    TextView etEmail;
    TextView etPassword;
    Button btnLogin;
    Button btnFacebookLogin;
    Button btnGoogleLogin;
    Button btnForgotPassword;

    /**
     * Receives the Facebook login result, which onActivityResult feeds to it.
     */
    private CallbackManager mFacebookCallBackManager;
    /**
     * Connected in initializeGoogleService and disconnected in onDestroyView.
     */
    private GoogleApiClient mGoogleApiClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_login, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both clients must exist before the buttons can use them.
        initFacebookLogin();
        initializeGoogleService();

        etEmail = mRootView.findViewById(R.id.etEmail);
        etPassword = mRootView.findViewById(R.id.etPassword);

        btnLogin = mRootView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login needs a valid e-mail and a password; when either is missing, validate
                // shows the reason.
                if (validate(true)) {
                    doLogin();
                }
            }
        });

        btnFacebookLogin = mRootView.findViewById(R.id.btnFacebookLogin);
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook login runs in a web dialog only, not through the Facebook app.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
                LoginManager.getInstance()
                        .logInWithReadPermissions(LoginFragment.this, Arrays.asList("public_profile", "email"));
            }
        });

        btnGoogleLogin = mRootView.findViewById(R.id.btnGoogleLogin);
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult under RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        btnForgotPassword = mRootView.findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reset needs only a valid e-mail, not a password.
                if (validate(false)) {
                    doForgotPassword();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Google client connected in onViewCreated is released with the view.
        mGoogleApiClient.disconnect();
    }

    private void initFacebookLogin() {
        mFacebookCallBackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFacebookCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Kept final so the Graph callback below can send it to the server.
                        final String accessToken = loginResult.getAccessToken().getToken();

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A null object means the Graph request failed.
                                if (object == null) {
                                    showToast(R.string.failed_login);
                                    return;
                                }
                                try {
                                    // The account is found by the e-mail it was signed up with.
                                    String email = object.getString("email");
                                    // The dialog is shown only once the e-mail has been read.
                                    showWaitingDialog();
                                    createRetrofit().create(NetworkAPI.class)
                                            .loginByFacebook(OrderManager.getLicence(), email, accessToken)
                                            .enqueue(new SignupFragment.OnLoginCallback(LoginFragment.this));
                                } catch (JSONException e) {
                                    // getString throws when the profile has no email value.
                                    showToast(R.string.failed_login);
                                }
                            }
                        });

                        Bundle requestParams = new Bundle();
                        // The callback reads email, so it must be named among the requested
                        // fields.
                        requestParams.putString("fields", "id,email");
                        request.setParameters(requestParams);
                        request.executeAsync();
                    }

                    // A cancelled Facebook login shows nothing.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A Facebook error shows the generic login failure.
                        showToast(R.string.failed_login);
                    }
                });
    }

    private void initializeGoogleService() {
        // Asking for the ID token with the server's client ID lets acct.getIdToken return a token,
        // which loginByGoogle sends along with the e-mail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Built on the host activity, so the fragment must be attached when its view is created.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // connect is asynchronous; the client is used only when the Google button is tapped.
        mGoogleApiClient.connect();
    }

    /**
     * The e-mail is always checked; the password only for a login.
     */
    private boolean validate(boolean checkPassword) {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        String msg = "";
        // Stops at the first failure, in the order e-mail present, e-mail well formed, then
        // password present.
        if (TextUtils.isEmpty(email)) {
            etEmail.requestFocus();
            msg = getString(R.string.provide_your_email);
        } else if (!Utils.isValidEmail(email)) {
            etEmail.requestFocus();
            msg = getString(R.string.email_invalid);
        } else if (checkPassword && TextUtils.isEmpty(password)) {
            etPassword.requestFocus();
            msg = getString(R.string.provide_your_pass);
        }

        if (!TextUtils.isEmpty(msg))
            showToast(msg);

        // An empty message means the checks passed.
        return TextUtils.isEmpty(msg);
    }

    private void doLogin() {
        showWaitingDialog();
        // Hides the keyboard left open by the password field before the request.
        hideKeyboard(etPassword);

        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        createRetrofit().create(NetworkAPI.class)
                .login(OrderManager.getLicence(), email, password)
                .enqueue(new SignupFragment.OnLoginCallback(this));
    }

    private void doForgotPassword() {
        showWaitingDialog();

        String email = etEmail.getText().toString().trim();
        createRetrofit().create(NetworkAPI.class)
                .forgotPassword(OrderManager.getLicence(), email)
                .enqueue(new OnForgotPasswordCallback());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google result is handled here and returns early; every other request code goes to
        // Facebook.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();

                showWaitingDialog();
                createRetrofit().create(NetworkAPI.class)
                        .loginByGoogle(OrderManager.getLicence(), acct.getEmail(), acct.getIdToken())
                        .enqueue(new SignupFragment.OnLoginCallback(this));
            } else {
                // On failure, the status message of the sign-in result is shown.
                showToast(result.getStatus().getStatusMessage());
            }
            return;
        }

        // This is how the Facebook login result reaches the callback registered in
        // initFacebookLogin.
        mFacebookCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    class OnForgotPasswordCallback implements Callback<BaseResponse> {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            hideWaitingDialog();

            // A non-2xx reply gives a null body and falls through to the last branch.
            BaseResponse result = response.body();
            if (result != null && result.isSuccess()) {
                // The server's details text, when present, is shown instead of the default success
                // message.
                showToast(TextUtils.isEmpty(result.getDetails()) ? getString(R.string.success_forgot_password) : result.getDetails());
            } else if (result != null && !TextUtils.isEmpty(result.getError())) {
                showToast(result.getError());
            } else {
                showToast(R.string.failed_forgot_password);
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            hideWaitingDialog();

            // Raised when the request could not be sent or its reply could not be read.
            showToast(R.string.error_network_connection);
        }
    }
}
