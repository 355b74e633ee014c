/*
 * Gives the most recent last-known position over all enabled providers, or requests the
 * fine-location permission and gives null. It registers itself with the main activity to hear the
 * answer; when granted, notify starts periodic updates on the main looper, and DestoryManager
 * unregisters and stops them.
 */
package com.lorviza.msu50acts.utility.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorviza.msu50acts.MainActivity;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.PermissionResultListener;

/**
 * Reads the device's location, asking for the permission through the main activity first.
 */
public class LocationManager implements PermissionResultListener, LocationListener {
    /**
     * Sent with the permission request and checked in notify to pick out its answer.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Set only while updates are running; null means none were started.
     */
    private android.location.LocationManager systemManager;

    /**
     * The last known location, or null without the permission (which is then asked for) or a fix.
     */
    public LocationModel getCurrentGeoLocation() {
        MainActivity activity = AppController.getInstance(null).getMainActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Removing before adding keeps repeated calls from registering this listener twice
            // while the request waits.
            activity.unregisterPermissionListener(this);
            activity.registerPermissionListener(this);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            return null;
        }

        android.location.LocationManager manager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Among enabled providers the fix with the latest time wins: fixes stamped 1000 and 5000
        // ms give the 5000 one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best == null ? null : new LocationModel(best.getLatitude(), best.getLongitude());
    }

    /**
     * Once granted, listens for fixes so the next request finds a recent one.
     */
    @Override
    public void notify(int requestCode, boolean granted) {
        MainActivity activity = AppController.getInstance(null).getMainActivity();
        // The null check means updates are started once, however many grants arrive.
        if (requestCode == REQUEST_CODE && granted && systemManager == null && activity != null) {
            systemManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : systemManager.getProviders(true)) {
                // At most about one update a minute per provider with no distance limit, delivered
                // on the main thread.
                systemManager.requestLocationUpdates(provider, 60000, 0, this, Looper.getMainLooper());
            }
        }
    }

    public void DestoryManager() {
        MainActivity activity = AppController.getInstance(null).getMainActivity();
        if (activity != null) {
            activity.unregisterPermissionListener(this);
        }
        if (systemManager != null) {
            // Clearing the field lets a later grant start updates again.
            systemManager.removeUpdates(this);
            systemManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
