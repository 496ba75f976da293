/*
 * Each attribute has a has-method reporting whether it is known and a getter; the has-methods test
 * the field for null, so a null getter result and a false has-check mean the same.
 */
package com.belbelix.sdk.user;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Date;

/**
 * Targeting data about the user sent with each ad request; nothing is known until set.
 */
public class UserData {

    @Nullable
    private Date birthday;
    @Nullable
    private String gender;
    @Nullable
    private Iterable<String> interests;
    private boolean consent;

    public boolean hasBirthday() {
        return birthday != null;
    }

    @Nullable
    public Date getBirthday() {
        return birthday;
    }

    public boolean hasGender() {
        return gender != null;
    }

    @Nullable
    public String getGender() {
        return gender;
    }

    public boolean hasInterests() {
        return interests != null;
    }

    /**
     * Unknown interests read as an empty list, so callers can iterate without a null check;
     * hasInterests still tells unknown apart from a known empty set.
     */
    public Iterable<String> getInterests() {
        return interests != null ? interests : Collections.<String>emptyList();
    }

    public boolean hasConsent() {
        // Consent is a plain flag defaulting to false, so it reads as not given until set.
        return consent;
    }
}
