/*
 * Shows, in a grid, the users who liked the current user, loaded from likers.php in numbered pages
 * through a Volley POST. Page 1 is loaded on every onStart and on pull-to-refresh, and the next
 * page is loaded when scrolling reaches the end of the grid. Each response is parsed into Like
 * objects that are appended to the list backing the EasyAdapter. Page 1 first clears that list and
 * caches the raw JSON in shared preferences. Tapping a user opens the profile only for VIP
 * accounts and otherwise offers a purchase dialog; premium purchases are granted through the
 * billing callbacks.
 */
package com.selvidex.belgium.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.LikedHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.Like;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

public class NewsFragment extends DefaultActivity implements AdapterView.OnItemClickListener,BillingProcessor.IBillingHandler {


    private SwipeRefreshLayout swipe_refresh;
    private RelativeLayout no_like_rela;

    SharedPreferences prefs;

    GridView like_grid;
    EasyAdapter<Like> likeAdapter;

    /**
     * One-based page counter: reset to 1 by onStart and refresh, and increased by one for each
     * end-of-grid load.
     */
    int pageNumber = 1;
    int listOffset = 0;
    /**
     * Remembers the end index at the last bottom-of-grid scroll so repeated onScroll calls at the
     * same position request a page only once. Because it starts at 0, an empty grid (0 + 0 == 0)
     * triggers no load.
     */
    int lastScrollEnd;
    int replaceExisting = 1;


