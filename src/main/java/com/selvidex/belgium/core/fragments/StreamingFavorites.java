/*
 * Shows a grid of favorite live streams and lets the user join one as viewer or start their own as
 * broadcaster. onStart, a swipe, or a tap on a gender radio button sets pageNumber back to 1 and
 * calls loadBroadcasters. The scroll listener raises pageNumber and asks for the next page. The
 * Volley reply fills the shared streamings list in place and the EasyAdapter redraws it.
 * pageNumber, lastScrollEnd, looking_gender and streamings are shared by these listeners and
 * callbacks, and the error callback rolls pageNumber back when the current page fails.
 */
package com.selvidex.belgium.core.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
 * Grid of the user's favorite live streams, loaded page by page from the server and filtered by a
 * gender choice saved under "FILTERVALUE_FAV". The reply to page 1 replaces the list and stops the
 * refresh spinner; higher pages are appended to it.
 */
public class StreamingFavorites extends Fragment {

    /**
     * Set only by newInstance(int, Context); static, so it is shared by every instance of this
     * fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context CONTEXT;
    /**
     * Opened in onCreateView on the "MyPref" file; holds FILTERVALUE_FAV and the raw page-1 reply
     * under BROADCASTLIST, so loadBroadcasters must not run before onCreateView.
     */
    SharedPreferences prefs;
    GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    EasyAdapter<Streaming> adapter;
    /**
     * The lastItem value at which the grid bottom was last seen; a page-1 reply or a failed
     * current page sets it back to 0 so the same bottom can trigger a load again.
     */
    int lastScrollEnd;
    /**
     * pageNumber is the page last requested: 1 after onStart, a swipe or a radio tap, plus one per
     * bottom reached, minus one when the current page fails.
     */
    int pageNumber = 1, scrollOffset = 0, isRefresh = 1;

    /**
     * The adapter is built on this same list object, so clear and add here change what the grid
     * shows once notifyDataSetChanged runs.
     */
    ArrayList<Streaming> streamings = new ArrayList<>();

    // utilisation de l'écran vide
    private RelativeLayout emptyView;
    private TextView emptyTitleText;
    private TextView emptySubtitleText;
    FloatingActionButton fab;
    // FILTRAGE DES MISES EN LIGNE (SEXE)
    private RadioButton radioTous;
    private RadioButton radioHommes;
    private RadioButton radioFemmes;
    /**
     * Gender code sent as looking_gender: "0" both, "1" girls, "2" boys.
     */
    String looking_gender = "0";




    private String argument1;
    private String argument2;

    /**
     * Request code passed when a grid tap asks for the audio, camera and storage permissions.
     */
    private final int Audiencer_permission = 105;

    /**
     * Request code passed when the floating button asks for the same three permissions.
     */
    private final int Braodcast_permission = 104;

    private OnFragmentInteractionListener listener;

    public StreamingFavorites() {
        // Required empty public constructor
    }

    /**
     * The index is not used, and no arguments Bundle is set, so argument1 and argument2 stay null
     * for fragments made here.
     */
    public static StreamingFavorites newInstance(int index, Context context) {
        StreamingFavorites fragment = new StreamingFavorites();
        CONTEXT = context;
        return fragment;
    }

