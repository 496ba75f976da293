/*
 * Shows the user's credit balance and the ways to earn or buy more credits: a rewarded video, an
 * offerwall and in-app credit packs, plus links to profile verification and credit history.
 * onCreate wires the views, starts loading a rewarded video, and begins offerwall setup on a
 * background task that reads the stored user id. The string flags videoRequested and
 * offerwallRequested remember a tap made before the ad was ready, so the ad callbacks can show it
 * once it arrives. A completed video calls AddCreditTouser, which posts to the server and
 * refreshes the balance and the video row from the reply. Billing callbacks update the shown
 * balance and pass the purchase to GeneralFunctions, and the lifecycle overrides forward each
 * event to the ad libraries.
 */
package com.selvidex.belgium.core.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own billing handler and offerwall listener, so purchase results and offerwall events
 * arrive on the methods of this class.
 */
public class CreditsActivity extends DefaultActivity implements BillingProcessor.IBillingHandler, OfferwallListener {

    private TextView totalCreditsText;
    /**
     * Flags kept as the strings "0" and "1": offerwallRequested and videoRequested mark a tap
     * still waiting for its ad, and videoLoaded records the outcome of the last video load.
     */
    private String offerwallRequested = "0", videoRequested = "0", videoLoaded = "0";
    private MoPubRewardedVideoListener rewardedVideoListener;
    private ProgressDialog videoProgressDialog, pageProgressDialog;
    private LinearLayout fyberLayout, ironSourceLayout, videoOffersLayout, loginLayout, verificationLayout, facebookLayout;
    private TextView videoTitleText;
    private View verificationView, facebookView;
    private Button transactionsButton;
    private final String logTag = "CreditsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MoPub.onCreate(this);
        setContentView(R.layout.activity_credits);

