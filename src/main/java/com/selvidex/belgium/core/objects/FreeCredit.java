/*
 * Holds five text values (id, name, rs, credit and prize), set in that order by the constructor or
 * singly by setters, with no checks.
 */
package com.selvidex.belgium.core.objects;

public class FreeCredit {
    String id;
    String name;
    String rs;
    String credit;
    String prize;

    public FreeCredit() {

    }

    public FreeCredit(String id, String name, String rs, String credit, String prize) {
        this.id = id;
        this.name = name;
        this.rs = rs;
        this.credit = credit;
        this.prize = prize;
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
     * Credit and prize are strings, so joining "5" and "10" with + yields "510"; callers must
     * parse them for arithmetic.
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


}
