/*
 * Carries one member's full record as plain fields, with no logic of its own. Every field has a
 * matching getter and setter, and no field is tied to another: changing birthdate leaves age as it
 * was, and latitude/longitude are kept apart from search_lat/search_long. Almost all values are
 * Strings, so numbers, flags and dates arrive as text and must be parsed by whoever reads them;
 * only register_date and vip_expiration are long. An instance is either built empty and filled
 * through setters, or filled at once through the 45-argument constructor.
 */
package com.selvidex.belgium.core.objects;

/**
 * Fields have package access, so code in com.selvidex.belgium.core.objects can read and write them
 * directly without the setters; other packages must use the accessors.
 */
public class UserData {
    String user_id;
    String username;
    String password;
    String email;
    /**
     * birthdate and age are independent fields; setting one never recomputes the other, so a
     * caller that changes one must update both to keep them consistent.
     */
    String birthdate;
    String age;
    String gender;
    String hometown;
    /**
     * Coordinates are text; to compute with them parse first, e.g. Double.parseDouble("50.85")
     * gives 50.85, while an empty or non-numeric string throws NumberFormatException.
     */
    String latitude;
    String longitude;
    String looking_gender;
    /**
     * The age range bounds are text with no check that start is at most end; compare them as
     * numbers after parsing, since as Strings "9" sorts after "18".
     */
    String looking_age_start;
    String looking_age_end;
    String interests;
    String relationship;
    String orientation;
    String appea_height;
    String appea_body;
    String children;
    String smoker;
    String living;
    String education;
    String profession;
    String job_desc;
    String religious;
    String languages;
    String about_me;
    String verify;
    String profile_image;
    String device_id_android;
    String f_social_id;
    String online;
    String vip;
    String verify_key;
    String free_vip;
    /**
     * The two long fields default to 0 rather than null, so 0 is what a reader sees when the value
     * was never set.
     */
    long register_date;
    long vip_expiration;

    /**
     * These accessors sit above the search_* field declarations they use; Java resolves field
     * names across the whole class body, so the order has no effect.
     */
    public String getSearch_home() {
        return search_home;
    }

    public void setSearch_home(String search_home) {
        this.search_home = search_home;
    }

    public String getSearch_lat() {
        return search_lat;
    }

    public void setSearch_lat(String search_lat) {
        this.search_lat = search_lat;
    }

    public String getSearch_long() {
        return search_long;
    }

    public void setSearch_long(String search_long) {
        this.search_long = search_long;
    }

    String location_tracking;
    String feature_visit;
    String feature_likes;
    String mopub_location;
    String video_left;
    /**
     * search_home, search_lat and search_long are separate from hometown, latitude and longitude;
     * no method copies values between the two sets.
     */
    String search_home;
    String search_lat;
    String search_long;

    /**
     * Leaves every String field null and both long fields 0; callers then fill what they need
     * through setters, and a getter for an unset field returns that default.
     */
    public UserData() {
    }

    /**
     * Assigns each argument to the field of the same name, in order. 43 of the 45 are Strings, so
     * two values passed in swapped positions still compile and each lands in the wrong field;
     * register_date and vip_expiration are both long and can be swapped the same way.
     */
    public UserData(String user_id, String username, String password, String email, String birthdate, String age, String gender, String hometown, String latitude, String longitude, String looking_gender, String looking_age_start, String looking_age_end, String interests, String relationship, String orientation, String appea_height, String appea_body, String children, String smoker, String living, String education, String profession, String job_desc, String religious, String languages, String about_me, String verify, String profile_image, String device_id_android, String f_social_id, String online, String vip, String verify_key, String free_vip, long register_date, long vip_expiration, String location_tracking, String feature_visit, String feature_likes, String mopub_location, String video_left, String search_home, String search_lat, String search_long) {
        this.user_id = user_id;
        this.username = username;
        this.password = password;
        this.email = email;
        this.birthdate = birthdate;
        this.age = age;
        this.gender = gender;
        this.hometown = hometown;
        this.latitude = latitude;
        this.longitude = longitude;
        this.looking_gender = looking_gender;
        this.looking_age_start = looking_age_start;
        this.looking_age_end = looking_age_end;
        this.interests = interests;
        this.relationship = relationship;
        this.orientation = orientation;
        this.appea_height = appea_height;
        this.appea_body = appea_body;
        this.children = children;
        this.smoker = smoker;
        this.living = living;
        this.education = education;
        this.profession = profession;
        this.job_desc = job_desc;
        this.religious = religious;
        this.languages = languages;
        this.about_me = about_me;
        this.verify = verify;
        this.profile_image = profile_image;
        this.device_id_android = device_id_android;
        this.f_social_id = f_social_id;
        this.online = online;
        this.vip = vip;
        this.verify_key = verify_key;
        this.free_vip = free_vip;
        // The long values are copied by value, while the String arguments above are stored as
        // references.
        this.register_date = register_date;
        this.vip_expiration = vip_expiration;
        this.location_tracking = location_tracking;
        this.feature_visit = feature_visit;
        this.feature_likes = feature_likes;
        this.mopub_location = mopub_location;
        this.video_left = video_left;
        this.search_home = search_home;
        this.search_lat = search_lat;
        this.search_long = search_long;
    }


