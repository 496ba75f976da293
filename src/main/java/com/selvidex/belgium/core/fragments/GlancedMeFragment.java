/*
 * Shows a paged grid of the users who glanced at the current user, loaded from glanced_me.php,
 * with native ads mixed in and paid unlock flows for locked entries. loadGlances posts a page
 * number and fills the shared glances list, which EasyAdapter renders and MoPubAdAdapter wraps for
 * the GridView. A page 1 load replaces the list and caches the raw reply in preferences; later
 * pages come from the scroll listener and are appended. onStart, pull-to-refresh and a successful
 * unlock all request page 1. Tapping an entry opens the profile, verifies the glancer at once for
 * VIP or visit-feature users, or starts a chain of credit and purchase dialogs. The fields
 * pageNumber and lastScrollEnd are shared by the scroll listener, the refresh listener and the
 * response handler.
 */
package com.selvidex.belgium.core.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.CreditsActivity;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.GlanceHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.Glance;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

import static com.selvidex.belgium.core.misc.AppData.PREMIUM_MONTH_VISITORS;
import static com.selvidex.belgium.core.misc.AppData.getCost_unlock_profil;
import static com.selvidex.belgium.core.misc.AppData.getTotalCreitd;
import static com.selvidex.belgium.core.misc.AppData.getUserData;

public class GlancedMeFragment extends Fragment implements View.OnClickListener, BillingProcessor.IBillingHandler {
    /**
     * Set only by newInstance(int, Context); nothing else in this class reads or writes it.
     */
    private Context sharedContext;
    /**
     * The last page requested, starting at 1. Scrolling raises it by one; refresh, onStart and a
     * successful verify set it back to 1. loadGlances reads it to decide whether to start the
     * refresh spinner.
     */
    int pageNumber = 1;
    /**
     * Sum of first visible item and visible count at the last time the grid's end came into view.
     * It stops one end position from requesting a page twice. A page 1 response resets it to 0.
     */
    int lastScrollEnd;
    int loadCount = 0;
    int scrollFlag = 1;
    EasyAdapter<Glance> glanceAdapter;
    /**
     * The list the glance adapter renders. loadGlances clears it for page 1 and appends parsed
     * entries; notifyDataSetChanged makes the grid show the change.
     */
    ArrayList<Glance> glances = new ArrayList<>();
    GridView gridView;
    SharedPreferences prefs;
    /**
     * Wraps glanceAdapter and inserts native ad rows. The grid talks to this adapter, so grid
     * positions and counts include the ad slots.
     */
    MoPubAdAdapter adAdapter;
    /**
     * Refreshed from the user data on each item tap before it is compared with "1".
     */
    String vipStatus = "0";
    /**
     * Built and initialized in onCreateView with this fragment as handler. The premium button
     * needs it initialized before it can start a subscription.
     */
    BillingProcessor billingProcessor;
    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener listener;
    private String paramOne;
    private String paramTwo;
    private static final String tag = MainActivity.class.getSimpleName();
    CallbackManager callbackManager;
    private RelativeLayout noLikeLayout;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyTitleText, emptySubText;
    private LinearLayout premiumLayout;
    RelativeLayout inviteLayout;
    TextView inviteButton;
    TextView premiumButton;
    ImageView closeButton;

    public GlancedMeFragment() {
    }

    /**
     * someInt is not read. Only the context is kept, in a field of this instance.
     */
    public static GlancedMeFragment newInstance(int someInt, Context context) {
        GlancedMeFragment myFragment = new GlancedMeFragment();
        myFragment.sharedContext = context;
        return myFragment;
    }

