// Stand-in for the AMap location SDK (com.amap.api:location). The real SDK gets its position from
// AMap's servers and the device's radios, neither of which is here: this plain stand-in reports the
// position the platform LocationManager gives, with the address from android.location.Geocoder.
// Only the members the app calls.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    // AMap's error codes for the cases this stand-in can meet
    static final int ERROR_NETWORK = 4;
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_NO_POSITION = 13;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // The privacy consent calls the real SDK requires before use: nothing to record here.
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Looks the position up once and reports it on the main thread, as the SDK does. */
    public void startLocation() {
        started = true;
        final AMapLocation result = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) listener.onLocationChanged(result);
                if (option.isOnceLocation()) started = false;
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(ERROR_NO_PERMISSION, "no location permission");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
        }
        if (best == null) {
            return new AMapLocation(ERROR_NO_POSITION, "no position from the device");
        }
        AMapLocation result = new AMapLocation(best);
        if (!option.isNeedAddress()) return result;
        Address address = null;
        try {
            if (Geocoder.isPresent()) {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) address = found.get(0);
            }
        } catch (Exception e) {
            address = null;
        }
        if (address == null) {
            return new AMapLocation(ERROR_NETWORK, "no address for this position");
        }
        result.province = address.getAdminArea();
        result.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        result.district = address.getSubLocality();
        result.poiName = address.getPremises();
        result.aoiName = address.getFeatureName();
        result.adCode = address.getPostalCode();
        return result;
    }
}
