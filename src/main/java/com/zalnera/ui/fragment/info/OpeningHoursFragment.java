/*
 * Shows the weekly opening times of one store as a list. The store is found by the shopLicence
 * argument, falling back to the first store when that argument is empty. Each weekday with
 * non-empty text becomes a DayData row, in Monday-to-Sunday order. OpeningTimeListAdapter draws
 * those rows and reuses item views through a ViewHolder kept as the view tag. The back arrow
 * removes this fragment through removeChildFragment.
 */
package com.zalnera.ui.fragment.info;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.R;
import com.zalnera.network.response.settings.OpeningTimes;
import com.zalnera.network.response.settings.Store;
import com.zalnera.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OpeningHoursFragment extends BaseFragment implements View.OnClickListener {

    ImageView ivBack;

    ListView lvTimes;

    TextView tvShopName;

    String shopLicence;
    Store store;

    OpeningTimeListAdapter mAdapter;

    /**
     * Rows for the list. Days with no text are skipped, so it holds from zero to seven entries.
     */
    ArrayList<DayData> dayDatas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_opening_hours, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments to have been set by the caller, as InfoFragment does. A null or empty
        // licence selects the first store.
        shopLicence = getArguments().getString("shopLicence");

        if( TextUtils.isEmpty(shopLicence) ) {
            store = storeSettings.getFirstStore();
        } else {
            store = storeSettings.getStoreByLicence(shopLicence);
        }

        ivBack = mRootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        tvShopName = mRootView.findViewById(R.id.tvShopName);
        tvShopName.setText(store.getShopName());

        lvTimes = mRootView.findViewById(R.id.lvTimes);

        // When the store has no OpeningTimes, no adapter is attached and the list stays empty.
        OpeningTimes openingTimes = store.getOpeningTimes();
        if( openingTimes != null ) {

            // Days are checked in a fixed order, so the rows follow the week whatever the data
            // holds; for example, if only Friday and Sunday have text, the list shows two rows,
            // Friday then Sunday.
            if( !TextUtils.isEmpty(openingTimes.getMonday()) ) {
                DayData dayData = new DayData("Monday", openingTimes.getMonday());
                dayDatas.add(dayData);
            }

            if( !TextUtils.isEmpty(openingTimes.getTuesday()) ) {
                DayData dayData = new DayData("Tuesday", openingTimes.getTuesday());
                dayDatas.add(dayData);
            }

            if( !TextUtils.isEmpty(openingTimes.getWednesday()) ) {
                DayData dayData = new DayData("Wednesday", openingTimes.getWednesday());
                dayDatas.add(dayData);
            }

            if( !TextUtils.isEmpty(openingTimes.getThursday()) ) {
                DayData dayData = new DayData("Thursday", openingTimes.getThursday());
                dayDatas.add(dayData);
            }

            if( !TextUtils.isEmpty(openingTimes.getFriday()) ) {
                DayData dayData = new DayData("Friday", openingTimes.getFriday());
                dayDatas.add(dayData);
            }

            if( !TextUtils.isEmpty(openingTimes.getSaturday()) ) {
                DayData dayData = new DayData("Saturday", openingTimes.getSaturday());
                dayDatas.add(dayData);
            }

            if( !TextUtils.isEmpty(openingTimes.getSunday()) ) {
                DayData dayData = new DayData("Sunday", openingTimes.getSunday());
                dayDatas.add(dayData);
            }

            // setData clears the adapter before adding, so calling it again replaces the rows
            // rather than appending to them.
            mAdapter = new OpeningTimeListAdapter(getContext());
            lvTimes.setAdapter(mAdapter);

            mAdapter.setData(dayDatas);
        }
    }

    /**
     * The back arrow is the only view with a click listener here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ivBack:
                removeChildFragment();
                break;

            default:
                break;
        }
    }

    /**
     * One list row: the day name and that day's opening-times text, shown exactly as the settings
     * give it.
     */
    public class DayData {
        String dayOfWeek;
        String openingTimes;

        public DayData() {
        }

        DayData(String dayOfWeek, String openingTimes) {
            this.dayOfWeek = dayOfWeek;
            this.openingTimes = openingTimes;
        }
    }

    /**
     * Array adapter whose rows show a day name beside its times, inflated from
     * list_item_opening_time.
     */
    public class OpeningTimeListAdapter<T> extends ArrayAdapter<DayData> {

        private Context mContext;
        private LayoutInflater mInflater;

        OpeningTimeListAdapter(Context context) {
            super(context, R.layout.list_item_opening_time);

            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces every row, and a null list leaves the adapter empty. ArrayAdapter's clear and
         * addAll notify the list to redraw by default.
         */
        public void setData(List<DayData> data) {
            clear();
            if (data != null) {
                addAll(data);
            }
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            OpeningTimeListAdapter.ViewHolder holder;


            // A null contentView means there is no recycled row, so one is inflated and its
            // TextViews are cached in a ViewHolder tag. Recycled rows reuse the cached views and
            // skip findViewById.
            if( contentView == null ) {

                contentView = mInflater.inflate(R.layout.list_item_opening_time, null);

                holder = new ViewHolder();
                holder.rootView = contentView;

                holder.tvDayOfWeek = contentView.findViewById(R.id.tvDayOfWeek);
                holder.tvTimes = contentView.findViewById(R.id.tvTimes);

                contentView.setTag(holder);

            } else {

                holder = (ViewHolder) contentView.getTag();
            }

            // Both texts are set on every call because a recycled row still shows the previous
            // item's values.
            DayData dayData = getItem(position);
            holder.tvDayOfWeek.setText(dayData.dayOfWeek);
            holder.tvTimes.setText(dayData.openingTimes);

            return contentView;
        }

        /**
         * Caches the row's views so getView can rebind a recycled row without searching it again.
         */
        class ViewHolder {

            View rootView;

            TextView tvDayOfWeek;
            TextView tvTimes;
        }
    }
}
