/*
 * Lets the user pick an amount of offline points to turn into a voucher, then requests that
 * voucher from the server. onViewCreated reads the account points from the arguments, builds the
 * spinner choices in createPointSlots, and wires the spend and back buttons. Pressing spend sends
 * the chosen amount with the stored licence and token, and a returned voucher opens in
 * ViewVoucherCodeFragment. The labels in mSlots and the amounts in mPoints are filled together, so
 * one spinner position indexes both lists.
 */
package com.zalnera.ui.fragment.points.voucher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.points.OfflinePointsQRCode;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.fragment.points.PointBaseFragment;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GenerateVoucherCodesFragment extends PointBaseFragment {
  TextView tvHint;
  Spinner spinnerPoints;
  ImageView ivBack;
  Button btnSpend;

  ArrayList<String> mSlots = new ArrayList<>();
  ArrayList<Integer> mPoints = new ArrayList<>();
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_generate_voucher_code, container, false);
    return mRootView;
  }

  int accountPoints;
  public GenerateVoucherCodesFragment() {}
  /**
   * The account points come through this constructor and are kept in the arguments, so a screen
   * recreated through the no-argument form reads them back in onViewCreated.
   */
  public GenerateVoucherCodesFragment(int accountPoints) {
    this.accountPoints = accountPoints;
    Bundle args = new Bundle();
    args.putInt("accountPoints", accountPoints);
    setArguments(args);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    accountPoints = getArguments().getInt("accountPoints");

    // Slots must be built before createArrayAdapter, because the adapter is built over mSlots. The
    // number in the hint comes from uacPoints, not from accountPoints.
    createPointSlots();
    int max = uacPoints.getUacOfflinePoints();

    tvHint = mRootView.findViewById(R.id.tvHint);
    tvHint.setText(String.format(getString(R.string.generate_voucher_code_hint), max));
    ArrayAdapter<String> adapter = createArrayAdapter();
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerPoints = mRootView.findViewById(R.id.spinnerPoints);
    spinnerPoints.setAdapter(adapter);

    btnSpend = mRootView.findViewById(R.id.btnSpend);
    btnSpend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startGenerateCode();
      }
    });

    ivBack = mRootView.findViewById(R.id.ivBack);
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        removeChildFragment();
      }
    });
  }

  // Offers slots in steps of 5 up to the account points scaled by the point value.
  private void createPointSlots() {
    // Worked case: 100 account points with a point value of 2 gives max 50, so the loop adds 5,
    // 10, ... 50, ten slots in all. With max under 5 nothing is added and the spinner stays empty.
    float max = accountPoints;
    float divider = uacPoints.getUacPointValue();
    max /= divider;
    mSlots.clear();
    mPoints.clear();

    // Each label shows the same number as points and as whole pounds, for example "15 POINTS
    // (£15.00)".
    for (int i = 1; i * 5 <= max; i ++) {
      int points = i * 5;
      mSlots.add(String.format(Locale.ENGLISH, "%d POINTS (£%d.00)", points, points));
      mPoints.add(points);
    }
  }

  private void startGenerateCode() {
    int points;
    // An empty spinner reports position -1, so get throws. The user is then told there are not
    // enough points, and no request is sent.
    try {
      points = mPoints.get(spinnerPoints.getSelectedItemPosition());
    } catch (Exception e) {
      showToast(R.string.warning_no_enough_point);
      return;
    }

    // The waiting dialog stays up until OnGetQRCodesCallback hides it, on either a response or a
    // failure.
    showWaitingDialog();
    String token = AuthManager.getUACToken();
    Retrofit retrofit = createRetrofit();
    Call<OfflinePointsQRCode> call = retrofit.create(NetworkAPI.class).
        doOfflinePointsGenerate(OrderManager.getLicence(), token, points);
    call.enqueue(new OnGetQRCodesCallback());
  }

  class OnGetQRCodesCallback implements Callback<OfflinePointsQRCode> {
    @Override
    public void onResponse(Call<OfflinePointsQRCode> call, Response<OfflinePointsQRCode> response) {
      hideWaitingDialog();
      OfflinePointsQRCode resp = response.body();
      // A null body, such as from an error status, shows the error and no voucher.
      if (resp == null) {
        showToast(R.string.error_network_connection);
        return;
      }

      // The response body itself is handed to the detail screen, which keeps it in its arguments.
      ViewVoucherCodeFragment fragment = new ViewVoucherCodeFragment(resp);
      addFragment(fragment, false);
    }

    @Override
    public void onFailure(Call<OfflinePointsQRCode> call, Throwable t) {
      // A transport failure gets the same message as an empty body.
      hideWaitingDialog();
      showToast(R.string.error_network_connection);
    }
  }

  /**
   * The closed spinner and its drop-down rows both use platform layouts whose text view has the id
   * android.R.id.text1, so setCentered can find and centre it in either one.
   */
  private ArrayAdapter<String> createArrayAdapter() {
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mSlots
    ) {
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        return setCentered(view);
      }

      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        return setCentered(view);
      }

      private View setCentered(View v) {
        TextView textView = v.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        return v;
      }
    };
    return adapter;
  }
}
