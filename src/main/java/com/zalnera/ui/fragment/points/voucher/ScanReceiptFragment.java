/*
 * Scans a receipt QR code with the camera and sends its text to the server to add offline points.
 * The scanner view is added to content_frame in onViewCreated, started with this fragment as its
 * result handler in onResume, and stopped in onPause. handleResult passes a non-empty code to
 * addCode, which sets isProcessing and enqueues the request. OnAddQRCodeCallback then either
 * closes the screen after a success, or waits, clears the flag and resumes scanning.
 */
package com.zalnera.ui.fragment.points.voucher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.zxing.Result;
import com.zalnera.R;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.BaseResponse;
import com.zalnera.preference.AuthManager;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.MainActivity;
import com.zalnera.ui.fragment.points.PointBaseFragment;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScanReceiptFragment extends PointBaseFragment implements ZXingScannerView.ResultHandler {
  ImageView ivBack;
  ViewGroup contentFrame;
  private ZXingScannerView mScannerView;
  /**
   * True from the moment a code is sent until a failed attempt is retried. While it is set,
   * further scans are ignored.
   */
  private boolean isProcessing = false;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The camera permission is requested each time the view is created. The answer goes to the
    // activity under its request code.
    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, MainActivity.REQUEST_CAMERA_PERMISSION);
    mRootView = inflater.inflate(R.layout.fragment_scan_receipt, container, false);
    return mRootView;
  }


  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    contentFrame = mRootView.findViewById(R.id.content_frame);
    mScannerView = new ZXingScannerView(getContext());
    contentFrame.addView(mScannerView);

    ivBack = mRootView.findViewById(R.id.ivBack);
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        removeChildFragment();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    hideWaitingDialog();
    mScannerView.setResultHandler(this);
    mScannerView.startCamera();
  }

  @Override
  public void onPause() {
    super.onPause();
    hideWaitingDialog();
    mScannerView.stopCamera();
  }

  private void addCode(String code) {
    isProcessing = true;
    showWaitingDialog();
    String token = AuthManager.getUACToken();
    Retrofit retrofit = createRetrofit();
    Call<BaseResponse> call = retrofit.create(NetworkAPI.class).
        doOfflinePointsAdd(OrderManager.getLicence(), token, code);
    call.enqueue(new OnAddQRCodeCallback());
  }

  @Override
  public void handleResult(Result rawResult) {
    // Drops results that arrive while a request is outstanding, so one receipt is not submitted
    // twice.
    if (isProcessing) return;

    String code = rawResult.getText();
    // An empty scan sends nothing and only resumes the preview, so scanning continues.
    if (TextUtils.isEmpty(code)) {
      mScannerView.resumeCameraPreview(this);
    } else {
      addCode(code);
    }
  }

  class OnAddQRCodeCallback implements Callback<BaseResponse> {
    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
      hideWaitingDialog();
      BaseResponse resp = response.body();
      if (resp == null || !resp.isSuccess()) {
        if (resp != null) {
          showToast(resp.getError());
        } else {
          showToast(R.string.error_network_connection);
        }

        // After an error, the message stays visible for 2000 ms before the flag is cleared and
        // scanning resumes.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            isProcessing = false;
            mScannerView.resumeCameraPreview(ScanReceiptFragment.this);
          }
        }, 2000);

      } else if (resp.isSuccess()) {
        showToast("Successfully to add this code.");

        // On success isProcessing stays true, so no further scan is accepted before the screen
        // closes 2000 ms later.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            removeChildFragment();
          }
        }, 2000);
      }
    }

    @Override
    public void onFailure(Call<BaseResponse> call, Throwable t) {
      hideWaitingDialog();
      showToast(R.string.error_network_connection);

      // Same retry path as an unsuccessful response.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          isProcessing = false;
          mScannerView.resumeCameraPreview(ScanReceiptFragment.this);
        }
      }, 2000);
    }
  }
}
