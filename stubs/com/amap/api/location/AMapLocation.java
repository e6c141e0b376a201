// Stand-in for the AMap location SDK (com.amap.api:location). The real SDK gets its position from
// AMap's servers and the device's radios, neither of which is here: this plain stand-in reports the
// position the platform LocationManager gives, with the address from android.location.Geocoder.
// Only the members the app calls.
package com.amap.api.location;

import android.location.Location;

/** One result: a position (errorCode 0) or an error code with its text. */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String province;
    String city;
    String district;
    String poiName;
    String aoiName;
    String adCode;

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getPoiName() { return poiName; }
    public String getAoiName() { return aoiName; }
    public String getAdCode() { return adCode; }
}
