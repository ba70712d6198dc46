/*
 * Entry screen for points that shows either a login prompt with a swipeable hint pager or one of
 * three logged-in child screens. onViewCreated first loads the header logo, then treats a
 * non-empty stored token as logged in. Logged-out users get the login and signup buttons and the
 * pager built by updateUI. Logged-in users get a child fragment chosen by the offline points value
 * 0, 1 or 2. The inner adapter reads uacPointsDisplay from the base class, and processMessageEvent
 * refreshes it when web values change.
 */
package com.zalnera.ui.fragment.points;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnera.R;
import com.zalnera.controls.indicator.CirclePageIndicator;
import com.zalnera.model.eventbus.WebValueMapChanged;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.account.LoginFragment;
import com.zalnera.ui.fragment.account.SignupFragment;
import com.zalnera.utils.ImageUtil;

import java.util.Locale;

public class PointsFragment extends PointBaseFragment implements View.OnClickListener {
    ViewPager vpHints;
    CirclePageIndicator cpiIndicator;
    View layoutLoginRequired;
    Button btnLogin;
    Button btnSignUp;
    /**
     * Set on each view creation; true only when the stored token is neither null nor of length
     * zero.
     */
    boolean isLoggedin;
    ViewPagerAdapter mAdapter;

    /**
     * Icons for hint pages after the first, reused in a cycle when there are more hints than
     * icons.
     */
    private int[] icons = {R.drawable.points_logged_in_icon_1_white, R.drawable.points_logged_in_icon_2_white, R.drawable.points_logged_in_icon_3_white, R.drawable.points_logged_in_icon_4_white};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_points, container, false);
        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadLogoIfNeeded();
        isLoggedin = !TextUtils.isEmpty(AuthManager.getUACToken());

        if (!isLoggedin) {
            layoutLoginRequired = mRootView.findViewById(R.id.layoutLoginRequired);
            btnLogin = mRootView.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(this);
            btnSignUp = mRootView.findViewById(R.id.btnSignUp);
            btnSignUp.setOnClickListener(this);

            // Only this branch changes the login panel's visibility.
            layoutLoginRequired.setVisibility(View.VISIBLE);
            // Builds the hint pager and its adapter right away for the logged-out case.
            updateUI();
        } else {
            //logged in
            int offlinePoints = uacPoints.getUacOfflinePoints();
            // Any offline points value other than 0, 1 or 2 adds no child fragment here.
            if (offlinePoints == 0) {
                addFragment(new PointsOfflineZeroFragment(), true);
            } else if (offlinePoints == 1) {
                addFragment(new PointsOfflineOneFragment(), true);
            } else if (offlinePoints == 2) {
                addFragment(new PointsOfflineTwoFragment(), true);
            }
        }
    }

    @Override
    public void updateUI() {
        // Views are looked up again on each call, and each call replaces the adapter, so every
        // page is rebuilt from the current uacPointsDisplay.
        vpHints = mRootView.findViewById(R.id.vpHints);
        cpiIndicator = mRootView.findViewById(R.id.cpiIndicator);

        // getContext() must be non-null here, because the adapter constructor calls
        // getSystemService on it.
        mAdapter = new ViewPagerAdapter(getContext());
        vpHints.setAdapter(mAdapter);
        vpHints.setCurrentItem(0);
        cpiIndicator.setViewPager(vpHints);
    }

    /**
     * Shows the store's image5 as the header logo, and leaves the view untouched when the
     * settings, the image or its URL are missing or empty.
     */
    private void loadLogoIfNeeded() {
        ImageView ivHeadLogo = mRootView.findViewById(R.id.ivHeadLogo);

        if (storeSettings != null && storeSettings.getImage5() != null) {
            String imageUrl = storeSettings.getImage5().getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtil.displayImage(ivHeadLogo, imageUrl, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, and they are wired only when logged out;
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.btnLogin:
                addFragment(new LoginFragment(), true);
                break;

            case R.id.btnSignUp:
                addFragment(new SignupFragment(), false);
                break;
        }
    }

    @Override
    public void processMessageEvent(WebValueMapChanged event) {
        super.processMessageEvent(event);
        // the adapter only exists when the login hints are shown
        if (mAdapter != null) {
            // This makes the pager read getCount again; because getItemPosition is not overridden,
            // pages already created keep their current views.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the hint pages: page 0 shows the order points, and each later page shows one entry of
     * uacPointsDisplay with an icon.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public ViewPagerAdapter(final Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One fixed points page plus one page per hint entry, e.g. 3 entries give 4 pages; a
            // null map gives only the points page.
            return uacPointsDisplay == null ? 1 : uacPointsDisplay.size() + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout;

            if (position == 0) {
                // Inflated without a parent and added to the container below, so the page is
                // attached exactly once.
                layout = (ViewGroup) mInflater.inflate(R.layout.points_tab_hint_item, null);

                TextView tvPoints = layout.findViewById(R.id.tvPoints);
                // The order points are formatted with %s, so their string form is shown whatever
                // their type.
                tvPoints.setText(String.format(Locale.ENGLISH, "%s Points", OrderManager.getOrderPoints()));
            } else {
                // The offset skips the points page: position 1 reads index 0 of the map, position
                // 3 reads index 2.
                String key = uacPointsDisplay.keyAt(position-1);
                String description = uacPointsDisplay.get(key);
                // Removes every Â character from the hint text before it is shown.
                description = description.replace("Â", "");

                layout = (ViewGroup) mInflater.inflate(R.layout.points_tab_hint_item_1, null);

                ImageView ivIcon = layout.findViewById(R.id.ivIcon);
                // Icons cycle in groups of four: position 5 gives (5-1)%4 = 0, the first icon
                // again.
                ivIcon.setImageResource(icons[(position - 1) % icons.length]);

                TextView tvHint = layout.findViewById(R.id.tvHint);
                tvHint.setText(description);
            }

            container.addView(layout);
            // The returned view is the page key that isViewFromObject compares by identity.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
