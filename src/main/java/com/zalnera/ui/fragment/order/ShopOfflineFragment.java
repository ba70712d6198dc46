/*
 * Shows a shop-offline screen with the store logo and a button that still leads to the menu.
 * Pressing it asks the server to start an order for the licence held in OrderManager. Only a
 * successful reply with a non-empty token saves the token and courses and adds CoursesFragment;
 * every other result ends in a toast. A waiting dialog stays up while the request runs.
 */
package com.zalnera.ui.fragment.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.order.StartOrderResponse;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.MainActivity;
import com.zalnera.ui.fragment.order.course.CoursesFragment;
import com.zalnera.utils.ImageUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopOfflineFragment extends OrderBaseFragment {

    Button btnViewMenu;

    public ShopOfflineFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_shop_offline, container, false);

        return mRootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadLogoIfNeeded();

        btnViewMenu = mRootView.findViewById(R.id.btnViewMenu);
        btnViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderCall();
            }
        });
    }

    /**
     * Nothing is loaded when settings, the image or its URL is missing, so the layout's default
     * image stays.
     */
    private void loadLogoIfNeeded() {
        ImageView imageView = mRootView.findViewById(R.id.ivHeadLogo);

        if (storeSettings != null && storeSettings.getImage1() != null) {
            String imageUrl = storeSettings.getImage1().getImageUrl();

            if ( !TextUtils.isEmpty(imageUrl) ) {
                ImageUtil.displayImage(imageView, imageUrl, null);
            }
        }
    }

    /**
     * Builds the API from the MainActivity's Retrofit on every press and queues the call
     * asynchronously; Retrofit runs the callback on the main thread.
     */
    private void startOrderCall() {
        showWaitingDialog();

        NetworkAPI api = ((MainActivity)getActivity()).createRetrofit().create(NetworkAPI.class);

        String licenceKey = OrderManager.getLicence();
        Call<StartOrderResponse> call = api.startOrder(licenceKey);

        call.enqueue(new OnStartOrderCallback());
    }

    class OnStartOrderCallback implements Callback<StartOrderResponse> {

        @Override
        public void onResponse(Call<StartOrderResponse> call, Response<StartOrderResponse> response) {
            // Returns early when the fragment is no longer attached, leaving the dialog, toasts
            // and navigation untouched.
            if (!isAdded()) return;
            hideWaitingDialog();

            StartOrderResponse body = response.body();
            if ( body != null && body.isSuccess() && !TextUtils.isEmpty(body.getToken())) {
                OrderManager.setOrderToken(body.getToken());
                OrderManager.setCourses(body.getCourses());

                showCoursesFragment();
            }
            else {
                // Example: a body with success false shows its own error text, while a null body,
                // which Retrofit returns for non-2xx replies, shows error_get_token.
                if (body != null) {
                    showToast(body.getError());
                } else {
                    showToast(R.string.error_get_token);
                }
            }
        }

        @Override
        public void onFailure(Call<StartOrderResponse> call, Throwable t) {
            // Reached when no HTTP reply arrived, for example on a network failure.
            showToast(R.string.error_network_connection);

            hideWaitingDialog();
        }
    }

    private void showCoursesFragment() {
        Fragment fragment = new CoursesFragment();
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.addFragment(fragment, false);
    }
}
