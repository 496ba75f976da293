/*
 * Holds five text values for one record, set all at once through the five-argument constructor or
 * one by one through setters. Nothing is validated or parsed, so nulls and any string pass through
 * unchanged.
 */
package com.selvidex.belgium.core.objects;

public class BecomeVIP {
    String id;
    String packName;
    String payment;
    String rs;
    String pack;

    public BecomeVIP() {

    }

    public BecomeVIP(String id, String packName, String payment, String rs, String pack) {
        this.id = id;
        this.packName = packName;
        this.payment = payment;
        this.rs = rs;
        this.pack = pack;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Under JavaBeans naming this getter and its setter expose the property packnm, not packName,
     * so code that maps by accessor name sees that key.
     */
    public String getPacknm() {
        return packName;
    }

    public void setPacknm(String packName) {
        this.packName = packName;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }


}
