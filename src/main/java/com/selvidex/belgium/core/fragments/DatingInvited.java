/*
 * Loads a paged list of date entries from the server and shows them in a grid, with MoPub native
 * ads mixed in when the user's VIP value is "0". Each row's DateHolder calls back into
 * dateListener: accept and decline ask for confirmation and then post the action, while reschedule
 * and start open another activity. Every way to refresh the list calls Send_List: onStart,
 * swipe-to-refresh, scrolling to the end of the grid, and a successful accept or decline. Its
 * reply clears or extends dateSends, which backs dateAdapter, which adAdapter wraps for the grid.
 * Send_List needs refreshLayout and the adapters, which onCreateView sets up, and the fragment
 * lifecycle calls onStart after onCreateView.
 */
package com.selvidex.belgium.core.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.DatingStarted;
import com.selvidex.belgium.core.activities.SendCounterDateProposal;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.DateHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.DateSend;
import com.facebook.FacebookSdk;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

public class DatingInvited extends Fragment {
    private Context appContext;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    /**
     * Set only when the host activity implements OnFragmentInteractionListener; otherwise it stays
     * null.
     */
    private OnFragmentInteractionListener interactionListener;
    /**
     * currentPage is the page requested last. It is reset to 1 by onStart, by swipe refresh and
     * after a successful accept or decline, and it goes up by one on each new end-of-grid scroll.
     * Send_List also reads it to decide whether to use the refresh spinner.
     */
    int currentPage = 1, pageOffset = 0, clearOnLoad = 1;
    /**
     * Holds the end position (first visible + visible count) at which the last next-page load
     * fired. It is reset to 0 when a page-1 reply arrives, so the same position can fire a load
     * again after a refresh.
     */
    int lastScrollIndex;
    GridView gridLike;
    /**
     * Backs dateAdapter directly. A page-1 reply clears it and later pages append to it, and
     * notifyDataSetChanged then redraws the grid.
     */
    ArrayList<DateSend> dateSends = new ArrayList<>();
    SharedPreferences prefs;
    EasyAdapter<DateSend> dateAdapter;
    /**
     * Wraps dateAdapter and is what the grid actually uses, so the grid's item positions and count
     * come from this wrapper.
     */
    MoPubAdAdapter adAdapter;
    DateHolder.DateListener dateListener;
    private String firstParam;
    private String secondParam;
    public DatingInvited() {
        // Required empty public constructor
    }

    /**
     * This is the only place appContext is set, on this instance only. The accept and decline
     * dialogs are built from the fragment's current activity.
     */
    public static DatingInvited newInstance(int lastNum, Context context) {
        DatingInvited fragment = new DatingInvited();
        fragment.appContext = context;
        return fragment;
    }

