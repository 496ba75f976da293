/*
 * Holds fourteen string values for one user: identity and profile values, lock, gender, verify,
 * liked, matched, distance, matchPercent and newAccount. The fourteen-argument constructor assigns
 * them in parameter order, or setters set them one by one, and none is parsed or checked, so flags
 * such as liked and matched stay text. Compared with Glance and Like, it drops orientation and
 * relationship and adds verify, liked, matched, distance and newAccount.
 */
package com.selvidex.belgium.core.objects;

public class Radar {
    String userId;
    String username;
    String age;
    String hometown;
    String profileImage;
    String online;
    String lock;
    String gender;
    String verify;
    String liked;
    String matched;
    String distance;
    String matchPercent;
    String newAccount;

    /**
     * Leaves all fourteen fields null.
     */
    public Radar() {

    }

    /**
     * After gender the order is verify, liked, matched, distance, matchPercent, newAccount. All
     * are strings, so swapping liked and matched compiles and stores each in the other's field.
     */
    public Radar(String userId, String username, String age, String hometown, String profileImage, String online, String lock, String gender, String verify, String liked, String matched, String distance, String matchPercent, String newAccount) {
        this.userId = userId;

        this.username = username;
        this.age = age;
        this.hometown = hometown;
        this.profileImage = profileImage;
        this.online = online;
        this.lock = lock;
        this.gender = gender;
        this.verify = verify;
        this.liked = liked;
        this.matched = matched;
        this.distance = distance;
        this.matchPercent = matchPercent;
        this.newAccount = newAccount;
    }

    /**
     * Snake_case accessors expose the JavaBeans properties new_account, user_id, profile_image and
     * match_pircent instead of the camelCase field names.
     */
    public String getNew_account() {
        return this.newAccount;
    }

    public void setNew_account(String newAccount) {
        this.newAccount = newAccount;
    }

    /**
     * Distance is kept as text, so sorting by it as a string puts "10" before "9".
     */
    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMatched() {
        return this.matched;
    }

    public void setMatched(String matched) {
        this.matched = matched;
    }

    public String getLiked() {
        return this.liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getVerify() {
        return this.verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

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

    public String getMatch_pircent() {
        return this.matchPercent;
    }

    public void setMatch_pircent(String matchPercent) {
        this.matchPercent = matchPercent;
    }

}
