/*
 * Fetches the user's voucher codes from the server when the view is created and lists them as
 * tappable cards. onViewCreated sends the request with the stored licence and token.
 * OnGetQRCodesCallback stores the returned list in qrCodes and calls updateUI, which rebuilds
 * layoutVouchers with one card per code through addQRItem. Tapping a card opens
 * ViewVoucherCodeFragment for that code.
 */
package com.zalnera.ui.fragment.points.voucher;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.points.OfflinePointsQRCode;
import com.zalnera.network.response.points.OfflinePointsVoucherViewResponse;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.points.PointBaseFragment;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ViewVoucherCodesFragment extends PointBaseFragment {
  ViewGroup layoutVouchers;
  ImageView ivBack;
  ArrayList<OfflinePointsQRCode> qrCodes;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_view_voucher_codes, container, false);
    return mRootView;
  }

  /**
   * Set in onViewCreated before the request is sent, so it is ready by the time any response
   * builds cards.
   */
  LayoutInflater mInflater;
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mInflater = LayoutInflater.from(getActivity());
    ivBack = mRootView.findViewById(R.id.ivBack);
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        removeChildFragment();
      }
    });

    showWaitingDialog();
    String token = AuthManager.getUACToken();
    Retrofit retrofit = createRetrofit();
    Call<OfflinePointsVoucherViewResponse> call = retrofit.create(NetworkAPI.class).
        doOfflinePointsVoucherView(OrderManager.getLicence(), token);
    call.enqueue(new OnGetQRCodesCallback());
  }

  class OnGetQRCodesCallback implements Callback<OfflinePointsVoucherViewResponse> {
    @Override
    public void onResponse(Call<OfflinePointsVoucherViewResponse> call, Response<OfflinePointsVoucherViewResponse> response) {
      // The response can arrive after the fragment has been detached. In that case nothing is
      // touched, not even the waiting dialog.
      if (!isAdded()) return;
      hideWaitingDialog();
      OfflinePointsVoucherViewResponse resp = response.body();
      if (resp == null) {
        showToast(R.string.error_network_connection);
        return;
      }

      // A null list means the server returned an error instead. The message is shown only when it
      // is non-empty, and any cards already on screen are left in place.
      qrCodes = resp.getCodes();
      if (qrCodes == null) {
        String error = resp.getError();
        if (!TextUtils.isEmpty(error))
          showToast(error);
      } else {
        updateUI();
      }
    }

    @Override
    public void onFailure(Call<OfflinePointsVoucherViewResponse> call, Throwable t) {
      hideWaitingDialog();
      showToast(R.string.error_network_connection);
    }
  }

  @Override
  public void updateUI() {
    // Returns early when no list has been loaded, leaving the container untouched.
    if (qrCodes == null) return;

    layoutVouchers = mRootView.findViewById(R.id.layoutVouchers);
    // Clearing first means repeated calls rebuild the list instead of appending duplicates.
    layoutVouchers.removeAllViews();
    // One params object is shared by every card: container width, with a 30-pixel top margin.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0, 30, 0, 0);
    for (OfflinePointsQRCode qrCode : qrCodes)
      addQRItem(qrCode, layoutParams);
  }

  private void addQRItem(final OfflinePointsQRCode qrCode, LinearLayout.LayoutParams layoutParams) {
    // Inflated with no parent, so the container uses the layout params set at the end.
    View itemView = mInflater.inflate(R.layout.list_item_voucher, null);

    ImageView ivBackground = itemView.findViewById(R.id.ivBackground);
    TextView tvValue = itemView.findViewById(R.id.tvValue);
    TextView tvHint = itemView.findViewById(R.id.tvHint);

    String status = qrCode.getStatus();
    // USED and EXPIRED cards get their own background and black text. Any other non-empty status
    // shows the equivalent amount. An empty status keeps the layout defaults for background,
    // colours and hint.
    if (!TextUtils.isEmpty(status)) {
      if (status.equals("USED")) {
        ivBackground.setImageResource(R.drawable.points_tab_view_codes_used);
        tvHint.setText(R.string.used_voucher);

        tvValue.setTextColor(Color.BLACK);
        tvHint.setTextColor(Color.BLACK);

      } else if (status.equals("EXPIRED")) {
        ivBackground.setImageResource(R.drawable.points_tab_view_codes_expired);
        tvHint.setText(R.string.expired_voucher);

        tvValue.setTextColor(Color.BLACK);
        tvHint.setTextColor(Color.BLACK);

      } else tvHint.setText(String.format(Locale.ENGLISH, getString(R.string.equivalent), qrCode.getAmount()));
    }

    // Shows the points as whole pounds, for example 25 points as £25.
    tvValue.setText(String.format(Locale.ENGLISH, "£%d", qrCode.getPoints()));

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each listener captures its own qrCode parameter, so every card opens the voucher it
        // shows.
        ViewVoucherCodeFragment fragment = new ViewVoucherCodeFragment(qrCode);
        addFragment(fragment, false);
      }
    });

    itemView.setLayoutParams(layoutParams);
    layoutVouchers.addView(itemView);
  }
}
