/*
 * Holds eleven text values for one entry: userId, roomName, latitude, longitude, gender,
 * profilePicture, cityName, userAge, secretKey, isFavorites and viewers, set by the constructor or
 * by setters. Coordinates and viewers stay strings, with no parsing or range check.
 */
package com.selvidex.belgium.core.objects;

public class Streaming {
    String userId;
    String roomName;
    String latitude;
    String longitude;
    String gender;
    String profilePicture;
    String cityName;
    String userAge;
    String secretKey;
    String isFavorites;
    String viewers;

    public Streaming() {

    }

    /**
     * Parameter order differs from field order: cityName is third, ahead of latitude and
     * longitude. Because all eleven are strings, arguments written in field order still compile.
     * The latitude value then lands in cityName, longitude in latitude, gender in longitude, and
     * so on.
     */
    public Streaming(String userId, String roomName, String cityName, String latitude, String longitude, String gender, String profilePicture, String userAge, String secretKey, String isFavorites, String viewers) {
        this.userId = userId;

        this.roomName = roomName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gender = gender;
        this.profilePicture = profilePicture;
        this.cityName = cityName;
        this.userAge = userAge;
        this.secretKey = secretKey;
        this.isFavorites = isFavorites;
        this.viewers = viewers;

    }

    public String getViewers() {
        return this.viewers;
    }

    public void setViewers(String viewers) {
        this.viewers = viewers;
    }

    public String getIs_favorites() {
        return this.isFavorites;
    }

    public void setIs_favorites(String isFavorites) {
        this.isFavorites = isFavorites;
    }

    public String getSecret_key() {
        return this.secretKey;
    }

    public void setSecret_key(String secretKey) {
        this.secretKey = secretKey;
    }


    public String getCity_name() {
        return this.cityName;
    }

    public void setCity_name(String cityName) {
        this.cityName = cityName;
    }


    public String getUser_age() {
        return this.userAge;
    }

    public void setUser_age(String userAge) {
        this.userAge = userAge;
    }

    public String getUser_id() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public String getRoom_name() {
        return roomName;
    }

    public void setRoom_name(String roomName) {
        this.roomName = roomName;
    }

    /**
     * The accessors spelled lattitude expose the JavaBeans property lattitude while the field is
     * latitude. Likewise city_name, user_age, secret_key, is_favorites, room_name, user_id and
     * profil_picture differ from their fields.
     */
    public String getLattitude() {
        return this.latitude;
    }

    public void setLattitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfil_picture() {
        return this.profilePicture;
    }

    public void setProfil_picture(String profilePicture) {
        this.profilePicture = profilePicture;
    }


}
