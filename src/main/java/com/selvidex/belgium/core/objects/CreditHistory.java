/*
 * Stores five text values (id, a credit amount, date, type and image), given in that order to the
 * constructor or set singly; no value is checked or converted.
 */
package com.selvidex.belgium.core.objects;

public class CreditHistory {
    String id;
    String dailyLoginCredit;
    String date;
    String type;
    String image;

    public CreditHistory() {

    }

    public CreditHistory(String id, String dailyLoginCredit, String date, String type, String image) {
        this.id = id;
        this.dailyLoginCredit = dailyLoginCredit;
        this.date = date;
        this.type = type;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Under JavaBeans naming this pair exposes the property daily_login_credit, while the field is
     * dailyLoginCredit. The credit stays a string, so any arithmetic needs parsing by the caller.
     */
    public String getDaily_login_credit() {
        return dailyLoginCredit;
    }

    public void setDaily_login_credit(String dailyLoginCredit) {
        this.dailyLoginCredit = dailyLoginCredit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


}
