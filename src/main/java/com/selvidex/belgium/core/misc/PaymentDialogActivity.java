/*
 * Presents two full-screen dialogs, one for subscriptions and one for credit packs, and drives
 * Google Play billing for both through a single BillingProcessor created in the constructor. Each
 * show method sets purchaseMode and the shared dynamicList, then re-initializes billing.
 * onBillingInitialized reads purchaseMode to query only the matching listings, turns them into
 * display rows and fills dynamicList. Row clicks map list positions back to product ids and start
 * the purchase or subscription from the stored activity. Billing errors are shown to the user as
 * an error dialog.
 */
package com.selvidex.belgium.core.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.CreditsActivity;
import com.selvidex.belgium.core.adapter.CustomPageAdapterCredits;
import com.selvidex.belgium.core.adapter.CustomPagerAdapter;
import com.selvidex.belgium.core.holders.BecomeVIPHolder;
import com.selvidex.belgium.core.holders.PurchasecraditHolder;
import com.selvidex.belgium.core.objects.BecomeVIP;
import com.selvidex.belgium.core.objects.PuchaseCredit;
import com.selvidex.belgium.utils.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

public class PaymentDialogActivity implements BillingProcessor.IBillingHandler {

    BillingProcessor billingProcessor;
    Context context;
    Activity activity;
    EasyAdapter<PuchaseCredit> creditAdapter;
    EasyAdapter<BecomeVIP> vipAdapter;

    /**
     * Shared by both dialogs: whichever show method ran last owns it, and onBillingInitialized
     * fills that list.
     */
    ListView dynamicList;

    /**
     * '1' selects subscriptions and '2' selects credit packs. It is null until a show method sets
     * it, and it is read in onBillingInitialized.
     */
    String purchaseMode;
    /**
     * Gates the listing load in onBillingInitialized. It is only ever '1' here, so every
     * initialization reloads the listings.
     */
    String initStep = "1";

    public PaymentDialogActivity(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Dialogs and listing queries use context, while purchase and subscribe calls are launched
        // from activity.
        billingProcessor = BillingProcessor.newBillingProcessor(this.context, AppData.GOOGLE_PLAY_LICENCE_KEY, this);
        billingProcessor.initialize();
    }

    ArrayList<PuchaseCredit> creditProducts = new ArrayList<>();
    ArrayList<BecomeVIP> vipProducts = new ArrayList<>();

