/*
 * Stand-in for the Google Maps SDK's marker: it keeps its position and image.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    /** Stand-in only: the drawable resource of the marker's image. */
    public int getIconResourceId() {
        return icon.resourceId;
    }
}
