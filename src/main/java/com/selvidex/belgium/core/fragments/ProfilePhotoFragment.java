/*
 * Shows the user's own photos in a grid loaded page by page from show_images.php, with a
 * full-screen view on tap and a button that asks for camera and storage permissions. onStart calls
 * pullToRefresh, which resets to page 1 and calls loadPhotos. Reaching the grid's end raises
 * pageNumber and loads the next page, which is appended. getScrollableView and pullToRefresh serve
 * the hosting page through the BaseFragment overrides.
 */
package com.selvidex.belgium.core.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.GridPhotosHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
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
 * Page 0 of the own profile: the own photos from show_images.php in a grid, and the add-photo
 * button, whose permission request (code 103) the hosting ProfileProFragment answers with the
 * camera or gallery choice.
 */
public class ProfilePhotoFragment extends BaseFragment {
    /**
     * Static, as in UserPhotoFragment: getScrollableView returns the grid of the latest inflated
     * view.
     */
    static GridView photoGrid;
    /**
     * The adapter's backing list, cleared or added to in place by loadPhotos.
     */
    ArrayList<GridPhotos> photos = new ArrayList<>();
    EasyAdapter<GridPhotos> adapter;
    private View emptyText;
    /**
     * pageNumber is the page the next request asks for; lastScrollPosition is the end position
     * that last loaded a page, reset by pullToRefresh.
     */
    int pageNumber = 1, lastScrollPosition;

    public ProfilePhotoFragment() {
        // Required empty public constructor
    }

    public static ProfilePhotoFragment newInstance(int sectionNumber, Context context) {
        return new ProfilePhotoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_photo, container, false);
        photoGrid = view.findViewById(R.id.core_profile_photo_grid);
        emptyText = view.findViewById(R.id.core_profile_photo_empty);
        // No listener is passed, so the holder gets only the photo rows.
        adapter = new EasyAdapter<>(getActivity(), GridPhotosHolder.class, photos);
        photoGrid.setAdapter(adapter);

        view.findViewById(R.id.core_profile_photo_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made on the activity, so the result with code 103 goes to the
                // activity's permission callback rather than to this fragment.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The photo in full
                Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView image = new ImageView(getActivity());
                dialog.setContentView(image);
                // position indexes photos directly, since the adapter shows that list in order.
                Glide.with(getActivity()).load(photos.get(position).getImage()).into(image);
                dialog.show();
            }
        });

        photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                // E.g. with 12 photos, 3 above the view and 9 visible, lastItem is 12 and page 2
                // is asked for once. An empty page leaves 12 in the grid, so no page 3 is asked
                // for until the list grows. An empty grid gives 0 and asks for nothing.
                if (lastItem == totalItemCount && lastItem > 0 && lastScrollPosition != lastItem) {
                    lastScrollPosition = lastItem;
                    pageNumber++;
                    loadPhotos();
                }
            }
        });
        return view;
    }

    private void loadPhotos() {
        if (!NetworkStateChangeReceiver.isConnected) {
            // Offline, nothing is requested and the grid keeps what it shows.
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getActivity().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0"));
        params.put("number", String.valueOf(pageNumber));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, AppData.api + "show_images.php", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // pageNumber is read when the reply arrives: page 1 replaces the list and
                    // later pages add to it. The clear comes before the Error check, so a refused
                    // page-1 reply leaves the grid empty.
                    if (pageNumber == 1) photos.clear();
                    if (response.getString("Error").equals("None")) {
                        JSONArray jsonArray = response.getJSONArray("Responsedata");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            // A missing image_id, images or user_id key throws and ends this
                            // page's parsing; photos added before it stay.
                            photos.add(new GridPhotos(object.getString("image_id"), object.getString("images"), object.getString("user_id")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // The empty text shows when no photos are left.
                emptyText.setVisibility(photos.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            // A failed request changes nothing on screen.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 15-second timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public View getScrollableView() {
        // Null until some instance has inflated its view, since the field is static.
        return photoGrid;
    }

    /** Reloads the photos from the first page. */
    @Override
    public void pullToRefresh() {
        // Resetting lastScrollPosition lets reaching the end of the new first page load page 2
        // again.
        pageNumber = 1;
        lastScrollPosition = 0;
        loadPhotos();
    }

    @Override
    public void refreshComplete() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // A photo added through the camera or the gallery shows when the page starts again
        pullToRefresh();
    }
}
