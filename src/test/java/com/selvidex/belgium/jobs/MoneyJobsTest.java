/*
 * Checks the paying screens against the test server: VIP, bought and earned credits, credit
 * history and voucher codes. Each test makes a member, opens the profile tab through `profileTab`,
 * and moves from screen to screen with `next`, which clicks a view and builds the activity it
 * started. Purchases, billing errors and ad-network events are delivered by calling the activity's
 * callbacks directly. Results are read both from screen texts and from server state through
 * `profile` and `balance`.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.CreditHistoryActivity;
import com.selvidex.belgium.core.activities.CreditsActivity;
import com.selvidex.belgium.core.activities.PaidPremiumActivity;
import com.selvidex.belgium.core.activities.SettingActivity;
import com.selvidex.belgium.core.activities.VoucherCodeActivity;
import com.selvidex.belgium.core.misc.AppData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/**
 * VIP, credits and vouchers: become VIP, buy credits, earn free credits, credit history, redeem a promo code.
 */
public class MoneyJobsTest extends AppTestCase {

    @Test
    public void becomeVip() throws Exception {
        String me = newMember("Lotte", "1");
        Activity main = profileTab(me);
        PaidPremiumActivity premium = next(main, R.id.menu_vip, PaidPremiumActivity.class);
        // A new member starts unpaid, so the status line shows the free text.
        assertEquals(premium.getString(R.string.free_prem), text(premium, R.id.text_is_premium));
        premium.findViewById(R.id.btn_become_vip).performClick();
        Dialog offers = ShadowDialog.getLatestDialog();
        assertTrue(offers.isShowing());
        // The store (billing stand-in) lists no product: nothing can be bought, the member stays unpaid
        assertEquals(0, ((ListView) offers.findViewById(R.id.dynamic)).getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The opened offers dialog must not have changed the stored VIP flag.
        assertEquals("0", profile(me).getString("vip"));

        // The store's purchase of a month of VIP, as the billing library reports it to the screen
        premium.onProductPurchased(AppData.PREMIUM_MONTH_ONE, new TransactionDetails("GPA.1", "token-1", new Date()));
        // The purchase is sent to the server asynchronously; the local user data changes once the
        // reply arrives.
        waitFor(() -> AppData.getUserData().getVip().equals("1"));
        JSONObject stored = profile(me);
        assertEquals("1", stored.getString("vip"));
        // Converts the seconds left until expiry into days: 31 days ahead is 2,678,400 s, or 31.0.
        // Rounding absorbs the few seconds the test has run.
        assertEquals(31, Math.round((stored.getLong("vip_expiration") - System.currentTimeMillis() / 1000) / 86400.0));
        // A freshly opened screen reads the new status: the congratulations text and a visible
        // expiry date.
        PaidPremiumActivity again = next(main, R.id.menu_vip, PaidPremiumActivity.class);
        assertEquals(again.getString(R.string.congratulations), text(again, R.id.text_is_premium));
        assertEquals(View.VISIBLE, again.findViewById(R.id.txt_expiration_date).getVisibility());
    }

    @Test
    public void buyCredits() throws Exception {
        String me = newMember("Lotte", "1");
        CreditsActivity credits = next(profileTab(me), R.id.menu_credits, CreditsActivity.class);
        // The 5 credits come from the daily credit that `profileTab` adds.
        assertEquals("5 credits", text(credits, R.id.total_cred));
        credits.findViewById(R.id.rightBtn).performClick();
        Dialog offers = ShadowDialog.getLatestDialog();
        // With no products listed, the dialog hides its button and its list is empty.
        assertEquals(View.GONE, offers.findViewById(R.id.btn_button).getVisibility());
        assertEquals(0, ((ListView) offers.findViewById(R.id.dynamic)).getCount());

        // A purchase that fails, as the billing library reports it to the screen
        credits.onBillingError(6, null);
        // Idling lets the error dialog open before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(credits.getString(R.string.error_purchase), ((TextView) error.findViewById(R.id.text_midle)).getText().toString());
        // The dialog's button dismisses it.
        error.findViewById(R.id.btn_download).performClick();
        assertFalse(error.isShowing());

        // The balance goes from 5 to 555, so this option adds 550 credits.
        credits.onProductPurchased(AppData.CREDITS_OPTION_FIVEHUNDRED, new TransactionDetails("GPA.3", "token-3", new Date()));
        // The label updates at once, before the server replies; the waits below confirm the local
        // total and then the server's.
        assertEquals("555 credits", text(credits, R.id.total_cred));
        waitFor(() -> AppData.getTotalCreitd() == 555);
        assertEquals("555", balance(me));
    }

    @Test
    public void earnFreeCredits() throws Exception {
        String me = newMember("Lotte", "1");
        CreditsActivity credits = next(profileTab(me), R.id.menu_credits, CreditsActivity.class);
        credits.findViewById(R.id.video_offers).performClick();
        // One rewarded video adds 10 credits to the starting 5.
        waitFor(() -> AppData.getTotalCreitd() == 15);
        assertEquals("You earned 10 credits!", ShadowToast.getTextOfLatestToast());
        assertEquals("15 credits", text(credits, R.id.total_cred));
        assertEquals("15", balance(me));
        // One video used leaves 4 for the day.
        assertEquals("4", profile(me).getString("rewarded_video_left"));

        // The offerwall (ironSource stand-in) is never available: nothing opens, nothing is credited
        credits.findViewById(R.id.ironsource).performClick();
        // After idling, no activity has been started and the balance is unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(credits).getNextStartedActivity());
        assertEquals("15", balance(me));
        // The service reports it unavailable, or failing to show: the wait ends
        Dialog wait = ShadowDialog.getLatestDialog();
        // Each callback must close the waiting dialog that the offerwall click opened.
        credits.onOfferwallAvailable(false);
        assertFalse(wait.isShowing());
        credits.findViewById(R.id.ironsource).performClick();
        credits.onOfferwallShowFailed(new IronSourceError());
        assertFalse(wait.isShowing());
    }

    /** A reward the server cannot take is told; a video that cannot play ends the wait. */
    @Test
    public void freeCreditsFailures() throws Exception {
        String me = newMember("Lotte", "1");
        CreditsActivity credits = next(profileTab(me), R.id.menu_credits, CreditsActivity.class);
        // Points the API at an address nothing listens on, so the reward request fails and its
        // error toast shows.
        AppData.api = "http://127.0.0.1:1/";
        credits.findViewById(R.id.video_offers).performClick();
        waitFor(() -> "An error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the API before `balance` calls the server again.
        AppData.api = server.url();
        // The failed reward added nothing: still only the daily 5.
        assertEquals("5", balance(me));

        // The property is set only for this block and cleared in `finally`, so later tests play
        // normally.
        System.setProperty("mopub.playback", "error");
        try {
            credits.findViewById(R.id.video_offers).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog is shown while the video loads and must close after one idle once
            // playback fails.
            assertTrue(loading.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loading.isShowing());
        } finally {
            System.clearProperty("mopub.playback");
        }
    }

    @Test
    public void creditHistory() throws Exception {
        String me = newMember("Lotte", "1");
        // Applies the voucher before the screens open: 5 daily credits plus 100 gives the 105 in
        // the title.
        post("voucher_apply", "user_id", me, "voucher_code", "CRED-100-BEL");
        CreditsActivity credits = next(profileTab(me), R.id.menu_credits, CreditsActivity.class);
        CreditHistoryActivity history = next(credits, R.id.transactions, CreditHistoryActivity.class);
        assertEquals("Balance: 105", text(history, R.id.tool_bar_title));
        ListView list = history.findViewById(R.id.listview);
        // Two entries are expected, the daily login credit first and the voucher second.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Daily login credit", ((TextView) list.getChildAt(0).findViewById(R.id.txt_nm)).getText().toString());
        assertEquals("Voucher", ((TextView) list.getChildAt(1).findViewById(R.id.txt_nm)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.txt_credit)).getText().toString().startsWith("100 credits, "));
    }

    /** Back on the history after its second page, each entry shows once. */
    @Test
    public void creditHistoryAfterComingBack() throws Exception {
        String me = newMember("Lotte", "1");
        // 45 one-credit purchases with distinct order ids make three pages of 20, 20 and 5.
        for (int i = 0; i < 45; i++) post("plus_credit", "user_id", me, "credit", "1", "orderId", "GPA." + i, "purchaseToken", "t");
        signIn(me);
        // Built without an intent; it runs for the member `signIn` just stored.
        ActivityController<CreditHistoryActivity> screen = Robolectric.buildActivity(CreditHistoryActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 20);
        // Selecting the last of the first 20 rows reaches the bottom and loads the second page.
        list.setSelection(19);
        waitFor(() -> list.getCount() == 40);
        list.setSelection(0);
        waitForReplies();
        // Coming back through restart reloads the history. 20 rows afterwards means the first page
        // replaced the list instead of being appended to the 40 already there.
        screen.pause().stop().restart().start().resume();
        waitForReplies();
        assertEquals(20, list.getCount());
    }

    @Test
    public void redeemPromoCode() throws Exception {
        String me = newMember("Lotte", "1");
        VoucherCodeActivity voucher = voucherScreen(me);
        check(voucher, "CRED", "100", "BEL");
        waitFor(() -> text(voucher, R.id.textView2).equals("Valid code"));
        assertEquals("This voucher gives you 100 credits.", text(voucher, R.id.infotext));
        voucher.findViewById(R.id.txt_use).performClick();
        // 5 daily credits plus the voucher's 100.
        waitFor(() -> AppData.getTotalCreitd() == 105);
        assertEquals(voucher.getString(R.string.consumed_success_promo_code), text(voucher, R.id.infotext));
        // The use button is disabled once the code has been consumed.
        assertFalse(voucher.findViewById(R.id.txt_use).isEnabled());
        assertEquals("105", balance(me));
    }

    /** An incomplete code can't be checked; an unknown code shows its error; a VIP code grants VIP once. */
    @Test
    public void voucherCodeRules() throws Exception {
        String me = newMember("Lotte", "1");
        VoucherCodeActivity voucher = voucherScreen(me);
        ((EditText) voucher.findViewById(R.id.editText1)).setText("VIPS");
        assertFalse(voucher.findViewById(R.id.btn_check).isEnabled());

        check(voucher, "ABCD", "123", "XYZ");
        waitFor(() -> text(voucher, R.id.textView2).equals("Invalid code"));
        assertEquals("This voucher code is not valid", text(voucher, R.id.infotext));
        // The same error text also appears in a dialog.
        assertEquals("This voucher code is not valid",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(voucher.findViewById(R.id.txt_use).isEnabled());

        // A VIP code is checked and used; the member becomes VIP both locally and on the server.
        check(voucher, "VIPS", "030", "BEL");
        waitFor(() -> text(voucher, R.id.textView2).equals("Valid code"));
        voucher.findViewById(R.id.txt_use).performClick();
        waitFor(() -> AppData.getUserData().getVip().equals("1"));
        assertEquals("1", profile(me).getString("vip"));

        // Checking the same code again reports it as already used.
        check(voucher, "VIPS", "030", "BEL");
        waitFor(() -> text(voucher, R.id.infotext).equals("You have already used this voucher code"));
    }

    /** Each day's rewarded videos run out; then the video row is hidden. */
    @Test
    public void rewardedVideosRunOut() throws Exception {
        String me = newMember("Lotte", "1");
        CreditsActivity credits = next(profileTab(me), R.id.menu_credits, CreditsActivity.class);
        for (int i = 1; i <= 5; i++) {
            // The expected total after video `i`: 5 + 10·i, so 15 after the first and 55 after the
            // fifth.
            int total = 5 + 10 * i;
            credits.findViewById(R.id.video_offers).performClick();
            waitFor(() -> AppData.getTotalCreitd() == total);
        }
        // After the fifth video none are left, and the video row is hidden.
        assertEquals(View.GONE, credits.findViewById(R.id.video_offers).getVisibility());
        assertEquals("0", profile(me).getString("rewarded_video_left"));
    }

    private Activity profileTab(String me) throws Exception {
        // The start asks for the day's credit and for the total side by side: a total read before
        // the credit is added may come back last and stay. With the credit taken, both agree.
        post("daily_login_credit_add", "user_id", me, "credit", "5");
        // Bottom navigation item 4 is the profile tab. Its menu is inflated asynchronously, hence
        // the wait for `menu_sett`.
        Activity main = signIn(me);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        waitFor(() -> main.findViewById(R.id.menu_sett) != null);
        return main;
    }

    /** Clicks the view and opens the screen it starts. */
    private <T extends Activity> T next(Activity from, int view, Class<T> screen) {
        // `shadowOf(from).getNextStartedActivity()` consumes the intent the click started, and
        // `open` builds that screen from it.
        from.findViewById(view).performClick();
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    private VoucherCodeActivity voucherScreen(String me) throws Exception {
        // The voucher screen is two screens deep: profile, then settings, then the voucher entry.
        SettingActivity settings = next(profileTab(me), R.id.menu_sett, SettingActivity.class);
        return next(settings, R.id.core_setting_voucher, VoucherCodeActivity.class);
    }

    /** Types the code's three parts and checks it (the screen waits two seconds before asking). */
    private void check(VoucherCodeActivity voucher, String... parts) {
        // `parts` must hold at least three strings, one for each field.
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3};
        for (int i = 0; i < 3; i++) ((EditText) voucher.findViewById(fields[i])).setText(parts[i]);
        voucher.findViewById(R.id.btn_check).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The view at `id` must be a TextView, or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the member's stored profile from the server, not from the local user data.
     */
    private JSONObject profile(String me) throws Exception {
        return post("show_profile", "user_id", me).getJSONObject("Responsedata");
    }

    /**
     * Returns the server's total as a string, which the tests compare with strings such as "105".
     */
    private String balance(String me) throws Exception {
        return post("daily_credit_total", "user_id", me).getJSONObject("Responsedata").getString("total daily credit");
    }
}
