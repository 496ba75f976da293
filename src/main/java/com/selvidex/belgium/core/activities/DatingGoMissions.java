/*
 * Runs the screen for one date between the signed-in user and the user passed as u_id, in three
 * steps: agree a time, agree a place, then share photos. loadDateInformation posts to the server
 * and copies the reply into string flags such as dateAccepted, mapAccepted and the two pause
 * flags. The three add buttons check those flags before starting the set-date screen, the place
 * picker, or the camera or gallery. Results come back through onActivityResult, which posts a
 * proposal, a change or a photo, and then reloads the information or the photo grid. Once both the
 * time and the place are accepted, the photos load page by page into the grid as the user scrolls.
 */
package com.selvidex.belgium.core.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.GridPhotos;
import com.selvidex.belgium.core.objects.UserData;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Every server call here gives up silently when NetworkStateChangeReceiver.isConnected is false,
 * so the screen keeps whatever state it last showed.
 */
public class DatingGoMissions extends DefaultActivity {

    // define some variables
    private  String  dateId,daterId,inviterPaused="0",invitedPaused="0",pauseStatus,dateAccepted="0";
    /**
     * dateAccepted, mapAccepted and mapProposal are only assigned from the date-information
     * response; until it arrives, neither the date nor the place counts as accepted.
     * mapProposerId "0" means no place has been proposed.
     */
    private  String  formattedDate="0",proposerId="0",mapProposerId="0",mapAccepted="0",mapProposal;
    /**
     * The proposed time in seconds, copied from inviteDate, or 0 when nobody has proposed yet; it
     * stays null until the first information reply, and that null is what gets passed to the
     * set-date screen before then.
     */
    private Long proposalTime;
    private ProgressDialog progressDialog;
    /**
     * These codes tell onActivityResult which branch to take. mapRequestCode leads to a first
     * place proposal, and placeRequestCode leads to a change to an existing proposal.
     */
    private int dateRequestCode=1, mapRequestCode=2;
    /**
     * cameraRequestCode and galleryRequestCode both end in uploadPhoto; 103 in
     * onRequestPermissionsResult is a separate code used only for the permission request.
     */
    private int placeRequestCode=3, cameraRequestCode=4,galleryRequestCode=5;
    // define some objects and interface
    ImageView addDateButton, addMapButton,addSelfieButton;
    CircleImageView firstUserImage,secondUserImage;
    TextView namesText,pausedText,dateText,mapTitleText,mapText;
    LinearLayout pauseLayout;
    Switch pauseSwitch;
    /**
     * The file the camera app writes into. It is kept across a recreated screen so the camera
     * result can still be read back.
     */
    File tempImageFile;
    /**
     * The adapter reads the photos list itself, so the loading code changes that list in place and
     * then calls notifyDataSetChanged.
     */
    EasyAdapter<GridPhotos> adapter;
    /**
     * Passed to the adapter as it stands; nothing here assigns it.
     */
    GridPhotosHolder.PersonListener listener;
    GridView gridView;

    // define and integrate dynamic photo loading information
    ArrayList<GridPhotos> photos = new ArrayList<>();
    /**
     * Set from the camera or gallery result just before uploadPhoto, which encodes it.
     */
    Bitmap selectedBitmap=null;
    /**
     * pageNumber is the grid page last requested, starting at 1. lastScrollEnd holds the item
     * count at which the grid last reached its end, so that each new end asks for only one more
     * page.
     */
    int pageNumber=1,offsetValue=0,refreshFlag=1, lastScrollEnd;
    /**
     * Visible only when the other user proposed the current place and it is not yet accepted.
     */
    private Button acceptMapButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below must exist in this layout, because each findViewById result is used
        // without a null check.
        setContentView(R.layout.activity_dating_misions);
        // A screen remade while the camera was open still knows where the capture goes.
        if (savedInstanceState != null) tempImageFile = (File) savedInstanceState.getSerializable("tempImageFile");