        // bp comes from DefaultActivity; it must exist before onActivityResult, which hands
        // results to it first, and it is released in onDestroy.
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);
        // Uses the receiver inherited from DefaultActivity to listen for the app's notification
        // broadcast while this screen exists.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // Loading starts at once so a video may already be ready when the user taps the video row;
        // the outcome reaches the listener registered at the end of onCreate.
        MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");

        // Both dialogs are non-cancelable, so the user cannot dismiss them; only the ad callbacks
        // below, or a failed availability check, close them.
        pageProgressDialog = new ProgressDialog(CreditsActivity.this);
        pageProgressDialog.setMessage(getString(R.string.dialog_loading_page));
        pageProgressDialog.setCancelable(false);

        videoProgressDialog = new ProgressDialog(CreditsActivity.this);
        videoProgressDialog.setMessage(getString(R.string.dialog_loading_video));
        videoProgressDialog.setCancelable(false);

        AppCompatTextView toolbarTitle = this.findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(this.getString(R.string.credits_balan));

        AppCompatImageView backButton = this.findViewById(R.id.backBtn);
        final AppCompatTextView rightButton = this.findViewById(R.id.rightBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PaymentDialogActivity(CreditsActivity.this, CreditsActivity.this).showPurchaseCreditDialog();
            }
        });
        rightButton.setText(getString(R.string.purchase_credits_title));
        rightButton.setVisibility(View.VISIBLE);

        fyberLayout = findViewById(R.id.fyber);
        ironSourceLayout = findViewById(R.id.ironsource);
        videoOffersLayout = findViewById(R.id.video_offers);
        loginLayout = findViewById(R.id.login);
        verificationLayout = findViewById(R.id.verification);
        facebookLayout = findViewById(R.id.facebook);
        transactionsButton = findViewById(R.id.transactions);
        totalCreditsText = findViewById(R.id.total_cred);
        videoTitleText = findViewById(R.id.video_title);
        verificationView = findViewById(R.id.view_verification);
        facebookView = findViewById(R.id.view_facebook);

        // The balance shown here comes from AppData; AddCreditTouser and onProductPurchased redraw
        // the same text later.
        totalCreditsText.setText(String.format(getString(R.string.credits_layout_promo_m), String.valueOf(AppData.getTotalCreitd())));

        String verification = AppData.getUserData().getVerify();

        setupOfferwall();

        transactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreditsActivity.this, CreditHistoryActivity.class);
                startActivity(intent);
            }
        });

        // A verify value of "0" shows the verification row, which opens VerifyProfileActivity; any
        // other value hides the row and its divider.
        if (verification.equals("0")) {
            verificationView.setVisibility(View.VISIBLE);
            verificationLayout.setVisibility(View.VISIBLE);

            verificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CreditsActivity.this, VerifyProfileActivity.class);
                    startActivity(i);
                }
            });
        } else {
            verificationView.setVisibility(View.GONE);
            verificationLayout.setVisibility(View.GONE);
        }

        // An empty social id shows the social row and its divider; any other id hides both.
        if (!AppData.getUserData().getF_social_id().equals("")) {
            facebookLayout.setVisibility(View.GONE);
            facebookView.setVisibility(View.GONE);
        } else {
            facebookView.setVisibility(View.VISIBLE);
            facebookLayout.setVisibility(View.VISIBLE);
        }

        videoOffersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set before the availability check, so if no video is ready it stays
                // "1" and a later onRewardedVideoLoadSuccess shows the video without a second tap.
                videoRequested = "1";
                videoProgressDialog.show();

                if (MoPubRewardedVideos.hasRewardedVideo("YOUR_MOPUB_AD_UNIT_ID"))
                    MoPubRewardedVideos.showRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
                else {
                    Toasty.info(CreditsActivity.this, R.string.free_credit_video_not_found, Toast.LENGTH_LONG, true).show();
                    videoProgressDialog.dismiss();
                }
            }
        });

        // A video_left of "0" hides the video row and its title; AddCreditTouser hides them again
        // when the server reports none left.
        if (AppData.getUserData().getVideo_left().equals("0")) {
            videoTitleText.setVisibility(View.GONE);
            videoOffersLayout.setVisibility(View.GONE);
        } else {
            videoTitleText.setVisibility(View.VISIBLE);
            videoOffersLayout.setVisibility(View.VISIBLE);
        }

        ironSourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the offerwall is not available yet, the flag and dialog stay up until
                // onOfferwallAvailable reports, which then shows the wall or closes the dialog.
                offerwallRequested = "1";
                pageProgressDialog.show();

                if (IronSource.isOfferwallAvailable())
                    IronSource.showOfferwall();
            }
        });

        // This row is hidden on every start, whatever the user data holds.
        fyberLayout.setVisibility(View.GONE);

        IronSource.shouldTrackNetworkState(this, true);

        // Listener for the rewarded-video lifecycle; it shares videoRequested and
        // videoProgressDialog with the video row's click handler.
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                Log.d("MoPubTag", "onRewardedVideoLoadSuccess");
                videoLoaded = "1";

                // Show the video right away if the user already asked for it
                if (videoRequested.equals("1"))
                    MoPubRewardedVideos.showRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                videoLoaded = "0";
                Log.d("MoPubTag", "onRewardedVideoLoadFailure " + errorCode.toString());
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                Log.d("MoPubTag", "onRewardedVideoStarted");
                // Once playback starts the pending request is cleared, so the next load success
                // does not start another video on its own.
                videoRequested = "0";
                videoProgressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.d("MoPubTag", "onRewardedVideoPlaybackError");
                // A playback error ends the request the same way as a start does, so the user has
                // to tap again.
                videoRequested = "0";
                videoProgressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                Log.d("MoPubTag", "onRewardedVideoClicked");
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                Log.d("MoPubTag", "onRewardedVideoClosed");

                // Loading the next video on close lets a later tap find one ready.
                MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull final MoPubReward reward) {
                Log.d("MoPubTag", "onRewardedVideoCompleted");

                // The toast is posted through runOnUiThread so it is shown on the main thread.
                CreditsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.success(CreditsActivity.this, String.format(getString(R.string.earned_gold_voc), String.valueOf(reward.getAmount())), Toast.LENGTH_SHORT, true).show();
                    }
                });

                // The reward amount is sent to the server as a string, and the server's reply sets
                // the new total.
                AddCreditTouser(String.valueOf(reward.getAmount()));
            }
        };

        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
    }

    /**
     * Posts the reward amount with the stored user id (or "0" if none is stored), the device
     * language and WEB_KEY through the shared Volley queue. When the reply's Error is "None", the
     * new total is read from Responsedata.daily_login_credit and the remaining count from
     * rewarded_video_left. Both are stored in AppData and the screen is redrawn; for example, a
     * reply with rewarded_video_left "0" hides the video row. Any other Error value changes
     * nothing, a JSON parse error is only printed, and a network failure shows an error toast.
     */
    public void AddCreditTouser(String reward) {
        String ServerApi = AppData.api + "add_credit_from_video.php";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String id = sharedPreferences.getString(AppData.sp_user_id, "0");

        Map<String, String> userMap = new HashMap<>();

        userMap.put("user_id", id);
        userMap.put("credit", reward);
        userMap.put("lang", Locale.getDefault().getLanguage());
        userMap.put("web_key", AppData.WEB_KEY);

        CustomRequest addCreditToVideo = new CustomRequest(Request.Method.POST, ServerApi, userMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Error").equals("None")) {

                        JSONObject jsonObject = response.getJSONObject("Responsedata");
                        String totalCredits = jsonObject.getString("daily_login_credit");
                        String videoLeft = jsonObject.getString("rewarded_video_left");

                        // Integer.valueOf needs the total as a whole-number string; the catch
                        // below handles only JSONException.
                        AppData.setTotalCreitd(Integer.valueOf(totalCredits));
                        AppData.getUserData().setVideo_left(videoLeft);

                        // This only hides the row; a nonzero count leaves it as it is.
                        if (videoLeft.equals("0")) {
                            videoTitleText.setVisibility(View.GONE);
                            videoOffersLayout.setVisibility(View.GONE);
                        }

                        totalCreditsText.setText(String.format(getString(R.string.credits_layout_promo_m), String.valueOf(AppData.getTotalCreitd())));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(CreditsActivity.this, getString(R.string.err_occured), Toast.LENGTH_SHORT, true).show();
            }
        });

        AppController.getInstance().addToRequestQueue(addCreditToVideo);
    }

    /**
     * Reads the stored user id in doInBackground, then in onPostExecute on the main thread passes
     * it to initOfferwall with AppData.mAppKey. An empty stored id is read once more before use,
     * and an absent one falls back to "0".
     */
    private void setupOfferwall() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return loadUserId(voids);
            }

            @Override
            protected void onPostExecute(String userId) {
                initWithUserId(userId);
            }

            protected String loadUserId(Void... params) {
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
                String id = sharedPreferences.getString(AppData.sp_user_id, "0");
                return id;
            }

            protected void initWithUserId(String syncedUserId) {
                String userId = syncedUserId;
                if (TextUtils.isEmpty(userId)) {
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
                    userId = sharedPreferences.getString(AppData.sp_user_id, "0");
                }
                initOfferwall(AppData.mAppKey, userId);
            }
        }.execute();
    }

    /**
     * The listener and user id are set before init, so availability events reach this activity and
     * the offerwall is tied to this user.
     */
    private void initOfferwall(String appKey, String userId) {
        IronSource.setOfferwallListener(this);

        IronSource.setUserId(userId);
        IronSource.init(CreditsActivity.this, appKey, IronSource.AD_UNIT.OFFERWALL);
    }

    /**
     * Acts only after a tap on the offerwall row. Example: a tap while the wall is unavailable
     * sets the flag to "1" and shows the dialog; a later call with true shows the wall, and
     * onOfferwallOpened then clears the flag and the dialog. A call with false clears both at
     * once. Without a pending tap nothing happens.
     */
    @Override
    public void onOfferwallAvailable(boolean available) {
        Log.d(logTag, "onOfferwallAvailable");
        if (offerwallRequested.equals("1") && available)
            IronSource.showOfferwall();
        else if (offerwallRequested.equals("1")) {
            offerwallRequested = "0";
            pageProgressDialog.dismiss();
        }
    }

    @Override
    public void onOfferwallOpened() {
        Log.d(logTag, "onOfferwallOpened");

        // Opening the wall ends the pending request, so a later availability event does not open
        // it again.
        offerwallRequested = "0";
        pageProgressDialog.dismiss();
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        Log.d(logTag, "onOfferwallShowFailed " + error);
        offerwallRequested = "0";
        pageProgressDialog.dismiss();
    }

    /**
     * Only logs the credit figures; no balance change is made here.
     */
    @Override
    public boolean onOfferwallAdCredited(int i, int i1, boolean b) {
        Log.d(logTag, "onOfferwallAdCredited credits:" + i + " totalCredits:" + i1 + " totalCreditsFlag:" + b);
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        Log.d(logTag, "onGetOfferwallCreditsFailed " + error);
    }

    @Override
    public void onOfferwallClosed() {
        Log.d(logTag, "onOfferwallClosed");
    }

    /**
     * IronSource and MoPub are told about resume and pause after the base class handles them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        MoPub.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
        MoPub.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        MoPub.onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        MoPub.onRestart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(this);
    }

    /**
     * The billing processor is released here; the null check covers a processor that was never
     * created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MoPub.onDestroy(this);

        if (bp != null) {
            bp.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MoPub.onBackPressed(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets first chance at every activity result; any result it does not
        // handle goes to the base class.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps each product id to a credit amount of 300, 550, 2500 or 8000, shows the current total
     * plus that amount, and passes the amount, label, details and product id to Plus_Credit.
     * Example: with a total of 120, CREDITS_OPTION_FIVEHUNDRED shows 670 and sends "550".
     * AppData's total is not changed here, and an unknown product id does nothing.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        GeneralFunctions generalFunctions = new GeneralFunctions(this);

        if (productId.equals(AppData.CREDITS_OPTION_TREEHUNDRED)) {
            totalCreditsText.setText(String.format(getString(R.string.credits_layout_promo_m), String.valueOf(AppData.getTotalCreitd() + 300)));
            generalFunctions.Plus_Credit(String.valueOf(300), "Purchased Credit", details, productId);
        } else if (productId.equals(AppData.CREDITS_OPTION_FIVEHUNDRED)) {
            totalCreditsText.setText(String.format(getString(R.string.credits_layout_promo_m), String.valueOf(AppData.getTotalCreitd() + 550)));
            generalFunctions.Plus_Credit(String.valueOf(550), "Purchased Credit", details, productId);
        } else if (productId.equals(AppData.CREDITS_OPTION_TWOTHOUSAND)) {
            totalCreditsText.setText(String.format(getString(R.string.credits_layout_promo_m), String.valueOf(AppData.getTotalCreitd() + 2500)));
            generalFunctions.Plus_Credit(String.valueOf(2500), "Purchased Credit", details, productId);
        } else if (productId.equals(AppData.CREDITS_OPTION_EIGHTTHOUSAND)) {
            totalCreditsText.setText(String.format(getString(R.string.credits_layout_promo_m), String.valueOf(AppData.getTotalCreitd() + 8000)));
            generalFunctions.Plus_Credit(String.valueOf(8000), "Purchased Credit", details, productId);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error shows the same error dialog, whatever the code or throwable.
        GeneralFunctions generalFunctions = new GeneralFunctions(this);

        generalFunctions.showErrorPurchaseDialog();
    }

    @Override
    public void onBillingInitialized() {

    }
}
