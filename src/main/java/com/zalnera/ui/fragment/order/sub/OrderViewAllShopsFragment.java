/*
 * A wizard page listing every configured store with its name, full address and a select button.
 * updateUI builds a fresh ShopListAdapter over the stores from storeSettings each time it runs.
 * Pressing a row's button looks the store up by the row position. An available store is sent to
 * the parent wizard together with the "no need" postcode marker, while an unavailable one only
 * raises a warning.
 */
package com.zalnera.ui.fragment.order.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.response.settings.Store;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;

import java.util.List;

public class OrderViewAllShopsFragment extends BaseFragment {

    ListView lvShops;

    OrderBaseFragment parent;

    public OrderViewAllShopsFragment() {
    }

    public OrderViewAllShopsFragment(OrderBaseFragment fragment) {
        parent = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order_view_all_shops, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (parent == null) parent = (OrderBaseFragment) getParentFragment();

        lvShops = mRootView.findViewById(R.id.lvShops);

        updateUI();
    }

    @Override
    public void updateUI() {
        // A new adapter on every call, so the list shows the current stores rather than appending
        // to old rows.
        mAdapter = new ShopListAdapter(getContext());
        lvShops.setAdapter(mAdapter);

        // setData clears first, and a null store list leaves the list empty.
        mAdapter.setData(storeSettings.getStores());
    }

    ShopListAdapter mAdapter;
    /**
     * Rows reuse inflated views through a ViewHolder kept in each view's tag.
     */
    public class ShopListAdapter<T> extends ArrayAdapter<Store> {

        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * The inflater is fetched once here and reused for every new row.
         */
        public ShopListAdapter(Context context) {
            super(context, R.layout.list_item_shop);
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<Store> stores) {
            clear();
            if (stores != null) {
                addAll(stores);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_shop, null);

                holder = new ViewHolder();
                holder.rootView = convertView;
                holder.tvShopName = convertView.findViewById(R.id.tvShopName);
                holder.tvShopAddress = convertView.findViewById(R.id.tvShopAddress);
                holder.btnSelect = convertView.findViewById(R.id.btnSelect);

                // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Store data = getItem(position);
            holder.tvShopName.setText(data.getShopName());
            holder.tvShopAddress.setText(data.getFullAddress());

            // The listener is set again on every bind because a recycled row may now show a
            // different position; each listener captures its own final position.
            holder.btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectStore(position);
                }
            });

            return convertView;
        }

        class ViewHolder {
            View rootView;
            TextView tvShopName;
            TextView tvShopAddress;
            Button btnSelect;
        }
    }

    /**
     * The row position is used directly as an index into storeSettings.
     */
    private void selectStore(int shopIndex) {
        Store store = storeSettings.getStoreByIndex(shopIndex);
        if (store.isStoreAvailable()) {
            // The postcode marker goes in first without finishing the step, then the store with
            // the flag set, so the final call already sees "no need" as the postcode; that marker
            // later makes a delivery choice return to the first page.
            parent.setOrderingData("postCode", "no need", false);
            parent.setOrderingData("store", store, true);
        } else {
            showToast(R.string.warning_shop_is_not_available);
        }
    }
}
