/*
 * Shows the signed-in account screen with buttons for previous orders, account editing and
 * sign-out. It ends every sign-in session on sign-out. When the view is created it loads a header
 * logo and hides the previous-orders button when the store settings turn that feature off. It also
 * connects a Google API client that lives until the view is destroyed. Confirming sign-out revokes
 * the Facebook permissions with an asynchronous Graph DELETE, then signs out of Google; once the
 * Graph request completes, a Retrofit call logs out on the server, and its callback clears the
 * stored UAC token.
 */
package com.zalnera.ui.fragment.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.BaseResponse;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.utils.ImageUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFragment extends BaseFragment {

    Button btnPreviousOrders;
    Button btnEditAccount;
    Button btnSignOut;

    /**
     * Client used for Google sign-out
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_user, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has set mRootView, which every findViewById in this class
        // depends on.
        loadLogoIfNeeded();

        btnPreviousOrders = mRootView.findViewById(R.id.btnPreviousOrders);
        btnPreviousOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new PreviousOrdersFragment(), false);
            }
        });
        // Without store settings the button keeps the visibility its layout gives it; otherwise
        // the previous-orders flag chooses VISIBLE or GONE, and GONE also frees its space.
        if (storeSettings != null) {
            btnPreviousOrders.setVisibility(storeSettings.isUACPreviousOrders() ? View.VISIBLE : View.GONE);
        }

        btnEditAccount = mRootView.findViewById(R.id.btnEditAccount);
        btnEditAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new EditAccountFragment(), false);
            }
        });

        btnSignOut = mRootView.findViewById(R.id.btnSignOut);
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignOutDialog();
            }
        });

        // The client must be built here before any sign-out, since showSignOutDialog and
        // onDestroyView both use mGoogleApiClient without creating it.
        initializeGoogleService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Google client connected in onViewCreated is released with the view.
        mGoogleApiClient.disconnect();
    }

    /**
     * Show Logo image
     */
    private void loadLogoIfNeeded() {
        ImageView ivLogo = mRootView.findViewById(R.id.ivHeadLogo);
        // Nothing is loaded when the settings, the fourth store image or its URL is missing or
        // empty, and the ImageView is left untouched.
        if (storeSettings != null && storeSettings.getImage4() != null) {
            String imagePath = storeSettings.getImage4().getImageUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                ImageUtil.displayImage(ivLogo, imagePath,  null);
            }
        }
    }

    private void initializeGoogleService() {
        // Asks for an ID token for the server client id and for the user's email, then binds these
        // options to a client for the Google sign-in API.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // connect() starts the connection and returns without waiting for it to finish.
        mGoogleApiClient.connect();
    }

    private void showSignOutDialog() {
        AlertDialog.Builder signOutDialog = new AlertDialog.Builder(getContext());
        signOutDialog.setMessage(R.string.sign_out_confirm);
        signOutDialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The SDK is initialised with this context before AccessToken and GraphRequest are
                // used below.
                FacebookSdk.sdkInitialize(getContext());
                // A DELETE on /me/permissions/ with the current access token revokes the app's
                // Facebook permissions for that user; the callback runs when the request ends,
                // successful or not.
                GraphRequest del = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        // The server is logged off whatever the Graph response was; its callback
                        // clears the UAC token and sends the user to the account page.
                        LoginManager.getInstance().logOut();
                        doLogout();
                    }
                });
                // executeAsync returns at once, so the Google sign-out below runs before the
                // server logout, which waits for the Graph callback.
                del.executeAsync();

                // Any exception from the Google sign-out is dropped so it cannot stop the Facebook
                // and server logout already under way.
                try {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                } catch (Exception ex) {
                }
            }
        });
        // Cancel sits in the positive slot with no listener, so it only dismisses the dialog,
        // while the sign-out is wired to the negative slot labelled OK.
        signOutDialog.setPositiveButton(android.R.string.cancel, null);
        signOutDialog.create().show();
    }

    /**
     * Logs out on the server with the shop licence, once the Facebook permissions are revoked.
     */
    private void doLogout() {
        showWaitingDialog();

        final NetworkAPI networkAPI = createRetrofit().create(NetworkAPI.class);
        Call<BaseResponse> call = networkAPI.logout(OrderManager.getLicence());

        call.enqueue(new OnLogoutCallback());
    }

    /**
     * Call back for logout
     */
    class OnLogoutCallback implements Callback<BaseResponse> {

        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            hideWaitingDialog();

            BaseResponse body = response.body();

            // A null body or isSuccess false counts as failure. In every case the UAC token is
            // cleared and the user is sent to the account page, so the local sign-out never
            // depends on the server's answer. Only the toast differs.
            boolean success = (body != null && body.isSuccess());
            AuthManager.setUACToken("");

            if (!success) {
                showToast(R.string.failed_logout);
            }

            // Go to the account page
            addFragment(new AccountFragment(), true);
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            // On a network failure the UAC token is kept and no navigation happens, so the user
            // stays here still signed in locally.
            hideWaitingDialog();
            showToast(R.string.error_network_connection);
        }
    }
}
