package com.selvidex.belgium.core.misc;

/**
 * Holds the app's settings and its in-memory session state, in static members only.
 */
public class AppData {

    /**
     * Base URL of the backend, ending in "/". A setting: the system property "belgium.api" overrides it,
     * and tests point it at the server they start.
     */
    public static String api = System.getProperty("belgium.api", "http://localhost:8080/");
    /**
     * Key sent as "web_key" with every request; the backend checks it.
     */
    public static final String WEB_KEY = "belgium-web-key";

    public static final String sp_user_info = "user_info";
    public static final String sp_user_id = "user_id";
    public static final String sp_user_location = "user_location";
}
