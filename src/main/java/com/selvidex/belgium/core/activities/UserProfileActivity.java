/*
 * Shows another user's profile, given that user's id in the "u_id" extra, with header fields
 * filled from a show_profile.php reply and a two-page pager below. onCreate wires the views and
 * pager, stores the viewed id in the static puid and calls loadProfile. A successful load then
 * calls checkLike to set the like button, and a tap on like calls sendLike, which may open
 * DestinyActivity. The fields userId, username and profileImageUrl are set from the profile reply
 * and read later by the report, like and chat actions. Purchases started from the VIP dialog come
 * back through the BillingProcessor callbacks at the end.
 */
package com.selvidex.belgium.core.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.fragments.BaseFragment;
import com.selvidex.belgium.core.fragments.UserDetailFragment;
import com.selvidex.belgium.core.fragments.UserPhotoFragment;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.librairies.scrollablelayout.ScrollableLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pager listener, click handler for the tab and icebreaker views, and billing
 * handler for the processor built in onCreate.
 */
public class UserProfileActivity extends DefaultActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BillingProcessor.IBillingHandler {

    /**
     * username and profileImageUrl stay empty until loadProfile succeeds, so a report or chat
     * opened before then carries empty strings. vipStatus and chatCount are re-read on each
     * icebreaker tap.
     */
    String userId, username="", profileImageUrl="", vipStatus = "0";
    /**
     * Static, so any other class can read the id of the profile opened most recently; each new
     * profile screen overwrites it.
     */
    public static String puid = "";
    int chatCount;

    private ScrollableLayout scrollLayout;
    private ViewPager viewPager;
    private AppCompatTextView toolbarTitle;
    private RelativeLayout page1Layout, page2Layout;
    private TextView page1Label, page2Label;
    private LinearLayout controlsContainer;
    private ImageView profileImage, verifyIcon, onlineIcon;
    private TextView usernameText, ageText, addressText, statusText, genderText, orientationText, lookingForText;
    private AppCompatImageButton likeButton, icebreakerButton;
    private final List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Supplies a fresh photo fragment for position 0 and a fresh detail fragment for position 1,
     * each built for the current userId.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return UserPhotoFragment.newInstance(position, UserProfileActivity.this, userId);
                case 1:
                    return UserDetailFragment.newInstance(position, UserProfileActivity.this, userId);
                default:
                    // getCount is 2, so the pager only ever asks for positions 0 and 1.
                    return null;
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no saved fragment state across a restore, so
            // pages are rebuilt through getItem.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change, so
            // both fragments are rebuilt rather than reused.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // myReceiver and bp are not declared here, so they come from DefaultActivity; the receiver
        // listens only for the "BROADCAST_NOTIFICATION" action.
        registerReceiver(myReceiver,new IntentFilter("BROADCAST_NOTIFICATION"));