    /**
     * Stores the two strings in the arguments Bundle under "param1" and "param2". onCreate reads
     * them back, and the Bundle is kept when the fragment is re-created.
     */
    public static DatingInvited newInstance(String param1, String param2) {
        DatingInvited fragment = new DatingInvited();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made through the other newInstance or the bare
        // constructor.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_date_send, container, false);

        // Used only to cache the raw page-1 response under "DATEDATALIST".
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        gridLike = rootView.findViewById(R.id.grid_like);

        // One listener is shared by all rows. It is handed to EasyAdapter, which passes it to each
        // DateHolder it creates.
        dateListener = new DateHolder.DateListener() {
            @Override
            public void onDateConfirmed(final DateSend date) {

                // acceptDate runs only on "yes". That request reloads page 1 on success, so the
                // row's new state comes from the server.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                alertDialogBuilder.setMessage(R.string.sure_accept_date);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton(R.string.ans_yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        acceptDate(date.getDate_id(), date.getUser_id());
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void onDateRescheduled(DateSend date) {
                // Sends no request here; date_id and u_id are handed to the counter-proposal
                // screen.
                Intent intent = new Intent(getActivity(), SendCounterDateProposal.class);
                intent.putExtra("date_id", date.getDate_id());
                intent.putExtra("u_id", date.getUser_id());
                startActivity(intent);
            }

            @Override
            public void onDateCancelled(final DateSend date) {

                // Same pattern as accept. The empty "no" handler is enough, since pressing an
                // AlertDialog button dismisses the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                alertDialogBuilder.setMessage(R.string.sure_decline_date);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton(R.string.ans_yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        declineDate(date.getDate_id(), date.getUser_id());
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void onDateStarted(DateSend date) {
                // Passes the id, the user id, the username and the profile image value so the next
                // screen can show the other user without loading them first.
                Intent intent = new Intent(getActivity(), DatingStarted.class);
                intent.putExtra("date_id", date.getDate_id());
                intent.putExtra("u_id", date.getUser_id());
                intent.putExtra("username", date.getUsername());
                intent.putExtra("profilpic", date.getProfile_image());
                startActivity(intent);
            }
        };

        // EasyAdapter inflates a DateHolder for each entry in dateSends and reads that list live,
        // without a copy step.
        dateAdapter = new EasyAdapter<>(getActivity(), DateHolder.class, dateSends, dateListener);

        // Create ad renderers
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_dating)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        // Video ads use their own layout, which has a media container; static and Flurry ads share
        // viewBinder's layout.
        final MediaViewBinder videoBinder = new MediaViewBinder.Builder(
                R.layout.native_ad_layout_dating_media)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaLayoutId(R.id.native_media_layout)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        final MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(videoBinder);

        // The Flurry binder is built on the same static viewBinder, so Flurry ads use the same
        // view ids.
        final FlurryViewBinder flurryViewBinder = new FlurryViewBinder(new FlurryViewBinder.Builder(viewBinder));
        final FlurryNativeAdRenderer flurryNativeAdRenderer = new FlurryNativeAdRenderer(flurryViewBinder);

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        // With server positioning, the ad slots in the grid come from the ad unit's server
        // configuration, not from this code.
        MoPubNativeAdPositioning.MoPubServerPositioning positioning = MoPubNativeAdPositioning.serverPositioning();
        // The wrapper asks dateAdapter for content rows and adds ad views at the positioned slots.
        adAdapter = new MoPubAdAdapter(getActivity(), dateAdapter, positioning);

        //Register the ad renderer
        adAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        // Several renderers are registered so that static, video and Flurry ads can each be drawn;
        // the adapter picks the one that supports each ad it receives.
        adAdapter.registerAdRenderer(moPubVideoNativeAdRenderer);
        adAdapter.registerAdRenderer(flurryNativeAdRenderer);

        // The grid gets the ad wrapper, not dateAdapter.
        gridLike.setAdapter(adAdapter);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        emptyLayout = rootView.findViewById(R.id.no_like_rela);
        emptyImage = rootView.findViewById(R.id.ic_novisits);
        emptyImage.setImageResource(R.drawable.ic_drinks);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes Send_List show the spinner and makes the reply
                // replace the list instead of adding to it.
                currentPage = 1;
                Send_List(String.valueOf(currentPage));
            }
        });

        gridLike.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // Example: first visible 10 and 6 visible give lastItem 16; with totalItemCount
                // 16, the end of the grid is on screen.
                final int lastItem = firstVisibleItem + visibleItemCount;
                //Check if the last view is visible
                if (lastItem == totalItemCount) {
                    // onScroll fires many times while the end stays in view; this check allows one
                    // load per end position. Example: a load at 16 sets lastScrollIndex to 16, so
                    // later calls at 16 do nothing until new rows raise the total to, say, 26. An
                    // empty grid gives 0 == 0 and 0 == lastScrollIndex, so nothing loads. If every
                    // row fits on screen, the next page is requested right away.
                    if (lastScrollIndex != lastItem) {
                        clearOnLoad = 0;
                        currentPage = currentPage + 1;
                        Send_List(String.valueOf(currentPage));
                    }
                    lastScrollIndex = lastItem;
                }
            }
        });

        // Ads are loaded only when the VIP value equals "0". Otherwise the wrapper shows only the
        // date rows.
        if( AppData.getUserData().getVip().equals("0") ) adAdapter.loadAds( "YOUR_MOPUB_AD_UNIT_ID" );

        return rootView;
    }

    /**
     * The page sent to the server is pageNumber, which decides whether the reply clears the list;
     * the currentPage field decides whether the spinner is used. When offline, nothing is sent,
     * and the spinner is stopped only for page 1.
     */
    public void Send_List(final String pageNumber) {

        // Reads the static flag NetworkStateChangeReceiver.isConnected. When it is false, no
        // request is queued and the list stays as it is.
        if( !NetworkStateChangeReceiver.isConnected ) {
            if( currentPage == 1 ) refreshLayout.setRefreshing(false);
            return;
        }

        String url = AppData.api + "send_invitation_get.php";

        // Only page 1 shows the spinner; later pages load without it.
        if( currentPage == 1 ) refreshLayout.setRefreshing(true);

        // The user id comes from the application context's preferences and is sent as "0" when it
        // is missing.
        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String user_id = sharedPreferences.getString (AppData.sp_user_id, "0");

        Map<String, String> postParam = new HashMap();
        postParam.put("user_id", user_id);
        postParam.put("number", pageNumber);
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        // Sends postParam to url as a POST. A JSON reply goes to the listener below and a failed
        // request goes to the error listener.
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                url, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {

                // On page 1, old rows are dropped before the new ones are parsed, and the end
                // position seen last is forgotten. The raw response is cached under "DATEDATALIST"
                // in "MyPref", even when its "Error" is not "None". commit() writes synchronously.
                if(pageNumber.equals("1")) {
                    dateSends.clear();
                    lastScrollIndex = 0;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("DATEDATALIST", response.toString() );
                    editor.commit();
                }

                try {
                    // A missing "Error" key throws JSONException, which the catch block handles
                    // the same way as an error reply.
                    String Error = response.getString("Error");
                    if (Error.equals("None")) {
                        JSONArray jsonArray = response.getJSONArray("Responsedata");
                        // Every entry must hold all fifteen keys, with send_time readable as a
                        // long. A missing key stops the loop at that entry and jumps to the catch
                        // block.
                        for (int i = 0; jsonArray.length() > i; i++) {
                            JSONObject c = jsonArray.getJSONObject (i);
                            dateSends.add( new DateSend( c.getString("date_id"), c.getString("user_id"), c.getString("username"), c.getString("age"), c.getString("hometown"), c.getString("profile_image"), c.getString("online"), c.getString("gender"), c.getString("orientation"), c.getString("relationship"), c.getString("isDeclined"), c.getString("date_place"), c.getString("date_time"), c.getLong("send_time"), c.getString("registered") ) );
                        }

                        dateAdapter.notifyDataSetChanged();

                        // The grid's container and the empty layout are shown in turn, so exactly
                        // one of them is visible after each reply.
                        if( dateSends.size() > 0 ) {
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        if( currentPage == 1 ) refreshLayout.setRefreshing(false);

                    } else {
                        // Rows from earlier pages stay. A page-1 reply has already emptied the
                        // list, so an error reply for page 1 ends on the empty layout.
                        if (dateSends.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        if (currentPage == 1) refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Same visibility and spinner handling as the error branch, so a reply that
                    // cannot be parsed still updates the view.
                    if (dateSends.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    if (currentPage == 1) refreshLayout.setRefreshing(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is stopped on a network failure; the list and the views are left
                // unchanged.
                if( currentPage == 1 ) refreshLayout.setRefreshing(false);
            }
        });

        // 15-second timeout, one retry and a backoff multiplier of 1.0. Volley raises the timeout
        // by timeout × multiplier for each retry, so the retry gets 30 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Returns without feedback when offline. Otherwise it posts action "decline" for this date,
     * and on "Error" "None" it reloads the list from page 1. A failed request or a different
     * "Error" value leaves the list unchanged.
     */
    private void declineDate(String date_id, String u_id) {

        if( !NetworkStateChangeReceiver.isConnected ) {
            return;
        }

        String url = AppData.api + "invitation_actions_handler.php";

        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String user_id = sharedPreferences.getString (AppData.sp_user_id, "0");

        Map<String, String> postParam = new HashMap();
        postParam.put("date_id", date_id);
        postParam.put("user_id", user_id);
        postParam.put("u_id", u_id);
        postParam.put("action", "decline");
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                url, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {

                try {
                    String Error = response.getString("Error");
                    if (Error.equals("None")) {
                        // currentPage is set before the call so that Send_List("1") both shows and
                        // later stops the spinner. Both checks read the field, not the argument.
                        currentPage = 1;
                        Send_List("1");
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

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Mirrors declineDate with action "accept" and has the same offline, success and failure
     * handling.
     */
    private void acceptDate(String date_id, String u_id) {

        if( !NetworkStateChangeReceiver.isConnected ) {
            return;
        }

        String url = AppData.api + "invitation_actions_handler.php";

        SharedPreferences sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String user_id = sharedPreferences.getString (AppData.sp_user_id, "0");

        Map<String, String> postParam = new HashMap();
        postParam.put("date_id", date_id);
        postParam.put("user_id", user_id);
        postParam.put("u_id", u_id);
        postParam.put("action", "accept");
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                url, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {

                try {
                    String Error = response.getString("Error");
                    if (Error.equals("None")) {
                        currentPage = 1;
                        Send_List("1");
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

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Forwards to the host only when it registered as a listener in onAttach; otherwise nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (interactionListener != null) {
            interactionListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the listener only if it implements the interface. The cast is safe
        // because of the instanceof check.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        interactionListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, including on return from DatingStarted or
        // SendCounterDateProposal, so the list is reloaded from page 1.
        currentPage = 1;
        Send_List(String.valueOf(currentPage));

    }

    @Override
    public void onDestroy() {
        // Releases the ad adapter's resources before the fragment itself is torn down.
        adAdapter.destroy();
        super.onDestroy();
    }

    /**
     * The host activity implements this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
