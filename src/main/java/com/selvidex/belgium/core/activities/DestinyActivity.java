/*
 * Shows the current user's photo next to the match's and lets them act on the match. onCreate
 * wires the three buttons, asks GeneralFunctions for the pair's dialog and starts loadProfile,
 * whose reply fills username and profileImageUrl; onClick later passes those fields to the chat or
 * invite screen. Billing results flow from onActivityResult through bp to onProductPurchased or
 * onBillingError.
 */
package com.selvidex.belgium.core.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "it's a match" screen for the user in the "u_id" extra: message the match (VIP or free
 * chats left, otherwise the VIP offer), invite the match on a date, or go back to swiping.
 */
public class DestinyActivity extends DefaultActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {

    /**
     * The two strings start empty and stay so until loadProfile succeeds, so a click before then,
     * or after a failed load, passes "" as name and picture.
     */
    String userId, username = "", profileImageUrl = "";
    TextView matchText;
    ImageView otherImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destiny);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);

        // The screen must be started with extras; without a "u_id" entry userId is null and
        // reaches both the dialog lookup and the profile request.
        userId = getIntent().getExtras().getString("u_id");
        matchText = findViewById(R.id.core_destiny_text);
        otherImage = findViewById(R.id.core_destiny_other);
        Glide.with(this).load(AppData.getUserData().getProfile_image()).into((ImageView) findViewById(R.id.core_destiny_me));
        findViewById(R.id.core_destiny_message).setOnClickListener(this);
        findViewById(R.id.core_destiny_invite).setOnClickListener(this);
        findViewById(R.id.core_destiny_keep).setOnClickListener(this);

        // The chat of the pair, as on the profile screen
        new GeneralFunctions(this).TriggerDialogId(getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0"), userId);
        loadProfile();
    }

    private void loadProfile() {
        // Offline, nothing is requested and this screen makes no later attempt, so the match text
        // keeps its layout value and the fields stay empty.
        if (!NetworkStateChangeReceiver.isConnected) return;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest request = new CustomRequest(Request.Method.POST, AppData.api + "show_profile.php", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any other "Error" value is ignored; a missing key or field throws
                    // JSONException, which is only printed. For example, a reply with "username"
                    // but no "profile_image" sets username, leaves profileImageUrl "" and never
                    // updates the text or image.
                    if (response.getString("Error").equals("None")) {
                        JSONObject obj = response.getJSONObject("Responsedata");
                        username = obj.getString("username");
                        profileImageUrl = obj.getString("profile_image");
                        // The string resource is a format whose placeholder takes the match's
                        // username.
                        matchText.setText(String.format(getString(R.string.core_destiny_text), username));
                        Glide.with(DestinyActivity.this).load(profileImageUrl).into(otherImage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server failures are ignored, with the same result as being offline.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.core_destiny_message:
                // VIP status is the string "1"; otherwise a positive free chat count from AppData
                // allows messaging, and with neither the VIP purchase dialog opens instead.
                if (AppData.getUserData().getVip().equals("1") || AppData.getChat() > 0) {
                    Intent intent = new Intent(this, MessageActivity.class);
                    intent.putExtra("ocid", userId);
                    intent.putExtra("cname", username);
                    intent.putExtra("did", AppData.getTempDialogId());
                    intent.putExtra("imgurl", profileImageUrl);
                    startActivity(intent);
                } else {
                    new PaymentDialogActivity(this, this).showPurchaseVIPDialog();
                }
                break;
            case R.id.core_destiny_invite:
                Intent invite = new Intent(this, SendDatingInvite.class);
                invite.putExtra("u_id", userId);
                invite.putExtra("name", username);
                invite.putExtra("pic", profileImageUrl);
                startActivity(invite);
                break;
            case R.id.core_destiny_keep:
                // Returns to whichever screen opened this one.
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bp consumes the results of its own purchase flows and reports false for others, which
        // fall through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        GeneralFunctions gfun = new GeneralFunctions(this);
        // Each subscription product maps to its length in days, passed as a string: 31 for one
        // month, 92 for three, 365 for twelve; other product ids are ignored.
        if (productId.equals(AppData.PREMIUM_MONTH_ONE)) {
            gfun.Become_Premium("31", details, productId);
        } else if (productId.equals(AppData.PREMIUM_MONTH_THREE)) {
            gfun.Become_Premium("92", details, productId);
        } else if (productId.equals(AppData.PREMIUM_MONTH_TWELFE)) {
            gfun.Become_Premium("365", details, productId);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error, whatever its code, shows the same purchase error dialog.
        new GeneralFunctions(this).showErrorPurchaseDialog();
    }

    @Override
    public void onBillingInitialized() {
    }
}