    /**
     * Getters return the stored reference unchanged, null included; String is immutable, so a
     * caller cannot alter this object through the returned value.
     */
    public String getVideo_left() {
        return video_left;
    }

    /**
     * Setters accept any value, null or empty, without validation, and overwrite the previous
     * value.
     */
    public void setVideo_left(String video_left) {
        this.video_left = video_left;
    }

    public String getMopub_location() {
        return mopub_location;
    }

    public void setMopub_location(String mopub_location) {
        this.mopub_location = mopub_location;
    }

    public String getFeature_visit() {
        return feature_visit;
    }

    public void setFeature_visit(String feature_visit) {
        this.feature_visit = feature_visit;
    }

    public String getFeature_likes() {
        return feature_likes;
    }

    public void setFeature_likes(String feature_likes) {
        this.feature_likes = feature_likes;
    }

    /**
     * Returns the raw long; this class never compares it with the current time or with vip, so
     * deciding whether it has passed is up to the caller.
     */
    public long getVip_expiration() {
        return vip_expiration;
    }

    public void setVip_expiration(long vip_expiration) {
        this.vip_expiration = vip_expiration;
    }

    public long getRegister_date() {
        return register_date;
    }

    public void setRegister_date(long register_date) {
        this.register_date = register_date;
    }

    /**
     * vip and free_vip are separate text fields with no link to vip_expiration; updating one
     * leaves the others untouched.
     */
    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLooking_gender() {
        return looking_gender;
    }

    public void setLooking_gender(String looking_gender) {
        this.looking_gender = looking_gender;
    }

    public String getLooking_age_start() {
        return looking_age_start;
    }

    public void setLooking_age_start(String looking_age_start) {
        this.looking_age_start = looking_age_start;
    }

    public String getLooking_age_end() {
        return looking_age_end;
    }

    /**
     * Setting the end bound does not check it against looking_age_start; either order is stored.
     */
    public void setLooking_age_end(String looking_age_end) {
        this.looking_age_end = looking_age_end;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getAppea_height() {
        return appea_height;
    }

    public void setAppea_height(String appea_height) {
        this.appea_height = appea_height;
    }

    public String getAppea_body() {
        return appea_body;
    }

    public void setAppea_body(String appea_body) {
        this.appea_body = appea_body;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getSmoker() {
        return smoker;
    }

    public void setSmoker(String smoker) {
        this.smoker = smoker;
    }

    public String getLiving() {
        return living;
    }

    public void setLiving(String living) {
        this.living = living;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getJob_desc() {
        return job_desc;
    }

    public void setJob_desc(String job_desc) {
        this.job_desc = job_desc;
    }

    public String getReligious() {
        return religious;
    }

    public void setReligious(String religious) {
        this.religious = religious;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    /**
     * verify and verify_key are stored independently; setting one does not change the other.
     */
    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getDevice_id_android() {
        return device_id_android;
    }

    public void setDevice_id_android(String device_id_android) {
        this.device_id_android = device_id_android;
    }

    public String getF_social_id() {
        return f_social_id;
    }

    public void setF_social_id(String f_social_id) {
        this.f_social_id = f_social_id;
    }

    /**
     * Stored as a String, so any status check must match its exact text, using equals rather than
     * ==.
     */
    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getVerify_key() {
        return verify_key;
    }

    public void setVerify_key(String verify_key) {
        this.verify_key = verify_key;
    }

    public String getFree_vip() {
        return free_vip;
    }

    public void setFree_vip(String free_vip) {
        this.free_vip = free_vip;
    }

    /**
     * location_tracking is also set by the full constructor as its 38th argument.
     */
    public String getLocation_tracking() {
        return location_tracking;
    }

    public void setLocation_tracking(String location_tracking) {
        this.location_tracking = location_tracking;
    }
}
