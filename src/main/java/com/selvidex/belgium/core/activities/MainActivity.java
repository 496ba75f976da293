package com.selvidex.belgium.core.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.chartboost.sdk.Chartboost;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.fragments.ChatFragment;
import com.selvidex.belgium.core.fragments.FragmentProfileMainBis;
import com.selvidex.belgium.core.fragments.MatchFragment;
import com.selvidex.belgium.core.fragments.RadarFragment;
import com.selvidex.belgium.core.fragments.StreamingFragment;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.MyIntentService;
import com.selvidex.belgium.librairies.location.ADLocation;
import com.selvidex.belgium.librairies.location.MyTrackerPerso;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import de.mateware.snacky.Snacky;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DefaultActivity implements BillingProcessor.IBillingHandler, MyTrackerPerso.ADLocationListener,  MoPubView.BannerAdListener {

    private AHBottomNavigation bottomNavigation;
    private Fragment currentFragment;
    private String latitude,longitude,city ;
    private final int hostRequestCode = 104;
    private final int audienceRequestCode = 105;
    public static String live_room_age_new, live_room_city_new, live_room_name_new,live_room_img_new, live_room_secret_new;
    Timer refreshTimer = new Timer();
    int pollCount = 0;


    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshTimer.cancel();

        if (moPubView != null) {
            moPubView.destroy();
        }
    }

    @Override
    public void onStart() {

        Intent intent = new Intent(this, MyIntentService.class);
        startService(intent);

         moPubView = findViewById(R.id.adview);
        moPubView.setVisibility(View.GONE);
      if(AppData.getUserData().getVip().equals("0"))
        {
            moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com
            moPubView.setBannerAdListener(this); // Set the Listener to be notified on banner events

            moPubView.loadAd();
        }
        super.onStart();

    }


    @Override
    public void onStop() {

        MyIntentService mMyIntentService = new MyIntentService();
        mMyIntentService.cancelTimer();
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        bp =  BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY,  this);
        bp.initialize();
        setContentView(R.layout.activity_main);
        // Get the widgets reference from XML layout
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem("RADAR", R.drawable.ic_radar_bottom2);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem("MATCH", R.drawable.ic_match_bottom2);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem("LIVE", R.drawable.ic_live_bottom2);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem("CHAT", R.drawable.ic_chat_bottom2);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem("PROFIL", R.drawable.ic_profil_bottom2);
        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);

        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setBehaviorTranslationEnabled(false); // ALERTE SI BUG
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setCurrentItem(0);
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));
        setupTabListener();
        //## CREDIT FUNCTIONNALITY
        bp =  BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY,  this);
        Chartboost.startWithAppId(this,  AppData.appIdChartBoost,   AppData.signatureChartboost);
        Chartboost.onCreate(this);
        if (AppData.getUserData().getMopub_location().equals("0")) {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
        } else {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.contentContainer,new RadarFragment());
        transaction.commit();

        String token = FirebaseInstanceId.getInstance().getToken();



        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        claimDailyCredit();
        generalFunctions.getChat();
        generalFunctions.getCredit();

        //Track my Location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (AppData.getUserData().getLocation_tracking().equals("1")) {
                new MyTrackerPerso(this, this).track();
            }
        }
        uploadDeviceToken(token);
        generalFunctions.getNoti();
    }


    private void claimDailyCredit(){

        if(!NetworkStateChangeReceiver.isConnected) return ;

        String url       = AppData.api + "daily_login_credit_add.php";
        String user_id   = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id,  "0");


        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("user_id", user_id);
        postParam.put("credit", "5");
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonObjectRequest = new CustomRequest( Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response){
                try {
                    String error = response.getString("Error");
                    if(error.equals("None"))
                    {
                        JSONObject data = response.getJSONObject("Responsedata");

                        int credits  = Integer.valueOf(data.getString("daily_login_credit"));
                        AppData.setTotalCreitd(credits);
                        //Update user swipe count Based on User Credit
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("MATCHCOUNTSWIPESBEFOREVIP",String.valueOf(AppData.remain_swipes));
                        editor.commit();



                        Snacky.builder()
                                .setActivity(MainActivity.this)
                                .setActionText("OK")
                                .setActionClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent  = new Intent(MainActivity.this,CreditHistoryActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setText(R.string.receive_daily_cred)
                                .setDuration(Snackbar.LENGTH_LONG)
                                .setActionTextColor(getResources().getColor(R.color.colorDestino))
                                .build()
                                .show();
                    }
                }  catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void uploadDeviceToken(String deviceToken){

        if(!NetworkStateChangeReceiver.isConnected) return ;

        String url       = AppData.api + "update_device_token.php";
        String user_id   = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id,  "0");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("user_id", user_id);
        postParam.put("device_id", deviceToken);
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonObjectRequest = new CustomRequest( Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response){
                try {
                    String error = response.getString("Error");
                    if(error.equals("None"))
                    {
                        JSONObject data = response.getJSONObject("Responsedata");
                    }

                }  catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setupTabListener()
    {
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                switch (position)
                {
                    case 0:currentFragment = new RadarFragment();break;
                    case 1:currentFragment = new MatchFragment();       break;
                    case 2:currentFragment = new StreamingFragment();       break;
                    case 3: currentFragment = new ChatFragment();      break;
                    case 4: currentFragment = new FragmentProfileMainBis();       break;
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.contentContainer,currentFragment);
                transaction.commit();
                return true;
            }
        });


        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override public void onPositionChange(int y) {
            }
        });
    }



    @Override
    public void onBackPressed() {

        if (Chartboost.onBackPressed()) {
            // If an interstitial is on screen, close it.
            return;
        } else {

            // Ask for confirmation before closing the app
            new AlertDialog.Builder(this,R.style.AlertDialogTheme)
                    .setMessage(R.string.rzaly_close_app)
                    .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

    }






    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        String orderId =  details.orderId;
        String purchaser_token =  details.purchaseToken;
        Date purchase_time = details.purchaseTime;

           if(productId.equals(AppData.CREDITS_OPTION_TREEHUNDRED))
           {
               generalFunctions.Plus_Credit(String.valueOf(300),"Purchased Credit",details,productId);

           }else if(productId.equals(AppData.CREDITS_OPTION_FIVEHUNDRED)){
               generalFunctions.Plus_Credit(String.valueOf(550),"Purchased Credit",details,productId);
           }else if(productId.equals(AppData.CREDITS_OPTION_TWOTHOUSAND)){
               generalFunctions.Plus_Credit(String.valueOf(2500),"Purchased Credit",details,productId);
           }else if(productId.equals(AppData.CREDITS_OPTION_EIGHTTHOUSAND)){
               generalFunctions.Plus_Credit(String.valueOf(8000),"Purchased Credit",details,productId);
           }
           else if(productId.equals(AppData.PREMIUM_MONTH_ONE)){

               generalFunctions.Become_Premium(String.valueOf(31),details,productId);

           }else if(productId.equals(AppData.PREMIUM_MONTH_THREE)) {

               generalFunctions.Become_Premium(String.valueOf(92),details,productId);
           }else if(productId.equals(AppData.PREMIUM_MONTH_TWELFE)) {

               generalFunctions.Become_Premium(String.valueOf(365),details,productId);
           }else if(productId.equals(AppData.PREMIUM_MONTH_LIKERS)) {

               generalFunctions.Unlock_Likers_Feature(String.valueOf(31),details,productId);
           }else if(productId.equals(AppData.PREMIUM_MONTH_VISITORS)) {

               generalFunctions.Unlock_Visitors_Feature(String.valueOf(31),details,productId);
           }


    }




    @Override
    public void onBillingError(int errorCode, Throwable error) {

        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        generalFunctions.showErrorPurchaseDialog();
    }

    @Override
    public void onBillingInitialized() {
    }



    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        loadUnreadCount();
        startUnreadPolling();
        //Track my Location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && AppData.getUserData().getLocation_tracking().equals("1")) {
            new MyTrackerPerso(this, this).track();
        }

    }

    void startUnreadPolling(){
        // One poll at a time: the timer of an earlier resume stops before a new one starts.
        refreshTimer.cancel();
        refreshTimer = new Timer();
        TimerTask refreshJob = new TimerTask() {
            @Override
            public void run() {
                try{
                    loadUnreadCount();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        refreshTimer.schedule(refreshJob, 0, 20000);
    }

    void loadUnreadCount(){


        final AsyncTask<Void, Void, Void> mNotificationTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if(!NetworkStateChangeReceiver.isConnected) return ;

                final String url       = AppData.api + "show_message_dialogs.php";
                final String user_id   = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id,  "0");
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("user_id", user_id);
                postParam.put("lang", Locale.getDefault().getLanguage());
                postParam.put("web_key", AppData.WEB_KEY);

                CustomRequest jsonObjectRequest = new CustomRequest( Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response){
                        try {
                            String error = response.getString("Error");
                            int total_unread = response.getInt("total_unread");
                            if(total_unread > 0){
                                try {
                                    AppData.setUnreadCount(total_unread);
                                    bottomNavigation.setNotification(String.valueOf(total_unread), 3);
                                }catch (Exception e){
                                }
                            }else {

                                AppData.setUnreadCount(0);
                                bottomNavigation.setNotification("", 3);
                            }

                        }  catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
                super.onPostExecute(aVoid);
            }
        };

        mNotificationTask.execute();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new MyTrackerPerso(this, this).track();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.contentContainer,new RadarFragment());
                    transaction.commit();

                }
                return;
            case hostRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((AppController) getApplication()).initWorkerThread();

                    GeneralFunctions mGeneralFunctions = new GeneralFunctions(this);
                    String roomName = mGeneralFunctions.getRandomString(15);
                    // Role 1: broadcaster
                    mGeneralFunctions.forwardToLiveRoom(1, roomName);
                }
                break;
            case audienceRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((AppController) getApplication()).initWorkerThread();

                    // Role 2: audience
                    new GeneralFunctions(this).forwardAsAudiencer(2, live_room_name_new, live_room_city_new ,live_room_age_new, live_room_img_new, live_room_secret_new, "0");
                }
                break;
        }
    }


    @Override
    public void whereIAM(ADLocation firstLocation) {
        latitude = String.valueOf(firstLocation.getLat());
        longitude = String.valueOf(firstLocation.getLongi());
        AppData.getUserData().setLatitude(String.valueOf(firstLocation.getLat()));
        AppData.getUserData().setLongitude(String.valueOf(firstLocation.getLongi()));
        String city_name = getString(R.string.unknown_city);
        if( firstLocation.getCity().length()>0) {
            city_name = firstLocation.getCity();
        }

        AppData.getUserData().setHometown(city_name);
        city = city_name;
        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        generalFunctions.updateLocation(latitude,longitude,city);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }




    @Override
    public void onBannerLoaded(final MoPubView banner) {
        moPubView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBannerFailed(final MoPubView banner, final MoPubErrorCode errorCode) {

        if (errorCode != null) {
            errorCode.toString();
        }
        //Hide the banner
        moPubView.setVisibility(View.GONE);


    }
    @Override
    public void onBannerClicked(final MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(final MoPubView banner) {
        //Link has been clicked , show a banner
        moPubView.setVisibility(View.VISIBLE);

     }


    @Override
    public void onBannerCollapsed(final MoPubView banner) {
        moPubView.setVisibility(View.GONE);
    }

}
