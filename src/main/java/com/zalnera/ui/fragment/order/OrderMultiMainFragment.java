/*
 * Runs the multi-store ordering wizard as five ViewPager pages: address, shop list, time, order
 * type and ready. Sub-fragments report choices through setOrderingData, which stores them in
 * mOrderingData and, when asked, moves forward with movePage. movePage works out the next page
 * from the current one and the stored data, blocks a forward step when the current page's value is
 * missing, and refreshes the target page before showing it. When every store is collection-only,
 * the flow starts on the shop list and going back never returns to the address page.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnera.R;
import com.zalnera.model.OrderType;
import com.zalnera.network.response.settings.Store;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.sub.OrderPickAddressFragment;
import com.zalnera.ui.fragment.order.sub.OrderPickTimeFragment;
import com.zalnera.ui.fragment.order.sub.OrderPickTypeFragment;
import com.zalnera.ui.fragment.order.sub.OrderReadyFragment;
import com.zalnera.ui.fragment.order.sub.OrderViewAllShopsFragment;
import com.zalnera.utils.ImageUtil;

public class OrderMultiMainFragment extends OrderBaseFragment implements View.OnClickListener {

    ViewPager viewPager;
    ImageView ivLeft;
    ImageView ivRight;

    /**
     * Null until the delayed setup builds the pages; movePage returns early while it is null.
     */
    ViewPagerAdapter mAdapter;

    /**
     * Page instances for positions 0 to 4. requestUpdateData creates them and the adapter hands
     * them out by position.
     */
    OrderPickAddressFragment orderPickAddressFragment;
    OrderViewAllShopsFragment orderViewAllShopsFragment;
    OrderPickTimeFragment orderPickTimeFragment;
    OrderPickTypeFragment orderPickTypeFragment;
    OrderReadyFragment orderReadyFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order, container, false);
        return mRootView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadLogoIfNeeded();

        viewPager = mRootView.findViewById(R.id.viewPager);

        // swiping is disabled; pages change only through the arrow buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Keeps all five pages alive, so sub-fragments and the values shown on them are not
        // destroyed while the user moves between pages.
        viewPager.setOffscreenPageLimit(5);

        ivLeft = mRootView.findViewById(R.id.ivLeft);
        ivLeft.setOnClickListener(this);
        ivRight= mRootView.findViewById(R.id.ivRight);
        ivRight.setOnClickListener(this);

        isTopParent = true;

        // The pages are built after DELAY_FOR_UI rather than right away, and not at all once the
        // screen has been left; movePage does nothing until then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAdded()) return;

                requestUpdateData(true);
            }
        }, DELAY_FOR_UI);
    }

    /**
     * Each call creates new page fragments and passes this fragment to each so they can report
     * back through setOrderingData, then rebuilds the pager.
     */
    private void requestUpdateData(boolean isFirst) {

        orderPickAddressFragment = new OrderPickAddressFragment(this);
        orderViewAllShopsFragment = new OrderViewAllShopsFragment(this);
        orderPickTimeFragment = new OrderPickTimeFragment(this);
        orderPickTypeFragment = new OrderPickTypeFragment(this);
        orderReadyFragment = new OrderReadyFragment(this);

        updateUI();
    }

    @Override
    public void updateUI() {

        // A new adapter is made each time so the pager uses the page fragments that were just
        // created.
        mAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager());

        viewPager.setAdapter(mAdapter);

        // Collection-only setups open on the shop list (page 1) and skip the address page.
        if( storeSettings.isAllStoresCollection() ) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private void loadLogoIfNeeded() {

        ImageView ivLogo = mRootView.findViewById(R.id.ivHeadLogo);
        if( storeSettings != null && storeSettings.getImage1() != null ) {
            String imgUrl = storeSettings.getImage1().getImageUrl();
            if( !TextUtils.isEmpty(imgUrl) ) {
                ImageUtil.displayImage(ivLogo, imgUrl, null);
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

            default:
                break;
        }
    }

    /**
     * Keys are matched as exact strings. The cast must match the key: Store for "store", String
     * for name, licence, post code and time, and Boolean for "isDelivery"; a mismatch throws
     * ClassCastException. A "time" value also refreshes the order type page. An unknown key stores
     * nothing, but can still trigger a move.
     */
    @Override
    public void setOrderingData(String key, Object data, boolean updateNow) {

        if (key.equals("store")) {
            Store store = (Store) data;
            mOrderingData.setShopLicence(store.getShopLicence());
            mOrderingData.setShopName(store.getShopName());
        }  else if (key.equals("shopName")) {
            mOrderingData.setShopName((String) data);
        } else if (key.equals("shopLicence")) {
            mOrderingData.setShopLicence((String) data);
        } else if (key.equals("postCode")) {
            mOrderingData.setPostCode((String) data);
        } else if (key.equals("time")) {
            mOrderingData.setTime((String) data);
            orderPickTypeFragment.updateUI();
        } else if (key.equals("isDelivery")) {
            boolean isDelivery = (boolean) data;
            mOrderingData.setOrderType(isDelivery ? OrderType.DELIVERY : OrderType.COLLECT);
        }

        // updateNow steps forward with the same checks as the right arrow.
        if( updateNow ) {
            movePage(false);
        }
    }

    /**
     * isDec true means going back (left arrow); false means going forward.
     */
    private void movePage(boolean isDec) {
        if (mAdapter == null) return;

        boolean isMove = true;
        int currentIndex = viewPager.getCurrentItem();
        int nextIndex = -1;

        if( isDec ) {
            if( currentIndex > 0 ) {
                // For example, going back from page 2 with post code "AB1" lands on page 0, while
                // with "no need" it lands on page 1.
                if( currentIndex == 2 ) {
                    // with a real post code the shop list page was skipped, so step over it
                    if( !mOrderingData.getPostCode().equals("no need") ) {
                        nextIndex = currentIndex - 2;
                    } else {
                        nextIndex = currentIndex - 1;
                    }
                } else {
                    nextIndex = currentIndex - 1;
                }
            } else {
                nextIndex = -1;
                isMove = true;
            }
        } else {
            // Forward targets are worked out only for pages 0 to 4; otherwise nothing moves.
            if( currentIndex < 5 ) {
                // From the time page both branches give page 3, so collection and delivery both
                // reach the order type page.
                if( currentIndex == 2 ) {

                    OrderType orderType = mOrderingData.getOrderType();
                    if( orderType == OrderType.COLLECT ) {
                        nextIndex = 3;
                    } else {
                        nextIndex = currentIndex + 1;
                    }
                } else {
                    // For example, post code "AB1" on page 0 makes currentIndex 1 and nextIndex 2,
                    // so the check below tests the shop licence instead of the post code.
                    if( currentIndex == 0 ) {
                        String postCode = mOrderingData.getPostCode();
                        if( TextUtils.isEmpty(postCode) || postCode.equals("no need")) {
                            nextIndex = currentIndex + 1;
                        } else {
                            // a real post code skips the shop list page; the shop is validated instead
                            currentIndex++;
                            nextIndex = currentIndex + 1;
                        }
                    } else {
                        nextIndex = currentIndex + 1;
                    }
                }

                isMove = true;
            } else {
                nextIndex = -1;
                isMove = false;
            }
        }

        // A forward move is decided only by the page being left: the post code on page 0, the shop
        // licence on 1, the time on 2 and the order type on 3. Page 4 has no check.
        if( !isDec ) {

            isMove = true;

            switch (currentIndex) {
                case 0:
                    if (TextUtils.isEmpty(mOrderingData.getPostCode())) {
                        showToast(R.string.warning_no_postcode);
                        isMove = false;
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(mOrderingData.getShopLicence())) {
                        showToast(R.string.warning_no_shop);
                        isMove = false;
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(mOrderingData.getTime())) {
                        showToast(R.string.warning_no_select_time);
                        isMove = false;
                    }
                    break;
                case 3:
                    if (mOrderingData.getOrderType() == OrderType.NONE) {
                        showToast(R.string.warning_no_order_type);
                        isMove = false;
                    }
                    break;
            }
        } else {
            // Going back to the address page is blocked when every store is collection-only,
            // because that flow starts on page 1.
            if( nextIndex == 0 ) {
                if( storeSettings.isAllStoresCollection() ) {
                    isMove = false;
                }
            }
        }

        if( isMove == false ) {
            return;
        }

        // The target page refreshes before it is shown, so it reflects the data gathered so far.
        Fragment fr = mAdapter.getItem(nextIndex);
        if( fr instanceof BaseFragment) {
            ((BaseFragment)fr).updateUI();
        }

        viewPager.setCurrentItem(nextIndex, true);
    }

    /**
     * Clears the gathered order data and returns to the flow's starting page, using the same start
     * rule as updateUI.
     */
    public void gotoFirstPage() {

        if( mOrderingData != null )
            mOrderingData.clearAll();

        if( storeSettings.isAllStoresCollection() ) {
            viewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }

    /*
     * PagerAdapter
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private Context _context;

        public ViewPagerAdapter(Context ctx, FragmentManager fm) {
            super(fm);
            _context = ctx;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 to 4 return a blank Fragment. In range, it returns the instances
            // built in requestUpdateData, so those must exist before the adapter is used.
            Fragment fr = new Fragment();
            switch (position) {
                case 0:
                    fr = orderPickAddressFragment;
                    break;
                case 1:
                    fr = orderViewAllShopsFragment;
                    break;
                case 2:
                    fr = orderPickTimeFragment;
                    break;
                case 3:
                    fr = orderPickTypeFragment;
                    break;
                case 4:
                    fr = orderReadyFragment;
                    break;

                default:
                    break;
            }

            return fr;
        }

        @Override
        public int getCount() {
            // Fixed at five pages, matching the cases in getItem.
            return 5;
        }
    }
}
