/*
 * Runs a four-page order wizard in a ViewPager: time, order type, postcode and a ready page. The
 * arrow buttons call movePage, which checks the entry on the page being left, picks the next page,
 * refreshes that page and scrolls to it. It skips the type page when the store allows only one
 * order type, and the postcode page for collection. Choices live in the inherited mOrderingData,
 * which setOrderingData updates by key and getOrderingData returns.
 */
package com.zalnera.ui.fragment.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnera.R;
import com.zalnera.model.OrderType;
import com.zalnera.model.OrderingData;
import com.zalnera.network.response.settings.Store;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.sub.OrderPickAddressFragment;
import com.zalnera.ui.fragment.order.sub.OrderPickTimeFragment;
import com.zalnera.ui.fragment.order.sub.OrderPickTypeFragment;
import com.zalnera.ui.fragment.order.sub.OrderReadyFragment;
import com.zalnera.utils.ImageUtil;

public class OrderSingleMainFragment extends OrderBaseFragment implements View.OnClickListener {

    /**
     * Page indices are also adapter positions; getCount returns 4 to cover 0 to 3.
     */
    private static final int PAGE_PICK_TIME = 0;
    private static final int PAGE_PICK_TYPE = 1;
    private static final int PAGE_PICK_POSTCODE = 2;
    private static final int PAGE_PICK_READY = 3;

    ImageView ivLeft;
    ImageView ivRight;
    ViewPager viewPager;
    ViewPagerAdapter mAdapter;

    /**
     * Built in requestUpdateData; getItem hands out these same instances, and setOrderingData and
     * movePage call updateUI on them directly.
     */
    OrderPickTimeFragment orderPickTimeFragment;
    OrderPickTypeFragment orderPickTypeFragment;
    OrderPickAddressFragment orderPickAddressFragment;
    OrderReadyFragment orderReadyFragment;