        // Passing this as the handler routes the billing callbacks to onBillingInitialized,
        // onProductPurchased and onBillingError below.
        bp=BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY,this);


        Bundle extras = getIntent().getExtras();
        // The extras must be present and hold "u_id"; every request and fragment below is keyed on
        // this id until the profile reply replaces it.
        userId = extras.getString("u_id");

        // Initialize the top toolbar
        toolbarTitle = findViewById(R.id.tool_bar_title);
        final AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView reportBtn = findViewById(R.id.rightBtn);

        reportBtn.setImageResource(R.drawable.ic_block_gray_24dp);
        // The back button onClick listener
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, ReportAndBlockActivity.class);
                intent.putExtra("u_id", userId);
                intent.putExtra("u_name", username);
                startActivity(intent);
            }
        });
        // The right toolbar button is reused as a block/report button, so its icon is swapped and
        // it is shown explicitly.
        reportBtn.setVisibility(View.VISIBLE);

        puid = userId;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // "0" is the fallback when no own user id is stored; the same lookup is repeated in
        // checkLike and sendLike.
        String myUserId = prefs.getString(AppData.sp_user_id, "0");
        GeneralFunctions gfun = new GeneralFunctions(this);
        // Passes both the viewer's id and the viewed id to GeneralFunctions before any view is set
        // up.
        gfun.TriggerDialogId(myUserId, userId);

        scrollLayout = findViewById(R.id.sl_root);
        viewPager = findViewById(R.id.vp_scroll);
        page1Layout = findViewById(R.id.ly_page1);
        page1Label = findViewById(R.id.tv_page1);
        page2Layout = findViewById(R.id.ly_page2);
        page2Label = findViewById(R.id.tv_page2);
        controlsContainer = findViewById(R.id.controls_container_regular);
        profileImage = findViewById(R.id.img_profile);
        usernameText = findViewById(R.id.txt_usernm);
        ageText = findViewById(R.id.user_profile_age_textview);
        addressText = findViewById(R.id.txt_address);
        statusText = findViewById(R.id.txt_status_rel);
        genderText = findViewById(R.id.txt_gender);
        orientationText = findViewById(R.id.txt_orientation);
        lookingForText = findViewById(R.id.txt_looking_for);
        verifyIcon = findViewById(R.id.ic_verify);
        onlineIcon = findViewById(R.id.ic_online);
        icebreakerButton = findViewById(R.id.fab_icebreaker);
        likeButton = findViewById(R.id.fab_like_regular);

        controlsContainer.setVisibility(View.VISIBLE);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLike();
            }
        });


        // One entry per pager position (0 photos, 1 details). The scroll container is the page
        // the pager itself shows, taken from its adapter.
        fragments.add(new UserPhotoFragment());
        fragments.add(new UserDetailFragment());
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // instantiateItem caches the fragment it creates, and the pager reuses that same instance
        // for page 0. The scroll layout therefore starts out tracking the photo page's scrollable
        // content.
        scrollLayout.getHelper().setCurrentScrollableContainer((BaseFragment) adapter.instantiateItem(viewPager, 0));

        page1Layout.setOnClickListener(this);
        page2Layout.setOnClickListener(this);
        icebreakerButton.setOnClickListener(this);

        loadProfile();
    }

    private void loadProfile() {
        // With no connection nothing is requested and no progress dialog is shown, so the header
        // keeps its layout defaults.
        if (!NetworkStateChangeReceiver.isConnected) return;
        String url = AppData.api + "show_profile.php";
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.dialog_loading_page));
        pDialog.setCancelable(false);
        // Not cancelable, so the user waits until the reply arrives. The dialog is dismissed on
        // success, on an "Error" value other than "None", on a JSONException and on a network
        // error.
        pDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the exact string "None" counts as success; any other value just
                    // dismisses the dialog.
                    if (response.getString("Error").equals("None")) {
                        JSONObject obj = response.getJSONObject("Responsedata");
                        profileImageUrl = obj.getString("profile_image");
                        // Glide refuses a closed screen, which a late reply may find.
                        if (!isDestroyed()) Glide.with(UserProfileActivity.this).load(profileImageUrl).into(profileImage);
                        // userId is replaced by the server's id, and checkLike, Glance and later
                        // actions use this value.
                        userId = obj.getString("user_id");
                        username = obj.getString("username");
                        toolbarTitle.setText(obj.getString("username"));
                        // An age of "0" shows the name alone. Otherwise the name gets a trailing
                        // ", " and the age goes into its own view, giving for example "Anna, "
                        // followed by "27".
                        if(obj.getString("age").equals("0")){
                            usernameText.setText(obj.getString("username"));
                        }else {
                            usernameText.setText(obj.getString("username") + ", ");
                            ageText.setText(obj.getString("age"));
                        }
                        // An empty hometown string falls back to the unknown label.
                        if (!obj.getString("real_hometown").equals("")) {
                            addressText.setText(obj.getString("real_hometown"));
                        } else {
                            addressText.setText(R.string.unknown_title);
                        }
                        // Gender code "1" maps to female and "2" to male; any other code shows the
                        // unknown label.
                        if(obj.getString("gender").equals("1")){
                            genderText.setText(R.string.inter_female);
                        }else if(obj.getString("gender").equals("2")){
                            genderText.setText(R.string.inter_male);
                        }else{
                            genderText.setText(R.string.unknown_title);
                        }
                        // Orientation, relationship and interests only map the listed codes. An
                        // unlisted code leaves that text view unchanged, unlike gender, which
                        // falls back to unknown.
                        if (obj.getString("orientation").equals("1")) {
                            orientationText.setText(R.string.orien_straight);
                        } else if (obj.getString("orientation").equals("2")) {
                            orientationText.setText(R.string.orien_lesbian);
                        } else if (obj.getString("orientation").equals("3")) {
                            orientationText.setText(R.string.orien_bisexual);
                        }
                        if (obj.getString("relationship").equals("1")) {
                            statusText.setText(R.string.single);
                        } else if (obj.getString("relationship").equals("2")) {
                            statusText.setText(R.string.in_a_relation);
                        } else if (obj.getString("relationship").equals("3")) {
                            statusText.setText(R.string.married);
                        } else if (obj.getString("relationship").equals("4")) {
                            statusText.setText(R.string.complicated);
                        }
                        if (obj.getString("interests").equals("1")) {
                            lookingForText.setText(R.string.look_friendship);
                        } else if (obj.getString("interests").equals("2")) {
                            lookingForText.setText(R.string.look_flirt);
                        } else if (obj.getString("interests").equals("3")) {
                            lookingForText.setText(R.string.look_romance);
                        } else if (obj.getString("interests").equals("4")) {
                            lookingForText.setText(R.string.look_relation);
                        }
                        // Only "1" shows the verified and online icons; any other value hides
                        // them.
                        if (obj.getString("verify").equals("1")) {
                            verifyIcon.setVisibility(View.VISIBLE);
                        } else {
                            verifyIcon.setVisibility(View.GONE);
                        }
                        if (obj.getString("online").equals("1")) {
                            onlineIcon.setVisibility(View.VISIBLE);
                        } else {
                            onlineIcon.setVisibility(View.GONE);
                        }
                        pDialog.dismiss();
                        GeneralFunctions gfun = new GeneralFunctions(UserProfileActivity.this);
                        gfun.Glance(userId);
                        // Runs only after a successful load, so the like lookup uses the
                        // server-confirmed userId.
                        checkLike();

                    } else {
                        pDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void checkLike() {
        if (!NetworkStateChangeReceiver.isConnected) return;
        String url = AppData.api + "like_or_not.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String myUserId = prefs.getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        // Sends the viewer's own id as user_id and the viewed profile's id as liker_id; sendLike
        // uses the same pairing.
        params.put("user_id", myUserId);
        params.put("liker_id", userId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONObject obj = response.getJSONObject("Responsedata");
                        // A status of "1" means a like already exists, so the button is disabled
                        // and shows image level 1. Otherwise level 0 and the button stays enabled.
                        if (obj.getString("status").equals("1")) {
                            likeButton.setEnabled(false);
                            likeButton.setImageLevel(1);
                        } else {
                            likeButton.setImageLevel(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the button keeps whatever state it had.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void sendLike() {
        if (!NetworkStateChangeReceiver.isConnected) return;
        String url = AppData.api + "set_likes.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String myUserId = prefs.getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", myUserId);
        params.put("liker_id", userId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONObject obj = response.getJSONObject("Responsedata");
                        // Any successful reply disables the button and switches it to level 1
                        // before bothLiked is read, so a second like cannot be sent from this
                        // screen.
                        likeButton.setEnabled(false);
                        likeButton.setImageLevel(1);
                        // A bothLiked value of "1" opens DestinyActivity for the viewed user on
                        // top of this screen.
                        if (obj.getString("bothLiked").equals("1")) {
                            Intent intent = new Intent(UserProfileActivity.this, DestinyActivity.class);
                            intent.putExtra("u_id", userId);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_icebreaker:
                // Both values are read fresh on every tap, so a purchase or a change in chat count
                // elsewhere takes effect without reopening the screen.
                chatCount = AppData.getChat();
                vipStatus = AppData.getUserData().getVip();
                // A VIP status of "1" opens the chat directly; otherwise a positive chat count
                // does the same. The two intents carry the same extras, including the dialog id
                // kept in AppData.
                if (vipStatus.equals("1")){
                    Intent intent = new Intent(UserProfileActivity.this, MessageActivity.class);
                    intent.putExtra("ocid",userId);
                    intent.putExtra("cname",username);
                    intent.putExtra("did", AppData.getTempDialogId());
                    intent.putExtra("imgurl",profileImageUrl);
                    startActivity(intent);
                }else if (chatCount > 0) {
                    Intent intent = new Intent(UserProfileActivity.this, MessageActivity.class);
                    intent.putExtra("ocid",userId);
                    intent.putExtra("cname",username);
                    intent.putExtra("did",AppData.getTempDialogId());
                    intent.putExtra("imgurl",profileImageUrl);
                    startActivity(intent);
                } else {
                    // With no VIP status and a chat count of zero or less, the purchase dialog is
                    // shown instead; its result arrives through onActivityResult and
                    // onProductPurchased.
                    new PaymentDialogActivity(this, UserProfileActivity.this).showPurchaseVIPDialog();
                }
                break;
            case R.id.ly_page1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ly_page2:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Points the scroll layout at the fragment now shown, so header scrolling follows the
        // visible page. instantiateItem returns the adapter's cached fragment for that position.
        scrollLayout.getHelper().setCurrentScrollableContainer((BaseFragment) viewPager.getAdapter().instantiateItem(viewPager, position));
        // The selected tab gets its "_select" background and white text, and the other tab gets
        // the plain background and the darker text colour.
        if (position == 0) {
            page1Layout.setBackgroundResource(R.drawable.rectangle_left_select);
            page1Label.setTextColor(Color.parseColor("#ffffff"));
            page2Layout.setBackgroundResource(R.drawable.rectangle_right);
            page2Label.setTextColor(Color.parseColor("#435356"));
        } else {
            page1Layout.setBackgroundResource(R.drawable.rectangle_left);
            page1Label.setTextColor(Color.parseColor("#435356"));
            page2Layout.setBackgroundResource(R.drawable.rectangle_right_select);
            page2Label.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor consumes the results of its own purchase flows; only results it
        // does not handle reach the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        GeneralFunctions gfun = new GeneralFunctions(this);
        String orderId = details.orderId;
        String purchaseToken = details.purchaseToken;
        Date purchaseTime = details.purchaseTime;

        // Each known product id passes its own count to Become_Premium as a string: "31" for
        // PREMIUM_MONTH_ONE, "92" for PREMIUM_MONTH_THREE and "365" for PREMIUM_MONTH_TWELFE. Any
        // other product id does nothing.
        if (productId.equals(AppData.PREMIUM_MONTH_ONE))
        {
            gfun.Become_Premium("" + Integer.valueOf(31), details, productId);
        }
        else if (productId.equals(AppData.PREMIUM_MONTH_THREE))
        {
            gfun.Become_Premium("" + Integer.valueOf(92), details, productId);
        }
        else if (productId.equals(AppData.PREMIUM_MONTH_TWELFE))
        {
            gfun.Become_Premium("" + Integer.valueOf(365), details, productId);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The same error dialog is shown for every error code.
        new GeneralFunctions(this).showErrorPurchaseDialog();
    }

    @Override
    public void onBackPressed() {
        // Releases the billing processor only on the system back path. The toolbar back button
        // calls finish() directly and does not pass through here.
        if (bp!=null)
        {
            bp.release();
        }
        super.onBackPressed();
    }
}
