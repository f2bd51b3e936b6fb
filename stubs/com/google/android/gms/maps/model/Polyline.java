/*
 * Stand-in for the Google Maps SDK's line: it keeps its points, colour and width.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final int color;
    private final float width;
    private List<LatLng> points = new ArrayList<>();

    public Polyline(PolylineOptions options) {
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
