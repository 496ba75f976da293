/*
 * Shows the stored user's profile: a header filled from the show_profile.php reply sits above a
 * two-page pager, a photo page and a detail page, and the visible page drives the header's
 * scrolling. The camera button leads, either directly or after a permission prompt, to a camera or
 * gallery picker. Each path decodes the image into selectedBitmap and calls uploadProfilePhoto,
 * which posts it as a Base64 JPEG and then reloads the header and the photo page. tempPhotoFile
 * carries the capture target from the chooser to onActivityResult. Billing callbacks turn
 * subscription listings into sorted pack entries for a grid, and pass completed purchases on with
 * a day count.
 */
package com.selvidex.belgium.core.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.fragments.BaseFragment;
import com.selvidex.belgium.core.fragments.ProfileDetailFragment;
import com.selvidex.belgium.core.fragments.ProfilePhotoFragment;
import com.selvidex.belgium.core.holders.BecomeVIPHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.BecomeVIP;
import com.selvidex.belgium.librairies.cropimagepicker.PickerBuilder;
import com.selvidex.belgium.librairies.scrollablelayout.ScrollableLayout;
import com.selvidex.belgium.librairies.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * The activity is its own pager listener, tab click listener and billing handler, so page changes,
 * tab taps and purchase events all come back into the methods below.
 */
public class ProfileProFragment extends DefaultActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BillingProcessor.IBillingHandler
{
    ImageView profileImage;
    ImageView verifyIcon;
    ImageView onlineIcon;

    /**
     * Grid for the subscription packs. onBillingInitialized gives it a new adapter each time it
     * runs.
     */
    GridView vipGrid;
    EasyAdapter<BecomeVIP> vipAdapter;

    private ViewPager pager;

    private RelativeLayout page1Layout;
    private RelativeLayout page2Layout;
    private TextView page1Label;
    private TextView page2Label;

    private ScrollableLayout scrollLayout;

    /**
     * The button opens MissingInfoActivity. Its row, sexLayout, is shown only while the server
     * reports gender or age as "0".
     */
    private TextView sexButton;
    private TextView usernameText;
    private TextView ageText;
    private TextView addressText;
    private TextView genderText;
    private TextView orientationText;
    private TextView statusText;

    private LinearLayout sexLayout;

    private final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * onResume reloads the profile while this is 0. Shown code moves it to 1 only from a value
     * that is already non-zero.
     */
    int resumeState = 0;
    /**
     * Last picked or captured image. uploadProfilePhoto encodes this field, so it must be set before
     * each call to uploadProfilePhoto.
     */
    Bitmap selectedBitmap = null;

    /**
     * Set just before the camera intent with request code 0 is started, kept across a remade
     * screen, and read back in onActivityResult under that code.
     */
    File tempPhotoFile;

