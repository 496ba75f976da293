/*
 * Shows the user's credit history as a paged list with pull-to-refresh. The toolbar shows the
 * balance from AppData, and rows come from credit_history.php one page at a time. onStart and
 * pull-to-refresh request page 1, whose reply clears the list. Reaching the bottom requests the
 * next page, whose rows are appended. creditHistories is shared with the EasyAdapter, so each
 * reply changes that list and then calls notifyDataSetChanged. The refresh spinner is turned on
 * and off only for page 1.
 */
package com.selvidex.belgium.core.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.CreditHistoryHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.CreditHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

public class CreditHistoryActivity extends DefaultActivity {

    ListView listView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the last bottom position seen, as first visible plus visible count. Repeated scroll
     * callbacks at the same bottom therefore request only one page.
     */
    int previousScrollEnd;

    EasyAdapter<CreditHistory> adapter;

    /**
     * page is the last page number requested and is sent as the "number" parameter.
     */
    int page = 1, offset = 0, firstPage = 1;

    ArrayList<CreditHistory> creditHistories = new ArrayList<>();
    /**
     * Overwritten by each row's total_credit, so it ends up holding the value from the last row of
     * the latest reply.
     */
    String totalCredit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_history);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView titleTV = findViewById(R.id.tool_bar_title);

        // The balance is read from AppData once, at creation, and later replies do not change this
        // title.
        String title = "Balance: " +AppData.getTotalCreitd();
        titleTV.setText(title);

        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.listview);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadHistory(String.valueOf(page));
            }
        });

        // The adapter reads creditHistories directly, so replies must change that list in place
        // rather than replace it.
        adapter = new EasyAdapter<CreditHistory>(this, CreditHistoryHolder.class, creditHistories, null);

        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, rows 10 to 19 visible out of 20 give lastInScreen 10 + 10 = 20,
                // which equals totalItemCount.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Load the next page once the end of the list is reached
                if (lastInScreen == totalItemCount) {
                    // An empty list gives 0 + 0 = 0, and previousScrollEnd also starts at 0, so no
                    // page is requested before the first rows arrive.
                    if (previousScrollEnd != lastInScreen) {

                        firstPage = 0;
                        // page goes up before loadHistory runs and stays raised even when the
                        // request is not sent or fails.
                        page = page + 1;
                        loadHistory(String.valueOf(page));

                    }
                    previousScrollEnd = lastInScreen;
                }


            }
        });



    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back starts again from the first page, which replaces the rows.
        page = 1;
        // previousScrollEnd is cleared as well, so the first bottom reached after the reload can
        // request page 2 again.
        previousScrollEnd = 0;
        loadHistory(String.valueOf(page));
    }

    /**
     * number is the page as text. Only "1" clears rows and drives the spinner. The spinner is
     * switched on from the page field, but the callbacks use the captured number.
     */
    private void loadHistory(final String number) {

        if (!NetworkStateChangeReceiver.isConnected)
            return;
        String url = AppData.api + "credit_history.php";

        if (page == 1)
            swipeRefreshLayout.setRefreshing(true);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString(AppData.sp_user_id, "0");


        Map<String, String> params = new HashMap<>();

        params.put("user_id", userId);
        params.put("number", number);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((JSONObject) response);
                    }

                    public void parseResponse(JSONObject response) {

                        // Rows are cleared when the reply arrives, not when the request is sent,
                        // so old rows stay visible during a refresh. A page 1 reply clears them
                        // even if it then fails to parse.
                        if (number.equals("1"))
                            creditHistories.clear();

                        try {
                            if (response.getString("Error").equals("None")) {
                                JSONArray mainData = response.getJSONArray("Responsedata");


                                // getString throws JSONException on any missing key. That ends the
                                // loop and jumps to the catch, which skips notifyDataSetChanged.
                                for (int i = 0; mainData.length() > i; i++) {

                                    JSONObject jo = mainData.getJSONObject(i);


                                    totalCredit = jo.getString("total_credit");

                                    creditHistories.add(new CreditHistory(
                                            jo.getString("user_id"),
                                            jo.getString("daily_login_credit"),
                                            jo.getString("date"),
                                            jo.getString("type"),
                                            jo.getString("image")
                                    ));


                                }


                                adapter.notifyDataSetChanged();
                                // Every page 1 path turns the spinner off again, including the
                                // JSON catch and the error listener, to match the
                                // setRefreshing(true) in loadHistory.
                                if (number.equals("1"))
                                    swipeRefreshLayout.setRefreshing(false);
                            }else {
                                if (number.equals("1"))
                                    swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {

                            if (number.equals("1"))
                                swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (number.equals("1"))
                    swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The first attempt times out after 15000 ms, with one retry. With multiplier 1, Volley
        // sets the retry's timeout to 15000 + 15000 × 1 = 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));

        AppController.getInstance().addToRequestQueue(request);

    }

}
