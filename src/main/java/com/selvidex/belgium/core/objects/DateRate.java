/*
 * Holds seventeen values for one record: sixteen strings and a boxed Long sendTime. The
 * seventeen-argument constructor assigns them in its parameter order, and each has a getter and
 * setter. Nothing is validated, parsed or defaulted, so age, online, isDeclined and finalScore
 * stay text and null passes through. Its first fourteen fields and their constructor order match
 * DateSend, which ends with registered where this class ends with cancelledBy, rateCancel and
 * finalScore.
 */
package com.selvidex.belgium.core.objects;

public class DateRate {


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
     * Boxed Long rather than long, so it is null after the empty constructor or when null is
     * passed, and unboxing it then throws NullPointerException.
     */
    Long sendTime;
    String cancelledBy;
    String rateCancel;
    String finalScore;

    /**
     * Leaves every field null, including sendTime.
     */
    public DateRate() {
    }

    /**
     * There are seventeen positional parameters, sixteen of them strings, so the compiler cannot
     * catch two swapped string arguments; only sendTime, the fourteenth, is checked by type.
     */
    public DateRate(String dateId, String userId, String username, String age, String hometown, String profileImage, String online, String gender, String orientation, String relationship, String isDeclined, String datePlace, String dateTime, Long sendTime, String cancelledBy, String rateCancel, String finalScore) {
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
        this.cancelledBy = cancelledBy;
        this.rateCancel = rateCancel;
        this.finalScore = finalScore;
    }

    /**
     * Accessors use snake_case names, so under JavaBeans naming the properties are final_score,
     * rate_cancel, send_time, date_id, user_id, profile_image, date_place, date_time, cancelled_by
     * and isdeclined, rather than the camelCase field names.
     */
    public String getFinal_score() {
        return finalScore;
    }

    public void setFinal_score(String finalScore) {
        this.finalScore = finalScore;
    }

    public String getRate_cancel() {
        return rateCancel;
    }

    public void setRate_cancel(String rateCancel) {
        this.rateCancel = rateCancel;
    }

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
     * Age is text, so string ordering puts "9" after "10"; numeric order needs parsing first.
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

    public String getCancelled_by() {
        return this.cancelledBy;
    }

    public void setCancelled_by(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }
}
