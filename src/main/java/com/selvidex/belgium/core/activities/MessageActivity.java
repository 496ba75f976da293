/*
 * Runs a one-to-one chat screen. It reads the contact and dialog ids from the launching intent and
 * loads the dialog's history from the server into a list adapter. While resumed, it polls the same
 * endpoint every two seconds and rebuilds the list from each successful reply. Text and picked
 * images are sent as POST requests on the app's shared request queue; a sent text is also added
 * locally and may trigger a push notification. Three 0/1 flags filled by the parsers (contact
 * replied, user sent, push done) decide whether a non-VIP user may send or attach, and otherwise a
 * VIP dialog is shown. Billing callbacks turn a purchased product into a premium length in days.
 */
package com.selvidex.belgium.core.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.adapter.MessagesListAdapter;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.Message;
import com.selvidex.belgium.librairies.typing.TypingIndicatorView;
import com.selvidex.belgium.utils.NestedCoordinatorLayout;
import com.getbase.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the billing handler so the BillingProcessor built in onCreate and in showVipDialog
 * reports purchases and errors back to the callbacks at the end of this class.
 */
public class MessageActivity extends DefaultActivity implements BillingProcessor.IBillingHandler {


    /**
     * Id of the other user; it opens their profile from either picture and is sent as receiver_id
     * of the push request.
     */
    String receiverId;
    String contactName;
    /**
     * Server id of the conversation, sent with the history, poll, text and image requests.
     */
    String dialogId;
    String imageUrl;
    String initialReceiverId;

    /**
     * Replaced by startRefreshTimer on each resume, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    Timer refreshTimer = new Timer();
    private final long pollIntervalMs = 1000L;
    private List<Message> messages;
    private MessagesListAdapter messagesAdapter;
    /**
     * Matched in onActivityResult to pick out the gallery picker's result from the billing results
     * that arrive there too.
     */
    private final int pickImageRequestCode = 1;
    /**
     * Matched in onRequestPermissionsResult to continue an attach after the permission prompt.
     */
    private final int permissionRequestCode = 102;
    /**
     * pushNotificationSent becomes 1 once any push request gets a response. otherHasReplied
     * becomes 1 once the history or a poll holds an entry whose sender differs from this user.
     * userHasSent becomes 1 after a successful send or when the history holds a non-empty own
     * entry.
     */
    int pushNotificationSent = 0;
    int otherHasReplied = 0;
    int userHasSent = 0;

    private NestedCoordinatorLayout mainLayout;
    private ListView messagesListView;
    private NestedScrollView emptyLayout;
    private AppCompatEditText messageEditText;
    private AppCompatImageButton attachCameraButton;
    private AppCompatImageButton attachLocationButton;
    private AppCompatImageButton sendButton;
    private AppCompatImageView backButton;
    private AppCompatTextView conversationsCountView;
    private CircleImageView userIcon;
    private View onlineStateView;
    private AppCompatTextView userNameView;
    private CircleImageView emptyUserPicture;
    private FloatingActionButton emptyHintButton;
    private FloatingActionButton chatRecoButton;
    private FloatingActionButton activateButton;
    private TextView emptyStateTitle;
    private TextView emptyInfoText;
    private View emptyStateDivider;
    private AppCompatImageView typingUserImage;
    private TypingIndicatorView typingIndicator;

    /**
     * Filled from user data in onCreate; the send check unlocks on "1", while the setChat call
     * after a send needs exactly "0".
     */
    String vipStatus = "0";
    String draftText = "";
    /**
     * Holds the day string of the last parsed or sent message. The start value "0" never matches
     * the dd MMMM yyyy pattern, so the first message handled always gets a date header.
     * showDateHeader is recomputed for each message: "1" when the day changes, "0" when it
     * repeats.
     */
    String lastMessageDate = "0";
    String showDateHeader = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // Inn App Billing
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; a missing key only leaves its field null.
        contactName = getIntent().getExtras().getString("cname");
        receiverId = getIntent().getExtras().getString("ocid");
        dialogId = getIntent().getExtras().getString("did");
        imageUrl = getIntent().getExtras().getString("imgurl");

