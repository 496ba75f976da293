/*
 * Shows the user's message dialogs as a paged list with native ads mixed in, plus a horizontal
 * strip of confirmed matches, and opens a conversation when a row is tapped. onResume,
 * pull-to-refresh and reaching the bottom of the list all go through loadChats. It posts a page
 * number to the server and rebuilds or extends chatList, which the EasyAdapter reads and which the
 * MoPub adapter wraps for the ListView. onStart fetches confirmed matches separately into matches
 * and shows them through updateMatchesView. Both requests are skipped while
 * NetworkStateChangeReceiver.isConnected is false.
 */
package com.selvidex.belgium.core.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.MessageActivity;
import com.selvidex.belgium.core.adapter.MyMatchAdapter;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.ChatHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.ChatList;
import com.selvidex.belgium.core.objects.MatchComfirm;
import com.facebook.FacebookSdk;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatFragment extends Fragment {

    /**
     * Backing list of chatAdapter. A page-1 response clears it and later pages append to it, and
     * notifyDataSetChanged must follow each change for the rows to redraw.
     */
    ArrayList<ChatList> chatList = new ArrayList<>();
    ArrayList<ChatList> cachedChats = new ArrayList<>();
    ListView listView;
    EasyAdapter<ChatList> chatAdapter;
    Context context;
    private OnFragmentInteractionListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout noChatLayout;
    private LinearLayout matchLayout;
    private RecyclerView matchRecycler;
    Timer refreshTimer = new Timer();
    ArrayList<MatchComfirm> matches = new ArrayList<>();
    private boolean isRefreshing = false;
    /**
     * Static, so it holds the last tapped chat across every instance of this fragment.
     */
    static ChatList selectedChat;
    /**
     * Wraps chatAdapter and inserts ad rows at the positions the ad server returns. It is
     * destroyed in onDestroy.
     */
    MoPubAdAdapter adAdapter;

    /**
     * The 1-based page most recently requested. It is reset to 1 on refresh and resume, and
     * incremented when the list bottom is reached.
     */
    int page = 1;
    int offset = 0;
    int replaceOnLoad = 1;
    /**
     * The bottom-edge count that last triggered a page load. It keeps repeated scroll callbacks at
     * the same edge from requesting pages again.
     */
    int lastScrollPosition;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    public ChatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChatFragment.
     */
    public static ChatFragment newInstance(String param1, String param2) {
        ChatFragment fragment = new ChatFragment();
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
        
        // The hosting activity, captured here for the EasyAdapter built in onCreateView.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_chat, container, false);

        AppCompatTextView titleText = v.findViewById(R.id.tool_bar_title);
        titleText.setText(getString(R.string.push_msg));

        AppCompatImageView backButton = v.findViewById(R.id.backBtn);
        AppCompatImageView rightButton = v.findViewById(R.id.rightBtn);
        backButton.setVisibility(View.GONE);

        listView = v.findViewById(R.id.listView2);
        noChatLayout = v.findViewById(R.id.no_like_rela);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        matchLayout = v.findViewById(R.id.match_linear);
        matchRecycler = v.findViewById(R.id.user_match);

        // A pull always restarts at page 1, and the page-1 response replaces the whole list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadChats(String.valueOf(page));
            }
        });

        // The adapter shares the chatList instance, so responses change the list in place rather
        // than handing over a new one.
        chatAdapter = new EasyAdapter<ChatList>(context, ChatHolder.class, chatList);

        // Setup the mopub native ad
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_listview)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        final FlurryViewBinder flurryViewBinder = new FlurryViewBinder(new FlurryViewBinder.Builder(viewBinder));
        final FlurryNativeAdRenderer flurryNativeAdRenderer = new FlurryNativeAdRenderer(flurryViewBinder);

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer  = new MoPubStaticNativeAdRenderer(viewBinder);
        // Server positioning lets the ad server, not this code, choose which list positions hold
        // ads.
        MoPubNativeAdPositioning.MoPubServerPositioning serverPositioning= MoPubNativeAdPositioning.serverPositioning();

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        final RequestParameters requestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();

        // The ListView is given the ad adapter, so every list position and count below includes ad
        // rows.
        adAdapter = new MoPubAdAdapter(getActivity(), chatAdapter, serverPositioning);
        adAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        adAdapter.registerAdRenderer(flurryNativeAdRenderer);

        // The spinner shows at once and is turned off only by a chat response or a request error.
        swipeRefreshLayout.setRefreshing(true);

        listView.setAdapter(adAdapter);//binding the adapter to the list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // The list's position counts the ad rows too: the ad adapter hands back the
                    // chat at that position.
                    selectedChat = (ChatList) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    intent.putExtra("ocid", selectedChat.getOcid());
                    intent.putExtra("cname", selectedChat.getName());
                    intent.putExtra("did", selectedChat.getId());
                    intent.putExtra("imgurl", selectedChat.getImage());

                    // Clears the unread badge locally right away. onResume reloads page 1 when the
                    // user comes back, so the server's count then replaces this value.
                    selectedChat.setUnread("0");
                    chatAdapter.notifyDataSetChanged();
                    startActivity(intent);

                } catch (Exception e) {
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last row. For example, with the first
                // visible row 5, 10 visible rows and 15 in total, 5 + 10 == 15.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    // The list reports the same edge many times while it settles. The first report
                    // at 15 loads the next page and stores 15, and later reports at 15 are ignored
                    // until new rows raise the total. An empty list gives 0 + 0 == 0, which
                    // matches the initial 0, so it requests nothing.
                    if (lastScrollPosition != firstVisibleItem + visibleItemCount) {
                        replaceOnLoad = 0;
                        page++;
                        loadChats(String.valueOf(page));
                    }

                    lastScrollPosition = firstVisibleItem + visibleItemCount;
                }
            }
        });

        // Ads are requested only when the stored vip value is "0". With any other value the ad
        // adapter shows only chat rows.
        if ( AppData.getUserData().getVip().equals("0") ) {
            final String adUnitId = "YOUR_MOPUB_AD_UNIT_ID";

            adAdapter.loadAds(adUnitId, requestParameters);
        }


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matches are fetched again each time the fragment starts, independently of the chat
        // pages.
        loadConfirmedMatches();
    }


    //Loading confirmed matches
    private void loadConfirmedMatches() {

        // While offline, nothing is requested and the strip keeps whatever it showed before.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "comfirmed_match.php";
        // The user id comes from the shared preferences and falls back to "0" when none is stored.
        final String my_id = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

        Map<String, String> parameters = new HashMap<>();
        parameters.put("user_id", my_id);
        parameters.put("lang", Locale.getDefault().getLanguage());
        parameters.put("web_key", AppData.WEB_KEY);


        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                url,
                parameters,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // "None" in the Error field marks success. Any other value empties
                            // matches but leaves the strip as it was drawn.
                            switch (response.getString("Error")) {
                                case "None":

                                    matches.clear();
                                    JSONArray responseArray = response.getJSONArray("Responsedata");

                                    // A missing key throws JSONException and ends the loop, so
                                    // matches keeps the entries added before the bad item.
                                    for (int i = 0; responseArray.length() > i; i++) {

                                        JSONObject item = responseArray.getJSONObject(i);
                                        matches.add(new MatchComfirm(item.getString("user_id"),
                                                item.getString("profile_image"),
                                                item.getString("online"),
                                                item.getString("gender"),
                                                item.getString("username"),
                                                item.getString("did")));

                                        // The strip is rebuilt after each added match, and the
                                        // last call shows the full set. An empty array makes no
                                        // call, so the old strip stays.
                                        updateMatchesView();
                                    }
                                    break;

                                default:

                                    matches.clear();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, leaving matches and the strip unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        // The retry policy above allows a 15000 ms timeout and one retry. Its multiplier of 1.0
        // keeps the retry at 15000 ms too.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    void updateMatchesView() {
        matchRecycler.setHasFixedSize(true);

        // The strip is only ever made visible here and never hidden again, so with no matches it
        // keeps its previous visibility.
        if (matches.size() > 0) {

            if (matchRecycler != null) {
                matchLayout.setVisibility(View.VISIBLE);
                matchRecycler.setAdapter(new MyMatchAdapter(getActivity(), getActivity(), matches));
            }
        }

        // A new horizontal layout manager is set on every call.
        LinearLayoutManager layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        matchRecycler.setLayoutManager(layoutManager);
    }


    /**
     * The AsyncTask does no background work. The request is built in onPostExecute on the main
     * thread, and pageNumber is captured so the response knows which page it answers even after
     * the page field has moved on.
     */
    void loadChats(final String pageNumber) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loadDialogs(aVoid);
            }

            protected void loadDialogs(Void aVoid) {

                if (!NetworkStateChangeReceiver.isConnected) {
                    return;
                }

                String url = AppData.api + "show_message_dialogs.php";

                // This checks the page field, not pageNumber, so the spinner appears only while
                // the current page is 1.
                if (page == 1) {
                    swipeRefreshLayout.setRefreshing(true);
                }

                final String my_id = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", my_id);
                // The server receives the requested page under the key "number".
                parameters.put("number", pageNumber);
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("web_key", AppData.WEB_KEY);

                CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                        url,
                        parameters,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                // The page this request asked for decides. A new first page can end
                                // at the old bottom edge, so the edge is forgotten.
                                if (pageNumber.equals("1")) {
                                    chatList.clear();
                                    lastScrollPosition = 0;
                                }

                                try {

                                    switch (response.getString("Error")) {
                                        case "None":

                                            // Later pages are added after the rows already shown.
                                            JSONArray responseArray = response.getJSONArray("Responsedata");

                                            // Counts dialogs with at least one unread message, not
                                            // the messages themselves. For example, unread values
                                            // of 3, 0 and 1 give 2.
                                            int unreadDialogs = 0;
                                            for (int i = 0; responseArray.length() > i; i++) {

                                                JSONObject chatItem = responseArray.getJSONObject(i);
                                                // A failing item, such as one with a missing field
                                                // or a non-numeric value read with getInt, is
                                                // skipped while the other items are still added.
                                                try {

                                                    // The Date(long) constructor takes last_updated_at
                                                    // as milliseconds since the epoch.
                                                    Date date = new Date(chatItem.getLong("last_updated_at"));
                                                    SimpleDateFormat f = new SimpleDateFormat("dd/MM/yy");
                                                    // The day/month/two-digit-year text uses the device's
                                                    // default time zone and locale.
                                                    // The other participant is the receiver when this
                                                    // user created the dialog, otherwise the creator.
                                                    // The ids are compared as strings against the stored
                                                    // user id.
                                                    int otherUserId = my_id.equals(chatItem.getString("dialog_creator")) ? chatItem.getInt("dialog_receiver") : chatItem.getInt("dialog_creator");
                                                    String image = chatItem.getString("profile_picture");

                                                    if (chatItem.getInt("mesage_unread") >= 1) {
                                                        unreadDialogs++;
                                                    }

                                                    if (chatItem != null) {
                                                        chatList.add(new ChatList(
                                                                chatItem.getString("dialog_name"),
                                                                chatItem.getString("latest_msg"),
                                                                image,
                                                                String.valueOf(f.format(date)),
                                                                chatItem.getString("dialog_id"),
                                                                chatItem.getString("mesage_unread"),
                                                                String.valueOf(otherUserId),
                                                                chatItem.getBoolean("is_online"),
                                                                chatItem.getString("latest_type")
                                                        ));
                                                    }

                                                } catch (Exception e) {
                                                }
                                            }

                                            AppData.setChatdata("1");
                                            // Both branches store unreadDialogs, which covers only
                                            // this response's page. A later page therefore
                                            // replaces the earlier figure: page 1 with 2 unread
                                            // followed by page 2 with none leaves 0.
                                            if (unreadDialogs > 0) {
                                                AppData.setUnreadCount(unreadDialogs);
                                            } else {
                                                AppData.setUnreadCount(0);
                                            }

                                            // Passes the list after this response's rows have been
                                            // added.
                                            AppData.setChatList(chatList);

                                            chatAdapter.notifyDataSetChanged();

                                            // While the list is empty, the swipe layout is hidden
                                            // along with its pull gesture. The next onResume
                                            // reloads the list.
                                            if (chatList.size() > 0) {
                                                noChatLayout.setVisibility(View.GONE);
                                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                swipeRefreshLayout.setVisibility(View.GONE);
                                                noChatLayout.setVisibility(View.VISIBLE);
                                            }

                                            swipeRefreshLayout.setRefreshing(false);
                                            break;

                                        // An Error value other than "None" keeps the rows already
                                        // shown. For a page-1 request the list was already cleared
                                        // above, so the empty view appears.
                                        default:

                                            //No response data
                                            if (chatList.size() > 0) {
                                                noChatLayout.setVisibility(View.GONE);
                                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                swipeRefreshLayout.setVisibility(View.GONE);
                                                noChatLayout.setVisibility(View.VISIBLE);
                                            }

                                            swipeRefreshLayout.setRefreshing(false);
                                            break;
                                    }

                                } catch (JSONException e) {

                                    // Malformed JSON gets the same visibility handling as a
                                    // server-side error, after any page-1 clear.
                                    if (chatList.size() > 0) {
                                        noChatLayout.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                        noChatLayout.setVisibility(View.VISIBLE);
                                    }

                                    swipeRefreshLayout.setRefreshing(false);
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    // Only the spinner is reset. The page counter keeps its increment and the rows
                    // already shown stay.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Stop the loading indicator
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });

                // Adding request to request queue
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(jsObjRequest);
                super.onPostExecute(aVoid);
            }
        }.execute();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView does not load chats, so this call makes the first load. It also reloads
        // page 1 whenever the fragment comes back, for example after MessageActivity closes.
        swipeRefreshLayout.setRefreshing(true);
        page = 1;
        loadChats(String.valueOf(page));
    }

    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface. Otherwise
        // onButtonPressed does nothing.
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
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad adapter created in onCreateView.
        adAdapter.destroy();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
