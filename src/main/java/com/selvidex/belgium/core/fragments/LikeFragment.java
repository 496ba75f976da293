/*
 * Shows the people who liked the current user as a paged grid, loaded from the server and mixed
 * with native ad slots for non-VIP users. The grid's MoPubAdAdapter wraps an EasyAdapter over the
 * shared likes list, and loadLikes is the only code that fills that list: page 1 replaces it and
 * later pages append to it. Pull-to-refresh, onStart and each successful unlock all restart from
 * page 1. Reaching the bottom of the grid asks for the next page. A tap on an entry either opens
 * that profile or goes through an unlock flow: a direct unlock for VIP or feature holders, a
 * credit dialog, or purchase dialogs. onCreateView must run before any load, because loadLikes
 * uses prefs, refreshLayout and the empty-state views that it sets.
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
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.LikeHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.Like;
import com.facebook.FacebookSdk;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Acts as the click handler for the premium banner button and as the billing handler; its billing
 * callbacks are empty, so a purchase result does not change this screen.
 */
public class LikeFragment extends Fragment implements View.OnClickListener, BillingProcessor.IBillingHandler {
    /**
     * Set in onCreateView and used by loadLikes to store the raw page-1 reply.
     */
    SharedPreferences prefs;
    /**
     * Created and initialized in each onCreateView; onClick uses it only to start the monthly
     * subscription.
     */
    BillingProcessor billing;
    private String firstParam;
    private String secondParam;
    private OnFragmentInteractionListener listener;
    GridView likeGrid;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    private LinearLayout premiumLayout;
    private TextView premiumButton;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    /**
     * Visible end position at which a page load was last triggered. It stops repeated onScroll
     * calls from loading again at the same end, and loadLikes resets it to 0 when page 1 arrives.
     */
    int lastScrollEnd;
    /**
     * Reads straight from the likes list, so entries added to that list appear after
     * notifyDataSetChanged.
     */
    EasyAdapter<Like> likeAdapter;
    /**
     * page holds the last page number sent to loadLikes; a value of 1 means the reply replaces the
     * list.
     */
    int page = 1, offset = 0, appendMode = 1;
    /**
     * Changed only inside loadLikes replies: cleared for page 1, appended to for every successful
     * reply.
     */
    ArrayList<Like> likes = new ArrayList<Like>();
    /**
     * Refreshed from the user data at each tap before it is compared.
     */
    String vipStatus = "0";
    private Context appContext;

    /**
     * Wraps likeAdapter, so grid positions include ad slots; it is released in onDestroy.
     */
    MoPubAdAdapter adAdapter;

    /**
     * Keeps the context on this instance and attaches no arguments, so firstParam and secondParam
     * stay null.
     */
    public static LikeFragment newInstance(int Count, Context context) {
        LikeFragment fragment = new LikeFragment();
        fragment.appContext = context;
        return fragment;
    }