        initialReceiverId = receiverId;

        // Turned into a string so it can be compared with "1" and "0" later.
        vipStatus = String.valueOf(AppData.getUserData().getVip());

        mainLayout = findViewById(R.id.main_lay);
        messagesListView = findViewById(R.id.list_view_messages);
        emptyLayout = findViewById(R.id.emptyLayout);
        messageEditText = findViewById(R.id.messageEditText);
        attachCameraButton = findViewById(R.id.attachCamera);
        attachLocationButton = findViewById(R.id.attachLocation);
        sendButton = findViewById(R.id.sendMessageButton);
        backButton = findViewById(R.id.backBtn);
        conversationsCountView = findViewById(R.id.conversationsCount);
        userIcon = findViewById(R.id.user_icon);
        onlineStateView = findViewById(R.id.online_state_view);
        userNameView = findViewById(R.id.user_name);
        emptyUserPicture = findViewById(R.id.emptyUserPicture);
        emptyHintButton = findViewById(R.id.emptyHintIcon);
        chatRecoButton = findViewById(R.id.chatRecoIcon);
        activateButton = findViewById(R.id.activateBtn);
        emptyStateTitle = findViewById(R.id.emptyStateTitle);
        emptyInfoText = findViewById(R.id.emptyInfoText);
        emptyStateDivider = findViewById(R.id.emptyStateDivider);
        typingUserImage = findViewById(R.id.typingUserImage);
        typingIndicator = findViewById(R.id.typing_indicator);

        userNameView.setText(contactName);
        emptyInfoText.setText(String.format(getString(R.string.send_msg_to_male), contactName));
        Glide.with(this).load(imageUrl).into(emptyUserPicture);
        Glide.with(this).load(imageUrl).into(userIcon);

