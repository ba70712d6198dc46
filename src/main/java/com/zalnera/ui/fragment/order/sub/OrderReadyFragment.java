/*
 * The last wizard page: it summarises the order and, on confirm, opens it on the server. updateUI
 * builds the summary from the wizard's ordering data: collection shows the shop name and address,
 * any other type shows the postcode, and an "ASAP" time leaves out the time line. The confirm
 * button sends licence, postcode, a reformatted time, the order type as an integer and the user's
 * token. On success OrderManager keeps the returned order token, courses and these settings, and
 * the course screen opens.
 */
package com.zalnera.ui.fragment.order.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.model.OrderType;
import com.zalnera.model.OrderingData;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.order.StartOrderResponse;
import com.zalnera.network.response.settings.Store;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.MainActivity;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;
import com.zalnera.ui.fragment.order.course.CourseMainFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderReadyFragment extends BaseFragment {

    TextView tvDesc;
    Button btnConfirm;

    OrderBaseFragment parent;

    public OrderReadyFragment() {
    }

    public OrderReadyFragment(OrderBaseFragment fragment) {
        parent = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order_ready, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (parent == null) parent = (OrderBaseFragment) getParentFragment();
        tvDesc = mRootView.findViewById(R.id.tvDesc);
        btnConfirm = mRootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderCall();
            }
        });
    }

    @Override
    public void updateUI() {
        OrderingData orderingData = parent.getOrderingData();
        // A missing store makes getFullAddressWithPostCode throw, which is caught and leaves the
        // address empty, giving text such as "from Shop - ".
        Store store = OrderManager.getShopDetails(orderingData.getShopLicence());
        String address = "";
        try {
            address = store.getFullAddressWithPostCode();
        } catch (Exception ignored) {}

        String desc;
        // Any order type other than COLLECT is described as delivery.
        if (orderingData.getOrderType() == OrderType.COLLECT) {
            // This match is exact and case-sensitive, unlike the lower-cased check in
            // startOrderCall.
            if (orderingData.getTime().equals("ASAP"))
                desc = String.format("Your order is for collection\nfrom %s - %s", orderingData.getShopName(), address);
            else
                desc = String.format("Your order is for collection\nat %s\nfrom %s - %s", orderingData.getTime(), orderingData.getShopName(), address);
        } else {
            if (orderingData.getTime().equals("ASAP"))
                desc = String.format("Your order is for delivery\nto %s", orderingData.getPostCode());
            else
                desc = String.format("Your order is for delivery\nat %s\nto %s", orderingData.getTime(), orderingData.getPostCode());
        }
        tvDesc.setText(desc);
    }

    private void startOrderCall() {
        showWaitingDialog();
        String token = AuthManager.getUACToken();
        OrderingData orderingData = parent.getOrderingData();
        // Normalises the displayed time for the server: "18:30" becomes "1830", "18:30 (Collection
        // Only)" also becomes "1830", and any casing of "ASAP" becomes "0".
        String time = orderingData.getTime().replace(":", "").replace(" (Collection Only)", "");
        if (time.toLowerCase().equals("asap"))
            time = "0";
        Retrofit retrofit = ((MainActivity)getActivity()).createRetrofit();
        NetworkAPI networkAPI = retrofit.create(NetworkAPI.class);
        Call<StartOrderResponse> startOrderResponseCall = networkAPI.startOrder(orderingData.getShopLicence(), orderingData.getPostCode(), time, orderingData.getOrderTypeByInteger(), token);
        startOrderResponseCall.enqueue(new OnStartOrderCallback());
    }

    class OnStartOrderCallback implements Callback<StartOrderResponse> {

        @Override
        public void onResponse(Call<StartOrderResponse> call, Response<StartOrderResponse> response) {
            // A detached page has no activity to add the course screen to, so late answers are
            // dropped.
            if (!isAdded()) return;
            hideWaitingDialog();
            StartOrderResponse startOrderResponse = response.body();
            // Success needs a body, a true success flag and a non-empty order token; an error
            // status yields a null body and counts as failure.
            boolean isSucceeded = startOrderResponse != null && startOrderResponse.isSuccess() && !TextUtils.isEmpty(startOrderResponse.getToken());
            if (isSucceeded) {
                // The order token, courses and wizard settings are all stored before the course
                // screen is added.
                OrderManager.setOrderToken(startOrderResponse.getToken());
                OrderManager.setCourses(startOrderResponse.getCourses());
                OrderManager.setLastOrderSetting(parent.getOrderingData());

                CourseMainFragment courseMainFragment = new CourseMainFragment();
                ((MainActivity)getActivity()).addFragment(courseMainFragment, true);
            } else {
                // With a body the server's own error text is shown; without one, a generic token
                // error.
                if (startOrderResponse != null)  showToast(startOrderResponse.getError());
                else showToast(R.string.error_get_token);
            }
        }

        @Override
        public void onFailure(Call<StartOrderResponse> call, Throwable t) {
            showToast(R.string.error_network_connection);
            hideWaitingDialog();
        }
    }
}
