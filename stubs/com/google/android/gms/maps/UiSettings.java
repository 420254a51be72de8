/* Stand-in for Google Maps' UiSettings; the plain map view has no controls to show. */
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * The argument is ignored.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
