/*
 * Stand-in for the AMap map SDK (com.amap.api.maps, a renderer): see com.amap.api.maps.MapView.
 * A point layer on the map; setItems replaces its points.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MultiPointOverlay {
    private final MultiPointOverlayOptions options;
    private final List<MultiPointItem> items = new ArrayList<>();
    private final Runnable onChange;

    public MultiPointOverlay(MultiPointOverlayOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setItems(List<MultiPointItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        if (onChange != null) {
            onChange.run();
        }
    }

    public List<MultiPointItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public MultiPointOverlayOptions getOptions() {
        return options;
    }
}
