/*
 * Holds four text values (user id, username, profile image and txt), set through the constructor
 * in that order or by setters, and stored unchanged.
 */
package com.selvidex.belgium.core.objects;

public class DateInfo {
    String userId;
    String username;
    String profileImage;
    String txt;


    public DateInfo() {
    }

    public DateInfo(String userId, String username, String profileImage, String txt) {
        this.userId = userId;

        this.username = username;
        this.profileImage = profileImage;
        this.txt = txt;
    }

    /**
     * The snake_case accessors expose the properties user_id and profile_image under JavaBeans
     * naming, though the fields are camelCase.
     */
    public String getUser_id() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_image() {
        return profileImage;
    }

    public void setProfile_image(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

}
