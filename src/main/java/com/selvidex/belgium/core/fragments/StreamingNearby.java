/*
 * Shows a grid of nearby live broadcasts, fetched from the server one page at a time and filtered
 * by a gender choice kept in shared preferences. onStart, a swipe refresh and each filter radio
 * button set pageNumber back to 1 and call loadStreams; reaching the bottom of the grid asks for
 * the next page. loadStreams posts a form request on the app-wide request queue, and its reply
 * handler clears streamList on page 1, appends parsed entries, redraws the adapter and switches
 * between the grid and an empty-state panel. The floating button starts a broadcast and a grid tap
 * joins that room as audience, each first asking for permissions if audio recording is not
 * granted. pageNumber and lastScrollBottom are shared by the scroll listener, loadStreams and its
 * callbacks.
 */
package com.selvidex.belgium.core.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.StreamingHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.Streaming;
import com.getbase.floatingactionbutton.FloatingActionButton;

import io.agora.rtc.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * The host activity receives URIs through OnFragmentInteractionListener only if it implements that
 * interface.
 */
public class StreamingNearby extends Fragment {

    /**
     * Filled in onCreate only when the fragment was built by newInstance(String, String);
     * otherwise both stay null.
     */
    private String paramOne;
    private String paramTwo;

    /**
     * Non-null only between onAttach and onDetach, and only when the host implements the
     * interface.
     */
    private OnFragmentInteractionListener listener;

    private GridView streamGrid;
    /**
     * Wraps streamList itself, so changing the list and then calling notifyDataSetChanged redraws
     * the grid.
     */
    EasyAdapter<Streaming> adapter;
    FloatingActionButton floatingButton;
    private RadioButton bothRadio, girlsRadio, boysRadio;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout noStreamLayout;
    private TextView emptyTitleText, emptySubtitleText;

    int lastScrollBottom;//to prevent double loads when the scroll reach the end
    /**
     * Page 1 is the page whose response clears and replaces streamList and stops the refresh
     * spinner. Every reset to 1 causes a full reload.
     */
    int pageNumber = 1;
    int pendingCount = 0;
    SharedPreferences prefs;
    int replaceExisting = 1;
    /**
     * Sent as "looking_gender"; onCreateView sets it from the stored filter and each radio button
     * overwrites it before reloading.
     */
    private String lookingGender = "0";
    /**
     * Static, so the context from the latest newInstance(int, Context) call is held for every
     * instance.
     */
    private static Context appContext;

    /**
     * Backing list of the adapter: cleared only by a page-1 reply and appended to by each
     * successful reply.
     */
    ArrayList<Streaming> streamList = new ArrayList<>();
    /**
     * Passed to requestPermissions by the floating button, while grid taps use
     * audienceRequestCode, so a permission result can tell which action asked.
     */
    private final int liveRoomRequestCode = 104;
    private final int audienceRequestCode = 105;


    public StreamingNearby() {
    }

    /**
     * Only the context is kept, in the static field; no arguments Bundle is set, so paramOne and
     * paramTwo stay null.
     */
    public static StreamingNearby newInstance(int page, Context context) {
        StreamingNearby fragment = new StreamingNearby();
        appContext = context;
        return fragment;
    }

