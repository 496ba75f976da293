/*
 * Holds eight text values for one user (id, username, hometown, age, gender, profileImage,
 * interests and distance), assigned by the constructor in that order or by setters. Nothing is
 * parsed, so distance and age stay strings, and interests stays a single string that is not split
 * here.
 */
package com.selvidex.belgium.core.objects;

public class MatchUser {
    String userId;
    String username;
    String hometown;
    String age;
    String gender;
    String profileImage;
    String interests;
    String distance;

    public MatchUser() {
    }

    /**
     * Hometown comes before age here, the reverse of the age-then-hometown order in Glance, Like
     * and Radar. Both are strings, so a swapped pair compiles.
     */
    public MatchUser(String userId, String username, String hometown, String age, String gender, String profileImage, String interests, String distance) {
        this.userId = userId;
        this.username = username;
        this.hometown = hometown;
        this.age = age;
        this.gender = gender;
        this.profileImage = profileImage;
        this.interests = interests;
        this.distance = distance;
    }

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

    public String getHometown() {
        return this.hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getAge() {
        return this.age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfile_image() {
        return this.profileImage;
    }

    public void setProfile_image(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getInterests() {
        return this.interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    /**
     * Distance is text, so ordering by it as a string puts "12" before "3".
     */
    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

}