        //On click of userIcon open profile of user
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MessageActivity.this,UserProfileActivity.class);
                intent.putExtra("u_id",receiverId);
                startActivity(intent);
            }
        });

        //On click of emptyUserPicture open profile of user
        emptyUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MessageActivity.this,UserProfileActivity.class);
                intent.putExtra("u_id",receiverId);
                startActivity(intent);
            }
        });

        attachCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Attaching is refused until the contact has replied at least once, whatever the
                // VIP status; this dialog only informs and its button does nothing else.
                if(otherHasReplied == 0) {

                    new android.support.v7.app.AlertDialog.Builder(MessageActivity.this, R.style.AlertDialogTheme).setMessage(String.format(getString(R.string.message_send_pic_no_response), contactName)).setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

                } else {

                    // Only READ_EXTERNAL_STORAGE is checked here. Without it the explanation
                    // dialog asks for permissions, and the picker then opens from
                    // onRequestPermissionsResult rather than from this click.
                    if (ContextCompat.checkSelfPermission(MessageActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ShowPermissionsDialogUtil();
                    } else {
                        // ACTION_PICK with an image MIME type opens a gallery picker; the chosen
                        // image comes back to onActivityResult under pickImageRequestCode.
                        Intent intent = new Intent( Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, pickImageRequestCode);
                    }
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageActivity.this.finish();
            }
        });

        // Get the message history
        getHistory();

        // Send the message
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sending is allowed for VIP users, once the contact has replied, or while the
                // user has not sent yet. Example: a non-VIP user with no reply and userHasSent 1
                // gives false, false, false, so the VIP dialog opens; the same user with
                // userHasSent 0 may send one message first.
                if(vipStatus.equals("1") || (otherHasReplied != 0) || (userHasSent != 1)) {

                    // Only plain spaces are removed for the blank test, so a text of spaces alone
                    // sends nothing; the text actually sent is trimmed.
                    if(!messageEditText.getText().toString().replace(" ", "").isEmpty()) {

                        Integer.valueOf(receiverId);

                        // When offline the tap is dropped without feedback and the typed text
                        // stays in the field.
                        if (!NetworkStateChangeReceiver.isConnected) {
                            return;
                        }

                        String url = AppData.api + "send_private_message.php";
                        String userId = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", userId);
                        params.put("dialog_id", dialogId);
                        params.put("message", messageEditText.getText().toString().trim());
                        params.put("lang", Locale.getDefault().getLanguage());
                        params.put("web_key", AppData.WEB_KEY);

                        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                // The listener receives an Object; CustomRequest has to deliver a
                                // JSONObject here or the cast throws.
                                parseResponse((JSONObject) response);
                            }

                            public void parseResponse(JSONObject response) {
                                try {
                                    String error = response.getString("Error");
                                    // Only a reply whose Error field is "None" adds the message
                                    // locally. Any other value, a missing Error field
                                    // (JSONException, logged) or a network error leaves the text
                                    // in the field for another try.
                                    if (error.equals("None")) {

                                        // Date
                                        Date date = new Date(System.currentTimeMillis());
                                        String messageDate = new SimpleDateFormat("dd MMMM yyyy").format(date);
                                        if((lastMessageDate != null && lastMessageDate.equals(messageDate))) {
                                            showDateHeader = "0";
                                        } else {
                                            showDateHeader = "1";
                                        }
                                        lastMessageDate = messageDate;

                                        // Add message to list
                                        Message message = new Message(String.valueOf(userId), "me", messageEditText.getText().toString().trim(), true, false, "", System.currentTimeMillis() / 1000L, showDateHeader, AppData.getUserData().getProfile_image());
                                        addMessage(message);
                                        // A push is requested only while no earlier push request
                                        // has had a response; a failed push leaves the flag at 0,
                                        // so the next send tries again.
                                        if (pushNotificationSent == 0) {
                                            sendPushNotification(messageEditText.getText().toString().trim(), "0");
                                        }
                                        // Cleared only after the local message and the push have
                                        // read the field; clearing earlier would make both of them
                                        // empty.
                                        messageEditText.setText("");
                                        // From here a non-VIP user whose contact has not replied
                                        // is sent to the VIP dialog on the next tap.
                                        userHasSent = 1;

                                        // Set free messages of user if not vip and no user responds
                                        if(otherHasReplied == 0 && vipStatus.equals("0")) {
                                            new GeneralFunctions(MessageActivity.this).setChat();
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
                        // 15000 ms timeout with Volley's default retry count and backoff
                        // multiplier.
                        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        AppController.getInstance().addToRequestQueue(request);
                    }

                } else {

                    showVipDialog();
                }
            }
        });

        // The adapter shares this list object, so add and clear on it followed by
        // notifyDataSetChanged redraw the ListView.
        messages = new ArrayList<>();
        messagesAdapter = new MessagesListAdapter(this, messages);
        messagesListView.setAdapter(messagesAdapter);
    }

    /**
     * Posts the add and the adapter refresh to the UI thread; when the caller is already on it,
     * runOnUiThread runs the block at once, so the size check below sees the new message and hides
     * the empty-state panel.
     */
    private void addMessage(final Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.add(message);
                messagesAdapter.notifyDataSetChanged();
            }
        });

        if (messages.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the whole dialog once and appends every entry through addMessage in server order,
     * without clearing first. Besides building the list, it restores the flags from server data:
     * an entry from the other side sets otherHasReplied, and a non-empty own entry sets
     * userHasSent.
     */
    public void getHistory(){

        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

            String url = AppData.api + "show_message_from_dialog.php";
            // Own entries are told apart by comparing this id with each entry's sender string; "0"
            // is the fallback when no id is stored.
            String userId = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

            Map <String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("dialog_id", dialogId);
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("web_key", AppData.WEB_KEY);

            CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    parseResponse((JSONObject) response);
                }

                public void parseResponse(JSONObject response) {

                    try {
                        String error = response.getString("Error");
                        if (error.equals("None")) {

                            // Each entry needs message_time, message_type, sender, message and
                            // profilpic, plus image_url for type 1. A missing field throws
                            // JSONException and ends the loop, keeping the entries already added.
                            JSONArray jsonArray = response.getJSONArray("Responsedata");
                            for(int i = 0; jsonArray.length() > i; i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // message_time is in seconds and Date takes milliseconds, so 90
                                // becomes 90000.
                                Date date = new Date(jsonObject.getLong("message_time") * 1000L);
                                String messageDate = new SimpleDateFormat("dd MMMM yyyy").format(date);

                                // Consecutive entries on the same day share one header: entries on
                                // days A, A, B get "1", "0", "1".
                                if((lastMessageDate != null && lastMessageDate.equals(messageDate))) {
                                    showDateHeader = "0";
                                } else {
                                    showDateHeader = "1";
                                }
                                lastMessageDate = messageDate;

                                // Type 1 entries are images and carry image_url; any other type is
                                // text and gets an empty image URL.
                                if (jsonObject.getInt("message_type") == 1) {

                                    if (userId.equals(jsonObject.getString("sender"))) {

                                        // An own entry with empty text does not count as a sent
                                        // message.
                                        if(!jsonObject.getString("message").isEmpty()) {
                                            userHasSent = 1;
                                        }
                                        // Image message
                                        Message message = new Message(String.valueOf(jsonObject.getString("sender")), "me", jsonObject.getString("message"), true, true, jsonObject.getString("image_url"), jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                        addMessage(message);
                                    } else {
                                        // Image message
                                        Message message = new Message(String.valueOf(jsonObject.getString("sender")), contactName, jsonObject.getString("message"), false, true, jsonObject.getString("image_url"), jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                        addMessage(message);
                                        otherHasReplied = 1;
                                    }
                                } else {
                                    if (userId.equals(jsonObject.getString("sender"))) {

                                        if(!jsonObject.getString("message").isEmpty()) {
                                            userHasSent = 1;
                                        }
                                        Message message = new Message(String.valueOf(jsonObject.getString("sender")), "me",  jsonObject.getString("message"), true, false, "", jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                        addMessage(message);
                                    } else {
                                        Message message = new Message(String.valueOf(jsonObject.getString("sender")), contactName,  jsonObject.getString("message"), false, false, "", jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                        addMessage(message);
                                        otherHasReplied = 1;
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure here, or a network error below, resets userHasSent to 0,
                        // so a non-VIP user is not held back by history that could not be read.
                        userHasSent = 0;
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    userHasSent = 0;
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Wraps the poll in an AsyncTask whose onPostExecute, run on the main thread, builds and
     * queues the request. It is called from onResume and from the refresh timer's background
     * thread.
     */
    void loadMessages() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Refresh Messages
                refreshMessages(aVoid);

                super.onPostExecute(aVoid);
            }

            // Same request as getHistory, but a successful reply replaces the whole list instead
            // of appending to it. userHasSent is left unchanged, while otherHasReplied can still
            // switch to 1.
            protected void refreshMessages(Void aVoid){

                if (!NetworkStateChangeReceiver.isConnected) {
                    return;
                }

                String url = AppData.api + "show_message_from_dialog.php";
                String userId = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

                Map <String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("dialog_id", dialogId);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("web_key", AppData.WEB_KEY);

                CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((JSONObject) response);
                    }

                    public void parseResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            if (error.equals("None")) {

                                // Cleared before parsing, so a reply that fails part way shows
                                // only the entries parsed before the failure.
                                messages.clear();

                                JSONArray jsonArray = response.getJSONArray("Responsedata");
                                // JSONArray.isNull(0) is also true for an empty array, so an empty
                                // dialog shows the empty-state panel; any entry added afterwards
                                // hides it again through addMessage.
                                if(jsonArray.isNull(0)) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }

                                for(int i = 0; jsonArray.length() > i; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    Date date = new Date(jsonObject.getLong("message_time") * 1000L);
                                    String messageDate = new SimpleDateFormat("dd MMMM yyyy").format(date);

                                    if((lastMessageDate != null && lastMessageDate.equals(messageDate))) {
                                        showDateHeader = "0";
                                    } else {
                                        showDateHeader = "1";
                                    }
                                    lastMessageDate = messageDate;

                                    if (jsonObject.getInt("message_type") == 1) {

                                        if (userId.equals(jsonObject.getString("sender"))) {

                                            // Image message
                                            Message message = new Message(String.valueOf(jsonObject.getString("sender")), "me", jsonObject.getString("message"), true, true, jsonObject.getString("image_url"), jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                            addMessage(message);
                                        } else {
                                            // Image message
                                            Message message = new Message(String.valueOf(jsonObject.getString("sender")), contactName, jsonObject.getString("message"), false, true, jsonObject.getString("image_url"), jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                            addMessage(message);
                                            otherHasReplied = 1;
                                        }

                                    } else {
                                        if (userId.equals(jsonObject.getString("sender"))) {

                                            Message message = new Message(String.valueOf(jsonObject.getString("sender")), "me",  jsonObject.getString("message"), true, false, "", jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                            addMessage(message);
                                        } else {
                                            Message message = new Message(String.valueOf(jsonObject.getString("sender")), contactName,  jsonObject.getString("message"), false, false, "", jsonObject.getLong("message_time"), showDateHeader, jsonObject.getString("profilpic"));
                                            addMessage(message);
                                            otherHasReplied = 1;
                                        }
                                    }
                                }
                            } else if (error.equals("ERROR_EMPTY_MSG_CONTENT")) {
                                emptyLayout.setVisibility(View.VISIBLE);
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
                // Unlike the other requests in this class, no retry policy is set before queuing.
                AppController.getInstance().addToRequestQueue(request);
            }
        }.execute();
    }


    /**
     * Asks the server to notify receiverId of a new message. The message text and is_image go
     * along with the user id; the only caller here passes "0".
     */
    private void sendPushNotification(String message, String is_image) {

        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "chat_push_noti.php";
        String userId = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");

        Map <String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("receiver_id", receiverId);
        params.put("message", message);
        params.put("is_image", is_image);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((JSONObject) response);
            }

            public void parseResponse(JSONObject response) {

                // Set for any response, whatever its body; network errors leave the flag at 0.
                pushNotificationSent = 1;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Continues an attach that needed permissions. grantResults[0] belongs to CAMERA, the first
     * permission requested in ShowPermissionsDialogUtil. VIP users go straight to the picker;
     * other users get the VIP dialog if the contact has not replied yet, else the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if(vipStatus.equals("1")) {
                Intent intent = new Intent( Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, pickImageRequestCode);
            } else {
                if(otherHasReplied == 0) {
                    showVipDialog();
                } else {
                    Intent intent = new Intent( Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, pickImageRequestCode);
                }
            }
        }
    }

    /**
     * Shows a full-screen, cancelable explanation dialog. Its authorize button requests the camera
     * and both storage permissions under permissionRequestCode and then closes the dialog; the
     * answer arrives in onRequestPermissionsResult.
     */
    public void ShowPermissionsDialogUtil() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.setCancelable(true);
        // A translucent black drawable behind the dialog layout dims the chat screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_request_permissions);

        ImageView	permio_image	=	dialog.findViewById(R.id.permissio_image);
        TextView permio_title	=	dialog.findViewById(R.id.	permission_title);
        TextView	permio_dec	=	dialog.findViewById(R.id.	permission_description);
        TextView permio_skip_button	=	dialog.findViewById(R.id.skipButton);
        Button	accpermio_btn	=	dialog.findViewById(R.id.permission_authorize);

        permio_image.setImageResource(R.drawable.dialog_camera);
        permio_title.setText(R.string.destino_perm_photo);
        permio_dec.setText(String.format(getString(R.string.des_perm_cam_desc), getString(R.string.app_name)));
        accpermio_btn.setText(R.string.acc_permi);

        accpermio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request the permissions
                ActivityCompat.requestPermissions(MessageActivity.this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);


                // Close dialog
                dialog.dismiss();
            }});

        dialog.show();
    }

    /**
     * Non-cancelable dialog that names the contact in its title, so back presses and outside taps
     * do not close it; the skip text and the activate button both dismiss it. It also replaces bp
     * with a new BillingProcessor bound to this activity.
     */
    void showVipDialog() {


        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.vip_dialog);
        dialog.setCancelable(false);

        CircleImageView image = dialog.findViewById(R.id.blur_image);
        TextView title = dialog.findViewById(R.id.text_first);
        Button activate = dialog.findViewById(R.id.btn_premium);
        TextView skip_this = dialog.findViewById(R.id.skip_this);

        title.setText(String.format(getString(R.string.chat_blocked_three), contactName));

        skip_this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Inn App Billing
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close dialog
                dialog.dismiss();
            }
        });

        // Set the profile Image
        Glide.with(this).load(imageUrl).into(image);

        dialog.show();
    }

    /**
     * The billing processor sees each result first, and super runs only when it did not consume
     * the result. The picker check below runs either way, keyed on pickImageRequestCode and
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In-Apps
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            // if the activity result is not handled by the billing processor, don't forget to call super method
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            // getData() gives the picked image's content URI; MediaStore decodes it into a Bitmap
            // on the calling thread before upload.
            Uri filePath = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                uploadImage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Compresses to JPEG at quality 50 and Base64-encodes the bytes so the image fits in a form
     * parameter. The text is about four thirds of the JPEG size: 300000 bytes become 400000
     * characters, plus the line breaks Base64.DEFAULT inserts.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Posts the encoded image to the dialog. Nothing is added to the list here, so the image
     * appears when the next poll rebuilds the list, and no push notification is requested.
     */
    private void uploadImage(Bitmap bitmap) {

        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "send_private_message_image.php";
        String userId = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");


        Map <String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("dialog_id", dialogId);
        params.put("image", getStringImage(bitmap));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((JSONObject) response);
            }

            public void parseResponse(JSONObject response) {
                try {
                    response.getString("Error").equals("None");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 20000 ms timeout, against the 15000 ms set on the other requests in this class.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request);

    }

    //------------------------------------------------------------------------------------------
    // IN_APPS DOWN HERE |||||| IN_APPS DOWN HERE |||||| IN_APPS DOWN HERE |||||| IN_APPS DOWN HERE
    //------------------------------------------------------------------------------------------


    @Override
    public void onBillingInitialized() {
        // Called when BillingProcessor was initialized and it's ready to purchase
    }

    /**
     * Maps each premium product id to a length in days, passed as a string: one month 31, three
     * months 92, twelve months 365. Any other product id does nothing.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Called when requested PRODUCT ID was successfully purchased

        GeneralFunctions generalFunctions = new GeneralFunctions(this);

        String orderId = details.orderId;
        String purchaseToken = details.purchaseToken;
        if (productId.equals(AppData.PREMIUM_MONTH_ONE)) {
            generalFunctions.Become_Premium(String.valueOf(31), details, productId);
        } else if (productId.equals(AppData.PREMIUM_MONTH_THREE)) {
            generalFunctions.Become_Premium(String.valueOf(92), details, productId);
        } else if (productId.equals((AppData.PREMIUM_MONTH_TWELFE))) {
            generalFunctions.Become_Premium(String.valueOf(365), details, productId);
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Called when purchase history was restored and the list of all owned PRODUCT ID's
        // was loaded from Google Play
    }

    /**
     * Any billing error code shows the shared purchase error dialog.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Called when some error occurred

        new GeneralFunctions(this).showErrorPurchaseDialog();

    }

    /**
     * Releases the billing processor before leaving by system back; the back arrow calls finish()
     * directly and does not pass through here.
     */
    @Override
    public void onBackPressed() {
        if (bp != null)
            bp.release();

        super.onBackPressed();
    }

    /**
     * Stops polling while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    /**
     * Loads once at once, then starts the periodic poll; onPause stops it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
        startRefreshTimer();
    }

    /**
     * After cancel the Timer cannot schedule again, so startRefreshTimer has to build a new one.
     */
    void stopRefreshTimer() {
        refreshTimer.cancel();
    }

    /**
     * Runs loadMessages on the timer's own background thread with no initial delay; loadMessages
     * then moves the request work to the main thread through its AsyncTask.
     */
    void startRefreshTimer() {
        refreshTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                loadMessages();
            }
        };

        // schedule the task to run starting now and then every two seconds
        refreshTimer.schedule(refreshTask, 0L, 2000L);
    }
}
