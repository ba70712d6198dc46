/*
 * Shows the signed-in user's previous orders in a list. Once the view exists it waits a short
 * delay, then asks the server for the orders using the stored licence and account token, and fills
 * the list adapter from the reply. A waiting dialog covers the request and is hidden on both reply
 * and failure. A failed or unsuccessful reply shows a toast instead of rows, and the back arrow
 * removes this fragment.
 */
package com.zalnera.ui.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.account.PreviousOrder;
import com.zalnera.network.response.account.PreviousOrdersResponse;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PreviousOrdersFragment extends BaseFragment {

    ImageView ivBack;
    ListView lvItems;

    ArrayList<PreviousOrder> mPreviousOrders;

    OrderListAdapter mAdapter;

    /**
     * Binds each PreviousOrder to a row showing its date, total and warning text. Recycled rows
     * are reused through a ViewHolder kept in each row's tag.
     */
    public class OrderListAdapter<T>  extends ArrayAdapter<PreviousOrder> {
        private Context mContext;
        private LayoutInflater mInflater;

        public OrderListAdapter(Context c) {
            super(c, R.layout.list_item_previous_order);
            mContext = c;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces every row with the given list. A null list leaves the adapter empty rather than
         * failing.
         */
        public void setData(List<PreviousOrder> list) {
            clear();
            if (list != null) {
                addAll(list);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views looked up once, then the holder is stored
            // with setTag. A recycled row gets the same holder back with getTag, so the two
            // branches must keep storing and reading the same object type.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_previous_order, null);
                holder = new ViewHolder();
                holder.rootView = convertView;

                holder.tvDate = convertView.findViewById(R.id.tvDate);
                holder.tvPrice = convertView.findViewById(R.id.tvPrice);
                holder.tvDescription = convertView.findViewById(R.id.tvDescription);
                holder.btnReOrder = convertView.findViewById(R.id.btnReOrder);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            PreviousOrder previousOrder = getItem(position);
            holder.tvDate.setText(previousOrder.getDate());
            // The pound sign is put in front of the text form of the total, so a total whose text
            // is 12.50 shows as £12.50.
            holder.tvPrice.setText("£" + previousOrder.getTotal());
            holder.tvDescription.setText(previousOrder.getOrderWarning());

            return convertView;
        }

        class ViewHolder {
            View rootView;
            TextView tvDate;
            TextView tvPrice;
            TextView tvDescription;
            Button btnReOrder;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_previous_orders, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh list and adapter are made each time the view is created, so a recreated view
        // starts empty until the delayed fetch below returns.
        mPreviousOrders = new ArrayList<>();
        mAdapter = new OrderListAdapter(getContext());

        lvItems = mRootView.findViewById(R.id.lvItems);
        lvItems.setAdapter(mAdapter);

        ivBack = mRootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeChildFragment();
            }
        });

        // The fetch is posted DELAY_FOR_UI milliseconds later through a Handler on the current
        // thread's looper, so the waiting dialog and request start after this method has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPreviousOrders();
            }
        }, DELAY_FOR_UI);
    }

    private void getPreviousOrders() {
        showWaitingDialog();

        String token = AuthManager.getUACToken();

        Retrofit retrofit = createRetrofit();
        retrofit.create(NetworkAPI.class)
                .getPreviousOrders(OrderManager.getLicence(), token)
                .enqueue(new OnPreviousOrdersCallback());
    }

    /**
     * Handles the orders reply. Both branches hide the dialog that getPreviousOrders opened.
     */
    class OnPreviousOrdersCallback implements Callback<PreviousOrdersResponse> {
        @Override
        public void onResponse(Call<PreviousOrdersResponse> call, Response<PreviousOrdersResponse> response) {
            hideWaitingDialog();

            PreviousOrdersResponse result = response.body();
            boolean success = (result != null && result.isSuccess());
            if (success) {
                mPreviousOrders = result.getPreviousOrders();

                // An empty list leaves the adapter as it was, which on first load is empty, so no
                // rows appear and no message is shown.
                if (mPreviousOrders.size() > 0) {
                    mAdapter.setData(mPreviousOrders);
                }
            } else {
                showToast(R.string.warning_cannot_fetch_previous_orders);
            }
        }

        @Override
        public void onFailure(Call<PreviousOrdersResponse> call, Throwable t) {
            hideWaitingDialog();

            showToast(R.string.error_network_connection);
        }
    }
}
