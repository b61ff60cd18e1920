/*
 * Reads the device position from the network and GPS providers and exposes it through getLatitude
 * and getLongitude. The constructor first attaches a lifecycle observer to the activity and then
 * calls startLocationUpdates. That call registers this object for hourly updates on each enabled
 * provider and seeds lastLocation from the provider's last known fix. The getters prefer
 * lastLocation and otherwise fall back to the cached latitude and longitude fields, which stay 0.0
 * until a fix is found.
 */
package fm.nassifzeytoun.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class LocationService implements LocationListener, LifecycleObserver {
    /**
     * Cached coordinates: they default to 0.0 and are overwritten only when a last known fix is
     * available.
     */
    double latitude;
    double longitude;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    Location lastLocation;
    protected LocationManager locationManager;
    /**
     * Serves both as the Context for the LocationManager lookup and as the lifecycle whose
     * ON_DESTROY removes the updates.
     */
    private final FragmentActivity lifecycleOwner;

    public LocationService(FragmentActivity lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        // Stop location updates once the activity is destroyed
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

                // locationManager stays null until startLocationUpdates assigns it, so there may
                // be nothing to unregister.
                if (locationManager != null) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        locationManager.removeUpdates(LocationService.this);
                    }
                }
            }
        });
        // Runs after the observer is attached, so any updates it registers are removed when the
        // activity is destroyed.
        startLocationUpdates();
    }

    /**
     * Refreshes the cached latitude from lastLocation when one exists, so later calls still return
     * the last value found even if lastLocation becomes null.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            return latitude;
        } else {
            return latitude;
        }

    }

    /**
     * Returns the last known fix, or null in three cases: neither provider is enabled, neither has
     * a fix, or the calls threw (for example a SecurityException without location permission).
     * Errors are printed, not rethrown.
     */
    public Location startLocationUpdates() {
        try {
            locationManager = (LocationManager) lifecycleOwner.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gpsEnabled && !networkEnabled) {
            } else {
                if (networkEnabled) {
                    // 1000 * 60 * 60 ms is one hour between updates, and 30 is the minimum
                    // distance change in metres.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1000 * 60 * 60,
                            30, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
                if (gpsEnabled) {
                    // GPS is used only when the network provider gave no fix, so a network fix
                    // wins. For example, if network is enabled and has a fix, GPS updates are
                    // never requested.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1000 * 60 * 60,
                                30, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastLocation;
    }

    /**
     * Same fallback as getLatitude: return the fresh fix when present, otherwise the cached value.
     */
    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            return longitude;
        } else
            return longitude;
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


}
