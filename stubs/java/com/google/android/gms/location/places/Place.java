package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stands in for the legacy Places Place (play-services-places, not served): a picked place.
 */
public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