    public void showPurchaseVIPDialog() {
        final Dialog dialog = new Dialog(this.context, R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_become_vip);
        ArrayList<String> titles = new ArrayList<>();


        ViewPagerIndicator indicator = dialog.findViewById(R.id.sns_product_menu_indicator);
        AutoScrollViewPager view_pager = dialog.findViewById(R.id.vip_viewpager);

        dynamicList = dialog.findViewById(R.id.dynamic);


        purchaseMode = "1";
        // purchaseMode is set before this call so that the listings loaded in onBillingInitialized
        // match this dialog.
        billingProcessor.initialize();

        titles.add(this.context.getString(R.string.premium_j));
        titles.add(this.context.getString(R.string.premium_k));
        titles.add(this.context.getString(R.string.premium_l));
        titles.add(this.context.getString(R.string.premium_m));
        titles.add(this.context.getString(R.string.premium_n));
        titles.add(this.context.getString(R.string.premium_o));
        titles.add(this.context.getString(R.string.premium_p));
        titles.add(this.context.getString(R.string.premium_q));
        titles.add(this.context.getString(R.string.premium_r));
        view_pager.setAdapter(new CustomPagerAdapter(this.context, titles));
        view_pager.setInterval(3000);
        view_pager.startAutoScroll();
        indicator.setupWithViewPager(view_pager);

        dynamicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final android.view.View view, int position, long id) {

                // Clicks do nothing when the Play billing service is unavailable.
                if (BillingProcessor.isIabServiceAvailable(PaymentDialogActivity.this.context)) {

                    // Positions follow the order built in onBillingInitialized: id 1 (12 months)
                    // at 0, id 2 (3 months) at 1, id 3 (1 month) at 2.
                    if (position == 2) { //1 month
                        billingProcessor.subscribe(activity, AppData.PREMIUM_MONTH_ONE);
                    } else if (position == 1) { //3 months
                        billingProcessor.subscribe(activity, AppData.PREMIUM_MONTH_THREE);
                    } else if (position == 0) { //12 months
                        billingProcessor.subscribe(activity, AppData.PREMIUM_MONTH_TWELFE);
                    }


                }


            }
        });

        dialog.show();

    }

    public void showPurchaseCreditDialog() {
        final Dialog dialog = new Dialog(this.context, R.style.AppTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_buy_credits);
        ArrayList<String> titles = new ArrayList<>();
        ViewPagerIndicator indicator = dialog.findViewById(R.id.sns_product_menu_indicator);
        RelativeLayout liear = dialog.findViewById(R.id.liear);
        Button btn_buy_credits = dialog.findViewById(R.id.btn_button);
        dynamicList = dialog.findViewById(R.id.dynamic);
        purchaseMode = "2";

        billingProcessor.initialize();

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            liear.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_blue_rec));
        } else {
            liear.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue_rec));
        }

        // Hide the shortcut button when already on the credits screen
        if (this.activity.toString().contains("com.selvidex.belgium.core.activities.CreditsActivity@")) {
            // Object's default toString is the class name plus '@' plus a hash, so this matches a
            // CreditsActivity instance as long as it does not override toString.
            btn_buy_credits.setVisibility(View.GONE);
        } else {
            btn_buy_credits.setVisibility(View.VISIBLE);
            btn_buy_credits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(context, CreditsActivity.class);
                    context.startActivity(i);
                }
            });
        }

        AutoScrollViewPager view_pager = dialog.findViewById(R.id.vip_viewpager);
        titles.add(this.context.getString(R.string.view_credit_first));
        titles.add(this.context.getString(R.string.view_credit_second));
        titles.add(this.context.getString(R.string.demarque_toi_gift));

        view_pager.setAdapter(new CustomPageAdapterCredits(this.context, titles));
        view_pager.setInterval(3000);
        view_pager.startAutoScroll();
        indicator.setupWithViewPager(view_pager);

        this.dynamicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final android.view.View view, int position, long id) {

                if (BillingProcessor.isIabServiceAvailable(PaymentDialogActivity.this.context)) {
                    // Positions follow the id order from onBillingInitialized: 8000 at 0, 2500 at
                    // 1, 550 at 2, 300 at 3. Each pack is consumed before it is bought again, so
                    // an earlier unconsumed copy does not block the new purchase.
                    if (position == 3) {
                        billingProcessor.consumePurchase(AppData.CREDITS_OPTION_TREEHUNDRED);
                        billingProcessor.purchase(activity, AppData.CREDITS_OPTION_TREEHUNDRED);
                    } else if (position == 2) {
                        billingProcessor.consumePurchase(AppData.CREDITS_OPTION_FIVEHUNDRED);
                        billingProcessor.purchase(activity, AppData.CREDITS_OPTION_FIVEHUNDRED);
                    } else if (position == 1) {
                        billingProcessor.consumePurchase(AppData.CREDITS_OPTION_TWOTHOUSAND);
                        billingProcessor.purchase(activity, AppData.CREDITS_OPTION_TWOTHOUSAND);
                    } else if (position == 0) {
                        billingProcessor.consumePurchase(AppData.CREDITS_OPTION_EIGHTTHOUSAND);
                        billingProcessor.purchase(activity, AppData.CREDITS_OPTION_EIGHTTHOUSAND);
                    }
                }


            }
        });


        dialog.show();

    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Every failure shows the same generic purchase error dialog and log line, whatever the
     * errorCode. The error details are not used.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        GeneralFunctions generalFunctions = new GeneralFunctions(this.context);
        generalFunctions.showErrorPurchaseDialog();
        Log.e("PaymentDialogActivity", "PaymentDialogActivity - onBillingError");

    }

    @Override
    public void onBillingInitialized() {

        // The whole load runs only while initStep is '1'. Both lists are cleared first so that
        // repeated initializations do not duplicate rows.
        if (this.initStep.equals("1"))
        {
            this.creditProducts.clear();
            this.vipProducts.clear();

        // Both id lists are built, but only the one matching purchaseMode is queried. The other
        // result stays null, so its branch below is skipped.
        ArrayList<String> creditListingIds = new ArrayList<>();
        ArrayList<String> vipListingIds = new ArrayList<>();

        creditListingIds.add(AppData.CREDITS_OPTION_EIGHTTHOUSAND);
        creditListingIds.add(AppData.CREDITS_OPTION_TWOTHOUSAND);
        creditListingIds.add(AppData.CREDITS_OPTION_FIVEHUNDRED);
        creditListingIds.add(AppData.CREDITS_OPTION_TREEHUNDRED);
        vipListingIds.add(AppData.PREMIUM_MONTH_TWELFE);
        vipListingIds.add(AppData.PREMIUM_MONTH_THREE);
        vipListingIds.add(AppData.PREMIUM_MONTH_ONE);

        List<SkuDetails> listCredit = null;
        List<SkuDetails> listVip = null;

        if (this.purchaseMode.equals("1"))
        {
            //vip
            listVip = this.billingProcessor.getSubscriptionListingDetails(vipListingIds);
        }
        else if (this.purchaseMode.equals("2"))
        {
            //credits
            listCredit = this.billingProcessor.getPurchaseListingDetails(creditListingIds);
        }

        if (listVip != null) {
            for (int i = 0; i < listVip.size(); i++) {
                SkuDetails skuDetails = listVip.get(i);

                if (skuDetails != null) {
                    // The Play title picks the row. Rows keep the store's priceText but use fixed
                    // labels. '12 month' does not contain '1 month', so the checks do not overlap.
                    // Titles that match none of them are dropped.
                    if (skuDetails.title.contains("1 month"))
                    {
                        vipProducts.add(new BecomeVIP(String.valueOf("3"), "1 month", skuDetails.priceText, "14,99 €/mois", "Pack S"));
                    }
                    else if (skuDetails.title.contains("3 month"))
                    {
                        vipProducts.add(new BecomeVIP(String.valueOf("2"), "3 months", skuDetails.priceText, "10,00 €/mois", "Pack M"));
                    }
                    else if (skuDetails.title.contains("12 month"))
                    {
                        vipProducts.add(new BecomeVIP(String.valueOf("1"), "12 months", skuDetails.priceText, "7,50 €/mois", "Pack XL"));
                    }
                }
            }

            // Sort the products by their id
            ArrayList<BecomeVIP> lst = new ArrayList<BecomeVIP>();

            // Id-order pass: i from 0 to 3 picks ids '1' to '4' in turn. For VIP rows, ids 1 to 3
            // give 12 months, 3 months, 1 month. An absent id leaves no gap, so later rows move
            // up.
            for (int i = 0; i < 4; i++) {
                for (int x = 0; x < vipProducts.size(); x++) {
                    if (vipProducts.get(x).getId().equals(String.valueOf(i + 1))) {
                        lst.add(vipProducts.get(x));
                    }
                }
            }

            // The adapter gets the sorted copy lst, not vipProducts.
            vipAdapter = new EasyAdapter<BecomeVIP>(this.context, BecomeVIPHolder.class, lst, null);
            dynamicList.setAdapter(vipAdapter);

        }

        if (listCredit != null) {
            for (int i = 0; i < listCredit.size(); i++) {
                SkuDetails skuDetails = listCredit.get(i);

                if (skuDetails != null) {
                    // '300' is checked first. '2.500' and '8.000' do not contain it, so each known
                    // pack matches exactly one branch.
                    if (skuDetails.title.contains("300"))
                    {
                        creditProducts.add(new PuchaseCredit(String.valueOf("4"), "300 credits", "0,99 €/ \n100 credits", "", skuDetails.priceText, "Pack S"));
                    }
                    else if (skuDetails.title.contains("550"))
                    {
                        creditProducts.add(new PuchaseCredit(String.valueOf("3"), "550 credits", "0,89 €/ \n100 credits", "", skuDetails.priceText, "Pack M"));
                    }
                    else if (skuDetails.title.contains("2.500"))
                    {
                        creditProducts.add(new PuchaseCredit(String.valueOf("2"), "2500 credits", "0,60 €/ \n100 credits", "", skuDetails.priceText, "Pack L"));
                    }
                    else if (skuDetails.title.contains("8.000"))
                    {
                        creditProducts.add(new PuchaseCredit(String.valueOf("1"), "8000 credits", "0,37 €/ \n100 credits", "", skuDetails.priceText, "Pack XL"));
                    }
                }
            }

            // Sort the products by their id
            ArrayList<PuchaseCredit> lst = new ArrayList<PuchaseCredit>();

            // Same id-order pass: ids 1 to 4 give 8000, 2500, 550, 300 credits, matching the click
            // positions in showPurchaseCreditDialog.
            for (int i = 0; i < 4; i++) {
                for (int x = 0; x < creditProducts.size(); x++) {
                    if (creditProducts.get(x).getId().equals(String.valueOf(i + 1))) {
                        lst.add(creditProducts.get(x));
                    }
                }
            }

            creditAdapter = new EasyAdapter<>(this.context, PurchasecraditHolder.class, lst, null);
            dynamicList.setAdapter(creditAdapter);
        }

        }

    }

}
