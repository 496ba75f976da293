package com.selvidex.belgium.core.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.selvidex.belgium.core.activities.RateTheDateActivity;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.DateRateHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.DateRate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * The "Past date" tab of DatingActivity: the past dates from date_rate_get.php with their rating
 * state, in a paged grid with pull-to-refresh. Rate opens RateTheDateActivity for the date.
 */
public class DatingPast extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private View emptyText;
    int currentPage = 1, lastScrollIndex;
    ArrayList<DateRate> dateRates = new ArrayList<>();
    EasyAdapter<DateRate> dateAdapter;

    public DatingPast() {
        // Required empty public constructor
    }

    public static DatingPast newInstance(int position, Context context) {
        return new DatingPast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dating_past, container, false);
        GridView grid = (GridView) rootView.findViewById(R.id.core_dating_grid);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.core_dating_refresh);
        emptyText = rootView.findViewById(R.id.core_dating_empty);

        DateRateHolder.RateListener rateListener = new DateRateHolder.RateListener() {
            @Override
            public void onProfilClicked(DateRate date) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("u_id", date.getUser_id());
                startActivity(intent);
            }

            @Override
            public void onRateClicked(DateRate date) {
                // The list reloads in onStart once the rating screen closes
                Intent intent = new Intent(getActivity(), RateTheDateActivity.class);
                intent.putExtra("date_id", date.getDate_id());
                intent.putExtra("u_id", date.getUser_id());
                intent.putExtra("u_name", date.getUsername());
                startActivity(intent);
            }
        };
        dateAdapter = new EasyAdapter<>(getActivity(), DateRateHolder.class, dateRates, rateListener);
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
            refreshLayout.setRefreshing(false);
            return;
        }
        Map<String, String> postParam = new HashMap<>();
        postParam.put("user_id", getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0"));
        postParam.put("number", String.valueOf(currentPage));
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, AppData.api + "date_rate_get.php", postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (currentPage == 1) dateRates.clear();
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONArray rows = response.getJSONArray("Responsedata");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject c = rows.getJSONObject(i);
                            dateRates.add(new DateRate(c.getString("date_id"), c.getString("user_id"), c.getString("username"), c.getString("age"), c.getString("hometown"), c.getString("profile_image"), c.getString("online"), c.getString("gender"), c.getString("orientation"), c.getString("relationship"), c.getString("isDeclined"), c.getString("date_place"), c.getString("date_time"), c.getLong("send_time"), c.getString("cancelled_by"), c.getString("rate_cancel"), c.getString("final_score")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dateAdapter.notifyDataSetChanged();
                emptyText.setVisibility(dateRates.size() > 0 ? View.GONE : View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        currentPage = 1;
        loadDates();
    }
}
