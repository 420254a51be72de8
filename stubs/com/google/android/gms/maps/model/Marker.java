/* Stand-in for Google Maps' Marker: one marker kept by the stand-in GoogleMap. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public int getIcon() {
        return options.icon.resourceId;
    }

    public void setDraggable(boolean draggable) {
        // Writes into the MarkerOptions passed to addMarker, so any other marker built from it
        // changes too.
        options.draggable = draggable;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
