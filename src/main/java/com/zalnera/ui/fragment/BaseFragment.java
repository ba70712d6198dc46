package com.zalnera.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnera.model.eventbus.WebValueMapChanged;
import com.zalnera.network.response.settings.StoreSettings;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.base.BaseActivity;

import retrofit2.Retrofit;

/**
 * Base of every screen: the stored shop settings, and the host activity's screen stack, waiting
 * dialog, toasts and Retrofit client. Results that arrive after the screen has left are dropped.
 */
public class BaseFragment extends Fragment {
    /**
     * Screens build their pages in a later turn of the main loop, once the current transaction
     * has run; no longer, so a screen left at once has not been detached before they are built.
     */
    protected static final int DELAY_FOR_UI = 0;

    protected View mRootView;
    protected StoreSettings storeSettings;
    protected boolean isTopParent = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, when the screen is created.
        storeSettings = OrderManager.getStoreSettings();
    }

    /**
     * Screens without a layout of their own get an empty frame.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = new FrameLayout(inflater.getContext());
        return mRootView;
    }

    /**
     * Hooks for the screens; they do nothing here.
     */
    public void updateUI() {
    }

    public void processMessageEvent(WebValueMapChanged event) {
    }

    protected BaseActivity getBaseActivity() {
        // Null once the fragment is detached, hence the checks in the helpers below.
        return (BaseActivity) getActivity();
    }

    public void addFragment(BaseFragment fragment, boolean asFirstScreen) {
        // A detached screen can't navigate, so the call is dropped.
        if (getBaseActivity() != null) getBaseActivity().addFragment(fragment, asFirstScreen);
    }

    /**
     * Leaves this stacked screen and returns to the one below it.
     */
    public void removeChildFragment() {
        // A screen no longer added does nothing, and with an empty back stack the pop changes
        // nothing. After the pop, the back stack listener selects the screen now shown.
        if (isAdded()) getParentFragmentManager().popBackStack();
    }

    public void showToast(int resId) {
        if (getBaseActivity() != null) getBaseActivity().showToast(resId);
    }

    public void showToast(String message) {
        if (getBaseActivity() != null) getBaseActivity().showToast(message);
    }

    public void showWaitingDialog() {
        if (getBaseActivity() != null) getBaseActivity().showWaitingDialog();
    }

    public void hideWaitingDialog() {
        if (getBaseActivity() != null) getBaseActivity().hideWaitingDialog();
    }

    public void hideKeyboard(View view) {
        if (getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public Retrofit createRetrofit() {
        // Unlike the helpers above, this needs the screen to be attached.
        return getBaseActivity().createRetrofit();
    }
}
