package avinash.dustbin.model;

import java.io.Serializable;

/**
 * A place on the map. Firebase fills this through the empty constructor and the getter and
 * setter names.
 */
public class MyMarker implements Serializable {

    private double latitude;
    private double longitude;

    public MyMarker() {
    }

    public MyMarker(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
