/*
 * Holds three text values (id, image and userId), set in that order by the constructor or by
 * setters. The user id accessors use the snake_case property name user_id.
 */
package com.selvidex.belgium.core.objects;

public class GridPhotos {
    String id;
    String image;
    String userId;

    public GridPhotos() {

    }

    public GridPhotos(String id, String image, String userId) {
        this.id = id;
        this.image = image;
        this.userId = userId;
    }

    public String getUser_id() {
        return this.userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
