package com.zalnera.ui.fragment.points;

import android.os.Bundle;
import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.zalnera.network.response.settings.UACPoints;
import com.zalnera.ui.fragment.BaseFragment;

/**
 * Base of the points screens: the shop's points settings and the hint texts they page through.
 */
public class PointBaseFragment extends BaseFragment {
    protected UACPoints uacPoints;
    protected ArrayMap<String, String> uacPointsDisplay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uacPoints = storeSettings.getUacPoints();
        // Both fields stay null when the shop has no points settings, so readers must check for
        // null before paging through the hint texts.
        uacPointsDisplay = uacPoints != null ? uacPoints.getUacPointsDisplay() : null;
    }
}
