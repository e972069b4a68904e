/*
 * Tracks GPS state and the latest location and pushes a JSON snapshot of them to observers. The
 * constructor starts a one-time fused last-location request, which answers through onSuccess, and
 * GPS-provider updates every 2000 ms or 10 m, which answer through the LocationListener callbacks.
 * Each LocationListener callback, each non-null onSuccess result and each addObserver call runs
 * updateGpsStatus. That method re-reads the GPS provider state and the secure LOCATION_MODE
 * setting, then notifies observers with gpsEnabled, locationMode and lastKnownLocation.
 */
package sb.core.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSStatusObservable extends Observable implements LocationListener, OnSuccessListener<Location> {


    private Context context;
    private LocationManager locationManager;
    private boolean gpsEnabled = false;
    /**
     * Stays 0 until LOCATION_MODE is first read; if the setting is missing, the previous value is
     * kept.
     */
    private int locationMode = 0;
    /**
     * Holds whichever of the fused last location or a GPS fix arrived most recently.
     */
    private Location lastKnownLocation;

    public GPSStatusObservable(Context context) {

        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        FusedLocationProviderClient fusedLocationClient = new FusedLocationProviderClient(context);
        // the permission results are not acted upon; a missing permission is caught below
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        fusedLocationClient.getLastLocation().addOnSuccessListener(this);

        try {

            if (locationManager != null) {

                // The listener form delivers callbacks on the calling thread's Looper, so
                // construct this on a thread that has one. Without permission the
                // SecurityException is only printed and no updates follow.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 10.0f, this);

            }

        } catch (SecurityException e) {

            e.printStackTrace();
        }
    }

    @Override
    public synchronized void addObserver(Observer o) {

        // Registering pushes a fresh snapshot right away, but notifyObservers sends it to every
        // observer already registered, not just the new one.
        super.addObserver(o);

        try {

            updateGpsStatus();

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void setGpsEnabled(boolean gpsEnabled) {

        this.gpsEnabled = gpsEnabled;
    }

    private boolean isGpsEnabled() {

        return gpsEnabled;
    }

    private int getLocationMode() {

        return locationMode;
    }

    private void setLocationMode(int locationMode) {

        this.locationMode = locationMode;
    }

    private Location getLastKnownLocation() {

        return lastKnownLocation;
    }

    private void setLastKnownLocation(Location lastKnownLocation) {

        this.lastKnownLocation = lastKnownLocation;
    }

    private void updateGpsStatus() throws JSONException {

        if (locationManager != null)
            setGpsEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        try {

            // Settings.Secure.getInt without a default throws SettingNotFoundException when the
            // key is absent; it is caught so the rest of the snapshot is still sent.
            setLocationMode(android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE));

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject args = new JSONObject();

        args.put("gpsEnabled", isGpsEnabled());
        args.put("locationMode", getLocationMode());
        // Android's JSONObject.put removes the key when the value is null, so before any location
        // arrives the snapshot has no lastKnownLocation entry.
        args.put("lastKnownLocation", getLastKnownLocation());

        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(args);
    }

    @Override
    public void onLocationChanged(Location location) {

        setLastKnownLocation(location);

        try {

            updateGpsStatus();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        try {

            updateGpsStatus();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

        try {

            updateGpsStatus();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

        try {

            updateGpsStatus();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Location location) {

        // The fused client can report no last location; then nothing is stored or sent.
        if (location != null) {

            setLastKnownLocation(location);

            try {

                updateGpsStatus();

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }
}
