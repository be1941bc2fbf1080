/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer): see com.amap.api.maps.MapView.
 * A line to add: points, colour, width in pixels, dotted or solid, visibility, and with
 * useGradient a colour per segment (segment i takes colour i of colorValues, the last colour for
 * any beyond).
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private final List<Integer> colorValues = new ArrayList<>();
    private int color = 0xff000000;
    private float width = 10f;
    private boolean visible = true;
    private boolean dottedLine;
    private boolean useGradient;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng p : more) {
            points.add(p);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dotted) {
        this.dottedLine = dotted;
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colors) {
        colorValues.clear();
        colorValues.addAll(colors);
        return this;
    }

    public PolylineOptions useGradient(boolean gradient) {
        this.useGradient = gradient;
        return this;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public List<Integer> getColorValues() {
        return Collections.unmodifiableList(colorValues);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public boolean isUseGradient() {
        return useGradient;
    }
}
