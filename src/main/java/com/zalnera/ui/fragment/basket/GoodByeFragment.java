/*
 * Shown after an order is sent. It offers to order again and, for collection orders, directions to
 * the shop. Directions find the shop of the last order setting by its licence and open a maps
 * query for its name and address in whatever app handles the view intent. Any failure, a missing
 * shop included, ends in the same toast. The directions button is made visible only when the last
 * order type is COLLECT.
 */
package com.zalnera.ui.fragment.basket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.model.OrderType;
import com.zalnera.model.OrderingData;
import com.zalnera.network.response.settings.Store;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.OrderFragment;
import com.zalnera.utils.ImageUtil;

import java.util.Locale;

public class GoodByeFragment extends BaseFragment {

    Button btnDirections;
    Button btnOrderAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_goodbye, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadLogoIfNeeded();

        btnDirections = mRootView.findViewById(R.id.btnDirections);
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null last order setting throws here and reaches the catch, giving the same
                    // toast as a missing shop.
                    Store store = OrderManager.getShopDetails(OrderManager.getLastOrderSetting().getShopLicence());
                    if (store != null) {
                        // The shop name and full address are joined into the query text and URL
                        // encoded; Locale.ENGLISH keeps the formatting independent of the device
                        // locale.
                        String destination = "http://maps.google.com/maps?q=loc:"
                                + Uri.encode(String.format(Locale.ENGLISH, "%s, %s", store.getShopName(), store.getFullAddressWithPostCode()));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destination));
                        // startActivity throws when no app can handle the intent, and the catch
                        // turns that into the toast.
                        startActivity(intent);
                    } else {
                        showToast("Couldn't get address for this shop. Please contact with us.");
                    }
                } catch (Exception e) {
                    showToast("Couldn't get address for this shop. Please contact with us.");
                }
            }
        });

        OrderingData orderingData = OrderManager.getLastOrderSetting();
        // Only COLLECT orders get directions; other order types or a missing setting leave the
        // button as the layout defines it.
        if (orderingData != null && orderingData.getOrderType() == OrderType.COLLECT) {
            btnDirections.setVisibility(View.VISIBLE);
        }

        btnOrderAgain = mRootView.findViewById(R.id.btnOrderAgain);
        btnOrderAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new OrderFragment(), true);
            }
        });
    }

    private void loadLogoIfNeeded() {
        ImageView ivLogo = mRootView.findViewById(R.id.ivHeadLogo);
        // Uses the third store image; nothing is loaded when the settings, that image or its URL
        // is missing or empty.
        if (storeSettings != null && storeSettings.getImage3() != null) {
            String imagePath = storeSettings.getImage3().getImageUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                ImageUtil.displayImage(ivLogo, imagePath,  null);
            }
        }
    }
}
