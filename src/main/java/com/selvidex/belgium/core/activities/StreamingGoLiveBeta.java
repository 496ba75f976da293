/*
 * Runs a live room screen through four cooperating parts. roomAction() posts to
 * live_video_actions.php. A two-second chat poll runs between onResume and onPause. The video
 * engine's handler puts the broadcaster's picture on screen for viewers. The gift panel's
 * purchases come back through the billing callbacks. onCreate announces the user to the server
 * before joining the video channel, and onDestroy sends the matching STOP_LIVE or LEAVE_LIVE
 * before leaving it. The role extra decides which branch each of these steps takes.
 */
package com.selvidex.belgium.core.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.adapter.CustomGiftAdapter;
import com.selvidex.belgium.core.adapter.CustomPagerGiftsAdapter;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.holders.MyMessageHolder;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.GiftObject;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live room, as broadcaster (C_Role 1) or viewer (C_Role 2) of the channel "ecHANEL", over the
 * live-video engine that AppController holds. The room "LIVE_SECRET_KEY_ID" goes on air through
 * live_video_actions.php so the live lists show it, and off air on leave; its chat is polled from
 * there too. Viewers can keep the room in their favourites and send gifts, which cost credits.
 */
public class StreamingGoLiveBeta extends DefaultActivity implements BillingProcessor.IBillingHandler {

    /** The gift panel of the room on screen; CustomGiftAdapter hides it once a gift is sent. */
    private static View giftPanel;
    /**
     * Shared through AppController, so this screen adds its own handler in onCreate and removes it
     * in onDestroy.
     */
    private RtcEngine rtcEngine;
    /**
     * Compared only with Constants.CLIENT_ROLE_BROADCASTER; any other value takes the viewer
     * branches.
     */
    private int role;
    /**
     * isFavorite holds text: "1" means kept, and any other value counts as not kept.
     */
    private String channel, roomKey, isFavorite;
    private FrameLayout videoLayout;
    private ImageView favoriteButton;
    private RecyclerView chatList;
    private ViewPager giftPager;
    /** The room's chat rows as the server sends them */
    private final ArrayList<JSONObject> messages = new ArrayList<>();
    /**
     * Built while the activity is created on the main thread, so chatPoll and the list updates it
     * triggers run there.
     */
    private final Handler chatHandler = new Handler();
    /**
     * Reposts itself every 2000 ms until onPause removes it. A new request goes out whether or not
     * the previous one has answered, which is why loadChat skips rows it already holds.
     */
    private final Runnable chatPoll = new Runnable() {
        @Override
        public void run() {
            loadChat();
            chatHandler.postDelayed(this, 2000);
        }
    };

    /**
     * Static so CustomGiftAdapter can close the panel without holding this activity; after
     * onDestroy sets giftPanel to null it does nothing.
     */
    public static void hideGiftPanel() {
        if (giftPanel != null) {
            giftPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming_go_live);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // bp is inherited. It is created here so purchases started from the gift panel report back
        // to onActivityResult and onProductPurchased.
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);

        Bundle extras = getIntent().getExtras();
        // getExtras() is null for an Intent without extras, so callers have to pass this bundle.
        // getInt gives 0 for a missing role, which falls on the viewer side.
        role = extras.getInt("C_Role");
        channel = extras.getString("ecHANEL");
        roomKey = extras.getString("LIVE_SECRET_KEY_ID");
        isFavorite = extras.getString("IS_ALREADY_IN_FAV");
        String age = extras.getString("LIVE_ROOM_USER_AGE");

