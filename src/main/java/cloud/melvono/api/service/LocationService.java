/*
 * Bound Android service that requests one location fix. A client binds, gets the service from
 * LocalBinder.getService, then calls startLocation. That call checks permission, picks the first
 * enabled provider that is not the passive one, and asks LocationManager for a single update
 * delivered on the main looper to the given callback.
 */
package cloud.melvono.api.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

/**
 * 定位服务
 */
public class LocationService extends Service {
    private final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 定位一次，结果交给complete（可为null）；没有定位权限时不定位
     * @param complete 定位完成回调
     */
    public void startLocation(final OnLocationComplete complete) {
        // Either fine or coarse permission is enough; with neither, the method returns at once and
        // the callback is never called.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        String provider = null;
        for (String name : manager.getProviders(true)) {
            // The passive provider only relays fixes requested by others, so it is skipped; if it
            // is the only enabled provider, no request is made and the callback is never called.
            if (!LocationManager.PASSIVE_PROVIDER.equals(name)) {
                provider = name;
                break;
            }
        }
        if (provider == null) {
            return;
        }
        // requestSingleUpdate delivers one fix and then drops the listener. Passing the main
        // looper makes onLocationChanged, and so complete, run on the main thread. The empty
        // status methods are there only because LocationListener declares them.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (complete != null) {
                    complete.onComplete(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    public interface OnLocationComplete {
        void onComplete(Location location);
    }
}
