/*
 * Runs as a started service that registers itself with whichever of the GPS and network location
 * providers are on. It stores each reported fix in GlobalData before posting PositionChanged, so
 * listeners read the new coordinates. BaseActivity starts and stops it; every start re-registers,
 * and onDestroy drops the registrations.
 */
package com.zalnera.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.zalnera.model.eventbus.PositionChanged;
import com.zalnera.preference.GlobalData;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens to the enabled location providers while started, keeps the last position in GlobalData
 * and posts PositionChanged for each new one.
 */
public class GPSTrackerService extends Service implements LocationListener {
    /**
     * Updates are asked for at most every 30 seconds and 50 metres apart.
     */
    private static final long MIN_TIME_MS = 30000;
    private static final float MIN_DISTANCE_M = 50;

    private LocationManager mLocationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Clears the registrations of a previous start, so a provider switched off since then is
        // no longer listened to.
        mLocationManager.removeUpdates(this);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the registration throws, and the service ends itself.
            stopSelf();
        }
        // START_STICKY lets the system restart the service after killing it; the intent is not
        // read here.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        GlobalData.getInstance().mLatitude = location.getLatitude();
        GlobalData.getInstance().mLongitude = location.getLongitude();
        EventBus.getDefault().post(new PositionChanged());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) mLocationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
