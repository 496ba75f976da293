/*
 * Holds five text values for one entry, each readable and replaceable through its own getter and
 * setter. Nothing is parsed, checked or computed, so time and distance stay whatever strings the
 * caller supplied.
 */
package com.selvidex.belgium.core.objects;

public class User {
    String name;
    String location;
    String time;
    String image;
    String distance;

    /**
     * Arguments map by position to name, location, time, image and distance; all are Strings, so a
     * swapped pair still compiles.
     */
    public User(String name, String location, String time, String image, String distance) {
        this.name = name;
        this.location = location;
        this.time = time;
        this.image = image;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
