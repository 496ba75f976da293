package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.selvidex.belgium.R;
import com.selvidex.belgium.librairies.about.AboutPage;
import com.selvidex.belgium.librairies.about.Element;

import java.util.Calendar;

public class AboutUsActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Listens for BROADCAST_NOTIFICATION intents with the receiver inherited from
        // DefaultActivity.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        final Element adsElement = new Element();
        adsElement.setTitle("Advertise with us");

        final View aboutPage =   new AboutPage(this)
                .isRTL(false)
                .setImage(R.drawable.splash_logo)
                .setDescription(getString(R.string.destino_about_desc))
                .addItem(new Element().setTitle("Version 4.9"))
                .addGroup("Connect with us")
                .addEmail("support@app.example")
                .addWebsite("http://app.example/")
                .addFacebook("SampleApp")
                .addTwitter("AppSample")
                .addInstagram("SampleApp")
                .addShareApp("com.selvidex.belgium")
                .addItem(createCopyRightElement())
                .create();


        // The generated page view replaces the layout set above as the whole content.
        setContentView(aboutPage);
    }

    Element createCopyRightElement() {
        Element copyRightsElement = new Element();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        final String copyRights = String.format(getString(R.string.copy_right), year);
        copyRightsElement.setTitle(copyRights);
        copyRightsElement.setIconDrawable(R.drawable.about_icon_copy_right);
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        copyRightsElement.setIconNightTint(android.R.color.white);
        copyRightsElement.setGravity(Gravity.CENTER);
        copyRightsElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AboutUsActivity.this, copyRights, Toast.LENGTH_SHORT).show();
            }
        });
        return copyRightsElement;
    }
}