    /**
     * The strings go into the arguments Bundle under "param1" and "param2", which onCreate reads
     * back.
     */
    public static StreamingNearby newInstance(String param1, String param2) {
        StreamingNearby fragment = new StreamingNearby();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View aView = inflater.inflate(R.layout.streaming_grid_view, container, false);

        // "MyPref" holds the chosen filter label under FILTERVALUE_NEARBY and the raw page-1 reply
        // under BROADCASTLIST.
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        streamGrid = aView.findViewById(R.id.grid_streaming);
        refreshLayout = aView.findViewById(R.id.swipe_refresh_layout);
        noStreamLayout = aView.findViewById(R.id.no_stream_rela);
        floatingButton = aView.findViewById(R.id.floatingActionButton);
        emptyTitleText = aView.findViewById(R.id.textView20);
        emptySubtitleText = aView.findViewById(R.id.textView21);
        bothRadio = aView.findViewById(R.id.both_text);
        girlsRadio = aView.findViewById(R.id.female_text);
        boysRadio = aView.findViewById(R.id.male_text);

        // Going back to page 1 makes the reply replace the list instead of appending to it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                pageNumber = 1;
                loadStreams(String.valueOf(pageNumber));
            }
        });

        // The stored value is a radio button's label text, or "0" when nothing has been saved yet.
        String before_filter = prefs.getString("FILTERVALUE_NEARBY", "0");

        ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();

        //checking for preselected filters
        if (before_filter.equals("0")) {
            // Turning "0" into the both label lets the matching loop below check the both button
            // on a first run, provided its text is that same string. A stored label matching none
            // of the three branches leaves lookingGender as it was.
            before_filter = getString(R.string.optin_both);
            this.lookingGender = "0";//0 = both/all genders
        } else if (before_filter.equals(getString(R.string.optin_both))) {
            this.lookingGender = "0";//0 = both/all genders

        } else if (before_filter.equals(getString(R.string.optin_girls))) {
            this.lookingGender = "1";//1 = female

        } else if (before_filter.equals(getString(R.string.optin_boys))) {
            this.lookingGender = "2";//2 = male
        }

        //add radiobuttons to list
        radioButtons.add(bothRadio);
        radioButtons.add(girlsRadio);
        radioButtons.add(boysRadio);
        // Each filter button saves its label with commit, which writes before returning, then
        // resets to page 1 and reloads with the new gender code.
        bothRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FILTERVALUE_NEARBY", getString(R.string.optin_both));
                editor.commit();
                pageNumber = 1;
                lookingGender = "0";//0 = both/all genders
                loadStreams(String.valueOf(pageNumber));
            }
        });
        girlsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FILTERVALUE_NEARBY", getString(R.string.optin_girls));
                editor.commit();
                pageNumber = 1;
                lookingGender = "1";//1 = female
                loadStreams(String.valueOf(pageNumber));
            }
        });

        boysRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FILTERVALUE_NEARBY", getString(R.string.optin_boys));
                editor.commit();
                lookingGender = "2";//2 = male
                pageNumber = 1;
                loadStreams(String.valueOf(pageNumber));
            }
        });

        //checking which radio button is preselected
        for (int i = 0; i < radioButtons.size(); i++) {
            if (before_filter.equals(radioButtons.get(i).getText().toString())) {
                radioButtons.get(i).setChecked(true);
            }
        }

        adapter = new EasyAdapter<>(getActivity(), StreamingHolder.class, streamList, null);
        streamGrid.setAdapter(adapter);

        // Only RECORD_AUDIO is checked; if it is missing, all three permissions are requested with
        // code 104 and no broadcast starts here. With audio granted, forwardToLiveRoom gets the
        // broadcaster role and getRandomString(15).
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, liveRoomRequestCode);

                } else {

                    GeneralFunctions generalFunctions = new GeneralFunctions(getActivity());
                    generalFunctions.forwardToLiveRoom(Constants.CLIENT_ROLE_BROADCASTER, generalFunctions.getRandomString(15));
                }
            }
        });

        streamGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10 with 8 visible gives 18; with totalItemCount 18 the
                // grid is at its end. lastScrollBottom is 0, so the page is incremented and
                // loaded, then lastScrollBottom becomes 18, and further scroll events at 18 do
                // nothing until more items raise the total.
                int scrollBottom = firstVisibleItem + visibleItemCount;

                // With an empty grid, 0 + 0 == 0 and lastScrollBottom starts at 0, so no page 2
                // load fires before page 1 has arrived. Offline, nothing advances, so the next
                // bottom asks for the page again.
                if ((scrollBottom == totalItemCount) && NetworkStateChangeReceiver.isConnected) {
                    if ((lastScrollBottom != scrollBottom)) {
                        // The reply handler does not read this; it decides replace or append from
                        // the page string it was sent.
                        replaceExisting = 0;
                        pageNumber = pageNumber + 1;
                        loadStreams(String.valueOf(pageNumber));
                    }
                    lastScrollBottom = scrollBottom;
                }
            }
        });

        // The tapped entry's fields are copied into MainActivity's static fields before the
        // permission check, so they hold this room on both paths.
        streamGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MainActivity.live_room_name_new = streamList.get(position).getRoom_name();
                MainActivity.live_room_city_new = streamList.get(position).getCity_name();
                MainActivity.live_room_age_new = streamList.get(position).getUser_age();
                MainActivity.live_room_img_new = streamList.get(position).getProfil_picture();
                MainActivity.live_room_secret_new = streamList.get(position).getSecret_key();

                // As with the floating button, a missing audio permission triggers a request (code
                // 105) and the room is not joined on this tap.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, audienceRequestCode);

                } else {
                    GeneralFunctions generalFunctions = new GeneralFunctions(getActivity());
                    // Joins with the audience role, passing the tapped entry's room, city, age,
                    // picture, secret key and favourite flag.
                    generalFunctions.forwardAsAudiencer(Constants.CLIENT_ROLE_AUDIENCE, streamList.get(position).getRoom_name(),
                            streamList.get(position).getCity_name(), streamList.get(position).getUser_age(),
                            streamList.get(position).getProfil_picture(),
                            streamList.get(position).getSecret_key(),
                            streamList.get(position).getIs_favorites());
                }
            }
        });

        return aView;
    }

    /**
     * theNumber is the page to fetch, sent as "number"; it decides whether the reply replaces the
     * list (page "1") or is appended to it.
     */
    private void loadStreams(String theNumber) {

        // Offline, page 1 only shows the spinner and no request is sent; pageNumber is left
        // unchanged.
        if (!NetworkStateChangeReceiver.isConnected) {

            if (pageNumber == 1) {
                refreshLayout.setRefreshing(true);
            }
            return;
        }
        String reqUrl = AppData.api + "show_broadcasters.php";

        // Only page 1 shows the spinner; later pages load silently at the bottom of the grid.
        if (pageNumber == 1) {
            refreshLayout.setRefreshing(true);
        }

        // A user with no stored id is sent as "0".
        SharedPreferences userInfo = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String userid = userInfo.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userid);
        params.put("number", theNumber);
        params.put("looking_gender", lookingGender);
        params.put("action", "SHOW_NEARBY");
        // Locale.getLanguage gives the lowercase language code of the device locale, such as "en".
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // Volley delivers both listeners on the main thread, so the handlers below touch views
        // directly.
        CustomRequest aReq = new CustomRequest(Request.Method.POST, reqUrl, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The page has left its screen: nothing here to show it in
                        if (!isAdded()) return;
                        handleResponse(response);

                    }

                    // All three outcomes below (success, server error, parse failure) end the same
                    // way: redraw, choose between grid and empty panel, and stop the spinner for
                    // page 1.
                    public void handleResponse(JSONObject response) {

                        // The page asked for decides. On page 1 the list and the end marker are
                        // cleared before "Error" is checked, so a failed first page also empties
                        // the grid.
                        if (theNumber.equals("1")) {

                            streamList.clear();
                            lastScrollBottom = 0;
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stored before "Error" is checked, so a failed page-1 reply is cached
                            // too.
                            editor.putString("BROADCASTLIST", response.toString());
                            editor.commit();
                        }

                        try {

                            // Any "Error" value other than "None" takes the else branch, and a
                            // reply without the key throws and lands in the catch.
                            if (response.getString("Error").equals("None")) {

                                JSONArray data = response.getJSONArray("Responsedata");
                                // Each field is read with getString, so one missing key throws and
                                // skips the rest of the array while entries already added stay in
                                // the list.
                                for (int i = 0; data.length() > i; i++) {

                                    JSONObject aStream = data.getJSONObject(i);

                                    String sUserId = aStream.getString("user_id");
                                    String sRoomName = aStream.getString("room_name");
                                    String sCityName = aStream.getString("city_name");
                                    String sLatitude = aStream.getString("lattitude");
                                    String sLongitude = aStream.getString("longitude");
                                    String sGender = aStream.getString("gender");
                                    String sProfileImg = aStream.getString("profil_picture");
                                    String sUserAge = aStream.getString("user_age");
                                    String sSecretKey = aStream.getString("secret_key");
                                    String sIsFavourites = aStream.getString("is_favorites");
                                    String sViewers = aStream.getString("viewers");

                                    // Arguments must follow the Streaming constructor's order; the
                                    // values keep the server's strings unconverted.
                                    Streaming theStream = new Streaming(sUserId, sRoomName, sCityName, sLatitude, sLongitude, sGender, sProfileImg, sUserAge, sSecretKey, sIsFavourites, sViewers);

                                    //add users to stream
                                    streamList.add(theStream);
                                }

                                // Redraws after the whole page is appended, so the grid sees one
                                // change per reply.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });


                                //check if their are streams too show
                                if (streamList.size() > 0) {

                                    //show gridview
                                    noStreamLayout.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);

                                } else {

                                    //show emptymessage
                                    refreshLayout.setVisibility(View.GONE);
                                    // Reached when nothing has loaded, e.g. a page 1 with an empty
                                    // "Responsedata"; on later pages the earlier entries keep the
                                    // grid shown.
                                    emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                                    emptySubtitleText.setText(R.string.broad_cast_empty_state_two);

                                    noStreamLayout.setVisibility(View.VISIBLE);
                                }

                                if (theNumber.equals("1")) {
                                    // Only page 1 turned the spinner on, so only page 1 turns it
                                    // off here.
                                    refreshLayout.setRefreshing(false);
                                }

                            } else {
                                // No new entries arrive on this path; after a page-1 reply the
                                // list was already cleared, so the empty panel appears.
                                adapter.notifyDataSetChanged();

                                //check if their are streams too show
                                if (streamList.size() > 0) {

                                    //show gridview
                                    noStreamLayout.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);

                                } else {

                                    //show emptymessage
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                                    emptySubtitleText.setText(R.string.broad_cast_empty_state_two);

                                    noStreamLayout.setVisibility(View.VISIBLE);
                                }

                                if (theNumber.equals("1")) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }

                        } catch (JSONException e) {
                            // Entries parsed before the exception remain and are shown.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();

                            //check if their are streams too show
                            if (streamList.size() > 0) {

                                //show gridview
                                noStreamLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);

                            } else {

                                //show emptymessage
                                refreshLayout.setVisibility(View.GONE);
                                emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                                emptySubtitleText.setText(R.string.broad_cast_empty_state_two);

                                noStreamLayout.setVisibility(View.VISIBLE);
                            }

                            if (theNumber.equals("1")) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner stops on any network failure, whatever page was asked for.
                refreshLayout.setRefreshing(false);
                // A page that failed is asked for again at the next bottom
                if (theNumber.equals(String.valueOf(pageNumber))) {
                    // Example: page 3 fails while pageNumber is 3, so pageNumber drops to 2 and
                    // lastScrollBottom to 0, and the next bottom event asks for page 3 again. If a
                    // refresh has already reset pageNumber to 1, the stale page-3 failure changes
                    // nothing.
                    pageNumber--;
                    lastScrollBottom = 0;
                }
            }
        });

        // Each attempt waits 15000 ms; retries and backoff use Volley's defaults.
        aReq.setRetryPolicy(new DefaultRetryPolicy(
                15000, // 15 seconds
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The request goes to the queue held by the AppController singleton, not to a queue owned
        // by this fragment.
        AppController.getInstance().addToRequestQueue(aReq);
    }

    // Fragment App logic
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, which onButtonPressed
        // tolerates.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no call reaches a host the fragment has left.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the fragment becomes visible again, so returning to it always reloads
        // page 1 and replaces the list.
        pageNumber = 1;
        loadStreams(String.valueOf(pageNumber));
    }
}
