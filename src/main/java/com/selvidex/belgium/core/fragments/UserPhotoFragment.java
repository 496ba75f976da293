package com.selvidex.belgium.core.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.GridPhotosHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.GridPhotos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Shows a user's photos in a grid, loading further pages while scrolling.
 */
public class UserPhotoFragment extends BaseFragment {
    private String param1;
    private String param2;
    /**
     * This is static, so all instances share it and getScrollableView returns the grid of the
     * latest inflated view.
     */
    static GridView photoGrid;
    /**
     * This is the backing list of the adapter. Changes show only after notifyDataSetChanged.
     */
    ArrayList<GridPhotos> photos = new ArrayList<>();
    GridPhotosHolder.PersonListener personListener;
    private static Context context;
    /** The member whose photos this page shows, kept in its arguments by the factory. */
    String userId;
    private RelativeLayout noLikeLayout;

    Bitmap bitmap = null;
    int pageNumber = 1;
    EasyAdapter<GridPhotos> adapter;
    int lastScrollPosition;
    int offset = 0;
    int loadMode = 1;

    public UserPhotoFragment() {
        // Required empty public constructor
    }

    public static UserPhotoFragment newInstance(int sectionNumber, Context activityContext, String userid) {
        UserPhotoFragment fragment = new UserPhotoFragment();
        context = activityContext;
        Bundle args = new Bundle();
        args.putString("user_id", userid);
        fragment.setArguments(args);
        return fragment;
    }

    public static UserPhotoFragment newInstance() {
        UserPhotoFragment fragment = new UserPhotoFragment();
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserPhotoFragment.
     */
    public static UserPhotoFragment newInstance(String param1, String param2) {
        UserPhotoFragment fragment = new UserPhotoFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
            userId = getArguments().getString("user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_photo, container, false);
        photoGrid = view.findViewById(R.id.grid);
        noLikeLayout = view.findViewById(R.id.no_like_rela);
        // The list outlives the view, so it is emptied before a new adapter is built over it.
        photos.clear();
        adapter = new EasyAdapter<>(getActivity(), GridPhotosHolder.class, photos, personListener);
        photoGrid.setAdapter(adapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes photos directly, which works because the adapter wraps this
                // same list.
                new GeneralFunctions(getActivity()).ShowUserPhotoDialog(photos.get(position).getImage(), photos.get(position).getUser_id());
            }
        });

        photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // For example, 12 first + 6 visible = 18. If the total is also 18, the bottom has
                // been reached.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // onScroll fires repeatedly while the bottom is shown, and this guard allows
                    // one page request per new end position. On an empty grid, 0 + 0 == 0 matches
                    // the initial lastScrollPosition of 0, so no request is sent. Offline, nothing
                    // advances, so the next bottom asks for the page again.
                    if (lastScrollPosition == lastItem || !NetworkStateChangeReceiver.isConnected) {
                        return;
                    } else {
                        loadMode = 0;
                        pageNumber++;
                        loadPhotos(String.valueOf(pageNumber));
                    }
                    lastScrollPosition = lastItem;
                }
            }
        });
        return view;
    }

    private void loadPhotos(String page) {

        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "show_images.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // The page number is sent as a string, starting from "1".
        params.put("number", page);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The page has left its screen: nothing here to show it in
                if (!isAdded()) return;
                // This page's own grid (photoGrid is the one of the latest inflated page)
                GridView photoGrid = getView().findViewById(R.id.grid);
                try {
                    // On success page 1 replaces the list and later pages are appended to it.
                    // ERROR_NO_PHOTO_LOADED for page 1 clears the list and shows the empty
                    // layout. Other errors keep the grid visible.
                    if (response.getString("Error").equals("None")) {
                        photoGrid.setVisibility(View.VISIBLE);
                        noLikeLayout.setVisibility(View.INVISIBLE);

                        JSONArray jsonArray = response.getJSONArray("Responsedata");
                        if (page.equals("1")) photos.clear();
                        for (int j = 0; jsonArray.length() > j; j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            photos.add(new GridPhotos(object.getString("image_id"),
                                    object.getString("images"), object.getString("user_id")));
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (response.getString("Error").equals("ERROR_NO_PHOTO_LOADED") && page.equals("1")) {
                            photos.clear();
                            photoGrid.setVisibility(View.INVISIBLE);
                            noLikeLayout.setVisibility(View.VISIBLE);
                        } else {
                            photoGrid.setVisibility(View.VISIBLE);
                            noLikeLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A page that failed is asked for again at the next bottom
                if (page.equals(String.valueOf(pageNumber))) {
                    pageNumber--;
                    lastScrollPosition = 0;
                }
            }
        }
        );
        // This gives a 15000 ms timeout with one retry. The backoff multiplier of 1.0 keeps the
        // retry at the same 15 s timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    @Override
    public View getScrollableView() {
        return photoGrid;
    }

    @Override
    public void refreshComplete() {

    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from page 1, whose reply replaces the list.
        pageNumber = 1;
        lastScrollPosition = 0;
        loadPhotos(String.valueOf(pageNumber));
    }
}
