/*
 * Holds one message's sender id, sender name, text, two boolean flags, an image url, a long send
 * time, a display date string and a profile picture. Unlike the other value classes in this
 * package, its fields are private, so access goes only through the accessors.
 */
package com.selvidex.belgium.core.objects;

public class Message {

    private String senderId;
    private String fromName;
    private String message;
    private boolean self;
    private boolean image;
    private String imageUrl;
    /**
     * This is a primitive long, so the empty constructor leaves it at 0 rather than null, and that
     * 0 cannot be told apart from a send time set to 0.
     */
    private long dateSend;
    private String showDate;
    private String profilePic;

    public Message() {
    }

    /**
     * isSelf and isImage are stored in the fields self and image, which are read and written
     * through isSelf/setSelf and isImage/setImage.
     */
    public Message(String senderId, String fromName, String message, boolean isSelf, boolean isImage, String imageUrl, long dateSend, String showDate, String profilePic) {
        this.senderId = senderId;
        this.fromName = fromName;
        this.message = message;
        this.self = isSelf;
        this.image = isImage;
        this.imageUrl = imageUrl;
        this.dateSend = dateSend;
        this.showDate = showDate;
        this.profilePic = profilePic;
    }

    /**
     * These accessors expose the JavaBeans properties profilpic, showdate and imageurl, which
     * differ from the field names.
     */
    public String getProfilpic() {
        return profilePic;
    }

    public void setProfilpic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getShowdate() {
        return showDate;
    }

    public void setShowdate(String showDate) {
        this.showDate = showDate;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getDateSend() {
        return dateSend;
    }

    public void setDateSend(long dateSend) {
        this.dateSend = dateSend;
    }

    public String getImageurl() {
        return imageUrl;
    }

    public void setImageurl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean isSelf) {
        this.self = isSelf;
    }
}
