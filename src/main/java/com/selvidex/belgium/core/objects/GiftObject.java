/*
 * Holds an id, giftName, price and picture as text, passed to the constructor in that order or set
 * singly; nothing is validated.
 */
package com.selvidex.belgium.core.objects;

public class GiftObject {

    String id;
    String giftName;
    String price;
    String picture;



    public GiftObject() {

    }

    public GiftObject(String id, String giftName, String price, String picture) {
        this.id = id;
        this.giftName = giftName;
        this.price = price;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * This pair exposes the JavaBeans property gift_name while the field is giftName. Price is
     * also kept as a string.
     */
    public String getGift_name() {
        return giftName;
    }

    public void setGift_name(String giftName) {
        this.giftName = giftName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }


}
