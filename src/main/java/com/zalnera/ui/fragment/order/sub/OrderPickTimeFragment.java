/*
 * A wizard page that offers the chosen store's order times in a spinner and reports the picked
 * time to the parent wizard under the key "time". updateUI picks the store (the first one in
 * single-store mode, otherwise the one matching the wizard's shop licence), fills the spinner from
 * its time list and reports the first entry at once without finishing the step. Later user
 * selections are reported with the flag set. The selection event the spinner raises after getting
 * its adapter is skipped through isFirstRendering.
 */
package com.zalnera.ui.fragment.order.sub;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.response.settings.Store;
import com.zalnera.preference.GlobalData;
import com.zalnera.ui.fragment.BaseFragment;
import com.zalnera.ui.fragment.order.OrderBaseFragment;

import java.util.ArrayList;

public class OrderPickTimeFragment extends BaseFragment {

    Spinner spinnerOrderTimes;
    ArrayList<String> mTimes;
    /**
     * Set true at the start of every updateUI; the first onItemSelected after that clears it
     * instead of reporting a time.
     */
    boolean isFirstRendering;

    OrderBaseFragment parent;

    public OrderPickTimeFragment() {
    }

    public OrderPickTimeFragment(OrderBaseFragment fragment) {
        parent = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order_pick_time, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (parent == null) parent = (OrderBaseFragment) getParentFragment();

        updateUI();
    }

    @Override
    public void updateUI() {
        isFirstRendering = true;

        Store store;
        // Single-store mode ignores the wizard's licence and always takes the first store.
        if (GlobalData.getInstance().isSingleStore())
            store = storeSettings.getFirstStore();
        else
            store = storeSettings.getStoreByLicence(parent.getOrderingData().getShopLicence());
        // With no matching store the spinner keeps its previous adapter and no time is reported.
        if (store == null)
            return;

        // Shared by the adapter and the listener: a spinner position indexes this same list.
        mTimes = store.getOFLTimesInList();
        ArrayAdapter<String> adapter = createArrayAdapter();
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerOrderTimes = mRootView.findViewById(R.id.spinnerOrderTimes);
        spinnerOrderTimes.setAdapter(adapter);

        spinnerOrderTimes.setOnItemSelectedListener(null);
        spinnerOrderTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the spinner fires once on initial layout; skip that one
                if (!isFirstRendering)
                    setOrderingData(mTimes.get(position), true);
                // Cleared after every event, so only the first one after updateUI is skipped;
                // picking the third entry later reports mTimes.get(2) with the flag true.
                isFirstRendering = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reports the first time without finishing the step, so the wizard has a time even if the
        // user never opens the spinner; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        setOrderingData(mTimes.get(0), false);
    }

    private void setOrderingData(String time, boolean isForceUpdate) {
        // Parent is null only when this page sits in no wizard; the time is then silently
        // dropped.
        if (parent != null)
            parent.setOrderingData("time", time, isForceUpdate);
    }

    private ArrayAdapter<String> createArrayAdapter() {
        // Both platform layouts used here, simple_list_item_1 for the closed view and
        // simple_spinner_dropdown_item for the open list, contain a TextView with id text1, which
        // setCentered looks up.
        return new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mTimes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return setCentered(view);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                return setCentered(view);
            }

            // Centres the text in place and returns the same view, so both overrides can return
            // its result directly.
            private View setCentered(View view) {
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                return view;
            }
        };
    }
}
