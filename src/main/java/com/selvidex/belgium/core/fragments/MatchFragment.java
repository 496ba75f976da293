/*
 * Shows a swipeable stack of match cards fetched from a radar endpoint, and keeps the remaining
 * list as JSON in SharedPreferences so it survives restarts. onStart either restores that cached
 * list or fetches page 1. Each accepted swipe drops the first entry from the cached list, keeps
 * the previous version as a backup for one revert, and sends a like on a right swipe. For non-VIP
 * users, two string counters in the same preferences limit swipes before a VIP purchase dialog and
 * count down to interstitial ads. Two static string flags coordinate button-driven swipes and
 * reverts with the card stack's event callbacks.
 */
package com.selvidex.belgium.core.fragments;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chartboost.sdk.Chartboost;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.DestinyActivity;
import com.selvidex.belgium.core.activities.MessageActivity;
import com.selvidex.belgium.core.activities.RadarSettingActivity;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.MatchHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.TouristSpot;
import com.selvidex.belgium.core.objects.UserData;
import com.selvidex.belgium.librairies.location.ADLocation;
import com.selvidex.belgium.librairies.location.MyTrackerPerso;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

public class MatchFragment extends Fragment implements MyTrackerPerso.ADLocationListener , MoPubInterstitial.InterstitialAdListener {
    /**
     * Both flags hold "0" or "1". They are static, so every instance of this fragment shares them.
     * swipeInProgress is set by the swipe and reverse helpers and cleared in onCardSwiped or
     * onCardReversed. reverting is set by reverseLastCard and cleared by the next onCardSwiped,
     * which then trims the backup list instead of the current one.
     */
    private static String reverting = "0", swipeInProgress = "0";
    /**
     * Assigned in onCreate from getActivity(), so it refers to the host of the most recently
     * created instance.
     */
    public static Activity matchAct;
    /**
     * Static, like matchAdapter, because the static remainingSpots reads both. A newly created
     * view replaces them for every instance.
     */
    private static CardStackView cardStack;
    private String paramOne, paramTwo;
    SharedPreferences prefs;
    private OnFragmentInteractionListener interactionListener;
    /**
     * Built in onCreateView over spots. The code mutates spots and then calls notifyDataSetChanged
     * so the card stack redraws.
     */
    static EasyAdapter<TouristSpot> matchAdapter;
    TextView alertText;
    MatchHolder.MatchListener matchListener;
    private String latitude, longitude, city;
    private RelativeLayout emptyState;
    private Button updateFiltersButton;
    private MoPubInterstitial interstitial;

    /**
     * Page sent as "number" to the radar request. Every reload path in this class resets it to 1,
     * and only page 1 clears spots and overwrites the cached lists.
     */
    int pageNumber = 1;
    /**
     * Request code for the filter screen. onActivityResult reloads only when it sees this code
     * together with RESULT_OK.
     */
    int filterRequestCode = 2;
    /**
     * Base list for the current swipe: the backup after a revert, otherwise the current cached
     * list. It is stored as the new backup before its first entry is dropped.
     */
    String matchData;
    String lastState = "0";
    /**
     * Cards currently in the stack, rebuilt from either the network response or the cached JSON.
     */
    ArrayList<TouristSpot> spots = new ArrayList<>();

    /**
     * "1" blocks whereIAM and restoreMatches from starting another fetch. loadMatches sets it back
     * to "0" as soon as the request is queued, or when offline, not when the response arrives.
     */
    private String fetching = "0";

    public MatchFragment() {
    }

    /**
     * Stores the two strings under "param1" and "param2" in the argument bundle. onCreate reads
     * them back into paramOne and paramTwo.
     */
    public static MatchFragment newInstance(String param1, String param2) {
        MatchFragment fragment = new MatchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }

