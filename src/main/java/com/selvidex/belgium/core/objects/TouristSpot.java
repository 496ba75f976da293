/*
 * Holds one match card's values as strings. The constructor sets them once and the getters read
 * them back. No setters exist, so a card keeps its values after construction. The fields are
 * package-private, which means classes in this package can also read them directly.
 */
package com.selvidex.belgium.core.objects;

/**
 * One card of the match stack: MatchUser's fields in the same order, plus did, the chat dialog
 * id with that user.
 */
public class TouristSpot {
    String userId;
    String username;
    String hometown;
    String age;
    String gender;
    String profileImage;
    String interests;
    String distance;
    String did;

    /**
     * All nine arguments are positional Strings, so swapping two of them (such as age and
     * distance) still compiles; call sites have to keep this exact order.
     */
    public TouristSpot(String userId, String username, String hometown, String age, String gender, String profileImage, String interests, String distance, String did) {
        this.userId = userId;
        this.username = username;
        this.hometown = hometown;
        this.age = age;
        this.gender = gender;
        this.profileImage = profileImage;
        this.interests = interests;
        this.distance = distance;
        this.did = did;
    }

    public String getUser_id() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public String getHometown() {
        return this.hometown;
    }

    public String getAge() {
        return this.age;
    }

    public String getGender() {
        return this.gender;
    }

    public String getProfile_image() {
        return this.profileImage;
    }

    public String getDid() {
        return this.did;
    }
}
