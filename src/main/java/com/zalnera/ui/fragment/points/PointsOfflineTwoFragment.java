/*
 * Logged-in points screen that offers only receipt scanning. onViewCreated builds the hint pager
 * from uacPointsDisplay, then requests account info asynchronously behind a waiting dialog. A
 * successful response is stored and passed to updateUI, which shows the point total and wires the
 * scan button. Failures and unsuccessful bodies show a network error toast instead. The inner
 * adapter turns the hint map into pager pages, with a points page first.
 */
package com.zalnera.ui.fragment.points;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.account.GetAccountInfoResponse;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.points.voucher.ScanReceiptFragment;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PointsOfflineTwoFragment extends PointBaseFragment {
    TextView tvUserPoints;
    Button btnScanReceipt;
    ViewPager vpHints;
    CirclePageIndicator cpiIndicator;
    /**
     * Icons for hint pages after the first, reused in a cycle.
     */
    private int[] icons = {R.drawable.points_logged_in_icon_1_white, R.drawable.points_logged_in_icon_2_white, R.drawable.points_logged_in_icon_3_white, R.drawable.points_logged_in_icon_4_white};
    ViewPagerAdapter mAdapter;

    /**
     * Last response body from the callback; it may be null or unsuccessful after an error.
     */
    GetAccountInfoResponse accountInfoResponse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_points_offline_two, container, false);
        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vpHints = mRootView.findViewById(R.id.vpHints);
        cpiIndicator = mRootView.findViewById(R.id.cpiIndicator);

        // Built from the hint map before the request, so hints are visible while the dialog shows.
        mAdapter = new ViewPagerAdapter(getContext());
        vpHints.setAdapter(mAdapter);
        vpHints.setCurrentItem(0);
        cpiIndicator.setViewPager(vpHints);
        // The point text and the scan button are set up only when the callback calls updateUI.
        getAccountInfo();
    }

    @Override
    public void updateUI() {
        tvUserPoints = mRootView.findViewById(R.id.tvUserPoints);

        // Runs only once a successful response has arrived.
        int points = accountInfoResponse != null ? accountInfoResponse.getPoints() : 0;
        // Integer total inserted into the resource format with English digits.
        tvUserPoints.setText(String.format(Locale.ENGLISH, getString(R.string.points_logged_points_hint), points));

        btnScanReceipt = mRootView.findViewById(R.id.btnScanReceipt);
        btnScanReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any waiting dialog before moving to the scan screen.
                hideWaitingDialog();
                addFragment(new ScanReceiptFragment(), false);
            }
        });
    }

    private void getAccountInfo() {
        // Hidden again by whichever callback method runs.
        showWaitingDialog();
        String uacToken = AuthManager.getUACToken();

        NetworkAPI api = createRetrofit().create(NetworkAPI.class);
        // Asynchronous: the result arrives later in the callback, not when this method returns.
        api.getAccountInfo(OrderManager.getLicence(), uacToken).enqueue(new PointsOfflineTwoFragment.OnGetAccountInfoCallback());
    }

    class OnGetAccountInfoCallback implements Callback<GetAccountInfoResponse> {

        @Override
        public void onResponse(Call<GetAccountInfoResponse> call, Response<GetAccountInfoResponse> response) {
            // Drops the result if the fragment was detached while waiting.
            if (!isAdded()) return;
            hideWaitingDialog();
            // A non-success status shows the error rather than 0 points.
            accountInfoResponse = response.body();
            // Retrofit's body is null for non-2xx codes, so HTTP errors land here along with an
            // isSuccess of false.
            if (accountInfoResponse == null || !accountInfoResponse.isSuccess()) {
                showToast(R.string.error_network_connection);
                return;
            }
            updateUI();
        }

        @Override
        public void onFailure(Call<GetAccountInfoResponse> call, Throwable t) {
            // Transport or parsing failures get the same toast as a bad response.
            hideWaitingDialog();
            showToast(R.string.error_network_connection);
        }

    }

    /**
     * Page 0 shows the order points; each later page shows one hint entry with a cycled icon.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public ViewPagerAdapter(final Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // E.g. 4 hint entries give 5 pages; a null map gives one page.
            return uacPointsDisplay == null ? 1 : uacPointsDisplay.size() + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout;

            if (position == 0) {
                layout = (ViewGroup) mInflater.inflate(R.layout.points_tab_hint_item, null);

                TextView tvPoints = layout.findViewById(R.id.tvPoints);
                tvPoints.setText(String.format(Locale.ENGLISH, "%s Points", OrderManager.getOrderPoints()));
            } else {
                // Shifted by one to skip the points page: position 2 reads map index 1.
                String key = uacPointsDisplay.keyAt(position-1);
                String description = uacPointsDisplay.get(key);
                // Removes every Â character from the hint text.
                description = description.replace("Â", "");

                layout = (ViewGroup) mInflater.inflate(R.layout.points_tab_hint_item_1, null);

                ImageView ivIcon = layout.findViewById(R.id.ivIcon);
                // Position 5 uses (5-1)%4 = 0, wrapping back to the first icon.
                ivIcon.setImageResource(icons[(position - 1) % icons.length]);

                TextView tvHint = layout.findViewById(R.id.tvHint);
                tvHint.setText(description);
            }

            container.addView(layout);
            // The returned view doubles as the page key for isViewFromObject.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
