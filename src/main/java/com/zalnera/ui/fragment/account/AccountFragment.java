/*
 * Signed-out Account screen with two buttons. Log in replaces the whole stack with LoginFragment,
 * while sign up stacks SignupFragment on top of this screen. Both go to the host activity through
 * BaseFragment.addFragment.
 */
package com.zalnera.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.ui.fragment.BaseFragment;

/**
 * Shown while signed out: leads to the log in and sign up screens.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onViewCreated once the layout is inflated.
     */
    Button btnLogin;
    Button btnSignUp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_account, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnLogin = mRootView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        btnSignUp = mRootView.findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // As a first screen it drops the stack, so Back does not come back here.
                addFragment(new LoginFragment(), true);
                break;
            case R.id.btnSignUp:
                // Stacked, so its cancel button returns here.
                addFragment(new SignupFragment(), false);
                break;
        }
    }
}