        // Age "0" is treated as unknown: channel "Lounge" with age "0" shows "Lounge", and with
        // "27" shows "Lounge, 27".
        Glide.with(this).load(extras.getString("LIVE_ROOM_USER_IMG")).into((ImageView) findViewById(R.id.core_live_user_img));
        ((TextView) findViewById(R.id.core_live_room_name)).setText("0".equals(age) ? channel : channel + ", " + age);
        ((TextView) findViewById(R.id.core_live_room_city)).setText(extras.getString("LIVE_ROOM_CITY_NAME"));
        videoLayout = findViewById(R.id.core_live_video);
        // The static reference is taken over by the room opened most recently and cleared in
        // onDestroy.
        giftPanel = findViewById(R.id.core_live_gift_panel);
        giftPager = findViewById(R.id.core_live_gift_pager);
        favoriteButton = findViewById(R.id.core_live_fav);
        final EditText chatInput = findViewById(R.id.core_live_chat_input);

        chatList = findViewById(R.id.core_live_chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(new ChatAdapter());

        findViewById(R.id.core_live_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGiftPanel();
            }
        });
        findViewById(R.id.core_live_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or space-only input sends nothing. A sent message is not added to the list
                // here; it appears with the next chat poll.
                String text = chatInput.getText().toString().trim();
                if (text.length() > 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("mesage_comment", text);
                    // Type "1" is an ordinary message, which ChatAdapter shows with the user name
                    // and no gift icon.
                    params.put("mesage_type", "1");
                    params.put("gift_picture", "");
                    roomAction("ADD_CHAT_MESSAGE", params);
                    chatInput.setText("");
                }
            }
        });

        if (role == Constants.CLIENT_ROLE_BROADCASTER) {
            // The broadcaster neither gifts nor keeps its own room
            findViewById(R.id.core_live_gift_btn).setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        } else {
            // Full opacity marks a kept room, 0.4 one that is not.
            favoriteButton.setAlpha("1".equals(isFavorite) ? 1f : 0.4f);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is applied on screen first and the action follows the new value:
                    // "0" becomes "1" and sends ADD_FAVORITE.
                    isFavorite = "1".equals(isFavorite) ? "0" : "1";
                    favoriteButton.setAlpha("1".equals(isFavorite) ? 1f : 0.4f);
                    roomAction("1".equals(isFavorite) ? "ADD_FAVORITE" : "REMOVE_FAVORITE", new HashMap<String, String>());
                }
            });
            findViewById(R.id.core_live_gift_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftPanel.setVisibility(View.VISIBLE);
                    // Built anew each time: a gift row reads the balance when it is bound
                    loadGifts();
                }
            });
        }

        // The room is listed for others once on air; a viewer's arrival shows in the chat
        if (role == Constants.CLIENT_ROLE_BROADCASTER) {
            roomAction("START_LIVE", new HashMap<String, String>());
        } else {
            roomAction("JOIN_LIVE", new HashMap<String, String>());
            Map<String, String> params = new HashMap<>();
            // Type "0" makes ChatAdapter draw this as a system line; the core_live_joined format
            // is filled with this user's name.
            params.put("mesage_comment", String.format(getString(R.string.core_live_joined), AppData.getUserData().getUsername()));
            params.put("mesage_type", "0");
            params.put("gift_picture", "");
            roomAction("ADD_CHAT_MESSAGE", params);
        }

        // The callers start the engine; it is started again if a previous room stopped it
        AppController appController = (AppController) getApplication();
        appController.initWorkerThread();
        rtcEngine = appController.getRtcEngine();
        rtcEngine.addHandler(eventHandler);
        // Profile and role are set before joinChannel below, so the engine joins with them.
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.setClientRole(role);
        rtcEngine.enableVideo();
        if (role == Constants.CLIENT_ROLE_BROADCASTER) {
            // Only the broadcaster renders its own camera; uid 0 in the canvas addresses the local
            // user.
            SurfaceView localView = RtcEngine.CreateRendererView(this);
            videoLayout.addView(localView);
            rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            rtcEngine.startPreview();
        }
        // No token, the room's channel name, no extra info, and uid 0 so the engine assigns one.
        rtcEngine.joinChannel(null, channel, "", 0);
    }

    /**
     * Engine callbacks arrive off the main thread, hence runOnUiThread before views are touched or
     * the screen finishes.
     */
    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            // A viewer shows the broadcaster's video
            if (role == Constants.CLIENT_ROLE_BROADCASTER) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SurfaceView remoteView = RtcEngine.CreateRendererView(StreamingGoLiveBeta.this);
                    // Removing the old views keeps one video at a time, so a later onUserJoined
                    // replaces the picture instead of stacking a second one.
                    videoLayout.removeAllViews();
                    videoLayout.addView(remoteView);
                    rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // The broadcaster has left: the live is over for its viewers
            if (role == Constants.CLIENT_ROLE_BROADCASTER) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(StreamingGoLiveBeta.this, R.string.core_live_ended, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the first poll at once rather than two seconds after resuming.
        chatHandler.post(chatPoll);
    }

    @Override
    protected void onPause() {
        chatHandler.removeCallbacks(chatPoll);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the START_LIVE or JOIN_LIVE sent by onCreate, chosen by the same role test.
        roomAction(role == Constants.CLIENT_ROLE_BROADCASTER ? "STOP_LIVE" : "LEAVE_LIVE", new HashMap<String, String>());
        rtcEngine.removeHandler(eventHandler);
        rtcEngine.leaveChannel();
        ((AppController) getApplication()).deInitWorkerThread();
        // Clearing the static reference stops hideGiftPanel from touching this destroyed screen's
        // view.
        giftPanel = null;
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * Posts an action on this room to live_video_actions.php; the reply is only read by the
     * chat and gift loads.
     */
    private void roomAction(String action, Map<String, String> params) {
        // A null listener makes the overload below use one that ignores the reply.
        roomAction(action, params, null);
    }

    private void roomAction(String action, Map<String, String> params, Response.Listener<JSONObject> listener) {
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        // Every action carries the stored user id ("0" when none), the room key, the action name,
        // the language and the web key. These puts overwrite same-named keys in the caller's map,
        // which is changed in place.
        params.put("user_id", getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0"));
        params.put("room_key_id", roomKey);
        params.put("actions", action);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest request = new CustomRequest(Request.Method.POST, AppData.api + "live_video_actions.php", params,
                listener != null ? listener : new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Adds the messages posted since the last one shown.
     */
    private void loadChat() {
        Map<String, String> params = new HashMap<>();
        // last_id is the message_id of the newest row held, or "0" for an empty list, so only
        // later rows need to come back; optString gives "" when a row lacks the key.
        params.put("last_id", messages.isEmpty() ? "0" : messages.get(messages.size() - 1).optString("message_id"));
        roomAction("SHOW_CHAT_MESSAGES", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONArray rows = response.getJSONArray("Responsedata");
                        // The count before the merge tells whether anything new arrived.
                        int shown = messages.size();
                        // Rows are kept only when their id, compared as a number, is above the
                        // last one held. With 7 and 8 held, a reply of 8 and 9 adds only 9. A row
                        // below the current last is dropped, so the reply is taken in ascending
                        // order.
                        for (int i = 0; i < rows.length(); i++) {
                            // An earlier poll may have answered with these rows already
                            if (messages.isEmpty() || rows.getJSONObject(i).optLong("message_id") > messages.get(messages.size() - 1).optLong("message_id")) {
                                messages.add(rows.getJSONObject(i));
                            }
                        }
                        if (messages.size() > shown) {
                            // The whole list is rebound, and the scroll keeps the newest message
                            // in view.
                            chatList.getAdapter().notifyDataSetChanged();
                            chatList.scrollToPosition(messages.size() - 1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the gift panel: pages of eight gifts, each a grid bound to CustomGiftAdapter.
     */
    private void loadGifts() {
        roomAction("SHOW_GIFTS", new HashMap<String, String>(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Error").equals("None")) {
                        JSONArray rows = response.getJSONArray("Responsedata");
                        Vector<View> pages = new Vector<>();
                        ArrayList<GiftObject> gifts = new ArrayList<>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject gift = rows.getJSONObject(i);
                            gifts.add(new GiftObject(gift.getString("id"), gift.getString("gift_name"), gift.getString("price"), gift.getString("picture")));
                            // A page closes at eight gifts or at the last row. 19 gifts give pages
                            // of 8, 8 and 3, while an empty reply gives a pager with no pages.
                            if (gifts.size() == 8 || i == rows.length() - 1) {
                                GridView page = new GridView(StreamingGoLiveBeta.this);
                                // Four columns, so a full page shows two rows of four.
                                page.setNumColumns(4);
                                page.setAdapter(new CustomGiftAdapter(StreamingGoLiveBeta.this, StreamingGoLiveBeta.this, gifts, roomKey));
                                pages.add(page);
                                // A fresh list starts the next page, so later gifts are not added
                                // to the list handed to the previous page's adapter.
                                gifts = new ArrayList<>();
                            }
                        }
                        // The pager gets a new adapter each time the panel is opened.
                        giftPager.setAdapter(new CustomPagerGiftsAdapter(StreamingGoLiveBeta.this, pages));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A chat row: a user's message, with the gift picture for a gift (type "2"), or a system
     * line (type "0"), such as a viewer's arrival.
     */
    private class ChatAdapter extends RecyclerView.Adapter<MyMessageHolder> {

        @Override
        public MyMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_streaming_go_live_row, parent, false));
        }

        @Override
        public void onBindViewHolder(MyMessageHolder holder, int position) {
            JSONObject message = messages.get(position);
            String type = message.optString("mesage_type");
            // Any type other than "0" uses the user layout, and only "2" adds the gift picture.
            boolean system = type.equals("0");
            holder.userRel.setVisibility(system ? View.GONE : View.VISIBLE);
            holder.sysRel.setVisibility(system ? View.VISIBLE : View.GONE);
            if (system) {
                Glide.with(StreamingGoLiveBeta.this).load(message.optString("profile_image")).into(holder.sysImg);
                holder.tv_sys.setText(message.optString("mesage_comment"));
            } else {
                Glide.with(StreamingGoLiveBeta.this).load(message.optString("profile_image")).into(holder.userImg);
                holder.userName.setText(message.optString("username"));
                holder.tv.setText(message.optString("mesage_comment"));
                // Set on every bind because a recycled holder keeps the visibility of the row it
                // showed before.
                holder.gftIcon.setVisibility(type.equals("2") ? View.VISIBLE : View.GONE);
                if (type.equals("2")) {
                    Glide.with(StreamingGoLiveBeta.this).load(message.optString("gift_picture")).into(holder.gftIcon);
                }
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets first claim on activity results; results it does not handle go
        // to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Credits bought from the gift panel's offer when the balance was short.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        // Each known product id adds a fixed credit amount, passed as text to Plus_Credit:
        // CREDITS_OPTION_FIVEHUNDRED adds "550" and CREDITS_OPTION_TWOTHOUSAND adds "2500". An
        // unknown id adds nothing.
        if (productId.equals(AppData.CREDITS_OPTION_TREEHUNDRED)) {
            generalFunctions.Plus_Credit("300", "Purchased Credit", details, productId);
        } else if (productId.equals(AppData.CREDITS_OPTION_FIVEHUNDRED)) {
            generalFunctions.Plus_Credit("550", "Purchased Credit", details, productId);
        } else if (productId.equals(AppData.CREDITS_OPTION_TWOTHOUSAND)) {
            generalFunctions.Plus_Credit("2500", "Purchased Credit", details, productId);
        } else if (productId.equals(AppData.CREDITS_OPTION_EIGHTTHOUSAND)) {
            generalFunctions.Plus_Credit("8000", "Purchased Credit", details, productId);
        }
    }

    /**
     * Required by IBillingHandler; nothing is done on restore or after initialization.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every error code gets the same dialog; errorCode and error are not read.
        new GeneralFunctions(this).showErrorPurchaseDialog();
    }

    @Override
    public void onBillingInitialized() {
    }
}