    /**
     * Stores both strings under "param1" and "param2" for onCreate to read back.
     */
    public static StreamingFavorites newInstance(String argument1, String argument2) {
        StreamingFavorites fragment = new StreamingFavorites();
        Bundle args = new Bundle();
        args.putString("param1", argument1);
        args.putString("param2", argument2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.streaming_grid_view, container, false);
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        gridView = view.findViewById(R.id.grid_streaming);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyView = view.findViewById(R.id.no_stream_rela);
        fab = view.findViewById(R.id.floatingActionButton);
        emptyTitleText = view.findViewById(R.id.textView20);
        emptySubtitleText = view.findViewById(R.id.textView21);
        radioTous = view.findViewById(R.id.both_text);
        radioFemmes = view.findViewById(R.id.female_text);
        radioHommes = view.findViewById(R.id.male_text);

        // Going back to page 1 makes the reply clear the list, so a swipe rebuilds the grid
        // instead of appending to it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                loadBroadcasters(String.valueOf(pageNumber));
            }
        });


        List<RadioButton> radioButtonList;
        // The saved value is the label text from the optin_* strings, not a server code; "0" means
        // nothing is saved yet and counts as "both". Codes sent to the server: both "0", girls
        // "1", boys "2". A saved label that matches no branch leaves looking_gender unchanged
        // ("0" at first).
        String optin_value = prefs.getString("FILTERVALUE_FAV", "0");
        radioButtonList = new ArrayList();

        // For example, a first launch reads "0": the both label is used to tick the radio button
        // below and the code stays "0".
        if (optin_value.equals("0")) {
            optin_value = getString(R.string.optin_both);
            looking_gender = "0";
        } else if (optin_value.equals(getString(R.string.optin_both))) {
            looking_gender = "0";
        } else if (optin_value.equals(getString(R.string.optin_girls))) {
            looking_gender = "1";
        } else if (optin_value.equals(getString(R.string.optin_boys))) {
            looking_gender = "2";
        }


        radioButtonList.add(radioTous);
        radioButtonList.add(radioFemmes);
        radioButtonList.add(radioHommes);

        // Each radio button saves its label with commit, so onCreateView ticks the same button
        // next time, and then reloads from page 1 with the new code.
        radioTous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FILTERVALUE_FAV", getString(R.string.optin_both));
                editor.commit();
                pageNumber = 1;
                looking_gender = "0";
                loadBroadcasters(String.valueOf(pageNumber));

            }
        });

        radioFemmes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FILTERVALUE_FAV", getString(R.string.optin_girls));
                editor.commit();
                pageNumber = 1;
                looking_gender = "1";
                loadBroadcasters(String.valueOf(pageNumber));
            }
        });

        radioHommes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("FILTERVALUE_FAV", getString(R.string.optin_boys));
                editor.commit();
                looking_gender = "2";
                pageNumber = 1;
                loadBroadcasters(String.valueOf(pageNumber));
            }
        });

        // Ticks the button whose text equals the saved label; if no text matches, no button is
        // ticked.
        for (int x = 0; x < radioButtonList.size(); x++) {
            if (optin_value.equals(radioButtonList.get(x).getText().toString())) {
                radioButtonList.get(x).setChecked(true);
            }
        }

        // The adapter is given the streamings field itself, not a copy.
        adapter = new EasyAdapter<>(getActivity(), StreamingHolder.class, streamings, null);
        gridView.setAdapter(adapter);

        // Only RECORD_AUDIO is checked. If it is missing, the tap only requests the three
        // permissions. Otherwise GeneralFunctions opens a live room as broadcaster under a random
        // 15-character name.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]
                                    {
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    },
                            Braodcast_permission);
                } else {
                    GeneralFunctions generalFunctions = new GeneralFunctions(getActivity());
                    generalFunctions.forwardToLiveRoom(Constants.CLIENT_ROLE_BROADCASTER, generalFunctions.getRandomString(15));
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example 12 first visible + 8 visible == 20 total means the bottom is
                // showing. On an empty grid 0 + 0 == 0 matches the initial lastScrollEnd of 0, so
                // no page is requested. Once a page is appended, totalItemCount grows and the next
                // bottom triggers the following page. Offline, nothing advances, so the next bottom
                // asks for the page again.
                int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount && NetworkStateChangeReceiver.isConnected) {
                    if (lastScrollEnd != lastItem) {
                        isRefresh = 0;
                        pageNumber = pageNumber + 1;
                        loadBroadcasters(String.valueOf(pageNumber));
                    }
                    lastScrollEnd = lastItem;
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped stream's details go into MainActivity's static fields before the
                // permission check, so they are set on both paths.
                MainActivity.live_room_name_new = streamings.get(position).getRoom_name();
                MainActivity.live_room_city_new = streamings.get(position).getCity_name();
                MainActivity.live_room_age_new = streamings.get(position).getUser_age();
                MainActivity.live_room_img_new = streamings.get(position).getProfil_picture();
                MainActivity.live_room_secret_new = streamings.get(position).getSecret_key();
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without RECORD_AUDIO the tap only requests permissions and does not join the
                    // room.
                    ActivityCompat.requestPermissions(getActivity(), new String[]
                                    {
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    },
                            Audiencer_permission);
                } else {
                    GeneralFunctions generalFunctions = new GeneralFunctions(getActivity());
                    // With permission granted, joins the room in the audience role, passing the
                    // same details plus the favorite flag.
                    generalFunctions.forwardAsAudiencer(Constants.CLIENT_ROLE_AUDIENCE,
                            streamings.get(position).getRoom_name(),
                            streamings.get(position).getCity_name(),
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
     * The argument is the page sent to the server; a reply to page "1" clears the list and the
     * end marker and stops the spinner. The pageNumber field, which the parameter shadows, decides
     * whether the spinner is shown. When offline, no request is made and only the page-1 spinner
     * is stopped.
     */
    private void loadBroadcasters(String pageNumber) {

        if (!NetworkStateChangeReceiver.isConnected) {
            if (this.pageNumber == 1) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        // Every call posts to the same endpoint; the page, gender and "SHOW_FAVORITES" action in
        // the params decide what comes back.
        String server_link = AppData.api + "show_broadcasters.php";

        if (this.pageNumber == 1) {
            refreshLayout.setRefreshing(true);
        }

        // User id saved at sign-in; "0" is sent when none is stored.
        String user_id = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE)
                .getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("number", pageNumber);
        params.put("looking_gender", looking_gender);
        params.put("action", "SHOW_FAVORITES");
        // The device language goes with the request, next to the page number taken from the
        // parameter, not the field.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, server_link, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The page has left its screen: nothing here to show it in
                        if (!isAdded()) return;

                        // A page-1 reply empties the list before parsing, so an error reply or a
                        // parse failure on page 1 leaves the grid empty. The raw reply is also
                        // kept under BROADCASTLIST.
                        if (pageNumber.equals("1")) {
                            streamings.clear();
                            lastScrollEnd = 0;


                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("BROADCASTLIST", response.toString());
                            editor.commit();
                        }

                        try {
                            // The "Error" field must read "None" for the items to be read; a reply
                            // with no "Error" key throws and goes to the catch branch.
                            if (response.getString("Error").equals("None")) {
                                JSONArray list = response.getJSONArray("Responsedata");
                                // Each item needs all eleven keys. One missing key throws partway
                                // through, and the items already added from this page stay in the
                                // list.
                                for (int i = 0; list.length() > i; i++) {

                                    JSONObject obj = list.getJSONObject(i);

                                    streamings.add(new Streaming(obj.getString("user_id"),
                                            obj.getString("room_name"),
                                            obj.getString("city_name"),
                                            obj.getString("lattitude"),
                                            obj.getString("longitude"),
                                            obj.getString("gender"),
                                            obj.getString("profil_picture"),
                                            obj.getString("user_age"),
                                            obj.getString("secret_key"),
                                            obj.getString("is_favorites"),
                                            obj.getString("viewers")));
                                }

                                // The adapter is told on the UI thread that the list changed.
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                );

                                // The empty screen and the grid take turns, chosen by the whole
                                // list's size, not by this page's item count.
                                if (streamings.size() > 0) {
                                    // si le arraylist n'est pas vide, il fait disparaitre lécran vide
                                    emptyView.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                                    emptySubtitleText.setText(R.string.broad_cast_empty_state_tree);
                                    emptyView.setVisibility(View.VISIBLE); // afficher un écran vide à la place du listview
                                }

                                if (pageNumber.equals("1")) {
                                    refreshLayout.setRefreshing(false);
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                                if (streamings.size() > 0) {
                                    // si le arraylist n'est pas vide, il fait disparaitre lécran vide
                                    emptyView.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                                    emptySubtitleText.setText(R.string.broad_cast_empty_state_tree);
                                    emptyView.setVisibility(View.VISIBLE); // afficher un écran vide à la place du listview
                                }

                                if (pageNumber.equals("1")) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        } catch (JSONException e) {
                            // Same display handling as the other branches, so a bad reply on page
                            // 1 still shows the empty screen and stops the spinner.
                            adapter.notifyDataSetChanged();
                            if (streamings.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            } else {
                                refreshLayout.setVisibility(View.GONE);
                                emptyTitleText.setText(R.string.broad_cast_empty_state_one);
                                emptySubtitleText.setText(R.string.broad_cast_empty_state_tree);
                                emptyView.setVisibility(View.VISIBLE); // afficher un écran vide à la place du listview
                            }
                            e.printStackTrace();

                            if (pageNumber.equals("1")) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner stops on any failed page, not only page 1.
                refreshLayout.setRefreshing(false);
                // A page that failed is asked for again at the next bottom
                if (pageNumber.equals(String.valueOf(StreamingFavorites.this.pageNumber))) {
                    // For example, page 3 fails while the field is 3: the field goes back to 2 and
                    // lastScrollEnd to 0, so the next bottom asks for page 3 again. If a refresh
                    // has already set the field to 1, nothing is rolled back.
                    StreamingFavorites.this.pageNumber--;
                    lastScrollEnd = 0;
                }
            }
        });

        // Volley waits 15000 ms per attempt and retries once with a backoff multiplier of 1.0, so
        // there are at most two attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000, 1,
                1.0f));
        // Adding the request to the queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @SuppressWarnings("EmptyMethod")
    public void onButtonPressed(Uri uri) {
        // Passes the Uri on only while a host that implements the interface is attached.
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Each start reloads page 1, so coming back to this tab replaces the list with a fresh first
     * page.
     */
    @Override
    public void onStart() {
        super.onStart();
        pageNumber = 1;
        loadBroadcasters(String.valueOf(pageNumber));
    }

    @SuppressWarnings("EmptyMethod")
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
