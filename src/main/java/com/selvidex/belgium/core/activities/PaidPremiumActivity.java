/*
 * Shows the VIP status screen and starts in-app purchases of VIP plans. updateNetworkFlashbar
 * reads AppData.getUserData() and inflates either the active layout, with the profile photo and
 * formatted expiry date, or the inactive layout, with a button to start buying. It swaps that
 * layout into the container and dismisses the loading dialog. The toolbar upgrade button and the
 * inactive layout's button both open PaymentDialogActivity's VIP purchase dialog. BillingProcessor
 * reports back through the IBillingHandler callbacks: buying one of three known products calls
 * Become_Premium and redraws the screen, and a billing error shows an error dialog.
 */
package com.selvidex.belgium.core.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaidPremiumActivity extends DefaultActivity implements View.OnClickListener,
        BillingProcessor.IBillingHandler{

    /**
     * Set only when the inactive layout is inflated; onClick compares the clicked view with it.
     */
    private Button vipButton;

    private FrameLayout container;
    /**
     * The layout currently inside container, kept so the next redraw can remove it before adding
     * the new one.
     */
    private View contentView;
    private LayoutInflater inflater;

    private ProgressDialog progressDialog;

    private TextView premiumStatusText,expirationDateText;

    private CircleImageView profileImage;

    /**
     * Toolbar right button that opens the purchase dialog; it is hidden while the user is VIP.
     */
    private AppCompatTextView upgradeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_premium);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        /*Toolbar*/
        AppCompatTextView toolbarTitle = (AppCompatTextView)findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(getString(R.string.vip_center));
        AppCompatImageView backBtn    = (AppCompatImageView)findViewById(R.id.backBtn);
        upgradeButton    = (AppCompatTextView)findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PaymentDialogActivity(PaidPremiumActivity.this,PaidPremiumActivity.this).showPurchaseVIPDialog();
            }
        });
        upgradeButton.setText(getString(R.string.vip_upgrade));
        /*Toolbar*/

        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_loading_page));
        progressDialog.setCancelable(false);
        // The dialog is dismissed at the end of updateNetworkFlashbar, which runs before onCreate
        // returns.
        progressDialog.show();

        container = (FrameLayout)findViewById(R.id.container);

        /*Call Function*/
        updateNetworkFlashbar();
        /*Call Function*/


    }

    /**
     * Redraws the screen from the current user data and is called from onCreate and after each
     * purchase. A vip value of "1" selects the active layout; any other value selects the inactive
     * one.
     */
    private void updateNetworkFlashbar(){

        if (AppData.getUserData().getVip().equals("1")){
            upgradeButton.setVisibility(View.GONE);
            // Removing the previous layout first means that a second call does not leave two
            // layouts stacked in the container.
            container.removeView(contentView);
            inflater      = LayoutInflater.from(getApplicationContext());
            contentView   = inflater.inflate(R.layout.layout_user_premium_active, null);
            premiumStatusText = (TextView)contentView.findViewById(R.id.text_is_premium);
            expirationDateText   = (TextView)contentView.findViewById(R.id.txt_expiration_date);
            profileImage = (CircleImageView)contentView.findViewById(R.id.photopro);
            Glide.with(this)
                    .load(AppData.getUserData().getProfile_image())
                    .into(profileImage);
            container.addView(contentView);
            premiumStatusText.setText(getString(R.string.congratulations));

            // Example: a stored value of 86400 becomes 86400000 ms after the multiplication below.
            long expireDate = AppData.getUserData().getVip_expiration();

            // expiration is stored in seconds
            Date date = new Date(expireDate*1000L);
            // The month is abbreviated in the default locale's language, the day has no leading
            // zero, and the date is shown in the device's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
            String formattedDate = sdf.format(date);

            // expire_date_prem is used as a format string, with the formatted date as its only
            // argument.
            String orText = String.format(getString(R.string.expire_date_prem), formattedDate);

            expirationDateText.setText(orText);
            expirationDateText.setVisibility(View.VISIBLE);

        }else {
            upgradeButton.setVisibility(View.VISIBLE);
            container.removeView(contentView);
            inflater      = LayoutInflater.from(getApplicationContext());
            contentView   = inflater.inflate(R.layout.layout_user_premium_inactive, null);
            premiumStatusText = (TextView)contentView.findViewById(R.id.text_is_premium);
            vipButton      = (Button)contentView.findViewById(R.id.btn_become_vip);
            profileImage = (CircleImageView)contentView.findViewById(R.id.photopro);
            Glide.with(this)
                    .load(AppData.getUserData().getProfile_image())
                    .into(profileImage);
            // This button exists only in the inactive layout, so onClick can react to it only
            // after that layout has been shown.
            vipButton.setOnClickListener(this);
            container.addView(contentView);
            vipButton.setText(getString(R.string.get_started));
            premiumStatusText.setText(getString(R.string.free_prem));
        }

        progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == vipButton){
            new PaymentDialogActivity(this,this).showPurchaseVIPDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to a billing flow; any other
        // result goes to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        GeneralFunctions gnf = new GeneralFunctions(this);

        String orderId = details.orderId;
        String purchaseToken = details.purchaseToken;
        Date purchased_time = details.purchaseTime;

        // Each known product id passes a different value to Become_Premium: PREMIUM_MONTH_ONE
        // gives 31, PREMIUM_MONTH_THREE 92 and PREMIUM_MONTH_TWELFE 365. Any other id calls
        // nothing, but the screen is still redrawn.
        if (productId.equals(AppData.PREMIUM_MONTH_ONE)) {
            //update status to Pro
            gnf.Become_Premium(String.valueOf(31),details,productId);
        } else if (productId.equals(AppData.PREMIUM_MONTH_THREE)) {
            //update status to PRO
            gnf.Become_Premium(String.valueOf(92),details,productId);
        } else if (productId.equals(AppData.PREMIUM_MONTH_TWELFE)) {
            //update status to PRO
            gnf.Become_Premium(String.valueOf(365),details,productId);
        }

        // The layout switches to the active one only if AppData.getUserData().getVip() already
        // returns "1" at this point.
        updateNetworkFlashbar();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Every billing error, whatever its errorCode, shows the same purchase error dialog.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

        GeneralFunctions gnf = new GeneralFunctions(this);
        gnf.showErrorPurchaseDialog();

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onBackPressed() {
        // The null check skips release when bp was never set; finish runs before
        // super.onBackPressed, which also finishes the activity.
        if (bp != null) {
            bp.release();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
