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
import com.selvidex.belgium.core.activities.DatingStarted;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.DateHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.DateSend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * The "Upcoming" tab of DatingActivity: the accepted dates from date_send_get.php, in a paged
 * grid with pull-to-refresh. Start opens DatingStarted for the date.
 */
public class DatingSend extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private View emptyText;
    int currentPage = 1, lastScrollIndex;
    ArrayList<DateSend> dateSends = new ArrayList<>();
    EasyAdapter<DateSend> dateAdapter;

    public DatingSend() {
        // Required empty public constructor
    }

    public static DatingSend newInstance(int position, Context context) {
        return new DatingSend();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dating_send, container, false);
        GridView grid = (GridView) rootView.findViewById(R.id.core_dating_grid);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.core_dating_refresh);
        emptyText = rootView.findViewById(R.id.core_dating_empty);

        // Accepted dates show only the start button
        DateHolder.DateListener dateListener = new DateHolder.DateListener() {
            @Override
            public void onDateConfirmed(DateSend date) {
            }

            @Override
            public void onDateRescheduled(DateSend date) {
            }

            @Override
            public void onDateCancelled(DateSend date) {
            }

            @Override
            public void onDateStarted(DateSend date) {
                Intent intent = new Intent(getActivity(), DatingStarted.class);
                intent.putExtra("date_id", date.getDate_id());
                intent.putExtra("u_id", date.getUser_id());
                intent.putExtra("username", date.getUsername());
                intent.putExtra("profilpic", date.getProfile_image());
                startActivity(intent);
            }
        };
        dateAdapter = new EasyAdapter<>(getActivity(), DateHolder.class, dateSends, dateListener);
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

        CustomRequest request = new CustomRequest(Request.Method.POST, AppData.api + "date_send_get.php", postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (currentPage == 1) dateSends.clear();
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONArray rows = response.getJSONArray("Responsedata");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject c = rows.getJSONObject(i);
                            dateSends.add(new DateSend(c.getString("date_id"), c.getString("user_id"), c.getString("username"), c.getString("age"), c.getString("hometown"), c.getString("profile_image"), c.getString("online"), c.getString("gender"), c.getString("orientation"), c.getString("relationship"), c.getString("isDeclined"), c.getString("date_place"), c.getString("date_time"), c.getLong("send_time"), c.getString("registered")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dateAdapter.notifyDataSetChanged();
                emptyText.setVisibility(dateSends.size() > 0 ? View.GONE : View.VISIBLE);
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
