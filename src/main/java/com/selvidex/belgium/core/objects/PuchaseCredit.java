/*
 * Holds six text values (id, name, rs, credit, prize and pack), set by the constructor in that
 * order or by setters, with no parsing or checks.
 */
package com.selvidex.belgium.core.objects;

public class PuchaseCredit {
    String id;
    String name;
    String rs;
    String credit;
    String prize;
    String pack;


    public PuchaseCredit() {

    }

    /**
     * Its first five parameters match FreeCredit's in the same order, and pack is added last.
     */
    public PuchaseCredit(String id, String name, String rs, String credit, String prize, String pack) {
        this.id = id;
        this.name = name;
        this.rs = rs;
        this.credit = credit;
        this.prize = prize;
        this.pack = pack;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    /**
     * Credit and prize are text, so a numeric comparison needs parsing; as strings, "100" orders
     * before "20".
     */
    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }


}
