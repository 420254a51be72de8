/*
 * Holds a user's email, password, name, point count, profile picture and suggestions URL. A
 * no-argument constructor and getter/setter pairs let Firebase map it to and from stored data, and
 * Serializable lets it be passed whole between components.
 */
package avinash.dustbin.model;

import java.io.Serializable;

public class User implements Serializable {

    private String email;
    private String password;
    private String name;
    private int my_points;
    private String profile_pic;
    private String suggestions_url;

    public User(){
    }

    /**
     * The argument order puts profile_pic before my_points, unlike the field order, so callers
     * must match this order.
     */
    public User(String email, String password, String name,String profile_pic, int my_points, String suggestions_url){
        this.email = email;
        this.password = password;
        this.name = name;
        this.profile_pic = profile_pic;
        this.my_points = my_points;
        this.suggestions_url = suggestions_url;
    }

    /**
     * Stored as an int but returned widened to long; setMy_points still takes an int.
     */
    public long getMy_points() {
        return my_points;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getSuggestions_url() {
        return suggestions_url;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMy_points(int my_points) {
        this.my_points = my_points;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setSuggestions_url(String suggestions_url) {
        this.suggestions_url = suggestions_url;
    }

}
