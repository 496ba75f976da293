/*
 * Carries an id, a username and an image value for one entry, filled by the three-argument
 * constructor or by setters; values are stored as given, with no checks.
 */
package com.selvidex.belgium.core.objects;

public class BlockUser {
    String id;
    String username;
    String image;

    public BlockUser() {

    }

    public BlockUser(String id, String username, String image) {
        this.id = id;
        this.username = username;
        this.image = image;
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

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
