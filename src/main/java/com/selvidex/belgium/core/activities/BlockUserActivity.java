/*
 * Lists the users the signed-in user has blocked and lets them be unblocked. Rows come page by
 * page from a POST to block_list.php. Pull-to-refresh and any successful unblock reset the shared
 * page counter to 1, and scrolling to the end of the list asks for the next page. Every response
 * goes into the shared blockUsers list, which is wrapped in a fresh adapter each time. Both
 * requests are skipped while NetworkStateChangeReceiver reports no connection.
 */
package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.BlockUserHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.BlockUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

public class BlockUserActivity extends DefaultActivity {
    ListView listView;
    /**
     * Rows shown in the list; page 1 responses replace them and later pages append to them.
     */
    ArrayList<BlockUser> blockUsers = new ArrayList<BlockUser>();
    EasyAdapter<BlockUser> adapter;

    BlockUserHolder.PersonListener personListener;
    /**
     * Page number for the next load; starts at 1 and is sent as the number parameter.
     */
    int page=1;
    int loadCount=0;
    int firstPageFlag=1;
    /**
     * End position at which the last scroll-triggered load happened, starting at 0, so each end of
     * the list requests only one page.
     */
    int lastScrollPosition;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout emptyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        ((AppCompatTextView) findViewById(R.id.tool_bar_title)).setText(getString(R.string.blacklist));
        final AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView saveBtn = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listView = findViewById(R.id.listview);
        emptyState = findViewById(R.id.empty_state);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the response clear the old rows instead of appending to
                // them.
                page = 1 ;
                loadBlockList(String.valueOf(page));
            }
        });

        // Each row's button passes its BlockUser here, and only its id is sent to unblock.
        personListener = new BlockUserHolder.PersonListener() {
            @Override
            public void onButtonClicked(BlockUser blockUser) {
                unblockUser(blockUser.getId());
            }
        };

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached at a new position
                int currentLastPosition = firstVisibleItem + visibleItemCount;
                // Example: with 20 rows, the first visible at 12 and 8 visible, the end is 20,
                // which differs from the stored 0, so page goes to 2. Further scroll events at 20
                // load nothing until page 2's rows raise the total. At start the empty list gives
                // 0 equal to the stored 0, so it loads nothing.
                if (totalItemCount == currentLastPosition) {
                    if (lastScrollPosition != currentLastPosition) {
                        firstPageFlag = 0;
                        page +=1;
                        loadBlockList(String.valueOf(page));
                    }
                    // Recorded even when no load happens, so the next load needs a different end
                    // position.
                    lastScrollPosition = currentLastPosition;
                }
            }
        });
        loadBlockList(String.valueOf(page));
    }

    /**
     * Requests one page of blocked users and updates either the list or the empty state; the
     * pageNumber string decides whether existing rows are cleared.
     */
    private void loadBlockList(final String pageNumber) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        final String requestUrl = AppData.api + "block_list.php";
        // The spinner starts here, and every response, parse failure and network error path below
        // turns it off.
        swipeRefresh.setRefreshing(true);

        // The signed-in user's id comes from the user-info preferences, falling back to "0" when
        // none is stored.
        String currentUserId = getApplicationContext().getSharedPreferences(
                AppData.sp_user_info,
                MODE_PRIVATE

        ).getString(AppData.sp_user_id, "0");

        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", currentUserId);
        params.put("number", pageNumber );
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                requestUrl,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            // The response's Error field picks the branch: None carries rows,
                            // ERROR_NO_BLOCKED means an empty blacklist, and any other value only
                            // stops the spinner.
                            if (error.equals("None")) {
                                emptyState.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.VISIBLE);
                                // The first page replaces the rows; later pages are added after
                                // them.
                                if (pageNumber.equals("1")) blockUsers.clear();
                                JSONArray array = response.getJSONArray("Responsedata");
                                // Each element of Responsedata must have user_id, username and
                                // image strings. A missing key throws JSONException, which leaves
                                // the rows already added in the list without building a new
                                // adapter.
                                for (int i = 0; array.length() > i; i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    BlockUser blockUser = new BlockUser(
                                            object.getString("user_id"),
                                            object.getString("username"),
                                            object.getString("image")
                                    );

                                    blockUsers.add(blockUser);
                                }

                                // A new adapter over the same list is attached after every
                                // successful page, instead of the existing one being reused.
                                adapter = new EasyAdapter<BlockUser>(
                                        BlockUserActivity.this,
                                        BlockUserHolder.class,
                                        blockUsers,
                                        personListener
                                );

                                listView.setAdapter(adapter);

                                swipeRefresh.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                            } else if (error.equals("ERROR_NO_BLOCKED")){
                                // An empty blacklist hides the list behind the empty-state view
                                // and empties the stored rows.
                                swipeRefresh.setVisibility(View.GONE);
                                emptyState.setVisibility(View.VISIBLE);
                                blockUsers.clear();
                                swipeRefresh.setRefreshing(false);

                            } else {
                                swipeRefresh.setRefreshing(false);
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefresh.setRefreshing(false);
                    }
                });

        // Timeout of 15000 ms and one retry; with backoff multiplier 1.0, Volley doubles the
        // timeout to 30000 ms for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0F));

        // Queued on the app-wide Volley queue; the callbacks run later, after this method has
        // returned.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks the server to unblock one user, sending the current user's id and the chosen user's id
     * as blocker_id.
     */
    private void unblockUser(String userId) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        final String requestUrl = AppData.api + "unblock.php";

        String currentUserId = getApplicationContext().getSharedPreferences(
                AppData.sp_user_info,
                MODE_PRIVATE

        ).getString(AppData.sp_user_id, "0");

        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", currentUserId);
        params.put("blocker_id", userId );
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                requestUrl,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            // On success the list is reloaded from page 1, so it shows the
                            // server's updated blacklist; other Error values, parse failures and
                            // network errors change nothing on screen.
                            if (error.equals("None")){
                                page = 1;
                                loadBlockList(String.valueOf(page));

                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Same timeout and single-retry settings as the list request.
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0F));

        AppController.getInstance().addToRequestQueue(request);
    }
}
