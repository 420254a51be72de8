/*
 * Holds a dustbin entry: its map marker, picture URL, id and review URL. The public no-argument
 * constructor and getter/setter pairs let Firebase map it to and from stored data, and
 * Serializable lets it be put whole into an Intent or Bundle.
 */
package avinash.dustbin.model;

import java.io.Serializable;

public class Dustbin implements Serializable {

    private MyMarker marker;
    private String pic_url;
    private String id;
    private String review_url;

    public Dustbin() {
    }

    /**
     * id and review_url stay null here and are set separately.
     */
    public Dustbin(String pic_url, MyMarker marker) {
        this.pic_url = pic_url;
        this.marker = marker;
    }

    public MyMarker getMarker() {
        return marker;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getId() {
        return id;
    }

    public String getReview_url() {

        return review_url;
    }

    public void setMarker(MyMarker marker) {
        this.marker = marker;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setReview_url(String review_url) {
        this.review_url = review_url;
    }
}
