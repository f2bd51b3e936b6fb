/*
 * Stand-in for the Google Maps SDK's line options: colour and width.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    int color;
    float width;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
