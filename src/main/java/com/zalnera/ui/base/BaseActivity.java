/*
 * Hosts the app's screens as fragments in layoutContainer and keeps mSelectedFragment pointing at
 * the visible one. It calls updateUI whenever that screen changes, whether through addFragment or
 * a back-stack pop. Screens reach the waiting dialog, toasts and the Retrofit client through
 * BaseFragment, which forwards to these methods. The location helpers check the providers, open
 * the system settings, and start or stop GPSTrackerService.
 */
package com.zalnera.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnera.R;
import com.zalnera.location.GPSTrackerService;
import com.zalnera.network.Config;
import com.zalnera.ui.fragment.BaseFragment;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows one screen at a time in layoutContainer and offers the waiting dialog, toasts, the
 * Retrofit client and location tracking to the screens.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The screen currently shown; addFragment sets it at once, and the back-stack listener resets
     * it after a pop.
     */
    protected BaseFragment mSelectedFragment;
    /**
     * Created on first use and then reused, so the activity has at most one waiting dialog.
     */
    private ProgressDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A screen left with Back or removeChildFragment hands the selection back to the one shown.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
                // A container that is empty or holds a non-BaseFragment leaves the selection
                // unchanged.
                if (fragment instanceof BaseFragment) {
                    mSelectedFragment = (BaseFragment) fragment;
                    updateUI();
                }
            }
        });
    }

    /**
     * With asFirstScreen true the fragment becomes the new first screen and the screens stacked
     * before it are dropped; with false it is stacked on the current one, which Back returns to.
     */
    public void addFragment(BaseFragment fragment, boolean asFirstScreen) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (asFirstScreen) {
            // Pops every stacked screen; the pop is queued before the transaction below, so it
            // runs first.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.layoutContainer, fragment);
        if (!asFirstScreen) {
            transaction.addToBackStack(null);
        }
        // Allows the commit after the state has been saved, though the change can then be lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss();

        // The transaction runs later on the main thread, so the selection is set here rather than
        // after it.
        mSelectedFragment = fragment;
        updateUI();
    }

    public void addFragment(Fragment fragment, boolean asFirstScreen) {
        // Anything that is not a BaseFragment throws ClassCastException.
        addFragment((BaseFragment) fragment, asFirstScreen);
    }

    /**
     * Hook for subclasses, run after each screen change; it does nothing here.
     */
    public void updateUI() {
    }

    public void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(R.string.please_wait));
            // The dialog is not cancellable, so only hideWaitingDialog closes it.
            mWaitingDialog.setCancelable(false);
        }
        // Repeated calls while the dialog is showing do nothing.
        if (!mWaitingDialog.isShowing()) mWaitingDialog.show();
    }

    public void hideWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) mWaitingDialog.dismiss();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callbacks run on the main thread, as the screens update their views from them.
     */
    public Retrofit createRetrofit() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(Config.BASE_URL)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Each Retrofit callback is queued on the main looper.
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public boolean isNetworkEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGPSEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.location_settings_title)
                .setMessage(R.string.location_settings_message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void startTrackingLocation() {
        // Starting a service that is already running calls its onStartCommand again, which
        // re-registers the providers.
        startService(new Intent(this, GPSTrackerService.class));
    }

    public void stopTrackingLocation() {
        stopService(new Intent(this, GPSTrackerService.class));
    }
}
