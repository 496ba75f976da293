/*
 * Shows a paged grid of live broadcasters fetched from a server and filtered by a gender choice
 * that is saved in SharedPreferences. onStart, pull-to-refresh and each radio button reset page to
 * 1 and call loadBroadcasters, while the grid's scroll listener raises page and asks for the next
 * one. loadBroadcasters posts the page number, gender, user id and language through Volley. Its
 * response listener rebuilds or extends the shared streamings list behind the EasyAdapter,
 * switches the empty-state layout and stops the page-1 spinner. Tapping a tile or the floating
 * button checks the audio permission and then either requests permissions or hands off to
 * GeneralFunctions to join as audience or open a broadcaster room.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class StreamingTrendy extends Fragment {
    /**
     * Static, so one value is shared by every instance; it is set only by newInstance(int,
     * Context).
     */
    private static Context appContext;
    private String firstParam;
    private String secondParam;
    private OnFragmentInteractionListener listener;
    FloatingActionButton fab;
    /**
     * Backs the adapter and is read by position on item click; a page-1 response clears it and
     * later pages append to it.
     */
    ArrayList<Streaming> streamings = new ArrayList<>();
    EasyAdapter<Streaming> adapter;
    private SwipeRefreshLayout refreshLayout;
    private GridView gridView;
    private RadioButton bothRadio;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    /**
     * End position (firstVisibleItem + visibleItemCount) last seen at the bottom of the grid; it
     * is reset to 0 by a page-1 response and by a failed current page.
     */
    int lastScrollEnd;
    /**
     * Sent as looking_gender: "0" for both, "1" for the girls option, "2" for the boys option.
     */
    private String lookingGender = "0";
    /**
     * The most recent page asked for; loadBroadcasters tests this field, not its argument, to
     * decide whether to show or stop the spinner.
     */
    int page = 1; int offset = 0;
    int pageFlag = 1;
    private RelativeLayout emptyLayout;
    private TextView emptyTitleText;
    /**
     * Passed to ActivityCompat.requestPermissions with the activity, so the result goes to the
     * activity's permission callback, not to this fragment.
     */
    private final int liveRoomRequestCode = 104;
    private final int audienceRequestCode = 105;
    private TextView emptySubtitleText;


    /**
     * "MyPref" store holding FILTERVALUE_TRENDY (the chosen filter label) and BROADCASTLIST (the
     * last page-1 response).
     */
    private SharedPreferences preferences;

    public StreamingTrendy() {
        // Required empty public constructor
    }

    /**
     * Stores the context in the static field and sets no arguments, so onCreate leaves firstParam
     * and secondParam null.
     */
    public static StreamingTrendy newInstance(int filter, Context context) {
        StreamingTrendy fragment = new StreamingTrendy();
        appContext = context;
        return fragment;
    }

    /**
     * Packs both strings into the arguments Bundle, which onCreate reads back under the same keys.
     */
    public static StreamingTrendy newInstance(String param1, String param2) {
        StreamingTrendy fragment = new StreamingTrendy();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment comes from the other factory or the empty
        // constructor.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.streaming_grid_view, container, false);
        // Must be set before the saved filter is read below and before any radio click or response
        // handler uses it.
        preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        gridView = view.findViewById(R.id.grid_streaming);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyLayout = view.findViewById(R.id.no_stream_rela);
        fab = view.findViewById(R.id.floatingActionButton);
        emptyTitleText = view.findViewById(R.id.textView20);
        emptySubtitleText = view.findViewById(R.id.textView21);
        bothRadio = view.findViewById(R.id.both_text);
        femaleRadio = view.findViewById(R.id.female_text);
        maleRadio = view.findViewById(R.id.male_text);
        //Refresh layout
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Restarting at page 1 makes the response clear the list instead of
                        // appending to it.
                        page = 1;
                        loadBroadcasters(String.valueOf(page));
                    }
                }
        );

        //Check saved value
        String filterValue = preferences.getString("FILTERVALUE_TRENDY", "0");
        List<RadioButton> radioButtons = new ArrayList<>();

        // The stored value is the label text of the chosen option, and "0" means nothing was ever
        // chosen, which is treated as both. A label that matches none of the three strings leaves
        // lookingGender at its current value.
        if (filterValue.equals("0")){
            filterValue = getString(R.string.optin_both);
            lookingGender = "0";
        }else if (filterValue.equals(getString(R.string.optin_both))){
            lookingGender = "0";
        }else if (filterValue.equals(getString(R.string.optin_girls))){
            lookingGender = "1";
        }else if (filterValue.equals(getString(R.string.optin_boys))){
            lookingGender = "2";
        }

        radioButtons.add(bothRadio);
        radioButtons.add(femaleRadio);
        radioButtons.add(maleRadio);

        bothRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the choice is on disk before the reload starts
                // and the next onCreateView restores it.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("FILTERVALUE_TRENDY", getString(R.string.optin_both));
                editor.commit();
                page = 1;
                lookingGender = "0";
                loadBroadcasters(String.valueOf(page));
            }
        });

        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("FILTERVALUE_TRENDY", getString(R.string.optin_girls));
                editor.commit();
                page = 1;
                lookingGender = "1";
                loadBroadcasters(String.valueOf(page));
            }
        });

        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("FILTERVALUE_TRENDY", getString(R.string.optin_boys));
                editor.commit();
                lookingGender = "2";
                page = 1;
                loadBroadcasters(String.valueOf(page));
            }
        });


        // Checks the radio whose visible text equals the stored label, so this depends on the
        // radio texts being the same optin strings.
        for (int i = 0; i < radioButtons.size(); i++){
            if (filterValue.equals(radioButtons.get(i).getText().toString())){
                radioButtons.get(i).setChecked(true);
            }
        }

        // The adapter is given the same list object, so changes to streamings appear once
        // notifyDataSetChanged is called.
        adapter = new EasyAdapter<>(getActivity(), StreamingHolder.class, streamings, null);
        gridView.setAdapter(adapter);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check Permission
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    //Request permission
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, liveRoomRequestCode);
                } else {
                    //Permission Granted
                    //Set live room
                    GeneralFunctions generalFunctions = new GeneralFunctions(getActivity());
                    // Opens a new room as broadcaster named by a random 15-character string; this
                    // branch runs only when RECORD_AUDIO is already granted.
                    generalFunctions.forwardToLiveRoom(Constants.CLIENT_ROLE_BROADCASTER, generalFunctions.getRandomString(15));
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times while the grid sits at the bottom; the next page is
                // requested only when the last visible position equals the item count, and
                // lastScrollEnd below keeps one end position from triggering more than one load.
                // Offline, nothing advances, so the next bottom asks for the page again.
                if (firstVisibleItem+visibleItemCount==totalItemCount && NetworkStateChangeReceiver.isConnected) {

                    // Example: 20 items with 14 first and 6 visible gives 20 == 20, and
                    // lastScrollEnd of 0 differs, so page 2 loads and lastScrollEnd becomes 20.
                    // Further calls at 20 are skipped until page 2 grows the list and the bottom
                    // reaches 40.
                    if(lastScrollEnd != firstVisibleItem+visibleItemCount) {
                        pageFlag = 0;
                        page++;
                        loadBroadcasters(String.valueOf(page));
                    }

                    lastScrollEnd = firstVisibleItem+visibleItemCount;
                }
            }
        });


        // The chosen item's fields are copied into MainActivity's static fields before the
        // permission check, so they are set even when permissions are requested and no join
        // happens yet.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set data
                MainActivity.live_room_name_new = streamings.get(position).getRoom_name();
                MainActivity.live_room_city_new = streamings.get(position).getCity_name();
                MainActivity.live_room_age_new = streamings.get(position).getUser_age();
                MainActivity.live_room_img_new = streamings.get(position).getProfil_picture();
                MainActivity.live_room_secret_new = streamings.get(position).getSecret_key();
                //Check audio permission
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    //Request permission
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, audienceRequestCode);
                } else {
                    // Joins the tapped room in the audience role, passing the same item fields
                    // plus its favorites flag.
                    GeneralFunctions generalFunctions = new GeneralFunctions(getActivity());
                    generalFunctions.forwardAsAudiencer(Constants.CLIENT_ROLE_AUDIENCE, streamings.get(position).getRoom_name()
                            ,streamings.get(position).getCity_name(),
                            streamings.get(position).getUser_age(),
                            streamings.get(position).getProfil_picture(),
                            streamings.get(position).getSecret_key(),
                            streamings.get(position).getIs_favorites());
                }

            }
        });

        return view;
    }

    /**
     * Needs onCreateView to have run, since it touches refreshLayout and the other views. When
     * offline it sends nothing and stops the spinner only if page is 1.
     */
    private void loadBroadcasters(String pageNumber) {
        if (!NetworkStateChangeReceiver.isConnected){
            if (page == 1){
                //Stop refreshing
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        // All filtering is done server-side through the action, page number and gender fields
        // below.
        String url = AppData.api + "show_broadcasters.php";
        //Check if page is one
        if (page == 1){
            refreshLayout.setRefreshing(true);
        }
        // The user id comes from the user-info store and defaults to "0" when none is saved.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("number",pageNumber);
        params.put("looking_gender", lookingGender);
        params.put("action", "SHOW_TRENDY");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        // CustomRequest posts the params map and hands the reply to the listener as a JSONObject.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The page has left its screen: nothing here to show it in
                if (!isAdded()) return;
                // The page asked for decides: page 1 replaces the list (and resets the end marker)
                // and later pages append to it. The raw response is cached under BROADCASTLIST
                // before the Error field is checked, so an error reply is cached too.
                if (pageNumber.equals("1")){
                    streamings.clear();
                    lastScrollEnd = 0;
                    //Save broadcast list string
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("BROADCASTLIST", response.toString());
                    editor.commit();
                }
                try {
                    // A reply without an Error field throws JSONException and goes to the catch
                    // path. Each entry needs all eleven string keys: a missing one throws after
                    // earlier entries were added, so those stay in the list.
                    if (response.getString("Error").equals("None")){
                        //No error
                        JSONArray jsonArray = response.getJSONArray("Responsedata");
                        for (int i = 0 ; jsonArray.length() > i; i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Streaming streaming = new Streaming(jsonObject.getString("user_id"),
                                    jsonObject.getString("room_name"),
                                    jsonObject.getString("city_name"),
                                    jsonObject.getString("lattitude"),
                                    jsonObject.getString("longitude"),
                                    jsonObject.getString("gender"),
                                    jsonObject.getString("profil_picture"),
                                    jsonObject.getString("user_age"),
                                    jsonObject.getString("secret_key"),
                                    jsonObject.getString("is_favorites"),
                                    jsonObject.getString("viewers"));
                            streamings.add(streaming);
                        }
                        //data refreshing
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        //Check data isEmpty
                        if (streamings.size() > 0){
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }else{
                            //Show empty state
                            refreshLayout.setVisibility(View.GONE);
                            emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                            emptySubtitleText.setText(R.string.broad_cast_empty_state_two);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        //Check if page == 1
                        if (pageNumber.equals("1")){
                            //Stop refreshing
                            refreshLayout.setRefreshing(false);
                        }
                    }else{
                        // An error reply adds nothing, so after the page-1 clear above, an error
                        // on page 1 shows the empty state.
                        adapter.notifyDataSetChanged();
                        //Check data isEmpty
                        if (streamings.size() > 0){
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }else{
                            //Show empty state
                            refreshLayout.setVisibility(View.GONE);
                            emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                            emptySubtitleText.setText(R.string.broad_cast_empty_state_two);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        //Check if page == 1
                        if (pageNumber.equals("1")){
                            //Stop refreshing
                            refreshLayout.setRefreshing(false);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure ends the same way as an error reply: the adapter is
                    // refreshed, the empty state is rechecked and the page-1 spinner is stopped.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    //Check data isEmpty
                    if (streamings.size() > 0){
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }else{
                        //Show empty state
                        refreshLayout.setVisibility(View.GONE);
                        emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                        emptySubtitleText.setText(R.string.broad_cast_empty_state_two);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (pageNumber.equals("1")){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is stopped for any failed page, not only page 1.
                refreshLayout.setRefreshing(false);
                // A page that failed is asked for again at the next bottom
                if (pageNumber.equals(String.valueOf(page))) {
                    page--;
                    lastScrollEnd = 0;
                }
            }
        });
        // 15-second timeout with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 15 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        // Queued on the application-wide request queue rather than one owned by this fragment.
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Forwards the uri to the host only when the host implements the listener interface.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and onButtonPressed
        // then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads page 1, which replaces the list and refreshes the cached
        // BROADCASTLIST.
        page = 1;
        loadBroadcasters(String.valueOf(page));
    }

    /**
     * Optional callback for activities that contain this fragment, used to
     * pass interaction events from this fragment to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
