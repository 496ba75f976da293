/*
 * Shows a paged two-column grid of nearby user profiles from a POST endpoint, with MoPub native
 * ads mixed in, and a horizontal bar of live broadcasters above it. onCreateView builds the views
 * and, if location permission is granted or a search city is set, loads page 1 and the marquee;
 * otherwise it shows a permission prompt. loadPage is the only path that fills the shared radars
 * list. It is called for page 1 on creation, pull-to-refresh, settings changes and location
 * changes, and with increasing page numbers by the endless scroll listener. whereIAM receives
 * location fixes from MyTrackerPerso and reloads page 1 when the city changes.
 */
package com.selvidex.belgium.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.RadarActivity;
import com.selvidex.belgium.core.activities.RadarSettingActivity;
import com.selvidex.belgium.core.adapter.LiveMarqueeAdapter;
import com.selvidex.belgium.core.adapter.RadarRecyclerView;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.Radar;
import com.selvidex.belgium.core.objects.Streaming;
import com.selvidex.belgium.core.objects.UserData;
import com.selvidex.belgium.librairies.location.ADLocation;
import com.selvidex.belgium.librairies.location.MyTrackerPerso;
import com.selvidex.belgium.utils.EndlessRecyclerViewScrollListener;
import com.selvidex.belgium.utils.GridSpacingItemDecoration;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tracker callback so that fixes started in onCreate arrive in whereIAM.
 */
