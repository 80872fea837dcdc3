// Stand-in for Google Maps SDK's Marker (play-services-maps): a marker kept in its GoogleMap's list,
// with its position and rotation.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private float rotation;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void setFlat(boolean flat) {
    }

    public void remove() {
        owner.remove(this);
    }
}