        // register broadcast receiver
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // custom toolbar
        AppCompatTextView title = findViewById(R.id.tool_bar_title);
        // The right toolbar button is looked up but gets no listener here.
        title.setText(getString(R.string.dates_push));
        final AppCompatImageView backButton                     = findViewById(R.id.backBtn);
        AppCompatImageView rightButton                          = findViewById(R.id.rightBtn);
        // click listener for back button
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // genral objects
        progressDialog = new ProgressDialog(this);
        // Shared by both place-picker paths. It is made non-cancelable so it stays up until the
        // picker opens or fails.
        progressDialog.setMessage(getString(R.string.dialog_loading_page));
        progressDialog.setCancelable(false);

        // retrieve data from your previous page
        Bundle extras   = getIntent().getExtras();
        // The starting intent must carry extras holding date_id and u_id; if the extras bundle is
        // null, this line throws.
        dateId=extras.getString("date_id");
        // daterId is the other user's id. The code compares it with proposal_userid and map_userid
        // to tell whether the other user made a proposal.
        daterId  =extras.getString("u_id");

        // define some objects
        addDateButton   =  findViewById(R.id.img_add_date);
        addMapButton    =  findViewById(R.id.img_add_map);
        addSelfieButton =  findViewById(R.id.img_add_selfie);
        firstUserImage  =  findViewById(R.id.user1);
        secondUserImage =  findViewById(R.id.user2);
        namesText       =  findViewById(R.id.textView9);
        dateText        =  findViewById(R.id.txt_date);
        mapTitleText    =  findViewById(R.id.txt_map_title);
        mapText          =  findViewById(R.id.txt_map);
        pausedText      =  findViewById(R.id.paused_txt);
        pauseLayout     =  findViewById(R.id.llCustom);
        pauseSwitch     =  findViewById(R.id.switch1);
        acceptMapButton =  findViewById(R.id.btn_accept_map);

        // define some objects and strings for the grid view
        gridView=findViewById(R.id.grid);
        // Empties the shared list before the adapter is attached, so the grid starts with no
        // items.
        photos.clear();
        // The adapter keeps this same list object, so later clear and add calls on photos show up
        // after a notify.
        adapter=new EasyAdapter<>(this, GridPhotosHolder.class, photos, listener);
        gridView.setAdapter(adapter);

