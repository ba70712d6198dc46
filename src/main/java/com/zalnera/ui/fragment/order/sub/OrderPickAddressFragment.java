/*
 * A wizard page for choosing a shop: by postcode, by the device position, or by jumping to the
 * list of all shops. The postcode button trims the field, stores it in the parent wizard and asks
 * the server which shop licence serves it; OnPostCodeCallback then hands the store and licence
 * back to the wizard. The locate-me row only starts GPS tracking in MainActivity. The fix comes
 * back as a PositionChanged event on EventBus, which triggers an address lookup whose results are
 * offered in a dialog, and picking one only fills the postcode field. EventBus registration is
 * held from onStart until onDestroy.
 */
package com.zalnera.ui.fragment.order.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.model.eventbus.PositionChanged;
import com.zalnera.network.NetworkAPI;
import com.zalnera.network.response.Address;
import com.zalnera.network.response.AddressLookupResponse;
import com.zalnera.network.response.PostCodeResponse;
import com.zalnera.network.response.settings.Store;
import com.zalnera.preference.GlobalData;
import com.zalnera.preference.OrderManager;
import com.zalnera.ui.MainActivity;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderPickAddressFragment extends BaseFragment implements View.OnClickListener {

    private static final String LatLng = "53.534358,-2.274495";

    EditText etPostCode;
    Button   btnEnterPostCode;
    Button btnViewAllShops;
    ProgressBar pbFindLocate;
    ViewGroup layoutLocateMe;

    /**
     * The wizard that receives every choice through setOrderingData(key, value, flag); among the
     * calls in this class, the flag is true only where the choice completes the page (licence
     * found, or all shops requested).
     */
    OrderBaseFragment parent;

    public OrderPickAddressFragment() {
    }

    /**
     * The no-arg constructor, used when the system recreates this page, leaves the parent null;
     * onViewCreated then takes the wizard this page sits in.
     */
    public OrderPickAddressFragment(OrderBaseFragment fragment) {
        parent = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order_pick_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the enclosing fragment is not an
        // OrderBaseFragment.
        if (parent == null) parent = (OrderBaseFragment) getParentFragment();

        etPostCode = mRootView.findViewById(R.id.etPostCode);
        // AllCaps upper-cases letters as they are typed, so "m1 1aa" is stored and sent as "M1
        // 1AA".
        etPostCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        etPostCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnEnterPostCode = mRootView.findViewById(R.id.btnEnterPostCode);
        btnEnterPostCode.setOnClickListener(this);

        layoutLocateMe = mRootView.findViewById(R.id.layoutLocateMe);
        layoutLocateMe.setOnClickListener(this);
        pbFindLocate = mRootView.findViewById(R.id.pbFindLocate);

        btnViewAllShops = mRootView.findViewById(R.id.btnViewAllShops);
        btnViewAllShops.setOnClickListener(this);
        // The all-shops button is only made visible here, when more than one store is configured;
        // in single-store mode it keeps whatever visibility the layout gives it.
        if (!GlobalData.getInstance().isSingleStore())
            btnViewAllShops.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the page returns to the foreground, while the registration lasts
        // until onDestroy, and EventBus refuses a second register of the same subscriber, hence
        // the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void validatePostCode() {
        hideKeyboard(etPostCode);
        // Trimming first means a field of only spaces counts as empty and gets the warning instead
        // of a request.
        String postCode = etPostCode.getText().toString().trim();
        if (TextUtils.isEmpty(postCode)) {
            showToast(R.string.warning_no_postcode);
            return;
        }
        // The postcode is written into the ordering data before the lookup, without finishing the
        // step; a "no match" answer later resets it to "".
        parent.setOrderingData("postCode", postCode, false);

        showWaitingDialog();
        // getActivity() must be a MainActivity, which builds the Retrofit instance used for the
        // request.
        Retrofit retrofit = ((MainActivity)getActivity()).createRetrofit();
        NetworkAPI networkAPI = retrofit.create(NetworkAPI.class);
        Call<PostCodeResponse> call = networkAPI.getShopLicenceFromPostCode(OrderManager.getLicence(), postCode);
        call.enqueue(new OnPostCodeCallback());
    }

    /**
     * Nothing is returned here; the position arrives later as a PositionChanged event that
     * onMessageEvent turns into an address lookup.
     */
    private void findLocate() {
        ((MainActivity)getActivity()).startTrackGPS();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEnterPostCode:
                validatePostCode();
                break;
            case R.id.layoutLocateMe:
                findLocate();
                break;
            case R.id.btnViewAllShops:
                // "no need" is the marker postcode meaning none was entered; OrderPickTypeFragment
                // treats it like an empty postcode and sends a delivery choice back to the first
                // page.
                parent.setOrderingData("postCode", "no need", true);
                break;
        }
    }

    /**
     * Delivered on the main thread because the handler touches views; each PositionChanged event
     * starts a new lookup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PositionChanged positionChanged) {
        startGetAddress();
    }

    private void startGetAddress() {
        // The progress spinner stays visible until either callback hides it.
        pbFindLocate.setVisibility(View.VISIBLE);
        // Locale.ENGLISH forces a dot decimal separator, e.g. "53.534358,-2.274495"; a comma
        // locale would break the pair.
        String latLng = String.format(Locale.ENGLISH, "%f,%f", GlobalData.getInstance().mLatitude, GlobalData.getInstance().mLongitude);
        Retrofit retrofit = ((MainActivity)getActivity()).createRetrofit();
        NetworkAPI networkAPI = retrofit.create(NetworkAPI.class);
        Call<AddressLookupResponse> call = networkAPI.getAddress(OrderManager.getLicence(), latLng);
        call.enqueue(new OnAddressLookUpCallback());
    }

    class OnAddressLookUpCallback implements Callback<AddressLookupResponse> {

        @Override
        public void onResponse(Call<AddressLookupResponse> call, Response<AddressLookupResponse> response) {
            // Once the page is detached there is no context for the toast or dialog, so late
            // answers are dropped.
            if (!isAdded()) return;
            pbFindLocate.setVisibility(View.INVISIBLE);
            AddressLookupResponse addressLookupResponse = response.body();
            // Retrofit gives a null body for an error status, so that case ends in the same "no
            // nearby shops" toast as an empty list.
            if (addressLookupResponse == null || addressLookupResponse.getAddresses() == null || addressLookupResponse.getAddresses().isEmpty()) {
                showToast("There is no nearby shops from your position.");
                return;
            }
            showAddress(addressLookupResponse.getAddresses());
        }

        @Override
        public void onFailure(Call<AddressLookupResponse> call, Throwable t) {
            pbFindLocate.setVisibility(View.INVISIBLE);
            showToast(R.string.error_network_connection);
        }
    }

    class OnPostCodeCallback implements Callback<PostCodeResponse> {

        @Override
        public void onResponse(Call<PostCodeResponse> call, Response<PostCodeResponse> response) {
            if (!isAdded()) return;
            hideWaitingDialog();
            PostCodeResponse postCodeResponse = response.body();
            // A null body and a false success flag are handled alike: warn and clear the stored
            // postcode so later pages see none.
            if (postCodeResponse == null || !postCodeResponse.isSuccess()) {
                showToast(R.string.no_matched_store);
                parent.setOrderingData("postCode", "", false);
                return;
            }

            // The store details are stored without finishing the step, then the licence is stored
            // with the flag set, so the store is already in place when the final call is made; if
            // no local details match the licence, only the licence is set.
            Store store = OrderManager.getShopDetails(postCodeResponse.getLicence());
            if (store != null) {
                parent.setOrderingData("store", store, false);
            }
            parent.setOrderingData("shopLicence", postCodeResponse.getLicence(), true);
        }

        @Override
        public void onFailure(Call<PostCodeResponse> call, Throwable t) {
            hideWaitingDialog();
            showToast(R.string.error_network_connection);
        }
    }

    /**
     * Builds one label per address with getDisplay, keeping list order, so the index the dialog
     * reports maps straight back to addressesList.
     */
    private void showAddress(ArrayList<Address> addressesList) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        String[] items = new String[addressesList.size()];
        for (int i=0; i<addressesList.size(); i++) {
            items[i] = addressesList.get(i).getDisplay();
        }
        adb.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking an address only fills the field; the user still presses the postcode
                // button to look the shop up.
                etPostCode.setText(addressesList.get(which).getPostCode());
            }
        });
        adb.create().show();
    }

}
