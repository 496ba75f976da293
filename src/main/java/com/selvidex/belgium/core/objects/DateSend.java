/*
 * Holds fifteen values: fourteen strings and a boxed Long sendTime, assigned in parameter order by
 * the fifteen-argument constructor or individually by setters. No value is checked or converted,
 * so nulls and any text pass through. The first fourteen fields and their order follow DateRate;
 * registered, last, takes the place of its three closing fields.
 */
package com.selvidex.belgium.core.objects;

public class DateSend {
    String dateId;
    String userId;
    String username;
    String age;
    String hometown;
    String profileImage;
    String online;
    String gender;
    String orientation;
    String relationship;
    String isDeclined;
    String datePlace;
    String dateTime;
    /**
     * Boxed, so this is null after the empty constructor; unboxing a null here throws
     * NullPointerException.
     */
    Long sendTime;
    String registered;

    public DateSend() {
    }

    /**
     * All parameters except the fourteenth are strings, so swapping two strings still compiles.
     * For example, passing datePlace and dateTime in reverse stores each in the other's field.
     */
    public DateSend(String dateId, String userId, String username, String age, String hometown,
                    String profileImage, String online, String gender, String orientation,
                    String relationship, String isDeclined, String datePlace, String dateTime, Long sendTime, String registered) {
        this.dateId = dateId;
        this.userId = userId;

        this.username = username;
        this.age = age;
        this.hometown = hometown;
        this.profileImage = profileImage;
        this.online = online;
        this.gender = gender;
        this.orientation = orientation;
        this.relationship = relationship;
        this.isDeclined = isDeclined;
        this.datePlace = datePlace;
        this.dateTime = dateTime;

        this.sendTime = sendTime;
        this.registered = registered;
    }


    /**
     * Snake_case accessor names give the JavaBeans properties send_time, date_id, user_id,
     * profile_image, date_place, date_time and isdeclined, which differ from the camelCase fields.
     */
    public Long getSend_time() {
        return sendTime;
    }

    public void setSend_time(Long sendTime) {
        this.sendTime = sendTime;
    }


    public String getDate_id() {
        return dateId;
    }

    public void setDate_id(String dateId) {
        this.dateId = dateId;
    }

    public String getOnline() {
        return online;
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


    /**
     * Age is stored as a string, so comparing two ages as text orders "9" after "10".
     */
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

    public String getIsdeclined() {
        return isDeclined;
    }

    public void setIsdeclined(String isDeclined) {
        this.isDeclined = isDeclined;
    }

    public String getDate_place() {
        return this.datePlace;
    }

    public void setDate_place(String datePlace) {
        this.datePlace = datePlace;
    }

    public String getDate_time() {
        return this.dateTime;
    }

    public void setDate_time(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * registered is text like the rest; the class gives it no set of allowed values.
     */
    public String getRegistered() {
        return this.registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

}