    /**
     * Stores both strings in the fragment arguments, which onCreate reads back.
     */
    public static LikeFragment newInstance(String param1, String param2) {
        LikeFragment fragment = new LikeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public LikeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment comes from the context factory or this constructor;
        // both fields then stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_like_bis, container, false);
        // Preferences file in which loadLikes keeps the page-1 reply.
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // initialize starts the billing setup; onClick only subscribes once isInitialized reports
        // true.
        billing = BillingProcessor.newBillingProcessor(getActivity(), AppData.GOOGLE_PLAY_LICENCE_KEY, this);
        billing.initialize();
        likeGrid = v.findViewById(R.id.grid_like);
        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        emptyLayout = v.findViewById(R.id.no_like_rela);
        premiumLayout = v.findViewById(R.id.premium_linear);
        premiumButton = v.findViewById(R.id.premium_button);
        emptyTitle = v.findViewById(R.id.textView20);
        emptySubtitle = v.findViewById(R.id.textView21);
        premiumButton.setOnClickListener(this);
        // Neither adapter is given its own data copy: likeAdapter and the ad adapter around it
        // both end up reading the likes field.
        likeAdapter = new EasyAdapter<>(getActivity(), LikeHolder.class, likes, null);

        // One layout binding is shared by both the MoPub and the Flurry renderer, so both kinds of
        // ad fill the same ad layout.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_listview)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
        final FlurryViewBinder flurryViewBinder = new FlurryViewBinder(new FlurryViewBinder.Builder(viewBinder));
        final FlurryNativeAdRenderer flurryNativeAdRenderer = new FlurryNativeAdRenderer(flurryViewBinder);

        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        // With server positioning, the ad server decides which grid positions hold ads.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        // Only these four assets are requested for each native ad.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        final RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
        // The grid gets the ad adapter, not likeAdapter, so ads are placed among the likes.
        adAdapter = new MoPubAdAdapter(getActivity(), likeAdapter, adPositioning);
        adAdapter.registerAdRenderer(adRenderer);
        adAdapter.registerAdRenderer(flurryNativeAdRenderer);
        likeGrid.setAdapter(adAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // lastScrollEnd is not reset here; the page-1 reply resets it.
                page = 1;
                loadLikes(String.valueOf(page));
            }
        });

        likeGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible item 12 with 8 visible gives 20; with 20 items in total
                // the grid is at its end.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // Load the next page once the end of the grid is reached
                if (lastItem == totalItemCount) {
                    // On an empty grid lastItem and total are both 0 and lastScrollEnd starts at
                    // 0, so nothing loads. After page 1 fills 6 items that all fit on screen, 6
                    // differs from the reset value 0, so page 2 is requested at once.
                    if (lastScrollEnd != lastItem) {
                        appendMode = 0;
                        // page is raised before the request; loadLikes sends nothing while
                        // offline, but the counter has still moved on.
                        page = page + 1;
                        loadLikes(String.valueOf(page));
                    }
                    lastScrollEnd = lastItem;
                }
            }
        });

        likeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception, such as a failed cast or a missing user field, ends the tap with
                // no action and no message.
                try {
                    // The grid's position counts the ad slots too: the ad adapter hands back the
                    // like at that position.
                    Like like = (Like) parent.getItemAtPosition(position);
                    vipStatus = String.valueOf(AppData.getUserData().getVip());
                    // Entries whose lock is "0" go through the unlock flow; any other lock value
                    // opens the profile directly.
                    if (like.getLock().equals("0")) {
                        // VIP or feature_likes holders unlock with no username passed, so
                        // verifyLike charges no credits.
                        if (vipStatus.equals("1") || AppData.getUserData().getFeature_likes().equals("1")) {
                            verifyLike(like.getUser_id(), null, null);
                        } else {
                            // The credit dialog needs a balance at least equal to the unlock cost.
                            // For example, 10 credits with a cost of 10 shows it, while 9 shows
                            // the premium dialog.
                            if (AppData.getTotalCreitd() >= AppData.getCost_unlock_profil()) {
                                showUnlockCreditDialog(like.getUsername(), like.getUser_id(), like.getProfile_image(), like.getGender());
                            } else {
                                showUnlockPremiumDialog(like.getProfile_image(), like.getGender());
                            }
                        }
                    } else {
                        // The profile screen receives the liker's id under "u_id".
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("u_id", like.getUser_id());
                        startActivity(intent);
                    }
                } catch (Exception ex) {

                }
            }
        });

        // Ads are requested only when the VIP flag is "0"; a VIP user keeps the plain grid through
        // the wrapping adapter.
        if (AppData.getUserData().getVip().equals("0")) {
            adAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID", requestParameters);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // premiumButton is the only view that registers this listener.
        if (v == premiumButton) {
            // The banner is hidden before the billing checks, so it stays hidden even if no
            // purchase starts, until a loadLikes reply shows it again.
            premiumLayout.setVisibility(View.GONE);
            // If the billing service is unavailable or not yet initialized, the tap does nothing
            // further.
            if (BillingProcessor.isIabServiceAvailable(getActivity())) {
                if (billing.isInitialized()) {
                    billing.subscribe(getActivity(), AppData.PREMIUM_MONTH_LIKERS);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads from page 1, which clears the list first, so pages loaded before
        // are not appended again.
        page = 1;
        loadLikes(String.valueOf(page));
    }

    /**
     * Asks the server to unlock one liker for the current user. Nothing is sent while offline. An
     * unlock paid with credits (username given) is charged once the server has unlocked the liker.
     */
    private void verifyLike(String liker_id, final String username, final String profile_image) {
        if (NetworkStateChangeReceiver.isConnected) {
            String url = AppData.api + "like_verify.php";
            String lang = Locale.getDefault().getLanguage();
            // Uses the stored user id, or "0" when none has been saved.
            String user_id = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            params.put("liker_id", liker_id);
            params.put("lang", lang);
            params.put("web_key", AppData.WEB_KEY);

            CustomRequest strReq = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject response) {
                    try {
                        // A reply without "Error" throws JSONException, which is caught below so
                        // that nothing is charged and nothing reloads.
                        String Error = response.getString("Error");
                        if (Error.equals("None")) {
                            // username is non-null only on the credit path from
                            // showUnlockCreditDialog, so only that path deducts credits.
                            if (username != null) {
                                new GeneralFunctions(FacebookSdk.getApplicationContext()).Minus_Credit(username, profile_image);
                            }
                            // The list reloads from page 1 so that the unlocked liker appears with
                            // its new lock state.
                            page = 1;
                            loadLikes(String.valueOf(page));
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
            // Each attempt waits 15000 ms, using Volley's default retry count and backoff.
            strReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    /**
     * Forwards the uri to the host only when the host implements OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, so onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment does not keep a reference to the old host.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adAdapter is set in onCreateView; destroy releases the ad loader and its ad views.
        adAdapter.destroy();
    }

    /**
     * Requests one page of likers. number is the page as text and decides in the reply whether to
     * replace or append; every caller passes String.valueOf(page), so it matches the page field
     * checked below.
     */
    private void loadLikes(String number) {
        if (NetworkStateChangeReceiver.isConnected) {
            String url = AppData.api + "liked_me.php";
            // Only page-1 loads show the refresh spinner, and only page-1 replies stop it again.
            if (page == 1) {
                refreshLayout.setRefreshing(true);
            }
            String lang = Locale.getDefault().getLanguage();
            String user_id = FacebookSdk.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            // The server receives the page number under "number".
            params.put("number", number);
            params.put("lang", lang);
            params.put("web_key", AppData.WEB_KEY);

            CustomRequest strReq = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject response) {
                    // A reply that comes after the screen was left has nowhere to go.
                    if (!isAdded()) {
                        return;
                    }
                    // Page 1 replaces the list, so the old entries and the bottom value seen last
                    // are dropped here. The raw reply is stored under LIKEDATALIST before Error is
                    // checked, so an error reply for page 1 is stored as well.
                    if (number.equals("1")) {
                        likes.clear();
                        lastScrollEnd = 0;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LIKEDATALIST", response.toString());
                        editor.commit();
                    }
                    try {
                        String Error = response.getString("Error");
                        if (Error.equals("None")) {
                            JSONArray dataArray = response.getJSONArray("Responsedata");
                            // Each entry needs all 11 named fields. A missing field throws and
                            // jumps to the catch block, and any entries added before it stay in
                            // the list.
                            for (int i = 0; dataArray.length() > i; i++) {
                                JSONObject profile = dataArray.getJSONObject(i);
                                likes.add(new Like(profile.getString("user_id"), profile.getString("username"), profile.getString("age"), profile.getString("hometown"), profile.getString("profile_image"), profile.getString("online"), profile.getString("status"),
                                        profile.getString("gender"), profile.getString("orientation"), profile.getString("relationship"), profile.getString("match_pircent")));
                            }
                            // notifyDataSetChanged runs on the UI thread; the ad adapter around
                            // likeAdapter then updates the grid.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    likeAdapter.notifyDataSetChanged();
                                }
                            });
                            // A non-empty list shows the grid, and the premium banner only for
                            // users with neither feature_likes nor VIP set. The banner is not
                            // hidden in this branch.
                            if (likes.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                if(AppData.getUserData().getFeature_likes().equals("0") && AppData.getUserData().getVip().equals("0")) {
                                    premiumLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty list hides the grid and banner and shows the
                                // empty-state texts.
                                refreshLayout.setVisibility(View.GONE);
                                premiumLayout.setVisibility(View.GONE);
                                emptyTitle.setText(getString(R.string.txt_empty_one));
                                emptySubtitle.setText(getString(R.string.txt_empty_tree));
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            if (number.equals("1")) {
                                refreshLayout.setRefreshing(false);
                            }
                        } else {
                            // An error reply keeps whatever the list already holds; for page 1 the
                            // list was just cleared, so the empty state appears.
                            if (likes.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                if(AppData.getUserData().getFeature_likes().equals("0") && AppData.getUserData().getVip().equals("0")) {
                                    premiumLayout.setVisibility(View.VISIBLE);
                                }
                                refreshLayout.setVisibility(View.VISIBLE);
                            } else {
                                refreshLayout.setVisibility(View.GONE);
                                premiumLayout.setVisibility(View.GONE);
                                emptyTitle.setText(getString(R.string.txt_empty_one));
                                emptySubtitle.setText(getString(R.string.txt_empty_tree));
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            if (number.equals("1")) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures use the same visibility rules as an error reply, based on
                        // whatever entries were added before the failure.
                        e.printStackTrace();
                        if (likes.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            if(AppData.getUserData().getFeature_likes().equals("0") && AppData.getUserData().getVip().equals("0")) {
                                premiumLayout.setVisibility(View.VISIBLE);
                            }
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            premiumLayout.setVisibility(View.GONE);
                            emptyTitle.setText(getString(R.string.txt_empty_one));
                            emptySubtitle.setText(getString(R.string.txt_empty_tree));
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        if (number.equals("1")) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure stops the spinner for any page and leaves the list and
                    // views as they were.
                    refreshLayout.setRefreshing(false);
                }
            });
            strReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq);
        }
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

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Hosts implement this to receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /**
     * Offers to unlock one liker with credits, showing their photo blurred. Gender "1" and "2"
     * pick the heading text; any other value keeps the layout's default text.
     */
    void showUnlockCreditDialog(String username, String uid, String profile_image, String gender) {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        // Gives the full-screen dialog a tinted window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.unlockuserdialog);
        CircleImageView blurImage = dialog.findViewById(R.id.blur_image);
        TextView txt_first = dialog.findViewById(R.id.text_first);
        TextView txt_midle = dialog.findViewById(R.id.text_midle);
        Button btn_credits = dialog.findViewById(R.id.btn_credits);
        TextView skip_this = dialog.findViewById(R.id.skip_this);
        // The photo is blurred by Glide's BlurTransformation before it is shown.
        Glide.with(getContext()).load(profile_image).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(5, 3))).into(blurImage);
        if (gender.equals("1")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_femme));
        } else if (gender.equals("2")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_homme));
        }

        btn_credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credit deduction waits for the unlock request's success.
                dialog.dismiss();
                verifyLike(uid, username, profile_image);
            }
        });

        skip_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the dialog without any request or charge.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shown when the user has too few credits. The dialog cannot be cancelled, so it closes only
     * through one of its three buttons, and skipping leads on to the free-credits offer.
     */
    private void showUnlockPremiumDialog(String image_url, String gender) {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_unlock_no_cred);
        dialog.setCancelable(false);
        CircleImageView blurImage = dialog.findViewById(R.id.blur_image);
        TextView txt_first = dialog.findViewById(R.id.text_first);
        TextView txt_midle = dialog.findViewById(R.id.text_midle);
        TextView txt_last = dialog.findViewById(R.id.text_last);
        Button btn_credits = dialog.findViewById(R.id.btn_credits);
        Button btn_premium = dialog.findViewById(R.id.btn_premium);
        TextView skip_this = dialog.findViewById(R.id.skip_this);
        Glide.with(getContext()).load(image_url).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(5, 3))).into(blurImage);
        if (gender.equals("1")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_femme));
        } else if (gender.equals("2")) {
            txt_first.setText(getString(R.string.tu_veux_savoir_qui_est_cette_homme));
        }

        btn_credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both constructor arguments are the current activity.
                PaymentDialogActivity paymentDialogActivity = new PaymentDialogActivity(getActivity(), getActivity());
                paymentDialogActivity.showPurchaseCreditDialog();
            }
        });

        btn_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PaymentDialogActivity paymentDialogActivity = new PaymentDialogActivity(getActivity(), getActivity());
                // Opens the VIP purchase dialog in place of the credit one.
                paymentDialogActivity.showPurchaseVIPDialog();
            }
        });

        skip_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Skipping chains straight into the free-credits dialog, passing the same blurred
                // photo on.
                showFreeCreditsDialog(image_url);
            }
        });

        dialog.show();
    }

    /**
     * Reuses the no-credit layout with its texts replaced and the premium button and last text
     * hidden. Unlike the premium dialog, it stays cancellable.
     */
    private void showFreeCreditsDialog(String image_url) {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_unlock_no_cred);
        CircleImageView blurImage = dialog.findViewById(R.id.blur_image);
        TextView txt_first = dialog.findViewById(R.id.text_first);
        TextView txt_midle = dialog.findViewById(R.id.text_midle);
        TextView txt_last = dialog.findViewById(R.id.text_last);
        Button btn_credits = dialog.findViewById(R.id.btn_credits);
        Button btn_premium = dialog.findViewById(R.id.btn_premium);
        TextView skip_this = dialog.findViewById(R.id.skip_this);
        Glide.with(getContext()).load(image_url).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(5, 3))).into(blurImage);
        txt_first.setText(getString(R.string.first_free_cred));
        txt_midle.setText(getString(R.string.second_free_cred));
        // The credits button is relabelled here and opens CreditsActivity instead of a purchase.
        btn_credits.setText(getString(R.string.third_free_cred));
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
                // Closing this dialog ends the unlock flow without further action.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
