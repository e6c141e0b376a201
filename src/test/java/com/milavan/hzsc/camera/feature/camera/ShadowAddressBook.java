package com.milavan.hzsc.camera.feature.camera;

import android.location.Address;
import android.location.Geocoder;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The platform geocoder for these tests: answers every position with the address a test sets. */
@Implements(Geocoder.class)
public class ShadowAddressBook {
    static Address address;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return address == null ? Collections.emptyList() : Collections.singletonList(address);
    }
}
