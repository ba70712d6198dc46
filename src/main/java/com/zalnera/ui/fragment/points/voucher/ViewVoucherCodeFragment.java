/*
 * Shows one voucher: its value in pounds, a hint based on its status, and its QR image loaded from
 * the URL it carries. The voucher arrives through the one-argument constructor and is stored in
 * the arguments. onViewCreated reads it back before any view is filled.
 */
package com.zalnera.ui.fragment.points.voucher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.response.points.OfflinePointsQRCode;
import com.zalnera.ui.fragment.points.PointBaseFragment;
import com.zalnera.utils.ImageUtil;

import java.util.Locale;

public class ViewVoucherCodeFragment extends PointBaseFragment {
  TextView tvValue;
  TextView tvHint;
  ImageView ivQRCode;
  ImageView ivBack;
  /**
   * Set by the constructor and set again from the arguments in onViewCreated. Every later read
   * uses that restored copy.
   */
  OfflinePointsQRCode qrCode;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_view_voucher_code, container, false);
    return mRootView;
  }

  /**
   * The voucher is kept in the arguments too, so a screen recreated through the no-argument
   * constructor reads it back in onViewCreated.
   */
  public ViewVoucherCodeFragment() {}
  public ViewVoucherCodeFragment(OfflinePointsQRCode qrCode) {
    this.qrCode = qrCode;
    Bundle args = new Bundle();
    args.putSerializable("qrCode", qrCode);
    setArguments(args);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    qrCode = (OfflinePointsQRCode) getArguments().getSerializable("qrCode");

    tvValue = mRootView.findViewById(R.id.tvValue);
    // The points number is shown as whole pounds; for example, 10 points display as £10.
    tvValue.setText(String.format(Locale.ENGLISH, "£%d", qrCode.getPoints()));

    tvHint = mRootView.findViewById(R.id.tvHint);
    String status = qrCode.getStatus();
    // USED and EXPIRED get fixed messages. Any other non-empty status shows the amount through the
    // equivalent format string. An empty or null status leaves the layout's own hint text.
    if (!TextUtils.isEmpty(status)) {
      if (status.equals("USED")) tvHint.setText(R.string.used_voucher);
      else if (status.equals("EXPIRED")) tvHint.setText(R.string.expired_voucher);
      else tvHint.setText(String.format(Locale.ENGLISH, getString(R.string.equivalent), qrCode.getAmount()));
    }

    ivQRCode = mRootView.findViewById(R.id.ivQRCode);
    ImageUtil.displayImage(ivQRCode, qrCode.getQrUrl(), null);

    ivBack = mRootView.findViewById(R.id.ivBack);
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        removeChildFragment();
      }
    });
  }
}
