/*
 * Holds nine values: a boolean online flag and eight strings, set by the nine-argument constructor
 * or by setters. The empty constructor leaves every string null and online false. Nothing is
 * parsed, so unread stays text rather than a count.
 */
package com.selvidex.belgium.core.objects;

public class ChatList {
    String name;
    String msg;
    String image;
    String date;
    String id;
    String unread;
    String ocid;
    boolean online;
    String latest_type;

    /**
     * The parameter named img is stored in the image field. Arguments must follow this order, with
     * online eighth and latest_type last.
     */
    public ChatList(String name, String msg, String img, String date, String id, String unread, String ocid, boolean online, String latest_type)
    {
        this.name = name;
        this.msg=msg;
        this.image=img;
        this.date=date;
        this.id=id;
        this.unread=unread;
        this.ocid=ocid;
        this.online=online;
        this.latest_type=latest_type;
    }

    public ChatList()
    {
    }

    public String getLatest_type() {
        return latest_type;
    }

    public void setLatest_type(String latest_type) {
        this.latest_type = latest_type;
    }

    /**
     * isOnline is the boolean getter form, so a bean property named online is read through it.
     */
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getOcid() {
        return ocid;
    }

    public void setOcid(String ocid) {
        this.ocid = ocid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name)
    {
        this.name=name;
    }
    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg)
    {
        this.msg=msg;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image)
    {
        this.image=image;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date)
    {
        this.date=date;
    }

    public String getId(){
        return this.id;
    }

    public void setId(String id)
    {
        this.id=id;
    }

    public String getUnread() {
        return this.unread;
    }

    public void setUnread(String unread)
    {
        this.unread=unread;
    }

}
