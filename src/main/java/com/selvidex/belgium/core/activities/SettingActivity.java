/*
 * Wires eleven rows and the back button to one onClick, which switches on the tapped view's id.
 * Nine rows open their screens, the data row shows a dialog from GeneralFunctions, and the logout
 * row wipes the stored account before restarting the app at PermiActivity.
 */
package com.selvidex.belgium.core.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.GeneralFunctions;

/**
 * The settings list: opens each settings screen, sends the personal data by mail, and logs out.
 */
public class SettingActivity extends DefaultActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The "BROADCAST_NOTIFICATION" action is received by myReceiver, which this class
        // inherits.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.core_setting_title));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        // Adding a row needs its id both here and as a case in onClick. An id listed here without
        // a case gets a listener that does nothing. An id missing from the layout makes
        // findViewById return null, so setOnClickListener throws.
        int[] rows = {R.id.core_setting_notifications, R.id.core_setting_privacy, R.id.core_setting_email,
                R.id.core_setting_password, R.id.core_setting_voucher, R.id.core_setting_help, R.id.core_setting_policy,
                R.id.core_setting_about, R.id.core_setting_licences, R.id.core_setting_data, R.id.core_setting_logout};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A switch on R ids compiles only while those ids are constants, as they are in an app
        // module.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.core_setting_notifications:
                startActivity(new Intent(this, NotificationSettingActivity.class));
                break;
            case R.id.core_setting_privacy:
                startActivity(new Intent(this, PrivacySettingActivity.class));
                break;
            case R.id.core_setting_email:
                startActivity(new Intent(this, ChangeEmailAddActivity.class));
                break;
            case R.id.core_setting_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.core_setting_voucher:
                startActivity(new Intent(this, VoucherCodeActivity.class));
                break;
            case R.id.core_setting_help:
                startActivity(new Intent(this, HelpCenterActivity.class));
                break;
            case R.id.core_setting_policy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.core_setting_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.core_setting_licences:
                startActivity(new Intent(this, LicencesActivity.class));
                break;
            case R.id.core_setting_data:
                new GeneralFunctions(this).showDownloadDataDialog();
                break;
            case R.id.core_setting_logout:
                // Forgets the account, its location and the cached lists, then starts over
                getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).edit().clear().commit();
                getSharedPreferences(AppData.sp_user_location, MODE_PRIVATE).edit().clear().commit();
                getSharedPreferences("MyPref", MODE_PRIVATE).edit().clear().commit();
                Intent intent = new Intent(this, PermiActivity.class);
                // Clearing the task keeps Back from reaching screens of the logged-out account.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