public class RadarFragment extends Fragment implements MyTrackerPerso.ADLocationListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;
    private OnFragmentInteractionListener interactionListener;

    RecyclerView radarGrid;
    RadarRecyclerView radarAdapter;
    MoPubRecyclerAdapter adAdapter;

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyStateLayout, askLocationLayout;
    FloatingActionButton floatingButton;
    SharedPreferences preferences;
    private List<Object> items;
    private TextView permissionTitle, permissionDescription;
    private Button permissionButton;
    private ImageView permissionImage;

    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Set to "1" by whereIAM just before its reload. loadPage sets it back to "0" before
     * returning, both when offline and after queuing the request.
     */
    private String locationFlag = "0";

    /**
     * page is the 1-based number of the last page requested. It is reset to 1 for every full
     * reload and incremented by the scroll listener. loadState is set to 0 when more rows are
     * requested.
     */
    int page = 1, loadOffset = 0, loadCount = 0, loadState = 1;
    /**
     * city holds the last non-empty city name from a fix. It starts empty, so the first fix that
     * carries a city always differs and triggers a reload.
     */
    private String latitude, longitude, city = "";
    /**
     * Backing list handed to RadarRecyclerView, so changes here appear once radarAdapter is
     * notified. It accumulates rows across pages until a page 1 response clears it.
     */
    ArrayList<Radar> radars = new ArrayList<>();

    /**
     * Request code shared by both filter buttons; onActivityResult reloads only for this code with
     * RESULT_OK.
     */
    int settingsRequestCode = 2;
    private AppCompatTextView titleText;
    private Button updateFiltersButton;

    /**
     * Broadcasters for the live bar. Each successful marquee response rebuilds it in place and
     * passes it to a new LiveMarqueeAdapter.
     */
    ArrayList<Streaming> streamings = new ArrayList<>();
    private LinearLayout liveLayout;
    private RecyclerView liveUsersList;

    /**
     * Stores both strings in the arguments bundle so they survive recreation; onCreate copies them
     * into the fields.
     */
    public static RadarFragment newInstance(String param1, String param2) {
        RadarFragment fragment = new RadarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }

        // Starts tracking only when fine location is granted and the user's location_tracking
        // setting is "1"; fixes then arrive in whereIAM.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && AppData.getUserData().getLocation_tracking().equals("1"))
            new MyTrackerPerso(getActivity(), this).track();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar, container, false);

        preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        items = new ArrayList<>();
        titleText = view.findViewById(R.id.tool_bar_title);
        AppCompatImageView backButton = view.findViewById(R.id.backBtn);
        AppCompatImageView filterButton = view.findViewById(R.id.rightBtn);
        backButton.setImageResource(R.drawable.ic_location_black);
        filterButton.setImageResource(R.drawable.ic_action_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RadarSettingActivity.class);
                startActivityForResult(intent, settingsRequestCode);
            }
        });

        // An empty search_home means no city is chosen, so the unknown-city string is shown
        // instead.
        if (AppData.getUserData().getSearch_home().equals("")) {
            titleText.setText(getString(R.string.unknown_city));
        } else {
            titleText.setText(AppData.getUserData().getSearch_home());
        }

        filterButton.setVisibility(View.VISIBLE);

        radarGrid = view.findViewById(R.id.grid_radar);
        floatingButton = view.findViewById(R.id.floatingActionButton);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyStateLayout = view.findViewById(R.id.empty_state);
        askLocationLayout = view.findViewById(R.id.ask_location_state);

        updateFiltersButton = view.findViewById(R.id.update_filters);

        liveLayout = view.findViewById(R.id.live_layout);
        liveUsersList = view.findViewById(R.id.live_users_items);

        // The prompt appears only when both fine location is missing and no search city is set;
        // with either one present, page 1 and the marquee load right away.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && AppData.getUserData().getSearch_home().equals("")) {
            // no permission
            permissionImage = view.findViewById(R.id.permissio_image);
            permissionTitle = view.findViewById(R.id.permission_title);
            permissionDescription = view.findViewById(R.id.permission_description);
            permissionButton = view.findViewById(R.id.permission_authorize);

            permissionImage.setImageResource(R.drawable.dialog_location);
            permissionTitle.setText(getString(R.string.permission_location_one));
            permissionDescription.setText(getString(R.string.permission_location_two));
            permissionButton.setText(getString(R.string.permission_location_tree));
            permissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request goes through the activity, so the grant result reaches the
                    // activity's callback rather than this fragment. Code 101 identifies it there.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                    } else {
                        // Permission is already granted at click time, so this reloads from page 1
                        // and refreshes the marquee, as the non-prompt branch does.
                        page = 1;
                        loadPage(String.valueOf(page));

                        loadMarquee();
                    }
                }
            });
            askLocationLayout.setVisibility(View.VISIBLE);
        } else {
            askLocationLayout.setVisibility(View.GONE);
            page = 1;
            loadPage(String.valueOf(page));

            loadMarquee();
        }

        updateFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RadarSettingActivity.class);
                startActivityForResult(intent, settingsRequestCode);
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RadarActivity.class);
                startActivity(intent);
            }
        });

        // Pull-to-refresh reloads only the grid from page 1; the live bar is not refetched.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadPage(String.valueOf(page));
            }
        });

        //set RecyclerView to grid RecyclerView
        radarGrid.setHasFixedSize(true);
        // The adapter reads radars directly, so loadPage only mutates the list and notifies.
        radarAdapter = new RadarRecyclerView(getActivity(), getActivity(), radars);

        // Shared by the static MoPub renderer and, wrapped in FlurryViewBinder, by the Flurry
        // renderer. Every id must exist in native_ad_layout_radar.
        final ViewBinder imageBinder = new ViewBinder.Builder(R.layout.native_ad_layout_radar)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        // Used only by the video renderer. It uses a media layout in place of the main image view.
        final MediaViewBinder mediaBinder = new MediaViewBinder.Builder(R.layout.native_ad_layout_radar_media)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaLayoutId(R.id.native_media_layout)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        final MoPubVideoNativeAdRenderer videoRenderer = new MoPubVideoNativeAdRenderer(mediaBinder);
        final FlurryViewBinder flurryViewBinder = new FlurryViewBinder(new FlurryViewBinder.Builder(imageBinder));
        final FlurryNativeAdRenderer flurryNativeAdRenderer = new FlurryNativeAdRenderer(flurryViewBinder);
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(imageBinder);

        // Server positioning takes ad slot positions from the MoPub ad unit's settings rather than
        // fixed indexes here.
        final MoPubNativeAdPositioning.MoPubServerPositioning positioning = MoPubNativeAdPositioning.serverPositioning();
        // The grid is bound to this wrapper, not to radarAdapter. It observes radarAdapter's
        // change notifications and shifts content positions around the inserted ads.
        adAdapter = new MoPubRecyclerAdapter(getActivity(), radarAdapter, positioning);
        // Three renderers are registered: static, video and Flurry.
        adAdapter.registerAdRenderer(adRenderer);
        adAdapter.registerAdRenderer(videoRenderer);
        adAdapter.registerAdRenderer(flurryNativeAdRenderer);

        radarGrid.setHasFixedSize(true);
        radarGrid.setAdapter(adAdapter);

        //vertical RecyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // content items take one column, ads take the full row
                return adAdapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });

        radarGrid.setLayoutManager(layoutManager);

        // Two columns with edge spacing included, matching the span count of the grid manager.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        radarGrid.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true, 0));

        //initialize scroll listener to load more data on scroll
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Marks that a load-more request is now in progress.
                loadState = 0;
                // The page parameter shadows the field, so the field is incremented through
                // RadarFragment.this. After the first load of page 1, the first call requests "2".
                // The reply refreshes the adapter once the rows are in.
                RadarFragment.this.page++;
                loadPage(String.valueOf(RadarFragment.this.page));
            }
        };

        //adding scroll listener to RecyclerView
        radarGrid.addOnScrollListener(scrollListener);

        // Ads are requested only when the user's vip flag is "0". For other users the wrapper
        // shows just the content rows.
        if (AppData.getUserData().getVip().equals("0")) {
            adAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
        }

        return view;
    }

    /**
     * Fetches current broadcasters for the live bar. It does not depend on the grid state and can
     * run in parallel with loadPage.
     */
    private void loadMarquee() {
        // Offline, it returns without touching the bar, so any earlier list stays visible.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "show_broadcasters_marquee.php";
        SharedPreferences userInfo = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // "0" is sent as user_id when no id is stored.
        String userId = userInfo.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // The listener receives a raw Object, which is cast to JSONObject; a non-object reply
        // would throw ClassCastException here.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseMarquee((JSONObject) response);
            }

            public void parseMarquee(JSONObject responseObject) {
                try {
                    // Only an "Error" value of "None" counts as success; any other value leaves
                    // streamings and the bar unchanged.
                    if (responseObject.getString("Error").equals("None")) {
                        // Cleared before parsing, so a reply with an empty Responsedata empties
                        // the list. setupLiveList then does not reveal the bar.
                        streamings.clear();
                        JSONArray responseData = responseObject.getJSONArray("Responsedata");

                        for (int i = 0; responseData.length() > i; i++) {
                            JSONObject streamingObject = responseData.getJSONObject(i);
                            streamings.add(new Streaming(streamingObject.getString("user_id"), streamingObject.getString("room_name"), streamingObject.getString("city_name"), streamingObject.getString("lattitude"), streamingObject.getString("longitude"), streamingObject.getString("gender"), streamingObject.getString("profil_picture"), streamingObject.getString("user_age"), streamingObject.getString("secret_key"), streamingObject.getString("is_favorites"), streamingObject.getString("viewers")));
                        }

                        // Called only after a successful parse, so the adapter always gets the
                        // freshly rebuilt list.
                        setupLiveList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        // 15 s initial timeout, one retry, backoff multiplier 1. Volley grows the timeout by
        // timeout × multiplier, so the retry waits 15000 + 15000 = 30000 ms.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Makes the live bar visible and sets a new adapter only when streamings is non-empty, so an
     * empty result never reveals it. The layout manager is set on every call, so repeated marquee
     * loads replace it.
     */
    void setupLiveList() {
        liveUsersList.setHasFixedSize(true);

        if (streamings.size() > 0 && liveUsersList != null) {
            liveLayout.setVisibility(View.VISIBLE);
            liveUsersList.setAdapter(new LiveMarqueeAdapter(getActivity(), getActivity(), streamings));
        }

        // The worker thread is started only when microphone permission is already granted; no
        // permission is requested here.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ((AppController) getActivity().getApplication()).initWorkerThread();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        liveUsersList.setLayoutManager(layoutManager);
    }

    /**
     * Requests one page of profiles filtered by the user's looking_gender and age range.
     * currentPageNumber is sent as "number" and also decides in the reply whether the list is
     * replaced or appended to.
     */
    private void loadPage(final String currentPageNumber) {
        // Offline, only a page 1 attempt needs its spinner stopped, because later pages never
        // start it.
        if (!NetworkStateChangeReceiver.isConnected) {
            locationFlag = "0";

            if (page == 1)
                refreshLayout.setRefreshing(false);

            return;
        }

        String url = AppData.api + "user_show_us.php";

        // Only a full reload shows the spinner; scroll-triggered pages load silently.
        if (page == 1) refreshLayout.setRefreshing(true);

        SharedPreferences userInfo = getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String userId = userInfo.getString(AppData.sp_user_id, "0");

        UserData userData = AppData.getUserData();

        Map<String, String> params = new HashMap<>();
        // Filter values are read from the shared UserData when each request is built. A change
        // made in the settings screen therefore applies from the next load on.
        String gender = userData.getLooking_gender();
        String ageStart = userData.getLooking_age_start();
        String ageEnd = userData.getLooking_age_end();

        params.put("user_id", userId);
        params.put("number", currentPageNumber);
        params.put("gender", gender);
        params.put("looking_age_start", ageStart);
        params.put("looking_age_end", ageEnd);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((JSONObject) response);
            }

            public void parseResponse(JSONObject responseObject) {
                // A page 1 response replaces the list, and the adapter is told at once. The scroll
                // listener is reset so endless loading can trigger again from the top.
                if (currentPageNumber.equals("1")) {
                    radars.clear();
                    radarAdapter.notifyDataSetChanged();
                    scrollListener.resetState();
                    refreshLayout.setRefreshing(false);
                }

                try {
                    if (responseObject.getString("Error").equals("None")) {
                        // A checkInside value of "1" shows the floating button that opens
                        // RadarActivity; any other value hides it.
                        if (responseObject.getString("checkInside").equals("1")) {
                            floatingButton.setVisibility(View.VISIBLE);
                        } else {
                            floatingButton.setVisibility(View.GONE);
                        }

                        JSONArray responseData = responseObject.getJSONArray("Responsedata");

                        for (int i = 0; responseData.length() > i; i++) {
                            JSONObject radarObject = responseData.getJSONObject(i);

                            // Each row also adds an image-only Radar to items, which is separate
                            // from the radars list the grid shows.
                            Radar radarImage = new Radar();
                            radarImage.setProfile_image(radarObject.getString("profile_image"));
                            items.add(radarImage);

                            radars.add(new Radar(radarObject.getString("user_id"), radarObject.getString("username"), radarObject.getString("age"), radarObject.getString("hometown"), radarObject.getString("profile_image"), radarObject.getString("online"), "1", radarObject.getString("gender"), radarObject.getString("verify"), radarObject.getString("already_liked"), radarObject.getString("is_match"), radarObject.getString("distance"), radarObject.getString("match_pircent"), radarObject.getString("is_new_account")));
                        }

                        // radars holds every page loaded so far. An empty later page keeps the
                        // grid visible, and the empty state shows only when nothing was loaded.
                        if (radars.size() > 0) {
                            emptyStateLayout.setVisibility(View.GONE);
                            radarAdapter.notifyDataSetChanged();
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            floatingButton.setVisibility(View.GONE);
                            emptyStateLayout.setVisibility(View.VISIBLE);
                        }

                        refreshLayout.setRefreshing(false);
                    } else {
                        if (radars.size() > 0) {
                            emptyStateLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            floatingButton.setVisibility(View.GONE);
                            emptyStateLayout.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    // A missing key or malformed row lands here. Rows parsed before the failure
                    // stay in radars, but the adapter is not notified of them.
                    e.printStackTrace();
                    if (radars.size() > 0) {
                        emptyStateLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        floatingButton.setVisibility(View.GONE);
                        emptyStateLayout.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            // A transport failure only stops the spinner. The current grid, empty state and button
            // visibility stay as they were.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.setRefreshing(false);
            }
        });

        // Reset on every sent request, so whereIAM can start another city-change reload on its
        // next fix.
        locationFlag = "0";
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both filter buttons use settingsRequestCode. A cancelled settings screen (any result
        // other than RESULT_OK) changes nothing.
        if (requestCode == settingsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // With no permission and still no search city, a reload could not be located, so
                // permission is requested instead.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && AppData.getUserData().getSearch_home().equals("")) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                } else {
                    if (AppData.getUserData().getSearch_home().equals("")) {
                        titleText.setText(getString(R.string.unknown_city));
                    } else {
                        titleText.setText(AppData.getUserData().getSearch_home());
                    }

                    page = 1;
                    // Empties the backing list, and the grid with it, before the reload is sent. The
                    // page 1 response clears it again.
                    radars.clear();
                    radarAdapter.notifyDataSetChanged();
                    loadPage(String.valueOf(page));
                }
            }
        }
    }

    /**
     * Forwards a Uri to the host activity if it implements the listener; otherwise nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (interactionListener != null) {
            interactionListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Only hosts that implement OnFragmentInteractionListener are kept; others leave the listener
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    /**
     * Releases the ad wrapper and its loaded ads before the fragment is torn down. adAdapter is
     * created in onCreateView, so that must have run first.
     */
    @Override
    public void onDestroy() {
        adAdapter.destroy();
        super.onDestroy();
    }

    /**
     * Receives each fix from MyTrackerPerso. It stores the coordinates in the fields and in
     * UserData, reloads the grid on a city change and sends the location to the server.
     */
    @Override
    public void whereIAM(ADLocation adLocation) {
        latitude = String.valueOf(adLocation.getLat());
        longitude = String.valueOf(adLocation.getLongi());
        AppData.getUserData().setLatitude(String.valueOf(adLocation.getLat()));
        AppData.getUserData().setLongitude(String.valueOf(adLocation.getLongi()));

        // A fix with an empty city name falls back to the unknown-city string for the comparison
        // and the hometown.
        String cityName = getString(R.string.unknown_city);

        if (adLocation.getCity().length() > 0) {
            cityName = adLocation.getCity();
        }

        // A fix in another city than the last known one reloads, and so does a fix without a city
        // name while the last known city differs from the unknown-city text. Either runs only
        // while no location reload is pending.
        if (!city.equals(cityName) && locationFlag.equals("0")) {
            // loadPage sets the flag back to "0" before it returns, both when offline and after
            // queuing the request.
            locationFlag = "1";
            page = 1;
            loadPage(String.valueOf(page));
        }

        // Trace: city is "", a fix with city A reloads and stores A, and a second A fix does
        // nothing. A cityless fix compares the unknown-city text with A, reloads and leaves city
        // at A.
        if (adLocation.getCity().length() > 0) {
            city = cityName;
        }

        // Hometown takes cityName, so a cityless fix stores the unknown-city text even though city
        // keeps the previous name.
        AppData.getUserData().setHometown(cityName);
        //Update user location information
        new GeneralFunctions(getActivity()).updateLocation(latitude, longitude, city);
    }

    /**
     * Hosts implement this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
