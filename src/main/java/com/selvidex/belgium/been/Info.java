/*
 * Holds one user's profile data as plain fields with a getter and setter for each, without any
 * checks or conversions.
 */
package com.selvidex.belgium.been;

public class Info {

    private String name;                    // the user's name
    private String userId;                  // the user's ID
    private String portraitId;              // the id of the profile-picture
    private String age;                      // the user's age
    /**
     * Numeric distance; distanceReal below is kept separately as a string and is not derived from
     * this value.
     */
    private float distance;                 // the user's distance
    private boolean sex;                       // the user's sex
    private String distanceReal;

    /**
     * Accessor pair for distanceReal, named getDistance_real and setDistance_real rather than
     * after the field.
     */
    public String getDistance_real() {
        return distanceReal;
    }

    public void setDistance_real(String distance_real) {
        this.distanceReal = distance_real;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public String getPortraitId() {
        return portraitId;
    }

    public void setPortraitId(String portraitId) {
        this.portraitId = portraitId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boolean getter named getSex rather than isSex, returning the stored flag as is.
     */
    public boolean getSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }
}