    /**
     * Entries in the order the store listing returned them. onBillingInitialized clears this list
     * and fills it, then hands a sorted copy to the adapter.
     */
    ArrayList<BecomeVIP> vipItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be in place before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.fragment_profile2);
        // A screen remade while the camera was open still knows where the capture goes.
        if (savedInstanceState != null) tempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        final AppCompatTextView titleTv = findViewById(R.id.tool_bar_title);
        titleTv.setText(getString(R.string.your_profile_head));
        final AppCompatImageView backBtn = findViewById(R.id.backBtn);
        final AppCompatImageView rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setImageResource(R.drawable.ic_camera);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only READ_EXTERNAL_STORAGE decides the route. Without it,
                // ShowPermissionsDialogUtil asks for camera and storage under code 102, and
                // onRequestPermissionsResult shows its own chooser, which uses
                // startActivityForResult instead of PickerBuilder.
                if (ContextCompat.checkSelfPermission(ProfileProFragment.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
                {
                    ShowPermissionsDialogUtil();
                }
                else
                    {
                    // The negative button is the camera and the positive button is the gallery.
                    new AlertDialog.Builder(ProfileProFragment.this, R.style.AlertDialogTheme).setMessage(R.string.select_pic_method).setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // PickerBuilder hands back a Uri. It is decoded to a full-size bitmap
                            // and uploaded at once. On IOException the error is only logged, so
                            // selectedBitmap and the server keep their old photo.
                            new PickerBuilder(ProfileProFragment.this,1).setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                                @Override
                                public void onImageReceived(Uri imageUri) {

                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                        selectedBitmap = bitmap;
                                        uploadProfilePhoto();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }).setPositiveButton(R.string.gallery_option, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Same flow as the camera branch, started with the other PickerBuilder
                            // mode value.
                            new PickerBuilder(ProfileProFragment.this,0).setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                                @Override
                                public void onImageReceived(Uri imageUri) {

                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                        selectedBitmap = bitmap;
                                        uploadProfilePhoto();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }).show();
                }

            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The back arrow only closes the screen. The release step in onBackPressed is not
                // reached from here.
                finish();
            }
        });
        scrollLayout = findViewById(R.id.sl_root);
        pager = findViewById(R.id.vp_scroll);
        page1Layout = findViewById(R.id.ly_page1);
        page1Label = findViewById(R.id.tv_page1);
        page2Layout = findViewById(R.id.ly_page2);
        page2Label = findViewById(R.id.tv_page2);

        profileImage = findViewById(R.id.img_profile);
        usernameText = findViewById(R.id.txt_usernm);
        ageText = findViewById(R.id.user_profile_age_textview);
        genderText = findViewById(R.id.txt_gender);
        orientationText = findViewById(R.id.txt_orientation);
        statusText = findViewById(R.id.txt_status_rel);
        addressText = findViewById(R.id.txt_address);
        verifyIcon = findViewById(R.id.ic_verify);
        onlineIcon = findViewById(R.id.ic_online);
        sexLayout = findViewById(R.id.sex_linear);
        sexButton = findViewById(R.id.sex_btn);

        // Entry 0 is the photo page and entry 1 the detail page. The pager itself shows the
        // instances made by MyPagerAdapter.getItem, so the scroll container is taken from it.
        fragments.add(new ProfilePhotoFragment());
        fragments.add(new ProfileDetailFragment());

        // The adapter works on the activity's support fragment manager, so the pager's pages live
        // as long as this activity.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        // instantiateItem returns the page the pager already made for position 0, or makes it. The
        // header therefore scrolls with the photo page from the first frame, before any page
        // change is reported.
        scrollLayout.getHelper().setCurrentScrollableContainer((BaseFragment) pager.getAdapter().instantiateItem(pager, 0));

        page1Layout.setOnClickListener(this);
        page2Layout.setOnClickListener(this);

        sexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ProfileProFragment.this, MissingInfoActivity.class);
                startActivity(i);
            }
        });

        // Fills the header once at creation. onResume asks again.
        loadProfile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no capture was started. Case 0 of onActivityResult relies on a non-null
        // value being restored here.
        outState.putSerializable("tempPhotoFile", tempPhotoFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When bp.handleActivityResult returns false, the result also reaches the superclass. In
        // either case the switch below still runs for request codes 0 and 1.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {

            super.onActivityResult(requestCode, resultCode, data);

        }

        switch (requestCode) {
            case 0:
                // Camera capture written to tempPhotoFile
                if (resultCode == Activity.RESULT_OK) {
                    // The file is read instead of data, because a camera given EXTRA_OUTPUT writes
                    // there and may return no data.
                    Uri uri = Uri.fromFile(tempPhotoFile);
                    Bitmap bitmap = null;

                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        selectedBitmap = bitmap;
                        uploadProfilePhoto();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                // Gallery pick
                if (resultCode == Activity.RESULT_OK) {
                    // ACTION_PICK returns the chosen image's content URI in the result intent.
                    Uri uri = data.getData();
                    Bitmap bitmap = null;

                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        selectedBitmap = bitmap;
                        uploadProfilePhoto();
                    }catch (IOException e){
                        e.printStackTrace();
                    }


                }
                break;
        }
    }

    private void loadProfile(){

        // Offline means no request is made, and the header keeps whatever it showed before.
        if (!NetworkStateChangeReceiver.isConnected) return;

        String url = AppData.api + "show_profile.php";
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // A missing stored id is sent as "0".
        String user_id = sharedPref.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id",user_id);
        // The language code of the device locale, such as "fr" or "en", goes with each request.
        String userLang = java.util.Locale.getDefault().getLanguage();
        params.put("lang", userLang);
        params.put("web_key",AppData.WEB_KEY);

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url,params, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response)
            {
                try
                {
                    // Only an Error of "None" updates the screen. Any other reply is dropped
                    // without a message.
                    if (response.getString("Error").equals("None"))
                    {
                        JSONObject data = response.getJSONObject("Responsedata");


                        // Glide refuses a closed screen, which a late reply may find.
                        if (!isDestroyed()) Glide.with(ProfileProFragment.this).load(data.getString("profile_image")).into(profileImage);
                        // The shared user data gets the image URL from the server, which replaces
                        // the Base64 text that uploadProfilePhoto may have put there.
                        AppData.getUserData().setProfile_image( data.getString("profile_image"));

                        // An age of "0" means no age is shown. The name goes in without a comma
                        // and ageText is left as it was. Example: username "Sam" and age "27" give
                        // "Sam, " followed by "27".
                        if (data.getString("age").equals("0"))
                        {
                            usernameText.setText(data.getString("username"));
                        }
                        else
                            {
                            usernameText.setText(data.getString("username")+", ");
                            ageText.setText(data.getString("age"));
                        }

                        // An empty hometown shows the unknown label instead of a blank.
                        if (!data.getString("real_hometown").equals(""))
                        {
                            addressText.setText(data.getString("real_hometown"));
                        }
                        else
                            {
                            addressText.setText(R.string.unknown_title);
                        }

                        // "1" is female, "2" is male, and any other value, "0" included, is
                        // unknown.
                        if (data.getString("gender").equals("1"))
                        {
                            genderText.setText(R.string.inter_female);
                        }
                        else if (data.getString("gender").equals("2"))
                        {
                            genderText.setText(R.string.inter_male);
                        }
                        else
                            {
                            genderText.setText(R.string.unknown_title);
                        }

                        // The prompt to complete the profile appears when either value is missing.
                        // Example: gender "2" and age "0" show the male label and still make the
                        // row visible.
                        if (data.getString("gender").equals("0") || data.getString("age").equals("0")) {
                            sexLayout.setVisibility(View.VISIBLE);
                        }
                        else
                            {
                            sexLayout.setVisibility(View.GONE);
                        }

                        // Values other than 1 to 3 leave the previous orientation text in place.
                        if (data.getString("orientation").equals("1"))
                        {
                            orientationText.setText(R.string.orien_straight);
                        }
                        else if (data.getString("orientation").equals("2"))
                        {
                            orientationText.setText(R.string.orien_lesbian);
                        }
                        else if (data.getString("orientation").equals("3"))
                        {
                            orientationText.setText(R.string.orien_bisexual);
                        }

                        // Values other than 1 to 4 leave the previous relationship text in place.
                        if (data.getString("relationship").equals("1"))
                        {
                            statusText.setText(R.string.single);
                        }
                        else if (data.getString("relationship").equals("2"))
                        {
                            statusText.setText(R.string.in_a_relation);
                        }
                        else if (data.getString("relationship").equals("3"))
                        {
                            statusText.setText(R.string.married);
                        }
                        else if (data.getString("relationship").equals("4"))
                        {
                            statusText.setText(R.string.complicated);
                        }

                        // The verified badge shows only for "1".
                        if (data.getString("verify").equals("1"))
                        {
                            verifyIcon.setVisibility(View.VISIBLE);
                        }
                        else
                            {
                            verifyIcon.setVisibility(View.GONE);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // getString throws for a missing key. Every field set before the throw keeps
                    // its new value, and the fields after it are not updated.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            // Network failures are ignored and the header keeps its previous content.
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });

        // Volley delivers the reply on the main thread, so the listener above can touch the views
        // directly.
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void uploadProfilePhoto(){

        // Offline, nothing is shown and nothing is sent. selectedBitmap keeps the image for a
        // later call.
        if (!NetworkStateChangeReceiver.isConnected)
        {
            return;
        }

        String url = AppData.api + "update_profile_photo.php";
        // The dialog cannot be cancelled by the user. It is dismissed on each of the four reply
        // paths: success, server error, JSON error and network error.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait_import_photo));
        progress.setCancelable(false);
        progress.show();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String user_id = sharedPref.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id",user_id);
        // The whole photo travels as one Base64 form parameter built by getStringImage.
        params.put("profile_image", getStringImage(selectedBitmap));
        String userLang = java.util.Locale.getDefault().getLanguage();
        params.put("lang", userLang);
        params.put("web_key",AppData.WEB_KEY);

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url,params, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response)
            {
                try
                {
                    String error = response.getString("Error");

                    if (error.equals("None"))
                    {
                        JSONObject data = response.getJSONObject("Responsedata");

                        progress.dismiss();
                        // The bitmap is encoded a second time and stored as the profile image. The
                        // loadProfile call just below replaces it with the server's URL when that
                        // reply succeeds.
                        AppData.getUserData().setProfile_image(getStringImage(selectedBitmap));

                        loadProfile();
                        // The pager's photo page (page 0) reloads with the new photo
                        ((ProfilePhotoFragment) pager.getAdapter().instantiateItem(pager, 0)).pullToRefresh();
                    }
                    else
                        {
                            progress.dismiss();
                            // The server's error text is shown to the user as it arrives.
                            Toasty.error(ProfileProFragment.this, error, Toast.LENGTH_SHORT, true).show();
                        }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progress.dismiss();
            }
        });

        // The first timeout is 20000 ms, with Volley's default retry count and backoff. Each retry
        // sends the full encoded photo again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Compresses the bitmap to JPEG and returns its Base64 text. A null bitmap throws at compress.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is always 50, whatever the source format, so a PNG capture loses its
        // transparency here.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT adds a line break every 76 characters, so the text holds newlines.
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    public void onClick(View v) {
        // The two tab views map straight to pager positions. Selecting a page this way also runs
        // onPageSelected, which recolours the tabs.
        switch (v.getId()) {
            case R.id.ly_page1:
                pager.setCurrentItem(0);
                break;
            case R.id.ly_page2:
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the header scroll tied to the visible page, the instance the pager shows.
        scrollLayout.getHelper().setCurrentScrollableContainer((BaseFragment) pager.getAdapter().instantiateItem(pager, position));

        // The selected tab gets the "_select" drawable and white text. The other tab gets the
        // plain drawable and the darker text colour.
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



    /**
     * Builds the pager's pages on demand, separately from the fragments list.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tab views.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // A new instance is made on each call, with its position and this activity
                    // passed in.
                    return ProfilePhotoFragment.newInstance(position, ProfileProFragment.this);
                case 1:
                    return ProfileDetailFragment.newInstance(position, ProfileProFragment.this);
            }
            // Reached only for a position outside 0 and 1, which getCount never allows.
            return null;
        }

        @Override
        public Parcelable saveState() { return null; }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            // The result of the request made in ShowPermissionsDialogUtil.
            case 102:
                // Only the first result decides whether the chooser appears. For this request that
                // result is CAMERA, so the storage results are not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    new AlertDialog.Builder(this, R.style.AlertDialogTheme).setMessage(R.string.select_pic_method).setNegativeButton(R.string.camera, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The capture always goes to the same DCIM/temp.png on external
                            // storage, so each capture overwrites the previous one. It is stored
                            // in the field before launch so that case 0 of onActivityResult can
                            // find it.
                            tempPhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png");
                            // The provider named by this authority must cover this path, or
                            // getUriForFile throws IllegalArgumentException.
                            Uri uri = FileProvider.getUriForFile(ProfileProFragment.this, getString(R.string.file_provider_authority), tempPhotoFile);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, 0);
                        }
                    }).setPositiveButton(R.string.gallery_option, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // Code 1 is routed to the gallery case in onActivityResult.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 1);
                        }
                    }).show();
                }
                break;
            // The same chooser as code 102, shown with the second message text.
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    new AlertDialog.Builder(this, R.style.AlertDialogTheme).setMessage(R.string.select_pic_method_second).setNegativeButton(R.string.camera, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            tempPhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png");
                            Uri uri = FileProvider.getUriForFile(ProfileProFragment.this, getString(R.string.file_provider_authority), tempPhotoFile);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, 0);
                        }
                    }).setPositiveButton(R.string.gallery_option, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 1);
                        }
                    }).show();
                }
                break;
        }
    }

    public void ShowPermissionsDialogUtil()
    {
        // Full-screen dialog in the app theme. Its window background is a semi-transparent black,
        // so the screen behind stays visible.
        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_request_permissions);

        ImageView image = dialog.findViewById(R.id.permissio_image);
        TextView title = dialog.findViewById(R.id.permission_title);
        TextView description = dialog.findViewById(R.id.permission_description);
        TextView skip_button = dialog.findViewById(R.id.skipButton);
        Button authorize_button = dialog.findViewById(R.id.permission_authorize);

        image.setImageResource(R.drawable.dialog_camera);
        title.setText(R.string.destino_perm_photo);
        // The app name is formatted into the explanation text.
        description.setText(String.format(getString(R.string.des_perm_cam_desc), getString(R.string.app_name)));
        authorize_button.setText(R.string.acc_permi);

        authorize_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All three permissions are asked for in one request under code 102. The dialog is
                // dismissed right away, leaving only the system prompt.
                ActivityCompat.requestPermissions(ProfileProFragment.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},102);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    ////////////////////////////////
    ////////////  VIP   ////////////
    ////////////////////////////////

    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        GeneralFunctions general_func = new GeneralFunctions(this);
        String orderId = details.orderId;
        String purchaseToken = details.purchaseToken;
        Date purchaseTime = details.purchaseTime;

        // Each known product maps to a day count, passed as text: 31, 92 or 365. Example:
        // PREMIUM_MONTH_THREE sends "92". Any other product id does nothing.
        if (productId.equals(AppData.PREMIUM_MONTH_ONE))
        {
            general_func.Become_Premium(String.valueOf(31), details, productId);
        }
        else if (productId.equals(AppData.PREMIUM_MONTH_THREE))
        {
            general_func.Become_Premium(String.valueOf(92), details, productId);
        }
        else if (productId.equals(AppData.PREMIUM_MONTH_TWELFE))
        {
            general_func.Become_Premium(String.valueOf(365), details, productId);
        }
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        // Every billing error shows the same dialog. The error code and the throwable are not
        // used.
        GeneralFunctions general_func = new GeneralFunctions(this);
        general_func.showErrorPurchaseDialog();
    }

    @Override
    public void onBillingInitialized()
    {
        // Cleared first so that repeated initialisation does not pile up duplicate packs.
        vipItems.clear();

        List<String> skuList = new ArrayList<>();
        skuList.add(AppData.PREMIUM_MONTH_TWELFE);
        skuList.add(AppData.PREMIUM_MONTH_THREE);
        skuList.add(AppData.PREMIUM_MONTH_ONE);

        List<SkuDetails> skuDetails = bp.getSubscriptionListingDetails(skuList);

        // A null listing leaves the grid as it was.
        if (skuDetails != null)
        {
            for (int j=0 ; j<skuDetails.size() ; j++)
            {
                SkuDetails subscription_det = skuDetails.get(j);

                if (subscription_det != null)
                {
                    // Packs are matched by a substring of the store title, and a title matching
                    // none of the three is dropped. "12 month" does not contain "1 month", because
                    // a "2" follows the "1", so the twelve-month listing reaches its own branch.
                    if (subscription_det.title.contains("1 month"))
                    {
                        // Only the price text comes from the store. The duration, the per-month
                        // text and the pack label are fixed strings.
                        vipItems.add(new BecomeVIP("3","1 month",subscription_det.priceText,"14,99 €/mois","Pack S"));
                    }
                    else if (subscription_det.title.contains("3 month"))
                    {
                        vipItems.add(new BecomeVIP("2","3 months",subscription_det.priceText,"10,00 €/mois","Pack M"));
                    }
                    else if (subscription_det.title.contains("12 month"))
                    {
                        vipItems.add(new BecomeVIP("1","12 months",subscription_det.priceText,"7,50 €/mois","Pack XL"));
                    }
                }
            }

            // Order the packs by their id ("1", "2", "3")
            ArrayList<BecomeVIP> vipItems1 = new ArrayList<>();

            // Passes for k = 0, 1, 2 collect ids "1", "2" and "3" in turn. Example: listings
            // arriving as 1 month then 12 months give vipItems [id 3, id 1] and vipItems1 [12
            // months, 1 month]. Duplicates of an id are all kept.
            for (int k=0 ; k<3 ; k++)
            {
                for (int l=0 ; l<vipItems.size() ; l++)
                {
                    if (vipItems.get(l).getId().equals(String.valueOf(k + 1)))
                    {
                        vipItems1.add(vipItems.get(l));
                    }
                }
            }

            // A new adapter is built over the sorted copy on each initialisation.
            vipAdapter = new EasyAdapter<>(ProfileProFragment.this, BecomeVIPHolder.class,vipItems1, null);
            vipGrid.setAdapter(vipAdapter);
        }
    }

    @Override
    public void onBackPressed()
    {
        // bp is released only when it is set. The activity then finishes and the default back
        // handling runs.
        if (bp != null)
        {
            bp.release();
        }

        finish();

        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        // While resumeState is 0 the header reloads on every resume. Returning from
        // MissingInfoActivity therefore shows the updated gender and age.
        if (resumeState == 0)
        {
            loadProfile();
        }
        else
            {
            resumeState = 1;
        }

        super.onResume();
    }
}
