package com.selvidex.belgium.utils;

import java.security.SecureRandom;

/**
 * Makes random passwords of letters and digits.
 */
public class RandomGenerator {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * A password of the given length, each character drawn from A-Z, a-z and 0-9.
     */
    public static String getPassword(int length) {
        StringBuilder password = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            password.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return password.toString();
    }
}
