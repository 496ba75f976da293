/*
 * Shows nearby users both as markers on a radar view and as swipeable cards in a pager, and keeps
 * the two in step by using the same position index. onCreate picks a location: it uses the
 * in-memory user data when hometown, latitude and longitude are all set, and otherwise reads the
 * saved location preferences, which default to "0". It then either loads users at once or first
 * shows an info dialog whose button stores the radar flag. loadRadarUsers posts the search
 * filters, fills the shared userInfos map, rebuilds the pager adapter and later hands the same map
 * to the radar. An OK result from the filter screen relaunches this activity so the search runs
 * again.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.been.Info;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.UserData;
import com.selvidex.belgium.custom.CustomViewPager;
import com.selvidex.belgium.custom.RadarView;
import com.selvidex.belgium.custom.RadarViewGroup;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.selvidex.belgium.utils.FixedSpeedScroller;
import com.selvidex.belgium.utils.SquareImageView;
import com.selvidex.belgium.utils.ZoomOutPageTransformer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarActivity extends DefaultActivity implements  ViewPager.OnPageChangeListener,
        RadarViewGroup.IRadarClickListener
{

    private CustomViewPager viewPager;
    private RelativeLayout containerLayout;
    private RelativeLayout rotateLayout;
    private RadarViewGroup radarViewGroup;
    private RadarView radarView;
    /**
     * Last page index reported by onPageScrolled; onPageSelected uses it as the base when a fast
     * fling moves the pager further.
     */
    private int currentPosition;

    private FixedSpeedScroller scroller = null;


    /**
     * Users from the latest response, keyed by their index in the response array. The adapter
     * reads this map for its count and its pages, and the radar receives the same instance, so an
     * index means the same user in both views.
     */
    private SparseArray<Info> userInfos = new SparseArray<>();
    RadarPagerAdapter pagerAdapter;

    /**
     * Radius read from AppData.getKm() right before each request and sent as "distance".
     */
    int distanceKm;
    String  hometown;
    String latitude;
    String longitude;

    int mode = 1;
    /**
     * Request code for the filter screen; onActivityResult relaunches only when it matches and the
     * result is OK.
     */
    int settingRequestCode = 2;

    private float lastSpeed = 0.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // The in-memory values are used only when all three are non-null, so latitude, longitude
        // and hometown always come from the same source.
        if (AppData.getUserData().getHometown() != null &&
                AppData.getUserData().getLatitude() != null &&
                AppData.getUserData().getLongitude() != null)
        {
            latitude = AppData.getUserData().getLatitude();
            longitude = AppData.getUserData().getLongitude();
            hometown = AppData.getUserData().getHometown();
        } else
            {
                SharedPreferences location_data = getApplicationContext().getSharedPreferences(AppData.sp_user_location, MODE_PRIVATE);
                hometown = location_data.getString("CURRENT_HOMETOWN", "0");
                latitude = location_data.getString("CURRENT_LATITUDE", "0");
                longitude = location_data.getString("CURRENT_LONGITUDE", "0");
            }

        // Must run before the listeners below, because it assigns containerLayout and
        // radarViewGroup.
        initViews();

        AppCompatTextView mTitle = findViewById(R.id.tool_bar_title);
        mTitle.setText(hometown);

        AppCompatImageView back = findViewById(R.id.backBtn);
        AppCompatImageView rightImage = findViewById(R.id.rightBtn);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightImage.setImageResource(R.drawable.ic_action_filter);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RadarActivity.this,RadarSetting2Activity.class);
                startActivityForResult(intent,settingRequestCode);
            }
        });
        rightImage.setVisibility(View.VISIBLE);

        radarView=findViewById(R.id.id_scan_circle);
        // Every touch on the container is forwarded to the pager, so a swipe outside the visible
        // card still turns pages.
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });

        radarViewGroup.setiRadarClickListener(this);

        // A radar flag of 1 loads users straight away. Any other value shows the info dialog
        // first, and its button sets the flag to "1" and then loads.
        if (AppData.getRadar() == 1)
        {
            loadRadarUsers();
        }
        else
            {

                showRadarInfoDialog();
            }

    }
    /**
     * Non-cancelable dialog built from the permission layout; its single button is the only way to
     * close it.
     */
    void showRadarInfoDialog() {

        final Dialog dialog = new Dialog(RadarActivity.this, R.style.AppTheme);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_request_permissions);

        ImageView image_permission = dialog.findViewById(R.id.permissio_image);
        TextView title = dialog.findViewById(R.id.permission_title);
        TextView des = dialog.findViewById(R.id.permission_description);
        Button ok_confirm = dialog.findViewById(R.id.permission_authorize);

        image_permission.setImageResource(R.drawable.dialog_location);

        title.setText(getString(R.string.radar_dis_one));
        des.setText(getString(R.string.radar_dis_two));
        ok_confirm.setText(getString(R.string.radar_dis_tree));


        ok_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before loading, so later visits skip this dialog and load
                // immediately.
                new GeneralFunctions(RadarActivity.this).setradar("1");
                loadRadarUsers();

                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Returns silently when offline. Otherwise it POSTs the stored user id (default "0"), radius,
     * location, sought gender, age range and device language. On an "Error" value of "None" it
     * rebuilds both views from "Responsedata"; any other value is shown as an error toast, and
     * JSON parse failures are only logged.
     */
    private void loadRadarUsers()
    {

        if(!NetworkStateChangeReceiver.isConnected) {return;}


        String url = AppData.api + "radar.php";

        distanceKm = AppData.getKm();

        SharedPreferences data = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id = data.getString(AppData.sp_user_id, "0");

        UserData userData = AppData.getUserData();

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("distance", String.valueOf(distanceKm));
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("gender", userData.getLooking_gender());
        params.put("looking_age_start", userData.getLooking_age_start());
        params.put("looking_age_end", userData.getLooking_age_end());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject result)
                    {

                        try {
                            if (result.getString("Error").equals("None"))
                            {
                                // Clearing the map and the radar first keeps users from an earlier
                                // response from mixing with the new list.
                                userInfos.clear();
                                radarViewGroup.removeOldView();

                                JSONArray jsonArray = result.getJSONArray("Responsedata");

                                for (int index = 0; jsonArray.length() > index; index++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(index);

                                    Info info = new Info();
                                    info.setPortraitId(object.getString("profile_image"));
                                    info.setAge(object.getString("age"));
                                    info.setName(object.getString("username"));
                                    info.setUserId(object.getString("user_id"));
                                    info.setSex(object.getString("gender").equals("2"));
                                    info.setDistance(Float.parseFloat(object.getString("distance")));

                                    // Label example: "distance2" of "12 km" with hometown
                                    // "Brussels" gives "12 km (Brussels)", which is 16 characters
                                    // and is kept. "3.5 km (Antwerpen)" is 18 characters, over 17,
                                    // so it keeps the first 13 and becomes "3.5 km (Antwe...)".
                                    String location = object.getString("distance2") + " (" + object.getString("hometown") + ")";

                                    if(location.length()>17) {
                                        location = location.substring(0,13) + "...)";
                                    }

                                    info.setDistance_real(location);
                                    // Keys run 0 to n-1 with no gaps, so the adapter can call
                                    // userInfos.get(position) directly.
                                    userInfos.put(index, info);
                                }

                                // A new adapter per response makes the pager drop its old pages
                                // and build them again from the refreshed map.
                                pagerAdapter=new RadarPagerAdapter();
                                viewPager.setAdapter(pagerAdapter);
                                // The offscreen limit equals the user count, so every card stays
                                // attached once it is built.
                                viewPager.setOffscreenPageLimit(userInfos.size());
                                viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
                                viewPager.setPageTransformer(true,new ZoomOutPageTransformer());
                                viewPager.addOnPageChangeListener(RadarActivity.this);
                                // Page changes animate over 250 ms through the replaced scroller.
                                setScrollDuration(250);

                                // The radar receives the users 1.5 seconds after the pager is
                                // filled.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        radarViewGroup.setDatas(userInfos);
                                    }
                                }, 1500);
                            }
                            else {
                                Toasty.error(RadarActivity.this, result.getString("Error"),Toast.LENGTH_SHORT, true).show();
                            }

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Looks up the main views. The pager stays at its layout visibility until a 3.5 second
     * countdown, ticking every 500 ms with no per-tick work, ends and makes it visible.
     */
    private void initViews()
    {
        viewPager=findViewById(R.id.vp);
        new CountDownTimer(3500, 500) {
            @Override
            public void onTick(long milsec)
            {

            }

            @Override
            public void onFinish()
            {
                viewPager.setVisibility(View.VISIBLE);
            }
        }.start();
        radarViewGroup=findViewById(R.id.radar);
        rotateLayout=findViewById(R.id.rotate);
        containerLayout=findViewById(R.id.ry_container);
    }

    // Replaces the ViewPager's private scroller to control the page scroll duration
    private void setScrollDuration(int duration){
        try {
            Field mScroller;
            // The support ViewPager's private field is found by name; if it is absent or not
            // accessible, the exception is logged and the default scroller stays in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new FixedSpeedScroller(this,
                    new AccelerateInterpolator());
            mScroller.set(viewPager, scroller);
            // The duration is applied to the scroller after it is installed in the pager.
            scroller.setmDuration(duration);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Runs repeatedly during scrolling and records the leftmost visible page.
        currentPosition=position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Relaunches with this activity's own intent and animations off. The new instance runs
        // onCreate again and reads the filters that the settings screen wrote into AppData.
        if (requestCode == settingRequestCode && resultCode == Activity.RESULT_OK)
        {

            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();

            overridePendingTransition(0, 0);
            startActivity(intent);

        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the highlighted radar item on the same index as the selected card.
        radarViewGroup.setCurrentShowItem(position);

        // Speed comes from the custom pager. Below -1800 it jumps two pages past currentPosition,
        // so position 3 goes to 5. Above 1800 it steps back one page, but only when not on page 0.
        // In both cases the speed is reset afterwards.
        if (viewPager.getSpeed() < -1800)
        {
            viewPager.setCurrentItem(currentPosition + 2);
            viewPager.setSpeed(0);
        } else if (viewPager.getSpeed() > 1800 &&currentPosition>0)
        {
            viewPager.setCurrentItem(currentPosition - 1);
            viewPager.setSpeed(0);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Tapping a radar marker selects the card with the same index, since both views are built from
     * userInfos.
     */
    @Override
    public void onRadarItemClick(int position)
    {
        viewPager.setCurrentItem(position);
    }


    /**
     * Builds one card per entry of userInfos. Each page's key object is its view, which is why
     * isViewFromObject compares the two directly.
     */
    class RadarPagerAdapter extends PagerAdapter {

        @Override
        public int getCount()
        {
            return userInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final Info info = userInfos.get(position);
            // Inflated without a parent; the view is attached by container.addView below and
            // detached in destroyItem.
            View view= LayoutInflater.from(RadarActivity.this).inflate(R.layout.viewpager_layout, null);

            SquareImageView user_picture = view.findViewById(R.id.user_picture);
            TextView badge_text = view.findViewById(R.id.badge_text);
            TextView reveal_button = view.findViewById(R.id.reveal_button);
            TextView userNameText = view.findViewById(R.id.user_name);
            TextView userAgeText = view.findViewById(R.id.user_age);
            TextView userCityText = view.findViewById(R.id.user_city);
            AppCompatImageButton like_button = view.findViewById(R.id.like_button);
            ConstraintLayout content_container = view.findViewById(R.id.content_container);

            // The trailing ", " makes the name and the separate age text read as "name, age".
            userNameText.setText(info.getName() + ", ");
            userAgeText.setText(info.getAge());
            userCityText.setText(info.getDistance_real());

            Glide.with(RadarActivity.this).load(info.getPortraitId()).into(user_picture);

            // Tapping the card opens UserProfileActivity with this user's id under "u_id".
            content_container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(RadarActivity.this, UserProfileActivity.class);
                        intent.putExtra("u_id", info.getUserId());
                        startActivity(intent);

                    } catch (Exception e) {
                    }
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the page view that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }

    /**
     * Defers to the base activity; no radar or pager state is resumed here.
     */
    @Override
    protected void onResume()
    {


        super.onResume();


    }

    /**
     * Defers to the base activity; requests and timers started earlier are not stopped here.
     */
    @Override
    protected void onPause()
    {


        super.onPause();

    }
}