        // Tracking starts only when fine location is granted and the user's location_tracking
        // setting is "1". Fixes then arrive in whereIAM with this fragment as listener.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && AppData.getUserData().getLocation_tracking().equals("1"))
            new MyTrackerPerso(getActivity(), this).track();

        // Only non-VIP users get ads. A Chartboost interstitial is cached under "Default" as a
        // fallback, and a MoPub interstitial is created with this fragment as its listener and
        // loaded ahead of time, so the swipe counter can show one when it runs out.
        if(AppData.getUserData().getVip().equals("0")) {
            Chartboost.cacheInterstitial("Default");
            interstitial = new MoPubInterstitial(getActivity(), "4b3e39e4fe8344cd80bb17605ac06ed9");
            interstitial.setInterstitialAdListener(this);
            interstitial.load();
        }
        matchAct = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match, container, false);

        // prefs must be set here, before onStart and the card listener read the cached lists and
        // counters from it.
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        ((AppCompatTextView) view.findViewById(R.id.tool_bar_title)).setText(getString(R.string.menu_play_match_title));
        AppCompatImageView backButton = view.findViewById(R.id.backBtn);
        AppCompatImageView rightButton = view.findViewById(R.id.rightBtn);
        backButton.setVisibility(View.GONE);
        rightButton.setImageResource(R.drawable.ic_action_filter);
        // The toolbar filter icon and the empty-state button both open the filter screen for a
        // result. A confirmed change then reloads page 1 in onActivityResult.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), RadarSettingActivity.class);
                startActivityForResult(i, filterRequestCode);
            }
        });
        rightButton.setVisibility(View.VISIBLE);

        cardStack = view.findViewById(R.id.swipeStack);
        emptyState = view.findViewById(R.id.empty_state);
        updateFiltersButton = view.findViewById(R.id.update_filters);

        updateFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), RadarSettingActivity.class);
                startActivityForResult(i, filterRequestCode);
            }
        });

        // Button actions on each card, passed to MatchHolder through the adapter. Like and dislike
        // go through the animated swipe helpers, so they end in onCardSwiped just like a drag.
        matchListener = new MatchHolder.MatchListener() {
            @Override
            public void onRevertClicked(TouristSpot data) {
                // Revert is VIP-only. Other users see the purchase dialog and the stack is left as
                // it is.
                if(AppData.getUserData().getVip().equals("1")) {
                    reverseLastCard();
                } else {
                    PaymentDialogActivity act = new PaymentDialogActivity(getActivity(), getActivity());
                    act.showPurchaseVIPDialog();
                }
            }

            @Override
            public void onDislikeClicked(TouristSpot data) {
                swipeLeft();
            }

            @Override
            public void onLikeClicked(TouristSpot data) {
                swipeRight();
            }

            @Override
            public void onMessageClicked(TouristSpot data) {
                String user_id = data.getUser_id();
                String username = data.getUsername();
                String profile_image = data.getProfile_image();
                String did = data.getDid();
                int chat = AppData.getChat();

                // Both open branches start the same chat screen with the card's user id, name, did
                // and image. Access needs VIP or a positive AppData.getChat() count; otherwise the
                // purchase dialog is shown.
                if(AppData.getUserData().getVip().equals("1")) {
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("ocid", user_id);
                    i.putExtra("cname", username);
                    i.putExtra("did", did);
                    i.putExtra("imgurl", profile_image);
                    getActivity().startActivity(i);
                } else if(chat > 0){
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("ocid", user_id);
                    i.putExtra("cname", username);
                    i.putExtra("did", did);
                    i.putExtra("imgurl", profile_image);
                    getActivity().startActivity(i);
                } else {
                    PaymentDialogActivity act = new PaymentDialogActivity(getActivity(), getActivity());
                    act.showPurchaseVIPDialog();
                }
            }
        };

        // Each TouristSpot in spots is bound by a MatchHolder, which receives matchListener for
        // its buttons.
        matchAdapter = new EasyAdapter<>(getActivity(), MatchHolder.class, spots, matchListener);

        cardStack.setAdapter(matchAdapter);

        alertText = view.findViewById(R.id.alerttext);

        // A stored "0", which is also the default for a missing key, counts as unset. Both
        // counters are then seeded from AppData: match_swipe_ads for swipes before an ad,
        // remain_swipes for swipes before the VIP prompt.
        String ads = prefs.getString("MATCHCOUNTLISTBEFOREADS", "0");
        String swipes = prefs.getString("MATCHCOUNTSWIPESBEFOREVIP", "0");
        if(ads.equals("0")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MATCHCOUNTLISTBEFOREADS", String.valueOf(AppData.match_swipe_ads));
            editor.commit();
        }
        if(swipes.equals("0")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MATCHCOUNTSWIPESBEFOREVIP", String.valueOf(AppData.remain_swipes));
            editor.commit();
        }

        // Registers the swipe and reverse callbacks, which depend on prefs, alertText and the
        // adapter set just above.
        setupCardListener();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // "0" is the default for a missing key, so only a first run, with no cached list, goes to
        // the network. Otherwise the stack is rebuilt from the cached JSON, which may itself
        // trigger a fetch.
        String cachedList = prefs.getString("MATCHDATALIST", "0");
        if(cachedList.equals("0")) {
            loadMatches();
        } else {
            restoreMatches();
        }
    }

    private void setupCardListener() {
        // Only the swiped and reversed events do work. Dragging, move-to-origin and click are left
        // empty.
        cardStack.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardDragging(float percentX, float percentY) {
            }

            @Override
            public void onCardSwiped(SwipeDirection direction) {
                // Both counters are stored as decimal strings and parsed on each swipe. A value
                // that is not a number would throw NumberFormatException here.
                String ads = prefs.getString("MATCHCOUNTLISTBEFOREADS", "0");
                String swipes = prefs.getString("MATCHCOUNTSWIPESBEFOREVIP", "0");
                if(AppData.getUserData().getVip().equals("0")) {
                    // Worked case: with "1" stored, 1 - 1 = 0, so the VIP dialog shows, the card
                    // is reversed, and the method returns before the counter, lists or like are
                    // touched. The stored "1" stays, so every later swipe is blocked the same way
                    // until the user has VIP.
                    if (Integer.parseInt(swipes) - 1 <= 0) {
                        PaymentDialogActivity act = new PaymentDialogActivity(getActivity(), getActivity());
                        act.showPurchaseVIPDialog();
                        // The button-driven swipe still holds the guard, which reverseCard checks.
                        swipeInProgress = "0";
                        // reverseCard does not set reverting. Because this early return never
                        // trimmed the cached list, the card put back is still first in
                        // MATCHDATALIST.
                        reverseCard();
                        return;
                    } else {
                        // Example: "3" becomes "2". The ad counter is handled only after the swipe
                        // counter allowed the swipe.
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString("MATCHCOUNTSWIPESBEFOREVIP", String.valueOf(Integer.parseInt(swipes) - 1));
                        e.commit();

                        // At "1" or below, an ad is shown and the counter resets to
                        // match_swipe_ads. Otherwise it drops by one, for example "4" to "3". The
                        // MoPub ad is used when ready and replaced by a new loaded instance;
                        // otherwise the Chartboost "Default" location is shown and cached again.
                        if (Integer.parseInt(ads) - 1 <= 0) {
                            if(interstitial.isReady()) {
                                interstitial.show();
                                interstitial = new MoPubInterstitial(getActivity(), "4b3e39e4fe8344cd80bb17605ac06ed9");
                                interstitial.load();
                            } else {
                                Chartboost.showInterstitial("Default");
                                Chartboost.cacheInterstitial("Default");
                            }
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("MATCHCOUNTLISTBEFOREADS", String.valueOf(AppData.match_swipe_ads));
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("MATCHCOUNTLISTBEFOREADS", String.valueOf(Integer.parseInt(ads) - 1));
                            editor.commit();
                        }
                    }
                }

                // Compares the enum's name, so only the Right direction sends a like.
                if(direction.toString().equals("Right")) {
                    // The code reads the swiped card at top index minus one. For example, with the
                    // first card swiped away the top index is 1, so item 0 is liked.
                    TouristSpot data = matchAdapter.getItem(cardStack.getTopIndex() - 1);
                    sendLike(data.getUser_id());
                }

                // After a revert, the card put back is missing from MATCHDATALIST but still first
                // in BACKUP_MATCHLIST. Trimming the backup keeps the cached list aligned with the
                // stack.
                if (reverting.equals("1")) {
                    reverting = "0";
                    matchData = prefs.getString("BACKUP_MATCHLIST", "0");
                } else {
                    matchData = prefs.getString("MATCHDATALIST", "0");
                }

                // The list before this trim becomes the backup, so one later revert can restore
                // the card being dropped now.
                SharedPreferences.Editor publicEditor = prefs.edit();
                publicEditor.putString("BACKUP_MATCHLIST", matchData);
                publicEditor.commit();

                JSONObject finalObj = new JSONObject();
                JSONArray finalArr = new JSONArray();
                JSONObject temp;

                try {
                    temp = new JSONObject(matchData);
                    String error = temp.getString("Error");
                    JSONArray arr = temp.getJSONArray("Responsedata");

                    // Copies every entry except index 0, so the cached list loses exactly the
                    // swiped card. An empty or unparsable list leaves MATCHDATALIST unchanged,
                    // because the write is inside the try.
                    for (int i = 0; arr.length() > i; i++) {
                        if (i != 0)
                            finalArr.put(arr.get(i));
                    }

                    finalObj.put("Error", error);
                    finalObj.put("Responsedata", finalArr);

                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("MATCHDATALIST", finalObj.toString());
                    e.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Top index equal to the count means no card is left. The stack is hidden and the
                // alert text shown while page 1 is fetched again.
                if (cardStack.getTopIndex() == matchAdapter.getCount()) {
                    cardStack.setVisibility(View.GONE);
                    alertText.setVisibility(View.VISIBLE);
                    reloadMatches();
                }

                // Clears the guard set by swipeLeft or swipeRight, so the buttons work again. A
                // drag swipe finds it already "0".
                if (swipeInProgress.equals("1"))
                    swipeInProgress = "0";
            }

            @Override
            public void onCardReversed() {
                // A reversal counts toward the ad counter with the same reset rule as a swipe, but
                // it does not touch the swipe quota or the cached lists.
                String ads = prefs.getString("MATCHCOUNTLISTBEFOREADS", "0");
                if(AppData.getUserData().getVip().equals("0")) {
                    if (Integer.parseInt(ads) - 1 <= 0) {
                        if(interstitial.isReady()) {
                            interstitial.show();
                            interstitial = new MoPubInterstitial(getActivity(), "4b3e39e4fe8344cd80bb17605ac06ed9");
                            interstitial.load();
                        } else {
                            Chartboost.showInterstitial("Default");
                            Chartboost.cacheInterstitial("Default");
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("MATCHCOUNTLISTBEFOREADS", String.valueOf(AppData.match_swipe_ads));
                        editor.commit();
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("MATCHCOUNTLISTBEFOREADS", String.valueOf(Integer.parseInt(ads) - 1));
                        editor.commit();
                    }
                }

                // Releases the guard set by reverseLastCard or reverseCard.
                if (swipeInProgress.equals("1"))
                    swipeInProgress = "0";
            }

            @Override
            public void onCardMovedToOrigin() {

            }

            @Override
            public void onCardClicked(int index) {
            }
        });
    }

    private void loadMatches() {
        // Offline, no request is made and nothing else changes. The stack keeps whatever spots
        // holds.
        if (!NetworkStateChangeReceiver.isConnected) {
            fetching = "0";
            return;
        }

        String url = AppData.api + "radar_2.php";

        // The user id comes from the user-info preferences, with "0" as the default when none is
        // stored.
        String userID = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

        UserData data = AppData.getUserData();

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userID);
        params.put("number", String.valueOf(pageNumber));
        params.put("gender", data.getLooking_gender());
        params.put("looking_age_start", data.getLooking_age_start());
        params.put("looking_age_end", data.getLooking_age_end());
        // The distance filter is fixed at "50". Gender and age range come from the user's stored
        // search settings.
        params.put("distance", "50");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest req = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                TouristSpot tempTouristSpot;
                // Only page 1 replaces the stack. The raw response, including an error response,
                // overwrites both the current and the backup list, so a later restoreMatches sees
                // the same Error value.
                if (pageNumber == 1) {
                    spots.clear();
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("MATCHDATALIST", response.toString());
                    e.putString("BACKUP_MATCHLIST", response.toString());
                    e.commit();
                }

                try {
                    // Each item needs all nine keys. A missing key throws JSONException, which
                    // jumps to the catch, and spots keeps the items added before it.
                    if (response.getString("Error").equals("None")) {
                        JSONArray arr = response.getJSONArray("Responsedata");

                        for (int i = 0; arr.length() > i; i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            tempTouristSpot = new TouristSpot(obj.getString("user_id"), obj.getString("username"), obj.getString("hometown"), obj.getString("age"), obj.getString("gender"), obj.getString("profile_image"), obj.getString("interests"), obj.getString("distance"), obj.getString("did"));
                            spots.add(tempTouristSpot);
                        }

                        matchAdapter.notifyDataSetChanged();

                        // The same rule appears in all three outcomes: a non-empty spots shows the
                        // stack, otherwise the empty-state view with its filter button is shown.
                        // The alert text shown while reloading is always hidden.
                        if (spots.size() > 0) {
                            alertText.setVisibility(View.GONE);
                            emptyState.setVisibility(View.GONE);
                            cardStack.setVisibility(View.VISIBLE);
                        } else {
                            alertText.setVisibility(View.GONE);
                            cardStack.setVisibility(View.GONE);
                            emptyState.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-"None" Error keeps whatever spots already holds. After a page-1
                        // reload it is empty, so the empty state appears.
                        if (spots.size() > 0) {
                            alertText.setVisibility(View.GONE);
                            emptyState.setVisibility(View.GONE);
                            cardStack.setVisibility(View.VISIBLE);
                        } else {
                            alertText.setVisibility(View.GONE);
                            cardStack.setVisibility(View.GONE);
                            emptyState.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    if (spots.size() > 0) {
                        alertText.setVisibility(View.GONE);
                        emptyState.setVisibility(View.GONE);
                        cardStack.setVisibility(View.VISIBLE);
                    } else {
                        alertText.setVisibility(View.GONE);
                        cardStack.setVisibility(View.GONE);
                        emptyState.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the loading text is hidden. Visibility of the stack
                // and the empty state is left as it was.
                alertText.setVisibility(View.GONE);
            }
        });

        // Runs right after the request is built, before any response, so fetching is "0" again
        // while the request is still in flight.
        fetching = "0";

        // Volley's DefaultRetryPolicy: a 15 second timeout, one retry, and a backoff multiplier of
        // 1, so the retry keeps the same timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        AppController.getInstance().addToRequestQueue(req);
    }

    private void restoreMatches() {
        TouristSpot tempTouristSpot;
        JSONObject tempJSONObject;
        // Rebuilds the stack from the trimmed list that onCardSwiped keeps, so cards already
        // swiped are not shown again after a restart.
        String tempData = prefs.getString("MATCHDATALIST", "0");

        try {
            tempJSONObject = new JSONObject(tempData);
            String error = tempJSONObject.getString("Error");

            // "None" rebuilds spots from the cache without a request. "ERROR_CHANGE_FILTERS",
            // cached from an earlier page-1 response, asks the server again unless a fetch is
            // marked as running. Any other Error value, or text that does not parse, leaves the
            // view unchanged.
            if (error.equals("None")) {
                spots.clear();
                emptyState.setVisibility(View.GONE);
                cardStack.setVisibility(View.VISIBLE);
                JSONArray arr = tempJSONObject.getJSONArray("Responsedata");

                for (int i = 0; arr.length() > i; i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    tempTouristSpot = new TouristSpot(obj.getString("user_id"), obj.getString("username"), obj.getString("hometown"), obj.getString("age"), obj.getString("gender"), obj.getString("profile_image"), obj.getString("interests"), obj.getString("distance"), obj.getString("did"));
                    spots.add(tempTouristSpot);
                }

                matchAdapter.notifyDataSetChanged();
            } else if (error.equals("ERROR_CHANGE_FILTERS")) {
                if(fetching.equals("0")) {
                    fetching = "1";
                    pageNumber = 1;
                    loadMatches();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendLike(final String likedUserId) {
        // Offline, the like is dropped and not retried. Network errors are ignored too.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "set_likes.php";
        String userID = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userID);
        // The signed-in user goes in "user_id" and the liked card's user in "liker_id".
        params.put("liker_id", likedUserId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest req = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONObject data = response.getJSONObject("Responsedata");
                        String bothLiked = data.getString("bothLiked");

                        // "1" means the like is mutual, and only then is the match screen opened
                        // for the liked user, while this screen is still shown.
                        if (bothLiked.equals("1") && isAdded()) {
                            Intent i = new Intent(getActivity(), DestinyActivity.class);
                            i.putExtra("u_id", likedUserId);
                            startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Collects the cards from the top index to the end of the adapter. The swipe helpers use it
     * only to check whether any card is left.
     */
    private static LinkedList<TouristSpot> remainingSpots() {
        LinkedList<TouristSpot> remainedSpots = new LinkedList<>();

        for (int i = cardStack.getTopIndex(); i < matchAdapter.getCount(); i++) {
            remainedSpots.add(matchAdapter.getItem(i));
        }
        return remainedSpots;
    }

    /**
     * Resets to page 1 and empties spots before the fetch. The adapter is not notified here; the
     * response handler does that when data arrives.
     */
    private void reloadMatches() {
        pageNumber = 1;
        spots.clear();

        loadMatches();
    }

    /**
     * Ignored while another swipe or reverse is running. The guard is set before the empty check
     * and is cleared later by onCardSwiped.
     */
    private void swipeLeft() {
        if (swipeInProgress.equals("1"))
            return;

        swipeInProgress = "1";

        if (remainingSpots().isEmpty())
            return;

        CardContainerView target = cardStack.getTopView();
        ViewGroup targetOverlay = cardStack.getTopView().getOverlayContainer();

        // The card tilts to -10 degrees over 200 ms. After a 100 ms delay it moves 2000 px left
        // and 500 px down over 500 ms, so it leaves the screen, while its overlay fades in over
        // 200 ms.
        ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("rotation", -10f));
        rotation.setDuration(200);
        ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationX", 0f, -2000f));
        ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
        translateX.setStartDelay(100);
        translateY.setStartDelay(100);
        translateX.setDuration(500);
        translateY.setDuration(500);
        AnimatorSet cardAnimationSet = new AnimatorSet();
        cardAnimationSet.playTogether(rotation, translateX, translateY);
        ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(targetOverlay, "alpha", 0f, 1f);
        overlayAnimator.setDuration(200);
        AnimatorSet overlayAnimationSet = new AnimatorSet();
        overlayAnimationSet.playTogether(overlayAnimator);
        // The card stack runs both animation sets and then reports the swipe to onCardSwiped, the
        // same path a drag takes.
        cardStack.swipe(SwipeDirection.Left, cardAnimationSet, overlayAnimationSet);
    }

    /**
     * Mirrors swipeLeft with a +10 degree tilt and +2000 px horizontal move. It ends in
     * onCardSwiped with the Right direction, which sends the like.
     */
    private void swipeRight() {
        if (swipeInProgress.equals("1"))
            return;

        swipeInProgress = "1";

        if (remainingSpots().isEmpty())
            return;

        CardContainerView target = cardStack.getTopView();
        ViewGroup targetOverlay = cardStack.getTopView().getOverlayContainer();

        ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("rotation", 10f));
        rotation.setDuration(200);
        ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationX", 0f, 2000f));
        ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
        translateX.setStartDelay(100);
        translateY.setStartDelay(100);
        translateX.setDuration(500);
        translateY.setDuration(500);
        AnimatorSet cardAnimationSet = new AnimatorSet();
        cardAnimationSet.playTogether(rotation, translateX, translateY);
        ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(targetOverlay, "alpha", 0f, 1f);
        overlayAnimator.setDuration(200);
        AnimatorSet overlayAnimationSet = new AnimatorSet();
        overlayAnimationSet.playTogether(overlayAnimator);
        cardStack.swipe(SwipeDirection.Right, cardAnimationSet, overlayAnimationSet);
    }

    /**
     * VIP revert of the previous card. It refuses while a revert is pending or any swipe is
     * running.
     */
    private void reverseLastCard() {
        if (reverting.equals("1") || swipeInProgress.equals("1"))
            return;

        swipeInProgress = "1";
        // Marks the next swipe to trim the backup list, since this card was already removed from
        // MATCHDATALIST when it was swiped.
        reverting = "1";

        cardStack.reverse();
    }

    /**
     * Puts back a card whose swipe was refused by the quota. Since that swipe never trimmed the
     * cached list, reverting stays "0".
     */
    private void reverseCard() {
        if (swipeInProgress.equals("1"))
            return;

        swipeInProgress = "1";
        cardStack.reverse();
    }

    /**
     * Forwards the uri to the host only when onAttach found that it implements
     * OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (interactionListener != null) {
            interactionListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is tolerated: the listener stays null and
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed filter change, with RESULT_OK, reloads page 1. A cancelled filter
        // screen keeps the current stack.
        if (requestCode == filterRequestCode && resultCode == Activity.RESULT_OK) {
            pageNumber = 1;
            spots.clear();
            loadMatches();
        }
    }

    @Override
    public void whereIAM(ADLocation l) {
        // Coordinates are kept as strings both here and in the shared user data, for the location
        // update below.
        latitude = String.valueOf(l.getLat());
        longitude = String.valueOf(l.getLongi());


        AppData.getUserData().setLatitude(String.valueOf(l.getLat()));
        AppData.getUserData().setLongitude(String.valueOf(l.getLongi()));

        // An empty city from the fix falls back to the unknown-city string, which is then written
        // as hometown and sent with the coordinates. A fix in another city than the last one (or
        // the first fix) reloads page 1.
        String hometown = getString(R.string.unknown_city);
        if (l.getCity().length() > 0) {
            hometown = l.getCity();
        }

        if (!hometown.equals(city) && fetching.equals("0")) {
            fetching = "1";
            pageNumber = 1;
            loadMatches();
        }

        // The hometown and city are updated after the comparison above, so the next fix is
        // compared with this one.
        AppData.getUserData().setHometown(hometown);
        city = hometown;

        // Sends the coordinates and the resolved city through GeneralFunctions on every fix,
        // whether or not the city changed.
        new GeneralFunctions(getActivity()).updateLocation(latitude, longitude, city);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The MoPub lifecycle calls in onPause, onStop and onResume forward each fragment
        // lifecycle step to the SDK with the host activity.
        MoPub.onPause(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MoPub.onResume(getActivity());
    }
}
