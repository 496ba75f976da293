/*
 * Eager singleton: one storage holding one mutable UserData per class loader, with the same object
 * returned on every call.
 */
package com.belbelix.sdk.user;

import android.support.annotation.NonNull;

/**
 * Holds the process's UserData.
 */
public final class UserDataStorage {

    @NonNull
    private static final UserDataStorage instance = new UserDataStorage();

    @NonNull
    private final UserData userData = new UserData();

    private UserDataStorage() {
    }

    @NonNull
    public static UserDataStorage getInstance() {
        return instance;
    }

    @NonNull
    public UserData getUserData() {
        return userData;
    }
}
