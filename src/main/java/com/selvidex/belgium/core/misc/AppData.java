package com.selvidex.belgium.core.misc;

import com.selvidex.belgium.core.objects.ChatList;
import com.selvidex.belgium.core.objects.UserData;

import java.util.ArrayList;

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

    /**
     * The store's licence key for billing: none is held here.
     */
    public static final String GOOGLE_PLAY_LICENCE_KEY = "";

    // Subscription and in-app product ids
    public static final String PREMIUM_MONTH_ONE = "premium_month_one";
    public static final String PREMIUM_MONTH_THREE = "premium_month_three";
    public static final String PREMIUM_MONTH_TWELFE = "premium_month_twelve";
    public static final String PREMIUM_MONTH_LIKERS = "premium_month_likers";
    public static final String PREMIUM_MONTH_VISITORS = "premium_month_visitors";
    public static final String CREDITS_OPTION_TREEHUNDRED = "credits_300";
    public static final String CREDITS_OPTION_FIVEHUNDRED = "credits_550";
    public static final String CREDITS_OPTION_TWOTHOUSAND = "credits_2500";
    public static final String CREDITS_OPTION_EIGHTTHOUSAND = "credits_8000";

    // Ad and live-video service keys: none are held here.
    public static final String mAppKey = "";
    public static final String appIdChartBoost = "";
    public static final String signatureChartboost = "";
    public static final String AGORA_APP_ID = "";

    /** Counted swipes between two interstitials. */
    public static int match_swipe_ads = 5;
    /** Free swipes of a non-VIP user. */
    public static int remain_swipes = 20;
    /** Credits charged to unlock a profile. */
    public static int cost_unlock_profil = 50;

    private static UserData userData;
    private static int totalCredit;
    private static int chat;
    private static int unreadCount;
    private static int radar;
    private static int km = 50;
    private static String tempDialogId;
    private static String chatdata;
    private static ArrayList<ChatList> chatList;

    public static UserData getUserData() {
        return userData;
    }

    public static void setUserData(UserData data) {
        userData = data;
    }

    public static int getTotalCreitd() {
        return totalCredit;
    }

    public static void setTotalCreitd(int total) {
        totalCredit = total;
    }

    public static int getCost_unlock_profil() {
        return cost_unlock_profil;
    }

    public static int getChat() {
        return chat;
    }

    public static void setChat(int count) {
        chat = count;
    }

    public static void setUnreadCount(int unread) {
        unreadCount = unread;
    }

    public static int getRadar() {
        return radar;
    }

    public static void setRadar(int status) {
        radar = status;
    }

    public static int getKm() {
        return km;
    }

    public static void setKm(int distance) {
        km = distance;
    }

    public static String getTempDialogId() {
        return tempDialogId;
    }

    public static void setTempDialogId(String dialogId) {
        tempDialogId = dialogId;
    }

    public static void setChatdata(String loaded) {
        chatdata = loaded;
    }

    public static void setChatList(ArrayList<ChatList> list) {
        chatList = list;
    }
}
