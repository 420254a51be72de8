/*
 * Carries a dustbin request as a marker plus an id; the no-argument constructor and setters let
 * Firebase fill it, and the id is set after construction.
 */
package avinash.dustbin.model;

public class DustbinRequest {

    private String id;
    private MyMarker marker;

    public DustbinRequest(){}

    public DustbinRequest(MyMarker marker){
        this.marker=marker;
    }

    public String getId() {
        return id;
    }

    public MyMarker getMarker() {
        return marker;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMarker(MyMarker marker) {
        this.marker = marker;
    }
}
