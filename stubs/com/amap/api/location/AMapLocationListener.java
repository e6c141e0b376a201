// Stand-in for the AMap location SDK (com.amap.api:location). The real SDK gets its position from
// AMap's servers and the device's radios, neither of which is here: this plain stand-in reports the
// position the platform LocationManager gives, with the address from android.location.Geocoder.
// Only the members the app calls.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
