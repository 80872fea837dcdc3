// Stand-in for Google Maps SDK's MarkerOptions (play-services-maps); keeps what a Marker keeps.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    float rotation;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    /**
     * Icon, anchor and flat are dropped, so a Marker made from these options never carries them.
     */
    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
