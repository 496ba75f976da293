/*
 * Holds eleven text values about one user, from userId and username to matchPercent, given to the
 * eleven-argument constructor in field order or set through setters. Every value, including age,
 * online, lock and matchPercent, stays a string with no parsing or range check, so a value such as
 * "85" is not held to 0 to 100 here. Like declares the same fields with the same constructor
 * order.
 */
package com.selvidex.belgium.core.objects;

public class Glance {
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

    public Glance() {

    }

    /**
     * All eleven parameters are strings, so the compiler accepts any two of them swapped. For
     * example, online and lock passed in reverse are stored in each other's fields.
     */
    public Glance(String userId, String username, String age, String hometown, String profileImage, String online, String lock, String gender, String orientation, String relationship, String matchPercent) {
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


    /**
     * Snake_case accessors give the JavaBeans properties user_id, profile_image and match_pircent,
     * not the camelCase field names.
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

    public String getAge() {
        return this.age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHometown() {
        return hometown;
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

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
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
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    /**
     * The accessor spelling pircent, not the field name matchPercent, is what bean-name mapping
     * sees.
     */
    public String getMatch_pircent() {
        return this.matchPercent;
    }

    public void setMatch_pircent(String matchPercent) {
        this.matchPercent = matchPercent;
    }

}
