/*
 * Picks the first screen of the ordering flow. An existing order token from OrderManager resumes
 * at CourseMainFragment. Otherwise a multi-store setup goes to OrderMultiMainFragment. A single
 * store goes to its ordering screen when it is available, to a closed screen when the shop is not
 * open, and to an offline screen when it is open but unavailable.
 */
package com.zalnera.ui.fragment.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalnera.network.response.settings.Store;
import com.zalnera.preference.GlobalData;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.course.CourseMainFragment;

public class OrderFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String courseToken = OrderManager.getOrderToken();
        if( !TextUtils.isEmpty(courseToken)) {
            addFragment(new CourseMainFragment(), true);
        } else {

            if( GlobalData.getInstance().isSingleStore() ) {

                Store store = storeSettings.getFirstStore();

                if( store.isStoreAvailable() ) {
                    addFragment(new OrderSingleMainFragment(), false);
                } else {
                    // An unavailable store counts as offline only while it is open; a closed shop
                    // shows the closed screen first.
                    if( !store.isShopOpen() ) {
                        addFragment(new ShopClosedFragment(), false);
                    } else {
                        addFragment(new ShopOfflineFragment(), false);
                    }
                }
            } else {

                addFragment(new OrderMultiMainFragment(), false);
            }
        }


    }
}