    public OrderSingleMainFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_order, container, false);

        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadLogoIfNeeded();

        viewPager = mRootView.findViewById(R.id.viewPager);
        // pages are changed only by the arrow buttons, never by swiping
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ivLeft = mRootView.findViewById(R.id.ivLeft);
        // left
        ivLeft.setOnClickListener(this);

        ivRight = mRootView.findViewById(R.id.ivRight);
        ivRight.setOnClickListener(this);

        isTopParent = true;

        // The first store's licence and name seed the order; movePage looks the store up again by
        // this licence to see which order types it allows.
        Store store = storeSettings.getFirstStore();
        mOrderingData.setShopLicence(store.getShopLicence());
        mOrderingData.setShopName(store.getShopName());

        // The pages are built after DELAY_FOR_UI rather than straight away, and not at all once the
        // screen has been left; setOrderingData uses the page fields, which stay null until this
        // runs, and movePage does nothing until then.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                requestUpdateData(true);
            }
        }, DELAY_FOR_UI);
    }

    private void requestUpdateData(final boolean isFirst) {
        orderPickTimeFragment = new OrderPickTimeFragment(this);
        orderPickTypeFragment = new OrderPickTypeFragment(this);
        orderPickAddressFragment = new OrderPickAddressFragment(this);
        orderReadyFragment = new OrderReadyFragment(this);

        updateUI();
    }

    @Override
    public void updateUI() {
        // Each call makes a new adapter and sends the pager back to the time page without clearing
        // mOrderingData; an offscreen limit of 4 keeps all four pages within range of whichever is
        // shown.
        mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager());

        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(PAGE_PICK_TIME);
    }

    /**
     * Nothing is loaded when storeSettings, its first image or the URL is missing, so the layout's
     * own image stays.
     */
    private void loadLogoIfNeeded() {
        ImageView imageView = mRootView.findViewById(R.id.ivHeadLogo);

        if (storeSettings != null && storeSettings.getImage1() != null) {
            String imageUrl = storeSettings.getImage1().getImageUrl();

            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtil.displayImage(imageView, imageUrl, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                movePage(true);
                break;
            case R.id.ivRight:
                movePage(false);
                break;
        }
    }

    @Override
    public void setOrderingData(String key, Object value, boolean bMovePage) {

        if (key.equals("time")) {
            mOrderingData.setTime((String) value);

            orderPickTypeFragment.updateUI();

        } else if (key.equals("isDelivery")) {

            boolean isDelivery = (boolean) value;

            mOrderingData.setOrderType(isDelivery ? OrderType.DELIVERY : OrderType.COLLECT);

            // Clearing the postcode on collection means a later switch to delivery makes the
            // postcode page ask again.
            if (!isDelivery) {
                mOrderingData.setPostCode("");
            }

        } else if (key.equals("postCode")) {

            mOrderingData.setPostCode((String) value);

        }

        if (bMovePage) {
            movePage(false);
        }

    }

    @Override
    public OrderingData getOrderingData() {
        return mOrderingData;
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private Context _context;

        public ViewPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            _context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Returned for positions outside 0 to 3, such as the -1 that movePage passes when it
            // will not scroll.
            Fragment fragment = new Fragment();

            switch (position) {
                case PAGE_PICK_TIME:
                    fragment = orderPickTimeFragment;
                    break;

                case PAGE_PICK_TYPE:
                    fragment = orderPickTypeFragment;
                    break;

                case PAGE_PICK_POSTCODE:
                    fragment = orderPickAddressFragment;
                    break;

                case PAGE_PICK_READY:
                    fragment = orderReadyFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Forward moves can be refused with a toast, leaving the pager where it is; back moves never
     * are.
     */
    private void movePage(boolean isBack) {
        if (mAdapter == null) return;
        int curPage = viewPager.getCurrentItem();
        int nextPage = -1;

        OrderingData data = getOrderingData();

        // Both order types start allowed. Delivery is dropped when the order data is
        // collection-only or the store is collection-only now, and collection is dropped when the
        // store is delivery-only. The store check is skipped without settings or a licence.
        boolean isDelivery = true;
        boolean isCollect = true;

        if (data.isCollectionOnly()) {
            isDelivery = false;
        }

        if (storeSettings != null && data.getShopLicence() != null) {
            Store store = storeSettings.getStoreByLicence(data.getShopLicence());

            isCollect = !store.isDeliveryOnly();

            if (store.isCollectionOnlyNow()) {
                isDelivery = false;
            }
        }

        boolean collectMode = false;
        if (mOrderingData.getOrderType() == OrderType.COLLECT) {
            collectMode = true;
        }

        if (isBack) {
            if (curPage > PAGE_PICK_TIME) {
                // From ready, back goes to the type page for collection and to postcode otherwise,
                // matching the forward route; pages 1 and 2 step back by one, and from the time
                // page nextPage stays -1 so nothing scrolls.
                nextPage = (curPage == PAGE_PICK_READY) ? (collectMode ? PAGE_PICK_TYPE : PAGE_PICK_POSTCODE) : (curPage - 1);

                // skip the order type page when the store offers only one way
                if (curPage == PAGE_PICK_READY && isCollect && !isDelivery) {
                    nextPage = PAGE_PICK_TIME;
                } else if (curPage == PAGE_PICK_POSTCODE && !isCollect && isDelivery) {
                    nextPage = PAGE_PICK_TIME;
                }
            }
        } else {
            if (curPage < 4) {
                // Forward from the type page goes to ready for collection and to postcode
                // otherwise; other pages step on by one, so from ready this gives 4, beyond the
                // adapter's positions.
                nextPage = (curPage == PAGE_PICK_TYPE) ? (collectMode ? PAGE_PICK_READY : PAGE_PICK_POSTCODE) : (curPage + 1);

                // Only a move from the time page lands here. Example: a collect-only store
                // (isCollect true, isDelivery false) gets nextPage 1, which is replaced by 3 with
                // the order set to COLLECT. This runs before the time check below, so the type is
                // stored even when the move is refused.
                if (nextPage == PAGE_PICK_TYPE) {
                    if (isCollect && !isDelivery) {
                        nextPage = PAGE_PICK_READY;
                        data.setOrderType(OrderType.COLLECT);
                    } else if (!isCollect && isDelivery) {
                        nextPage = PAGE_PICK_POSTCODE;
                        data.setOrderType(OrderType.DELIVERY);
                    }
                }
            }
        }

        boolean bCanMove = false;

        // The check is on the page being left, so the ready page always lets a forward move
        // through.
        if (!isBack) {
            switch (curPage) {
                case PAGE_PICK_TIME:
                    if (TextUtils.isEmpty(data.getTime())) {
                        showToast(R.string.warning_no_select_time);
                    } else {
                        bCanMove = true;
                    }
                    break;

                case PAGE_PICK_TYPE:
                    if (data.getOrderType() == OrderType.NONE) {
                        showToast(R.string.warning_no_order_type);

                    } else {
                        bCanMove = true;
                    }
                    break;

                case PAGE_PICK_POSTCODE:
                    if (TextUtils.isEmpty(data.getPostCode())) {
                        showToast(R.string.warning_no_postcode);
                    } else {
                        bCanMove = true;
                    }
                    break;

                case PAGE_PICK_READY:
                    bCanMove = true;
            }
        } else {
            bCanMove = true;
        }

        if (!bCanMove) {
            return;
        }

        // The target page redraws from current data before it scrolls into view; a plain Fragment
        // from getItem is not a BaseFragment and is skipped.
        Fragment fragment = mAdapter.getItem(nextPage);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).updateUI();
        }

        if (nextPage >= 0) {
            viewPager.setCurrentItem(nextPage, true);
        }
    }

}
