/*
 * Base of a paged grid tab: a subclass supplies the layout, the row holder, the endpoint, the
 * button listener and the parsing of one JSON row. onCreateView binds the grid to the dates list
 * through EasyAdapter. onStart and pull-to-refresh reset currentPage to 1, and reaching the grid's
 * end raises it by one; each then calls loadDates. loadDates posts the page number. On reply it
 * clears the list for page 1 or appends for later pages, then updates the adapter, the empty text
 * and the refresh spinner.
 */
package com.selvidex.belgium.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;

/**
 * A paged tab of DatingActivity (Upcoming, Past date): the rows of one endpoint in a grid with
 * pull-to-refresh, the next page at the end of the grid, and page 1 again each time the tab starts.
 */
public abstract class DatingPageFragment<T> extends Fragment {
    /**
     * Layout, holder and endpoint are set once by the subclass constructor.
     */
    private final int layout;
    private final Class<? extends ItemViewHolder> holder;
    private final String endpoint;
    private SwipeRefreshLayout refreshLayout;
    private View emptyText;
    /**
     * currentPage is the page the next request asks for; lastScrollIndex is the end position that
     * last triggered a load, reset to 0 when a page-1 reply arrives.
     */
    int currentPage = 1, lastScrollIndex;
    /**
     * The adapter's backing list: loadDates clears or adds to it in place, and the grid shows the
     * changes after notifyDataSetChanged.
     */
    ArrayList<T> dates = new ArrayList<>();
    EasyAdapter<T> dateAdapter;

    DatingPageFragment(int layout, Class<? extends ItemViewHolder> holder, String endpoint) {
        this.layout = layout;
        this.holder = holder;
        this.endpoint = endpoint;
    }

    /** The listener of the row holder's buttons. */
    abstract Object listener();

    /** One row of the endpoint's reply. */
    abstract T row(JSONObject c) throws JSONException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layout, container, false);
        GridView grid = rootView.findViewById(R.id.core_dating_grid);
        refreshLayout = rootView.findViewById(R.id.core_dating_refresh);
        emptyText = rootView.findViewById(R.id.core_dating_empty);
        // The subclass listener reaches each row holder through EasyAdapter.
        dateAdapter = new EasyAdapter<>(getActivity(), holder, dates, listener());
        grid.setAdapter(dateAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadDates();
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One next page per new end position, as DatingInvited does
                int lastItem = firstVisibleItem + visibleItemCount;
                // E.g. with 10 rows, 4 above the view and 6 visible, lastItem is 10, so page 2 is
                // asked for once, and later scroll events at 10 are ignored until rows are added.
                // An empty grid gives 0 and asks for nothing.
                if (lastItem == totalItemCount && lastItem > 0 && lastScrollIndex != lastItem) {
                    lastScrollIndex = lastItem;
                    currentPage++;
                    loadDates();
                }
            }
        });
        return rootView;
    }

    private void loadDates() {
        if (!NetworkStateChangeReceiver.isConnected) {
            // Offline, the spinner stops and the list stays as it is.
            refreshLayout.setRefreshing(false);
            return;
        }
        Map<String, String> postParam = new HashMap<>();
        postParam.put("user_id", getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0"));
        // The page is captured so the reply knows which page it answers, even if currentPage has
        // moved on meanwhile.
        final int page = currentPage;
        postParam.put("number", String.valueOf(page));
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, AppData.api + endpoint, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A page-1 reply replaces the list and lets scrolling to the end load page 2
                // again.
                if (page == 1) {
                    dates.clear();
                    lastScrollIndex = 0;
                }
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONArray rows = response.getJSONArray("Responsedata");
                        for (int i = 0; i < rows.length(); i++) {
                            // A row missing a key throws in row(), which ends this page's parsing;
                            // rows added before it stay.
                            dates.add(row(rows.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dateAdapter.notifyDataSetChanged();
                // The empty text shows when no rows remain, including after a page-1 reply whose
                // Error is not "None".
                emptyText.setVisibility(dates.size() > 0 ? View.GONE : View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list stays as it was, and only the spinner stops.
                refreshLayout.setRefreshing(false);
            }
        });
        // 15-second timeout and one retry; the backoff multiplier of 1.0 makes the retry wait 15
        // seconds too.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start asks for page 1 again, so coming back from another screen reloads the list.
        currentPage = 1;
        loadDates();
    }
}
