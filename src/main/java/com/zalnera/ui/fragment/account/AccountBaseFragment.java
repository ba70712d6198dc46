package com.zalnera.ui.fragment.account;

import android.os.Bundle;
import android.view.View;

import com.zalnera.preference.AuthManager;
import com.zalnera.ui.fragment.BaseFragment;

/**
 * The Account tab: the user screen when a UAC token is stored, else the log in / sign up screen.
 */
public class AccountBaseFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Either screen replaces this one as first screen, so Back never returns to this choice.
        if (AuthManager.isLoggedIn()) {
            addFragment(new UserFragment(), true);
        } else {
            addFragment(new AccountFragment(), true);
        }
    }
}
