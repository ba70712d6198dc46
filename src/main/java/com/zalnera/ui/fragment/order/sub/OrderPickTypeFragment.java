/*
 * A wizard page where the user chooses collection or delivery; each accepted click reports
 * "isDelivery" to the parent wizard with the step-finishing flag set. updateUI enables or dims the
 * two buttons from the ordering data and, once a licence is chosen, from that store's settings; a
 * dimmed button is also disabled and drawn at 0.7 alpha. In multi-store mode, a delivery click
 * without a real postcode sends the wizard back to its first page instead.
 */
package com.zalnera.ui.fragment.order.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.model.OrderingData;
import com.zalnera.network.response.settings.Store;
import com.zalnera.preference.GlobalData;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;
import com.zalnera.ui.fragment.order.OrderMultiMainFragment;

public class OrderPickTypeFragment extends BaseFragment implements View.OnClickListener {

    Button btnCollection;
    Button btnDelivery;

    OrderBaseFragment parent;

    public OrderPickTypeFragment() {
    }

    public OrderPickTypeFragment(OrderBaseFragment fragment) {
        parent = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order_pick_type, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (parent == null) parent = (OrderBaseFragment) getParentFragment();
        btnCollection = mRootView.findViewById(R.id.btnCollection);
        btnCollection.setOnClickListener(this);

        btnDelivery = mRootView.findViewById(R.id.btnDelivery);
        btnDelivery.setOnClickListener(this);
    }

    @Override
    public void updateUI() {
        // updateUI may run before onViewCreated binds the buttons, hence the null checks, but
        // parent must already be set.
        OrderingData orderingData = parent.getOrderingData();
        if (btnDelivery != null) {
            // This first block decides delivery from the wizard's collection-only flag and is the
            // only place delivery is re-enabled.
            if (orderingData.isCollectionOnly()) {
                btnDelivery.setEnabled(false);
                btnDelivery.setAlpha(0.7f);
            } else {
                btnDelivery.setEnabled(true);
                btnDelivery.setAlpha(1f);
            }
        }

        // Without bound buttons, a chosen licence, loaded settings or a store for that licence only
        // the collection-only rule above applies.
        if (btnCollection == null || storeSettings == null || orderingData.getShopLicence() == null)
            return;

        Store store = storeSettings.getStoreByLicence(orderingData.getShopLicence());
        if (store == null)
            return;
        // Collection is disabled for a delivery-only store and enabled again for any other.
        if (store.isDeliveryOnly()) {
            btnCollection.setEnabled(false);
            btnCollection.setAlpha(0.7f);
        } else {
            btnCollection.setEnabled(true);
            btnCollection.setAlpha(1f);
        }
        // This only ever disables delivery; a later updateUI re-enables it through the first block
        // when the wizard's flag is clear, so delivery ends enabled only when neither flag is set.
        if (store.isCollectionOnlyNow()) {
            btnDelivery.setEnabled(false);
            btnDelivery.setAlpha(0.7f);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCollection:
                // A disabled button gets no clicks, so this runs only while collection is allowed.
                parent.setOrderingData("isDelivery", false, true);
                break;
            case R.id.btnDelivery:
                // In single-store mode no postcode check is made.
                if (GlobalData.getInstance().isSingleStore()) {
                    parent.setOrderingData("isDelivery", true, true);
                } else {
                    OrderingData orderingData = parent.getOrderingData();
                    // Both an empty postcode and the "no need" marker from the all-shops path mean
                    // no delivery postcode is known. The cast requires the parent to be an
                    // OrderMultiMainFragment and throws ClassCastException otherwise.
                    if (TextUtils.isEmpty(orderingData.getPostCode()) || orderingData.getPostCode().equals("no need")) {
                        ((OrderMultiMainFragment) parent).gotoFirstPage();
                    } else {
                        parent.setOrderingData("isDelivery", true, true);
                    }
                }
                break;
        }
    }
}
