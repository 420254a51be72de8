/*
 * Holds a user suggestion: its marker, picture URL, state, city, the user who suggested it, and a
 * boolean flag. The no-argument constructor and getter/setter pairs let Firebase map it. State,
 * city and suggestedBy are set only through their setters.
 */
package avinash.dustbin.model;

public class Suggestion {

    private MyMarker marker;
    private String state;
    private String city;
    private String suggestedBy;
    private String pic_url;
    private boolean flag;

    public Suggestion(){
        // flag starts true in both constructors; only setFlag changes it.
        flag=true;
    }

    public Suggestion(MyMarker marker, String pic_url){
        this.marker=marker;
        this.pic_url = pic_url;

        flag=true;
    }

    public String getPic_url() {
        return pic_url;
    }

    public MyMarker getMarker() {
        return marker;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getSuggestedBy() {
        return suggestedBy;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setMarker(MyMarker marker) {
        this.marker = marker;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSuggestedBy(String suggestedBy) {
        this.suggestedBy = suggestedBy;
    }
}
