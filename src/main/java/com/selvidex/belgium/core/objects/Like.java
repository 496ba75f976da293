/*
 * Holds eleven strings for one user entry: identity and profile values, lock and matchPercent, set
 * by the eleven-argument constructor in field order or by setters. No value is checked, trimmed or
 * converted, so age and matchPercent compare as text, where "9" orders after "10". Glance declares
 * the same fields in the same constructor order.
 */
package com.selvidex.belgium.core.objects;

public class Like {
    String userId;
    String username;
    String age;
    String hometown;
    String profileImage;
    String online;
    String lock;
    String gender;
    String orientation;
    String relationship;
    String matchPercent;

    /**
     * Leaves all eleven fields null until the setters run.
     */
    public Like() {

    }

    /**
     * Each argument lands in the field of the same name. Because all are strings, swapped
     * arguments compile and are stored without complaint, such as gender and orientation passed in
     * reverse.
     */
    public Like(String userId, String username, String age, String hometown, String profileImage, String online, String lock, String gender, String orientation, String relationship, String matchPercent) {
        this.userId = userId;

        this.username = username;
        this.age = age;
        this.hometown = hometown;
        this.profileImage = profileImage;
        this.online = online;
        this.lock = lock;
        this.gender = gender;
        this.orientation = orientation;
        this.relationship = relationship;
        this.matchPercent = matchPercent;
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * Snake_case accessor names mean bean-name mapping sees user_id, profile_image and
     * match_pircent rather than the field names.
     */
    public String getUser_id() {
        return this.userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAge() {
        return this.age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHometown() {
        return this.hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getProfile_image() {
        return this.profileImage;
    }

    public void setProfile_image(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getLock() {
        return this.lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOrientation() {
        return this.orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRelationship() {
        return this.relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getMatch_pircent() {
        return this.matchPercent;
    }

    public void setMatch_pircent(String matchPercent) {
        this.matchPercent = matchPercent;
    }


}