        // accept map proposal
        acceptMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a second accept while the first is pending. Choosing modify
                // re-enables it, and so does every failure path in acceptMapProposal. On success it
                // stays disabled and the refresh hides it.
                acceptMapButton.setEnabled(false);
                // mapProposal is the place name from the last information reply, and it fills the
                // placeholder in the confirmation text.
                new AlertDialog.Builder(DatingGoMissions.this,R.style.AlertDialogTheme)
                        .setMessage(String.format(getString(R.string.dating_accept_proposal_map), mapProposal))
                        .setPositiveButton(R.string.dating_accept_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                acceptMapProposal();

                            }
                        })
                        .setNegativeButton(R.string.dating_modify_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                acceptMapButton.setEnabled(true);
                                // The progress dialog covers the picker launch. It is dismissed
                                // right after the start call, on each exception, and again in the
                                // placeRequestCode result branch.
                                progressDialog.show();
                                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                                try {
                                    // Choosing to modify always goes through placeRequestCode,
                                    // which leads to modifyMap and not to a first proposal.
                                    startActivityForResult(builder.build(DatingGoMissions.this), placeRequestCode);
                                    progressDialog.dismiss();
                                } catch (GooglePlayServicesRepairableException e) {
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        });

        // text on switch
        pauseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked means the date is active (status "0") and unchecked means paused (status
                // "1"). The notice panel is changed only while the other side's pause flag is "0",
                // so their notice is never overwritten.
                if(isChecked){
                    pauseStatus="0";
                    if(inviterPaused.equals("0")){
                        pauseLayout.setVisibility(View.GONE);
                    }
                }else {
                    pauseStatus="1";
                    if(inviterPaused.equals("0")) {
                        pausedText.setText(getString(R.string.pause_date));
                        pauseLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Posts on every change, including changes made by setChecked in
                // loadDateInformation. Android fires this listener only when the checked state
                // actually changes.
                changeDateStatus(pauseStatus);
            }
        });

        // Add new a date
        addDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pause by either side blocks all three actions, and the same check opens the
                // map and photo handlers.
                if(invitedPaused.equals("1")||inviterPaused.equals("1")){
                    Toasty.error(DatingGoMissions.this, getString(R.string.dating_is_paused), Toast.LENGTH_SHORT, true).show();
                }else {
                    // Once the time is accepted it cannot be changed. Otherwise the set-date
                    // screen opens with the current proposal so it can show or replace it.
                    if (dateAccepted.equals("1")) {
                        Toasty.error(DatingGoMissions.this, getString(R.string.dating_date_confirmed_change), Toast.LENGTH_SHORT, true).show();
                    } else {
                        Intent intent = new Intent(DatingGoMissions.this, DatingSetDate.class);
                        intent.putExtra("u_id", daterId);
                        intent.putExtra("date_id", dateId);
                        intent.putExtra("date_accepted", dateAccepted);
                        intent.putExtra("time_proposal", proposalTime);
                        intent.putExtra("proposer_id", proposerId);
                        // On RESULT_OK, onActivityResult reloads the date information. Any other
                        // result changes nothing.
                        startActivityForResult(intent, dateRequestCode);
                    }
                }
            }
        });

        // Add or modify a map
        addMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(invitedPaused.equals("1")||inviterPaused.equals("1")){
                    Toasty.error(DatingGoMissions.this, getString(R.string.dating_is_paused), Toast.LENGTH_SHORT, true).show();
                }else {
                    // The place step needs an accepted time and is locked once the place is
                    // accepted.
                    if (dateAccepted.equals("0")) {
                        Toasty.error(DatingGoMissions.this, getString(R.string.dating_first_agree_date), Toast.LENGTH_SHORT, true).show();
                    } else if(mapAccepted.equals("1")){
                        Toasty.error(DatingGoMissions.this, getString(R.string.dating_map_confirmed_change), Toast.LENGTH_SHORT, true).show();
                    }else {
                        // The dialog is dismissed in onActivityResult for both map codes, or in
                        // the catch blocks if the picker cannot be built.
                        progressDialog.show();
                        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                        try {
                            // mapProposerId "0" means no place exists yet, so the result becomes a
                            // MAP_PROPOSAL; otherwise it becomes a MODIFY_MAP.
                            if(mapProposerId.equals("0")){
                                startActivityForResult(builder.build(DatingGoMissions.this), mapRequestCode);
                            }else {
                                startActivityForResult(builder.build(DatingGoMissions.this), placeRequestCode);
                            }
                        } catch (GooglePlayServicesRepairableException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // add a photo
        addSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(invitedPaused.equals("1")||inviterPaused.equals("1")){
                    Toasty.error(DatingGoMissions.this, getString(R.string.dating_is_paused), Toast.LENGTH_SHORT, true).show();

                }else {
                    // Photos are the last step. Both the time and the place must be accepted
                    // before the picture source dialog is offered.
                    if (dateAccepted.equals("0")) {
                        Toasty.error(DatingGoMissions.this, getString(R.string.dating_first_agree_date), Toast.LENGTH_SHORT, true).show();
                    }else if (mapAccepted.equals("0")) {
                        Toasty.error(DatingGoMissions.this, getString(R.string.dating_first_agree_map), Toast.LENGTH_SHORT, true).show();
                    }else {
                        // Only read storage is checked here. The permission dialog asks for
                        // camera, read and write storage together, and a grant brings back this
                        // same source dialog through onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(DatingGoMissions.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ShowPermissionsDialogUtil();

                        }else{
                            new AlertDialog.Builder(DatingGoMissions.this,R.style.AlertDialogTheme)
                                    .setMessage(R.string.select_pic_method_second)
                                    .setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterfaceCamera, int n) {

                                            // Every capture goes to the same fixed file, so a new
                                            // photo replaces the last one. The camera branch of
                                            // onActivityResult reads this file back.
                                            tempImageFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png");
                                            // The camera app writes through a content URI from
                                            // this app's FileProvider, using the authority string
                                            // resource, and not through a raw file path.
                                            Uri tempUri  = FileProvider.getUriForFile(DatingGoMissions.this, getString(R.string.file_provider_authority),tempImageFile);
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                                            startActivityForResult(intent, cameraRequestCode);
                                        }
                                    })
                                    .setPositiveButton(R.string.gallery_option, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The gallery returns the chosen image's URI in the
                                            // result data, which the gallery branch reads.
                                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(intent, galleryRequestCode);
                                        }
                                    })
                                    .show();

                        }
                    }
                }
            }
        });

        // get self photo
        UserData userData=AppData.getUserData();
        // The signed-in user's picture goes in the second circle; the first circle gets the other
        // user's picture from the information reply.
        Glide.with(this)
                .load(userData.getProfile_image())
                .into(secondUserImage);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                GeneralFunctions generalFunctions=new GeneralFunctions(DatingGoMissions.this);
                // Tapping a grid cell opens a dialog with that photo and the id of the user who
                // posted it.
                generalFunctions.ShowUserPhotoDialog(photos.get(position).getImage(),photos.get(position).getUser_id());
            }
        });

        // scroll down to the end
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible position. For example, with items 6 to 11 visible out
                // of 12, the sum is 6 + 6 = 12, which equals the total, so the grid is at its end.
                int currentLastItem = firstVisibleItem + visibleItemCount;
                if (currentLastItem == totalItemCount) {
                    // onScroll fires again and again while the grid sits at its end, so a page is
                    // requested only when the end count differs from last time. With an empty
                    // grid, 0 + 0 equals both the total and the starting lastScrollEnd of 0, so
                    // nothing is requested.
                    if (lastScrollEnd != currentLastItem) {
                        refreshFlag=0;
                        pageNumber++;
                        loadDatingImages(String.valueOf(pageNumber));
                    }
                    // Recorded on each call that reaches the end. After a page adds 12 items to
                    // 12, reaching the new end at 24 differs from 12 and asks for the next page.
                    lastScrollEnd = currentLastItem;
                }
            }
        });
        // load the date information
        loadDateInformation();

    }

    // load the date information and update the screen
    private void loadDateInformation() {
        // When offline, the screen keeps its current flags and texts, and the button handlers go
        // on using the old values.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        String urlRoot = AppData.api;
        String url = urlRoot + "get_date_information.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // Falls back to "0" when no user id has been stored.
        String userId = prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("date_id", dateId);
        params.put("user_id", userId);
        params.put("dater_id", daterId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key",AppData.WEB_KEY);

        // Volley delivers both listeners on the main thread, which is why the reply handler below
        // updates views directly.
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }
                    public void parseResponse(JSONObject response) {
                        try {

                            // The server reports its status in Error: "None" is success, any other
                            // value leaves the screen as it was, and a missing key throws the
                            // JSONException caught at the end.
                            String error = response.getString("Error");

                            if (error.equals("None")) {
                            JSONObject jsonObject=response.getJSONObject("Responsedata");
                            final Resources resources           = getResources();
                            // Glide refuses a closed screen, which a late reply may find.
                            if (!isDestroyed()) Glide.with(DatingGoMissions.this)
                                    .load(jsonObject.getString("profile_image"))
                                    .into(firstUserImage);
                            String userName=jsonObject.getString("username");
                            // Long names are cut to their first 13 characters, so a 16-character
                            // name keeps 13. The cut name is used in every text below that names
                            // the other user.
                            if(userName.length()>13){
                                   userName=userName.substring(0,13);
                            }
                            String name=String.format(resources.getString(R.string.dating_names),userName);
                            namesText.setText(name);

                            // didPaused "0" checks the switch, meaning active. If that changes the
                            // state, the switch listener runs and posts the status back.
                            if(jsonObject.getString("didPaused").equals("0")){
                             pauseSwitch.setChecked(true);
                            }else {
                            pauseSwitch.setChecked(false);
                            }

                            // Only the first matching branch runs, and it sets one pause flag to
                            // "1" and shows either the name notice or the plain pause notice. This
                            // method never resets a flag to "0", and when no pause value is "1"
                            // the panel is left as it was.
                            if (jsonObject.getString("ShowPausedTxt").equals("1")&&jsonObject.getString("inviter_pause").equals("1")){
                            inviterPaused="1";
                            String pauseName=String.format(resources.getString(R.string.pause_name),userName);
                            pausedText.setText(pauseName);
                            pauseLayout.setVisibility(View.VISIBLE);

                            } else if(jsonObject.getString("ShowPausedTxt").equals("1") && jsonObject.getString("invited_pause").equals("1")){
                            invitedPaused="1";
                            pausedText.setText(getString(R.string.pause_date));
                            pauseLayout.setVisibility(View.VISIBLE);
                            }else if(jsonObject.getString("invited_pause").equals("1")){
                             inviterPaused="1";
                             String pauseName=String.format(resources.getString(R.string.pause_name),userName);
                             pausedText.setText(pauseName);
                             pauseLayout.setVisibility(View.VISIBLE);
                            }else if(jsonObject.getString("inviter_pause").equals("1")){
                            invitedPaused="1";
                            pausedText.setText(getString(R.string.pause_date));
                            pauseLayout.setVisibility(View.VISIBLE);
                            }

                            // Replaced on every reply. The add-date, add-map and add-selfie
                            // handlers read this to gate their actions.
                            dateAccepted=jsonObject.getString("date_accepted");
                            proposerId=jsonObject.getString("proposal_userid");

                                if(dateAccepted.equals("1")) {
                                    addDateButton.setImageResource(R.drawable.icn_accepted);
                                }else {
                                    addDateButton.setImageResource(R.drawable.btn_add);
                                }

                                // Reset first so that a reply without a proposer leaves 0 and not
                                // the previous time.
                                proposalTime=Long.valueOf("0");
                                if(jsonObject.getString("proposal_userid").equals("0")){
                                    dateText.setText(getString(R.string.dating_date_no_proposal));

                                }else {
                                        // inviteDate is in seconds and Date wants milliseconds, so
                                        // 1,500 becomes 1,500,000. The text uses the device's
                                        // default locale and time zone.
                                        proposalTime=jsonObject.getLong("inviteDate");
                                        Date date = new Date(proposalTime*1000L);
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy - HH:mm");
                                        formattedDate = sdf.format(date);
                                    // The text has three cases: an accepted time, a time proposed
                                    // by the other user (named), or a time proposed by this user
                                    // and waiting.
                                    if(jsonObject.getString("date_accepted").equals("1")) {
                                     dateText.setText(String.format(getString(R.string.dating_congratulation_date_aprovded),formattedDate));
                                    }else if(daterId.equals(jsonObject.getString("proposal_userid"))){
                                     dateText.setText(String.format(getString(R.string.dating_proposal_date_txt_send),userName,formattedDate));
                                    }else {
                                     dateText.setText(String.format(getString(R.string.dating_proposal_date_txt),formattedDate));
                                    }
                                }

                            mapAccepted=jsonObject.getString("map_accepted");
                            mapProposerId=jsonObject.getString("map_userid");
                            mapProposal=jsonObject.getString("map_proposal");
                                // An accepted place hides the accept button and shows the accepted
                                // icon.
                                if(mapAccepted.equals("1")){
                                   acceptMapButton.setVisibility(View.GONE);
                                   addMapButton.setImageResource(R.drawable.icn_accepted);

                                }else {
                                    // The accept button is made visible only for a proposal by the
                                    // other user. This branch does not hide it, so it keeps any
                                    // visibility it had before.
                                    if(daterId.equals(jsonObject.getString("map_userid"))){
                                    acceptMapButton.setVisibility(View.VISIBLE);
                                    }
                                    addMapButton.setImageResource(R.drawable.btn_add);
                                }

                            // The place text has four cases: confirmed, proposed by the other user
                            // (named), proposed by this user, or no proposal yet, which shows the
                            // default description.
                            if(jsonObject.getString("map_accepted").equals("1")){
                            mapText.setText(String.format(getString(R.string.dating_mission_place_confirmed),mapProposal));

                            }else if(!jsonObject.getString("map_userid").equals("0")){
                                     if(daterId.equals(jsonObject.getString("map_userid"))){
                                       mapText.setText(String.format(getString(R.string.dating_proposal_map_txt_send),userName,mapProposal));

                                     }else{
                                     mapText.setText(String.format(getString(R.string.dating_proposal_map_txt),mapProposal));
                                    }

                            }else {
                            mapText.setText(getString(R.string.dating_mission_go_to_bowling_desc));

                            }

                            // The photo grid loads only when both the time and the place are
                            // accepted, and it uses the current pageNumber.
                            if (mapAccepted.equals("1")&&dateAccepted.equals("1")) {
                            loadDatingImages(String.valueOf(pageNumber));
                            }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are ignored here, and the screen stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A 15-second timeout with Volley's default retry count and backoff multiplier; the other
        // calls use the same timeout except the photo upload.
        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Added to the app-wide request queue, so the request continues on its own after this
        // method returns.
        AppController.getInstance().addToRequestQueue(customRequest);
    }

    /**
     * Posts the pause status for this user and the other user ("0" active, "1" paused); the
     * request sends no date id.
     */
    private void changeDateStatus(final String status) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String urlRoot = AppData.api;
        String url = urlRoot + "change_date_status.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("dater_id", daterId);
        params.put("status", status);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key",AppData.WEB_KEY);

        CustomRequest customRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }
                    public void parseResponse(JSONObject response) {
                        try {

                            String error = response.getString("Error");

                            if (error.equals("None")) {
                                // On success the status becomes invitedPaused, so "1" blocks the
                                // three action buttons and "0" lets them work again. The screen is
                                // not reloaded.
                                invitedPaused=status;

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

        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(customRequest);
    }

    /**
     * x is the latitude and y the longitude as decimal strings. This posts the first place
     * proposal for the date.
     */
    private void sendMapProposal(String title, String x, String y) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String urlRoot = AppData.api;
        String url = urlRoot + "update_date_actions.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("date_id", dateId);
        params.put("u_id", daterId);
        params.put("place", title);
        params.put("latitude", x);
        params.put("longitude", y);
        params.put("actions", "MAP_PROPOSAL");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key",AppData.WEB_KEY);

        CustomRequest customRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }

                    public void parseResponse(JSONObject response) {
                        try {

                            String error = response.getString("Error");

                            if (error.equals("None")) {
                                // Reloads the information so the new proposal text and button
                                // states appear.
                                loadDateInformation();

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

        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(customRequest);
    }

    // accept the proposed place
    private void acceptMapProposal() {
        if (!NetworkStateChangeReceiver.isConnected) {
            acceptMapButton.setEnabled(true);
            return;
        }
        String urlRoot = AppData.api;
        String url = urlRoot + "update_date_actions.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = prefs.getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("date_id" , dateId);
        params.put("user_id" , userId);
        params.put("u_id", daterId);
        params.put("actions", "ACCEPT_MAP");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest customRequest = new CustomRequest(Request.Method.POST , url , params ,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        parseResponse(response);
                    }

                    public void parseResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                // A successful accept reloads the information, which hides the
                                // accept button, so it stays disabled until then.
                                loadDateInformation();
                            }else {
                                acceptMapButton.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            acceptMapButton.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        acceptMapButton.setEnabled(true);
                    }
                });

        AppController.getInstance().addToRequestQueue(customRequest);
    }

    /**
     * Same request as sendMapProposal except for the MODIFY_MAP action, and it reloads on success
     * in the same way.
     */
    private void modifyMap(String title, String x, String y) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String urlRoot = AppData.api;
        String url = urlRoot + "update_date_actions.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("date_id", dateId);
        params.put("u_id", daterId);
        params.put("place", title);
        params.put("latitude", x);
        params.put("longitude", y);
        params.put("actions", "MODIFY_MAP");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key",AppData.WEB_KEY);

        CustomRequest customRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }

                    public void parseResponse(JSONObject response) {
                        try {

                            String error = response.getString("Error");

                            if (error.equals("None")) {
                                loadDateInformation();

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

        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(customRequest);
    }

    /**
     * Sends the photo as a Base64 field, then on success restarts the grid at page 1.
     */
    private void uploadPhoto() {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String urlRoot = AppData.api;
        String url = urlRoot + "image_dating_upload.php";

        // A local dialog that blocks the screen while the image uploads. Every path below
        // dismisses it: success, a server error, bad JSON and a network error.
        final ProgressDialog waitImportImageDialog = new ProgressDialog(this);
        waitImportImageDialog.setMessage(getString(R.string.wait_import_photo));
        waitImportImageDialog.setCancelable(false);
        waitImportImageDialog.show();

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("date_id", dateId);
        params.put("user_id", userId);
        // selectedBitmap must be set before this call; the camera and gallery result branches set
        // it right before calling.
        params.put("user_image",getStringImage(selectedBitmap));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key",AppData.WEB_KEY);

        CustomRequest customRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }

                    public void parseResponse(JSONObject response) {
                        try {

                            String error = response.getString("Error");

                            if (error.equals("None")) {
                                // Resetting to page 1 and clearing the list makes the reload
                                // replace the grid, so the new photo shows in server order.
                                pageNumber=1;
                                photos.clear();
                                loadDatingImages(String.valueOf(pageNumber));
                                waitImportImageDialog.dismiss();

                            } else {
                                waitImportImageDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            waitImportImageDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                waitImportImageDialog.dismiss();
            }
        });

        // Allows 20 seconds, longer than the other calls, because the request body carries the
        // whole encoded image.
        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(customRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the capture path if the screen is recreated while the
        // camera is open.
        outState.putSerializable("tempImageFile", tempImageFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful set-date result triggers a reload; a cancel changes nothing.
        if (requestCode == dateRequestCode) {
            if (resultCode == RESULT_OK) {
                loadDateInformation();
            }

        } else if (requestCode == mapRequestCode) {
            // Dismissed on every return from the picker. A picker closed without a choice returns
            // no data, and then nothing is sent.
            progressDialog.dismiss();
            if (data != null) {
               final Place place = PlacePicker.getPlace(data, this);
               // Coordinates go as String.valueOf of the doubles, in the same order as the x and y
               // parameters.
               sendMapProposal(place.getName().toString(),
                        String.valueOf(place.getLatLng().latitude),
                        String.valueOf(place.getLatLng().longitude));
            }
        } else if(requestCode==placeRequestCode){
            progressDialog.dismiss();
            if (data != null) {
                final Place place = PlacePicker.getPlace(data, this);
                modifyMap(place.getName().toString(),
                        String.valueOf(place.getLatLng().latitude),
                        String.valueOf(place.getLatLng().longitude));
            }

        }else if (requestCode == cameraRequestCode) {
            // The camera writes into tempImageFile and puts no image in data. The bitmap is read
            // from that file, and a read failure is only logged.
            if (resultCode == RESULT_OK) {
                Uri selectedImage = Uri.fromFile(tempImageFile);
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    uploadPhoto();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == galleryRequestCode) {
            if (resultCode == RESULT_OK) {
                // The gallery result's URI is decoded into a full bitmap; on RESULT_OK the data is
                // used without a null check.
                Uri selectedImage = data.getData();
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    uploadPhoto();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 103 matches the request made in ShowPermissionsDialogUtil. Only the first result is
        // checked, and that is CAMERA in the requested order.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(DatingGoMissions.this,R.style.AlertDialogTheme)
                        .setMessage(R.string.select_pic_method_second)
                        .setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterfaceCamera, int n) {

                                tempImageFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png");
                                Uri tempUri  = FileProvider.getUriForFile(DatingGoMissions.this, getString(R.string.file_provider_authority),tempImageFile);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                               startActivityForResult(intent, cameraRequestCode);
                            }
                        })
                        .setPositiveButton(R.string.gallery_option, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, galleryRequestCode);
                            }
                        })
                        .show();

            }
        }
    }

    /**
     * Shows a full-screen explanation dialog. The accept button asks for camera, read and write
     * storage under code 103 and then closes; the skip button only closes.
     */
    public void ShowPermissionsDialogUtil() {

        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.setCancelable(true);
        // Gives the window its own background drawable so the themed dialog does not draw the
        // default one.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_request_permissions);

        ImageView image = dialog.findViewById(R.id.permissio_image);
        TextView permission_title = dialog.findViewById(R.id.permission_title);
        TextView permission_description = dialog.findViewById(R.id.permission_description);
        TextView skipButton = dialog.findViewById(R.id.skipButton);
        Button acceptButton = dialog.findViewById(R.id.permission_authorize);

        image.setImageResource(R.drawable.dialog_camera);
        permission_title.setText(R.string.destino_perm_photo);
        permission_description.setText(String.format(getString(R.string.des_perm_cam_desc), getString(R.string.app_name)));
        acceptButton.setText(R.string.acc_permi);


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(DatingGoMissions.this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,

                        },
                        103);
                dialog.dismiss();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Compresses to JPEG at quality 50 and Base64-encodes with DEFAULT flags, which add line
     * breaks to the output. A null bitmap throws at compress.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * number is the page as a string. Page "1" clears the list before the request and again when
     * it succeeds.
     */
    private void loadDatingImages(final String number) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        String urlRoot = AppData.api;
        String url = urlRoot + "show_dating_images.php";
        if(number.equals("1")){
            photos.clear();
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("date_id" , dateId);
        params.put("user_id" , userId);
        params.put("number", number);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest customRequest = new CustomRequest(Request.Method.POST , url , params ,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        parseResponse(response);
                    }

                    public void parseResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            // Each item becomes a GridPhotos from image_id, images and user_id and
                            // is added in server order.
                            if (error.equals("None")) {
                                gridView.setVisibility(View.VISIBLE);
                                JSONArray jsonArray = response.getJSONArray("Responsedata");
                                // Page 1 replaces the photos (a reload may overlap the screen's
                                // first load); later pages are appended in server order.
                                if (number.equals("1")) photos.clear();
                                for(int j=0; jsonArray.length()>j; j++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                                    photos.add(new GridPhotos(jsonObject.getString("image_id"),jsonObject.getString("images"),jsonObject.getString("user_id")));
                                }
                                // Tells the adapter the shared list has changed, so the grid
                                // redraws with the added photos.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            } else if(error.equals("ERROR_NO_PHOTO_LOADED") && number.equals("1")){
                               // An empty first page hides the grid; a later one keeps the photos shown.
                               photos.clear();
                               gridView.setVisibility(View.INVISIBLE);
                            }
                            else {
                            // Any other error keeps the grid visible with the photos it already
                            // has.
                            gridView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures while loading photos are ignored, and the grid keeps its current
                    // items.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(customRequest);
    }

}
