/*
 * Loads the signed-in account as soon as the view exists and fills the form from the reply. On
 * Save it checks the fields and sends all of them back with the licence and UAC token. The waiting
 * dialog is shown before each request and hidden in both callbacks, whichever way the request
 * ends. A successful save, Cancel and the back arrow all pop this stacked screen.
 */
package com.zalnera.ui.fragment.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.BaseResponse;
import com.zalnera.network.response.account.GetAccountInfoResponse;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the account's details from the server and saves the edited ones; a blank password keeps
 * the current one.
 */
public class EditAccountFragment extends BaseFragment {

    /**
     * Form views, bound in onViewCreated after inflation.
     */
    ImageView ivBack;
    TextView etName;
    TextView etAddress1;
    TextView etAddress2;
    TextView etAddress3;
    TextView etEmail;
    TextView etPassword;
    TextView etPhoneNumber;
    Button btnSave;
    Button btnCancel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_edit_account, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etName = mRootView.findViewById(R.id.etName);
        etAddress1 = mRootView.findViewById(R.id.etAddress1);
        etAddress2 = mRootView.findViewById(R.id.etAddress2);
        etAddress3 = mRootView.findViewById(R.id.etAddress3);
        etEmail = mRootView.findViewById(R.id.etEmail);
        etPassword = mRootView.findViewById(R.id.etPassword);
        etPhoneNumber = mRootView.findViewById(R.id.etPhoneNumber);

        btnSave = mRootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validate passes; otherwise validate shows its own toast.
                if (validate()) {
                    doUpdate();
                }
            }
        });

        // Cancel and the back arrow share one listener, so both leave without saving.
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeChildFragment();
            }
        };
        btnCancel = mRootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(backListener);
        ivBack = mRootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(backListener);

        // Runs each time the view is created, so every new view is filled from the server.
        getAccountInfo();
    }

    private void getAccountInfo() {
        showWaitingDialog();
        createRetrofit().create(NetworkAPI.class)
                .getAccountInfo(OrderManager.getLicence(), AuthManager.getUACToken())
                .enqueue(new OnGetAccountInfoCallback());
    }

    /**
     * Checks in order and stops at the first failure: name, e-mail present, e-mail well formed,
     * then password. A blank password passes, while "abc" has length 3, below 8, and is rejected
     * with the password field focused.
     */
    private boolean validate() {
        String msg = "";
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            etName.requestFocus();
            msg = getString(R.string.provide_your_name);
        } else if (TextUtils.isEmpty(email)) {
            etEmail.requestFocus();
            msg = getString(R.string.provide_your_email);
        } else if (!Utils.isValidEmail(email)) {
            etEmail.requestFocus();
            msg = getString(R.string.email_invalid);
        } else if (!TextUtils.isEmpty(password) && password.length() < 8) {
            etPassword.requestFocus();
            msg = getString(R.string.enter_least_8_char);
        }

        if (!TextUtils.isEmpty(msg))
            showToast(msg);

        // An empty message means every check passed.
        return TextUtils.isEmpty(msg);
    }

    private void doUpdate() {
        showWaitingDialog();
        // The password field's window token serves to hide the keyboard for the whole window.
        hideKeyboard(etPassword);

        // Every field is sent trimmed, the password too, so a blank password goes as an empty
        // value.
        createRetrofit().create(NetworkAPI.class)
                .updateAccount(OrderManager.getLicence(), AuthManager.getUACToken(),
                        etName.getText().toString().trim(),
                        etAddress1.getText().toString().trim(),
                        etAddress2.getText().toString().trim(),
                        etAddress3.getText().toString().trim(),
                        etEmail.getText().toString().trim(),
                        etPassword.getText().toString().trim(),
                        etPhoneNumber.getText().toString().trim())
                .enqueue(new OnUpdateCallback());
    }

    class OnGetAccountInfoCallback implements Callback<GetAccountInfoResponse> {
        @Override
        public void onResponse(Call<GetAccountInfoResponse> call, Response<GetAccountInfoResponse> response) {
            hideWaitingDialog();

            // Retrofit gives a null body for a non-2xx reply, which shows nothing here.
            GetAccountInfoResponse result = response.body();
            if (result != null && result.isSuccess()) {
                // Only a successful reply overwrites the form.
                etName.setText(result.getName());
                etAddress1.setText(result.getAddress1());
                etAddress2.setText(result.getAddress2());
                etAddress3.setText(result.getAddress3());
                etEmail.setText(result.getEmail());
                etPhoneNumber.setText(result.getTelephone());
            } else if (result != null && !TextUtils.isEmpty(result.getError())) {
                showToast(result.getError());
            }
        }

        @Override
        public void onFailure(Call<GetAccountInfoResponse> call, Throwable t) {
            hideWaitingDialog();
            // Reached when the request could not be sent or its reply could not be read.
            showToast(R.string.error_network_connection);
        }
    }

    class OnUpdateCallback implements Callback<BaseResponse> {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            hideWaitingDialog();

            BaseResponse result = response.body();
            if (result != null && result.isSuccess()) {
                showToast(R.string.success_update_account);
                // Returns to the screen below once the server accepts the change.
                removeChildFragment();
            } else if (result != null && !TextUtils.isEmpty(result.getError())) {
                showToast(result.getError());
            } else {
                // Covers a null body and a failed reply that has no error text.
                showToast(R.string.failed_update_account);
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            hideWaitingDialog();
            showToast(R.string.error_network_connection);
        }
    }
}