    /**
     * This same list instance is handed to the adapter, so it must be changed in place and
     * followed by notifyDataSetChanged for the grid to update.
     */
    ArrayList<Like> likes = new ArrayList<>();
    String currentUserId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_like);
        registerReceiver(myReceiver,new IntentFilter("BROADCAST_NOTIFICATION"));

        // Registers this activity as the handler for the purchase and error callbacks further
        // down.
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);

        ((AppCompatTextView) findViewById(R.id.tool_bar_title)).setText(getString(R.string.push_like));

        AppCompatImageView back_btn = findViewById(R.id.backBtn);
        final AppCompatImageView right_btn = findViewById(R.id.rightBtn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Private preferences file where the page-1 response is cached under "LIKEDDATALIST".
        prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        like_grid = findViewById(R.id.grid_like);
        likeAdapter = new EasyAdapter<>(this, LikedHolder.class, likes, null);
        like_grid.setAdapter(likeAdapter);
        swipe_refresh = findViewById(R.id.swipe_refresh_layout);
        no_like_rela = findViewById(R.id.no_like_rela);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response handler clear the list, so a refresh
                // replaces the grid instead of appending to it.
                pageNumber = 1;
                loadLikers(String.valueOf(pageNumber));
            }
        });

        like_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the end of the grid is reached
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

                    if (lastScrollEnd != firstVisibleItem + visibleItemCount) {

                        replaceExisting = 0;
                        pageNumber += 1;
                        loadLikers(String.valueOf(pageNumber));
                    }

                    lastScrollEnd = firstVisibleItem + visibleItemCount;
                }
            }
        });


        like_grid.setOnItemClickListener(this);


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only a vip value of "1" opens the profile, passing the tapped user's ID as "u_id";
        // position indexes likes directly because the adapter shows that list in order.
        if (AppData.getUserData().getVip().equals("1"))
        {
            Intent innt = new Intent(NewsFragment.this, UserProfileActivity.class);
            innt.putExtra("u_id",likes.get(position).getUser_id());
            startActivity(innt);
        }
        else {
            PaymentDialogActivity paymentDialogActivity = new PaymentDialogActivity(NewsFragment.this,NewsFragment.this);
            paymentDialogActivity.showPurchaseVIPDialog();
        }
    }



    /**
     * The page number travels as a string; page "1" means clear the list and cache the response,
     * and any other page appends.
     */
    private void loadLikers(final String page) {

        // Offline, no request is made and the grid is left as it is.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String SERVER_URL = AppData.api + "likers.php";
        // The spinner is shown only for the first page; later pages load without it.
        if (pageNumber == 1) {
            swipe_refresh.setRefreshing(true);
        }

        // The user ID comes from the user-info preferences and is "0" when absent.
        String currentUserId = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id",currentUserId);
        params.put("number",page);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest req = new CustomRequest(Request.Method.POST,
                SERVER_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    private void handleResponse(JSONObject response) {

                        // The raw response is cached before parsing, so it is stored even when
                        // "Error" is not "None".
                        if (page.equals("1")) {
                            likes.clear();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("LIKEDDATALIST", response.toString());
                            editor.commit();
                        }

                        try {
                            String error = response.getString("Error");
                            // The server reports success by setting "Error" to "None"; any other
                            // value keeps the current list and updates only the visibility.
                            if (error.equals("None")) {
                                JSONArray ResponseData = response.getJSONArray("Responsedata");
                                for (int i = 0; ResponseData.length() > i; i++) {
                                    JSONObject data = ResponseData.getJSONObject(i);
                                    // Every listed key must be present; a missing one throws
                                    // JSONException and jumps to the catch block, while entries
                                    // parsed before it stay in likes.
                                    Like like = new Like(data.getString("user_id"), data.getString("username"), data.getString("age"), data.getString("hometown"), data.getString("profile_image"), data.getString("online"), "1", data.getString("gender"), data.getString("orientation"), data.getString("relationship"), data.getString("match_pircent"));
                                    likes.add(like);
                                }
                                // Tells the adapter the list grew so the grid redraws with the new
                                // entries.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        likeAdapter.notifyDataSetChanged();
                                    }
                                });

                                // Shows the grid when there is at least one like and the
                                // empty-state layout otherwise; every outcome below repeats this
                                // choice.
                                if (likes.size() > 0) {
                                    no_like_rela.setVisibility(View.GONE);
                                    swipe_refresh.setVisibility(View.VISIBLE);
                                } else {
                                    swipe_refresh.setVisibility(View.GONE);
                                    no_like_rela.setVisibility(View.VISIBLE);
                                }

                                // Stops the spinner only for page 1, since only page 1 started it.
                                if (page.equals("1")) {
                                    swipe_refresh.setRefreshing(false);
                                }

                            } else {

                                if (likes.size() > 0) {
                                    no_like_rela.setVisibility(View.GONE);
                                    swipe_refresh.setVisibility(View.VISIBLE);
                                } else {
                                    swipe_refresh.setVisibility(View.GONE);
                                    no_like_rela.setVisibility(View.VISIBLE);
                                }

                                if (page.equals("1")) {
                                    swipe_refresh.setRefreshing(false);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (likes.size() > 0) {
                                no_like_rela.setVisibility(View.GONE);
                                swipe_refresh.setVisibility(View.VISIBLE);
                            } else {
                                swipe_refresh.setVisibility(View.GONE);
                                no_like_rela.setVisibility(View.VISIBLE);
                            }

                            if (page.equals("1")) {
                                swipe_refresh.setRefreshing(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network error the spinner is stopped whatever page was requested, and the
                // list is left unchanged.
                swipe_refresh.setRefreshing(false);
            }
        }
        );

        // Uses a 15000 ms timeout, one retry and a backoff multiplier of 1.0.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(req);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Billing results are consumed by the processor; others fall through to the default
        // handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        String transactionId = details.orderId;
        String purchaseToken = details.purchaseToken;

        Date purchaseDate = details.purchaseTime;
        // Only the three premium products are handled here; they pass "31", "92" or "365", and any
        // other product ID is ignored.
        if(productId.equals(AppData.PREMIUM_MONTH_ONE))
        {generalFunctions.Become_Premium(String.valueOf(31),details,productId);}
        else if(productId.equals(AppData.PREMIUM_MONTH_THREE))
        {generalFunctions.Become_Premium(String.valueOf(92),details,productId);}
        else if(productId.equals(AppData.PREMIUM_MONTH_TWELFE))
        {generalFunctions.Become_Premium(String.valueOf(365),details,productId);}
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

        // Any billing error shows the same purchase-error dialog.
        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        generalFunctions.showErrorPurchaseDialog();
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads page 1 every time the activity becomes visible, so coming back to it refreshes
        // the list.
        pageNumber = 1;
        loadLikers(String.valueOf(pageNumber));
    }
}