    /**
     * Stores both strings in the arguments Bundle, so onCreate can read them back under "param1"
     * and "param2", including after the fragment is recreated.
     */
    public static GlancedMeFragment newInstance(String param1, String param2) {
        GlancedMeFragment fragment = new GlancedMeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment came from the no-argument constructor or from
        // newInstance(int, Context). The two params then stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_glance, container, false);

        // The same "MyPref" file holds the cached page 1 reply that loadGlances writes under
        // "GLANCEDMEDATALIST".
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A new billing processor is made on every view creation. The fragment receives its
        // callbacks, which are empty below.
        billingProcessor = BillingProcessor.newBillingProcessor(getActivity(), AppData.GOOGLE_PLAY_LICENCE_KEY, GlancedMeFragment.this);
        billingProcessor.initialize();
        callbackManager = CallbackManager.Factory.create();
        gridView = view.findViewById(R.id.grid_glance);
        noLikeLayout = view.findViewById(R.id.no_like_rela);
        premiumLayout = view.findViewById(R.id.premium_linear);
        emptyTitleText = view.findViewById(R.id.textView20);
        emptySubText = view.findViewById(R.id.textView21);
        premiumButton = view.findViewById(R.id.premium_button);
        inviteLayout = view.findViewById(R.id.layoutinvite);
        inviteButton = view.findViewById(R.id.invite);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        closeButton = view.findViewById(R.id.fbclose);
        premiumButton.setOnClickListener(this);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteLayout.setVisibility(View.GONE);
            }
        });
        // The adapter holds the same glances list object, so loadGlances can change the list and
        // then notify without handing over a new list.
        glanceAdapter = new EasyAdapter<Glance>(getActivity(), GlanceHolder.class, glances, null);
        // One layout binding serves both the MoPub static renderer and the Flurry renderer built
        // from it. Ad rows therefore use native_ad_layout_listview in both cases.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_listview).mainImageId(R.id.native_main_image).iconImageId(R.id.native_icon_image).titleId(R.id.native_title).textId(R.id.native_text).privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build();
        FlurryViewBinder flurryViewBinder =
                new FlurryViewBinder(
                        new FlurryViewBinder.Builder(viewBinder)
                );
        FlurryNativeAdRenderer flurryNativeAdRenderer =
                new FlurryNativeAdRenderer(flurryViewBinder);
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        // Server positioning lets the ad server's settings for the ad unit decide which grid
        // positions get ads.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        EnumSet<RequestParameters.NativeAdAsset> requestedAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        RequestParameters adRequestParameters = new RequestParameters.Builder().desiredAssets(requestedAssets).build();
        adAdapter = new MoPubAdAdapter(getActivity(), glanceAdapter, adPositioning);
        adAdapter.registerAdRenderer(adRenderer);
        adAdapter.registerAdRenderer(flurryNativeAdRenderer);
        // The grid gets the ad adapter rather than glanceAdapter, so every position the listeners
        // see counts the ad rows.
        gridView.setAdapter(adAdapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 lets loadGlances start the spinner and makes the response
                // replace the list.
                pageNumber = 1;
                loadGlances(String.valueOf(pageNumber));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list becomes visible
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Example: with 6 items from position 6 shown out of 12, the end is 12. If
                    // lastScrollEnd was 0, page 2 is requested and lastScrollEnd becomes 12. Later
                    // scroll events at that same end do nothing until the list grows, for example
                    // to 24. An empty grid gives 0 + 0 == 0, which equals the reset value 0, so no
                    // page is requested.
                    if (lastScrollEnd != firstVisibleItem + visibleItemCount) {
                        scrollFlag = 0;
                        pageNumber = pageNumber + 1;
                        loadGlances(String.valueOf(pageNumber));
                    }
                    // Recorded even when no load fires, so the guard above compares against the
                    // latest end position seen.
                    lastScrollEnd = firstVisibleItem + visibleItemCount;
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // The grid's position counts the ad slots too: the ad adapter hands back the
                    // glance at that position.
                    final Glance glance = (Glance) parent.getItemAtPosition(position);
                    // A glance whose lock is "0" is routed by account state. VIP or visit-feature
                    // users verify directly. Others see the credit dialog when they can pay, or
                    // the no-credit dialog when they cannot. Any other lock value opens the
                    // profile.
                    vipStatus = String.valueOf(getUserData().getVip());
                    if (glance.getLock().equals("0")) {
                        if (vipStatus.equals("1") || getUserData().getFeature_visit().equals("1")) {
                            // The username and image are passed as null, so verifyGlancer deducts
                            // no credits for this path.
                            verifyGlancer(glance.getUser_id(), null, null);
                        } else {
                            // The balance only has to reach the cost. With 5 credits and a cost of
                            // 5 the credit dialog opens; with 4 the no-credit dialog opens.
                            if (getTotalCreitd() >= getCost_unlock_profil()) {
                                showUnlockCreditDialog(glance.getUsername(), glance.getUser_id(), glance.getProfile_image(), glance.getGender());
                            } else {
                                showUnlockNoCreditDialog(glance.getProfile_image(), glance.getGender());
                            }
                        }
                    } else {
                        // UserProfileActivity receives the glancer's id under the "u_id" extra.
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("u_id", glance.getUser_id());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Ads are requested only for non-VIP users. For VIP users the ad adapter stays in place
        // but inserts no ads.
        if (getUserData().getVip().equals("0")) {
            adAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID", adRequestParameters);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The premium banner is hidden before the billing checks. If billing is unavailable or not
        // yet initialized, the tap only hides the banner.
        if (v == premiumButton) {
            premiumLayout.setVisibility(View.GONE);
            if (BillingProcessor.isIabServiceAvailable(getActivity())) {
                if (billingProcessor.isInitialized()) {
                    billingProcessor.subscribe(getActivity(), PREMIUM_MONTH_VISITORS);
                }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, not only the first. It reloads from page 1, which replaces the
        // list, so pages loaded before are not appended again.
        pageNumber = 1;
        loadGlances(String.valueOf(pageNumber));
    }

    private void sendInvite() {
        // Builds an app invite intent whose title, message, deep link, image and call-to-action
        // all come from string resources. It is started with request code 0.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, 0);
    }


    /**
     * Asks glance_verify.php to unlock the given glancer for the current user. A non-null username
     * marks an unlock paid with credits: the deduction for it runs after a successful reply.
     */
    private void verifyGlancer(final String userID, final String username, final String profileImage) {
        // When offline the call returns without a request, so nothing is unlocked or charged.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "glance_verify.php";
        // The current user's id comes from the user info preferences and falls back to "0" when
        // none is stored.
        final String user_id = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("glancer_id", userID);
        map.put("lang", Locale.getDefault().getLanguage());
        map.put("web_key", AppData.WEB_KEY);

        // A reply whose "Error" is anything other than "None", and any network failure, leave the
        // list and the credits unchanged.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleVerifyResponse(response);
                    }

                    public void handleVerifyResponse(JSONObject response) {
                        try {
                            // On success the list is reloaded from page 1 so the server's updated
                            // lock state for the unlocked glancer shows up. An unlock paid with
                            // credits (username given) is charged only now.
                            if (response.getString("Error").equals("None")) {
                                if (username != null) {
                                    new GeneralFunctions(FacebookSdk.getApplicationContext()).Minus_Credit(username, profileImage);
                                }
                                pageNumber = 1;
                                loadGlances(String.valueOf(pageNumber));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        // The policy set above gives 15000 ms per try and one retry; with backoff multiplier 1 the
        // retry also waits 15000 ms, so about 30 seconds at most.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The parameter is what is sent as "number". The field this.pageNumber decides whether the
     * spinner starts; the page asked for decides whether the response replaces or extends the list.
     */
    private void loadGlances(final String pageNumber) {
        // When offline the method returns before the spinner starts and before any request is
        // queued.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        String url = AppData.api + "glanced_me.php";
        // This reads the field, not the parameter, which shadows it. Scrolling raises the field
        // before calling, so only page 1 loads start the spinner.
        if (this.pageNumber == 1)
            swipeRefresh.setRefreshing(true);

        String userId = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE)
                .getString(AppData.sp_user_id, "0");

        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        // The page is sent as the string the caller passed, for example "2" for the second page.
        map.put("number", pageNumber);
        map.put("lang", Locale.getDefault().getLanguage());
        map.put("web_key", AppData.WEB_KEY);
        CustomRequest request = new CustomRequest(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        handleGlancesResponse(response);
                    }

                    public void handleGlancesResponse(JSONObject response) {
                        // A reply that comes after the screen was left has nowhere to go.
                        if (!isAdded()) {
                            return;
                        }
                        // A page 1 response replaces the list and is stored raw under
                        // "GLANCEDMEDATALIST", and the end position seen last is forgotten. This
                        // happens before "Error" is checked, so an error reply is cached too.
                        // commit() writes synchronously.
                        if (pageNumber.equals("1")) {
                            // Clearing here means a page 1 reply replaces rather than extends what
                            // is shown. Resetting lastScrollEnd lets the scroll listener ask for
                            // page 2 again at the new end.
                            glances.clear();
                            lastScrollEnd = 0;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GLANCEDMEDATALIST", response.toString());
                            editor.commit();
                        }
                        try {
                            // Only a reply with "Error" equal to "None" is parsed. Any other value
                            // goes to the empty-state branch below without touching the list.
                            if (response.getString("Error").equals("None")) {
                                JSONArray data = response.getJSONArray("Responsedata");
                                // Each entry must carry all eleven keys. A missing key throws
                                // JSONException and skips to the catch branch; entries added
                                // before it stay in the list.
                                for (int i = 0; data.length() > i; i++) {
                                    JSONObject glancesObject = data.getJSONObject(i);
                                    Glance glance = new Glance(glancesObject.getString("user_id"), glancesObject.getString("username"), glancesObject.getString("age"),
                                            glancesObject.getString("hometown"), glancesObject.getString("profile_image"), glancesObject.getString("online"), glancesObject.getString("status"),
                                            glancesObject.getString("gender"), glancesObject.getString("orientation"), glancesObject.getString("relationship"), glancesObject.getString("match_pircent"));
                                    glances.add(glance);
                                }
                                // The notify is posted to the UI thread, where adapter changes
                                // must happen.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        glanceAdapter.notifyDataSetChanged();
                                    }
                                });
                                // The count covers every page loaded so far. A later page that
                                // returns nothing still keeps the grid shown while earlier entries
                                // remain.
                                if (glances.size() > 0) {
                                    noLikeLayout.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                    // The premium banner is shown only when the user has neither
                                    // the visit feature nor VIP. This code never hides it in this
                                    // branch.
                                    if (getUserData().getFeature_visit().equals("0") && getUserData().getVip().equals("0")) {
                                        premiumLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    swipeRefresh.setVisibility(View.GONE);
                                    premiumLayout.setVisibility(View.GONE);
                                    // A successful reply with no entries shows the txt_empty_two
                                    // title. Error replies and parse failures show txt_empty_one
                                    // instead.
                                    emptyTitleText.setText(getString(R.string.txt_empty_two));
                                    emptySubText.setText(getString(R.string.txt_empty_tree));
                                    noLikeLayout.setVisibility(View.VISIBLE);
                                }
                                // Only page 1 loads start the spinner, so only page 1 replies need
                                // to stop it.
                                if (pageNumber.equals("1")) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            } else {
                                if (glances.size() > 0) {
                                    noLikeLayout.setVisibility(View.GONE);
                                    if (getUserData().getFeature_visit().equals("0") && getUserData().getVip().equals("0")) {
                                        premiumLayout.setVisibility(View.VISIBLE);
                                    }
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                } else {
                                    swipeRefresh.setVisibility(View.GONE);
                                    premiumLayout.setVisibility(View.GONE);
                                    emptyTitleText.setText(getString(R.string.txt_empty_one));
                                    emptySubText.setText(getString(R.string.txt_empty_tree));
                                    noLikeLayout.setVisibility(View.VISIBLE);
                                }
                                if (pageNumber.equals("1")) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                        } catch (JSONException e) {
                            // The catch repeats the error branch's screen choice. A partly parsed
                            // page therefore still shows the grid if any entries were added.
                            e.printStackTrace();
                            if (glances.size() > 0) {
                                noLikeLayout.setVisibility(View.GONE);
                                if (getUserData().getFeature_visit().equals("0") && getUserData().getVip().equals("0")) {
                                    premiumLayout.setVisibility(View.VISIBLE);
                                }
                                swipeRefresh.setVisibility(View.VISIBLE);
                            } else {
                                swipeRefresh.setVisibility(View.GONE);
                                premiumLayout.setVisibility(View.GONE);
                                emptyTitleText.setText(getString(R.string.txt_empty_one));
                                emptySubText.setText(getString(R.string.txt_empty_tree));
                                noLikeLayout.setVisibility(View.VISIBLE);
                            }
                            if (pageNumber.equals("1")) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only stops the spinner. The list and the empty-state
                        // views stay as they were.
                        swipeRefresh.setRefreshing(false);
                    }
                });

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        // Same 15000 ms timeout with one retry as the verify request, so a page load can take
        // about 30 seconds before the error listener runs.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Passes the uri to the host's listener. Before attach, or after detach, the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null, which
        // onButtonPressed tolerates.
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
        // Releases the ad adapter created in onCreateView along with its loaded ads.
        adAdapter.destroy();
    }

    /**
     * Billing callbacks required by IBillingHandler. Purchase results and errors are not acted on
     * in this class.
     */
    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    void showUnlockCreditDialog(final String username, final String userID, final String profileImage, String gender) {
        // A full-screen themed dialog with a dimmed background that offers to spend credits on
        // unlocking this glancer.
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.unlockuserdialog);
        CircleImageView blurImage = dialog.findViewById(R.id.blur_image);
        final TextView txt_first = dialog.findViewById(R.id.text_first);
        final TextView txt_midle = dialog.findViewById(R.id.text_midle);
        final Button btn_credits = dialog.findViewById(R.id.btn_credits);
        final TextView skip_this = dialog.findViewById(R.id.skip_this);
        // The glancer's photo is shown blurred, with radius 5 and sampling 3 in the
        // transformation, so the user is not revealed before unlocking.
        Glide.with(getContext()).load(profileImage).apply(RequestOptions.bitmapTransform(new BlurTransformation(5, 3))).into(blurImage);
        // Gender "1" and "2" pick the matching question text. Any other value keeps the text from
        // the layout.
        if (gender.equals("1")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_femme));
        } else if (gender.equals("2")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_homme));
        }
        btn_credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the verify request is queued. Credits are deducted
                // once the server has unlocked the glancer.
                dialog.dismiss();
                verifyGlancer(userID, username, profileImage);
            }
        });
        // Skipping only closes the dialog; no request is sent and nothing is charged.
        skip_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showUnlockNoCreditDialog(final String profileImage, String gender) {
        // Shown when the balance is below the unlock cost. It offers buying credits, buying VIP,
        // or skipping.
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_unlock_no_cred);
        // Back and outside taps cannot close this dialog, so one of its three buttons has to be
        // used.
        dialog.setCancelable(false);
        CircleImageView blurImage = dialog.findViewById(R.id.blur_image);
        final TextView txt_first = dialog.findViewById(R.id.text_first);
        final TextView txt_midle = dialog.findViewById(R.id.text_midle);
        final TextView txt_last = dialog.findViewById(R.id.text_last);
        final Button btn_credits = dialog.findViewById(R.id.btn_credits);
        final Button btn_premium = dialog.findViewById(R.id.btn_premium);
        final TextView skip_this = dialog.findViewById(R.id.skip_this);
        Glide.with(getContext()).load(profileImage).apply(RequestOptions.bitmapTransform(new BlurTransformation(5, 3))).into(blurImage);
        if (gender.equals("1")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_femme));
        } else if (gender.equals("2")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_homme));
        }
        // Each purchase button closes this dialog first, then opens the matching purchase dialog
        // from PaymentDialogActivity on the host activity.
        btn_credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PaymentDialogActivity purchaseDialog = new PaymentDialogActivity(getActivity(), getActivity());
                purchaseDialog.showPurchaseCreditDialog();
            }
        });
        btn_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PaymentDialogActivity paymentDialogActivity = new PaymentDialogActivity(getActivity(), getActivity());
                paymentDialogActivity.showPurchaseVIPDialog();
            }
        });
        // Skipping does not end the flow: it opens the free credit dialog with the same blurred
        // photo.
        skip_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showFreeCreditDialog(profileImage);
            }
        });
        dialog.show();
    }

    /**
     * Reuses the no-credit layout with its texts replaced. The last line and the premium button
     * are hidden, leaving one button that opens CreditsActivity. Unlike the no-credit dialog, this
     * one can be cancelled.
     */
    private void showFreeCreditDialog(String profileImage) {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_unlock_no_cred);

        CircleImageView blurImage = dialog.findViewById(R.id.blur_image);
        TextView txt_first = dialog.findViewById(R.id.text_first);
        TextView txt_midle = dialog.findViewById(R.id.text_midle);
        TextView txt_last = dialog.findViewById(R.id.text_last);
        Button btn_credits = dialog.findViewById(R.id.btn_credits);
        Button btn_premium = dialog.findViewById(R.id.btn_premium);
        TextView skip_this = dialog.findViewById(R.id.skip_this);

        Glide.with(getContext()).load(profileImage).apply(RequestOptions.bitmapTransform(new BlurTransformation(5, 3))).into(blurImage);
        txt_first.setText(getString(R.string.first_free_cred));
        txt_midle.setText(getString(R.string.second_free_cred));
        btn_credits.setText(getString(R.string.third_free_cred));
        // Hiding these two views turns the three-choice layout into a single offer plus skip.
        txt_last.setVisibility(View.GONE);
        btn_premium.setVisibility(View.GONE);

        btn_credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), CreditsActivity.class);
                startActivity(intent);
            }
        });

        skip_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Hosts implement this to receive the uri passed to onButtonPressed; onAttach picks it up from
     * the context.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
