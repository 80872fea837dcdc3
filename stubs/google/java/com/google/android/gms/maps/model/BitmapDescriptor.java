// Stand-in for Google Maps SDK's BitmapDescriptor (play-services-maps): a marker image; nothing is drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
