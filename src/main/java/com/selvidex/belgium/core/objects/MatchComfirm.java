/*
 * Holds six text values (userId, profileImage, online, gender, username and did), set through the
 * constructor in that order or by setters, and stored without checks.
 */
package com.selvidex.belgium.core.objects;

public class MatchComfirm {
    String userId;
    String profileImage;
    String online;
    String gender;
    String username;
    String did;

    public MatchComfirm() {

    }

    /**
     * Constructor order differs from MatchUser: here profileImage is second and username fifth, so
     * arguments lined up for one class do not fit the other.
     */
    public MatchComfirm(String userId, String profileImage, String online, String gender, String username, String did) {
        this.userId = userId;

        this.profileImage = profileImage;

        this.online = online;

        this.gender = gender;
        this.username = username;
        this.did = did;
    }

    public String getDid() {
        return this.did;
    }

    public void setDid(String did) {
        this.did = did;
    }


    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * The user id and profile image accessors expose the JavaBeans properties user_id and
     * profile_image, while did keeps its own name.
     */
    public String getUser_id() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public String getProfile_image() {
        return this.profileImage;
    }

    public void setProfile_image(String profileImage) {
        this.profileImage = profileImage;
    }

}
