/*
 * Edits the radar filters: sought gender, age range and search distance. Each control writes its
 * change straight into AppData as soon as it changes. The controls start from AppData, and the
 * stored gender code is turned into its label only so that the matching radio button can be
 * pre-checked. OK also saves age and gender through GeneralFunctions and returns RESULT_OK, which
 * makes RadarActivity relaunch. Back closes without a result, but changes already written to
 * AppData remain.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.GeneralFunctions;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;

public class RadarSetting2Activity extends DefaultActivity {

    RadioGroup genderGroup;
    RadioButton maleButton,femaleButton,allGendersButton;
    TextView ageText,distanceText;
    MultiSlider ageSlider,distanceSlider;
    /**
     * lookingGender holds the localized label until a gender button is tapped, and from then on
     * holds the code "1", "2" or "3".
     */
    String ageStart,ageEnd,lookingGender;

    int distance;

    /**
     * Filled in the order male, female, all; used only to find the button whose text equals the
     * current label.
     */
    ArrayList<RadioButton> genderButtons=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_setting2);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView mTitle = findViewById(R.id.tool_bar_title);
        mTitle.setText(getString(R.string.i_look_for_something));
        AppCompatImageView back = findViewById(R.id.backBtn);
        AppCompatImageView rightImage = findViewById(R.id.rightBtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        genderGroup=findViewById(R.id.radioGender);
        maleButton=findViewById(R.id.genderMale);
        femaleButton=findViewById(R.id.genderFemale);
        allGendersButton=findViewById(R.id.genderall);
        ageText=findViewById(R.id.txtage);
        distanceText=findViewById(R.id.txtdistance);
        ageSlider=findViewById(R.id.range_slider5);
        distanceSlider=findViewById(R.id.range_slider55);

        Button btnOk = findViewById(R.id.img_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                GeneralFunctions generalFunctions = new GeneralFunctions(RadarSetting2Activity.this);


                // Saves the current age bounds and gender; the listeners below have already
                // mirrored them into AppData.
                generalFunctions.Update_Looking_Age(ageStart, ageEnd);
                generalFunctions.Update_Looking_Gender(lookingGender);

                Intent intent = new Intent();
                // RESULT_OK with an empty intent is the signal RadarActivity checks before
                // relaunching itself.
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });

        ageStart = AppData.getUserData().getLooking_age_start();
        ageEnd = AppData.getUserData().getLooking_age_end();
        // Codes "1", "2" and "3" map to the localized labels. The label is then matched against
        // the radio button texts to pre-check one of them; any other value is kept and checks none.
        lookingGender = AppData.getUserData().getLooking_gender();
        if (AppData.getUserData().getLooking_gender().equals("1"))
        {
            lookingGender=getString(R.string.inter_male);
        }else if(AppData.getUserData().getLooking_gender().equals("2"))
        {
            lookingGender=getString(R.string.inter_female);
        }else if(AppData.getUserData().getLooking_gender().equals("3"))
        {
            lookingGender=getString(R.string.both_interested);
        }

        // The stored age strings are parsed as integers and placed on the lower and upper thumbs.
        ageSlider.getThumb(0).setValue(Integer.valueOf(ageStart)); // 设置最小值
        ageSlider.getThumb(1).setValue(Integer.valueOf(ageEnd)); //设置最大值

        distance = AppData.getKm();
        // The distance slider uses a single thumb, starting at the stored radius in km.
        distanceSlider.getThumb(0).setValue(distance); //设置距离


        // For example, bounds 18 and 30 read "Age 18 - 30 years".
        ageText.setText("Age "+ageStart+" - "+ageEnd+" years");
        distanceText.setText("Distance "+": "+String.valueOf(distance)+" km");

        genderButtons.add(maleButton);
        genderButtons.add(femaleButton);
        genderButtons.add(allGendersButton);


        // Checks every button whose text equals the label; a label that matches none leaves all
        // buttons unchecked.
        for(int i=0;i<genderButtons.size();i++)
        {
            if(lookingGender.equals((genderButtons.get(i).getText().toString())))
            {
                genderButtons.get(i).setChecked(true);
            }
        }


        // Each gender button stores its code both in the local field and in AppData on the spot.
        maleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lookingGender="1";
                AppData.getUserData().setLooking_gender(lookingGender);
            }
        });

        femaleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                lookingGender="2";
                AppData.getUserData().setLooking_gender(lookingGender);
            }
        });


        allGendersButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lookingGender="3";
                AppData.getUserData().setLooking_gender(lookingGender);
            }
        });

        ageSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value)
            {

                // Thumb 0 updates the lower bound and any other index updates the upper one; the
                // text always shows both current bounds.
                if (thumbIndex == 0)
                {
                    ageStart = String.valueOf(value);
                    AppData.getUserData().setLooking_age_start(ageStart);
                }
                else
                {
                    ageEnd=String.valueOf(value);
                    AppData.getUserData().setLooking_age_end(ageEnd);
                }

                ageText.setText("Age "+ageStart+" - "+ageEnd+" years");
            }
        });

        distanceSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value)
            {
                // Only thumb 0 changes and saves the radius; the text is refreshed on every call,
                // for example "Distance : 25 km".
                if (thumbIndex == 0)
                {
                    distance = value;
                    AppData.setKm(distance);
                }
                distanceText.setText("Distance "+": "+String.valueOf(distance)+" km");
            }
        });

    }


    /**
     * Closes without setting a result, so RadarActivity does not relaunch, even though any edits
     * already made to AppData stay in place.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
