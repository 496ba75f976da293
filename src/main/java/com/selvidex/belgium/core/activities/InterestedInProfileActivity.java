/*
 * Edits the user's search preferences: an age range from a two-thumb slider, the wanted gender and
 * what they are interested in. Starting values arrive as intent extras, and the radio and slider
 * listeners overwrite the fields. Only the OK button passes the final values to GeneralFunctions
 * before closing; the back key and the toolbar arrow close without saving.
 */
package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.GeneralFunctions;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;

public class InterestedInProfileActivity extends DefaultActivity
{

    RadioButton genderMale, genderFemale, genderAll;
    private RadioButton lookingFriendship, lookingFlirt, lookingRomance, lookingRelation;
    TextView ageText;
    /**
     * Defaults that onCreate replaces with the intent extras before any listener can fire.
     */
    String startAge = "18";
    String endAge = "100";
    /**
     * "1" male, "2" female, "3" all, as set by the gender buttons.
     */
    String gender = "3";
    /**
     * "1" to "4" for friendship, flirt, romance and relation, as set by the interest buttons.
     */
    String interestedIn = "";
    ArrayList<RadioButton> genderButtons = new ArrayList<>();
    ArrayList<RadioButton> lookingButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interested_in_profile);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView title = findViewById(R.id.tool_bar_title);
        title.setText(getString(R.string.looking_for_short));

        AppCompatImageView backBtn =  findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Button okBtn = findViewById(R.id.img_ok);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GeneralFunctions generalFunctions = new GeneralFunctions(InterestedInProfileActivity.this);
                // Sends the age range, then gender, then interest; each value is whatever the
                // listeners last stored, or the received extra if the user changed nothing.
                generalFunctions.Update_Looking_Age(startAge, endAge);
                generalFunctions.Update_Looking_Gender(gender);
                generalFunctions.Update_InterestedIn(interestedIn);
                finish();
            }
        });

        genderMale = findViewById(R.id.genderMale);
        genderFemale = findViewById(R.id.genderFemale);
        genderAll = findViewById(R.id.genderall);

        lookingFriendship = findViewById(R.id.looking_friendhsip);
        lookingFlirt = findViewById(R.id.looking_flirt);
        lookingRomance = findViewById(R.id.looking_romance);
        lookingRelation = findViewById(R.id.looking_relation);

        ageText = findViewById(R.id.txt_age);
        MultiSlider rangeSlider = findViewById(R.id.range_slider5);

        // All four keys are read without defaults, so the caller must supply each of them as a
        // string.
        Bundle bundle = getIntent().getExtras();
        startAge = bundle.getString("start");
        endAge = bundle.getString("end");
        gender = bundle.getString("gender");
        interestedIn = bundle.getString("inte");

        // Integer.valueOf throws on non-numeric text such as an empty string; the catch then
        // leaves the slider at its layout positions while the label below still shows the raw
        // strings.
        try {
            rangeSlider.getThumb(0).setValue(Integer.valueOf(startAge));
            rangeSlider.getThumb(1).setValue(Integer.valueOf(endAge));
        }
        catch (Exception e){}

        ageText.setText(startAge + " - " + endAge);

        genderButtons.add(genderMale);
        genderButtons.add(genderFemale);
        genderButtons.add(genderAll);

        // A button is checked only when its displayed text equals the received value; with no
        // match, no gender button starts checked.
        for(int i=0; i<genderButtons.size(); i++)
        {
            if(gender.equals(genderButtons.get(i).getText().toString()))
            {
                genderButtons.get(i).setChecked(true);
            }
        }

        genderMale.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gender = "1";
            }
        });

        genderFemale.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gender = "2";
            }
        });

        genderAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gender = "3";
            }
        });


        lookingButtons.add(lookingFriendship);
        lookingButtons.add(lookingFlirt);
        lookingButtons.add(lookingRomance);
        lookingButtons.add(lookingRelation);

        // Same text match for the interest buttons; a value that matches no label leaves all four
        // unchecked.
        for(int i=0; i<lookingButtons.size(); i++)
        {
            if(interestedIn.equals(lookingButtons.get(i).getText().toString()))
            {
                lookingButtons.get(i).setChecked(true);
            }
        }

        lookingFriendship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interestedIn = "1";
            }
        });

        lookingFlirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interestedIn = "2";
            }
        });

        lookingRomance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interestedIn = "3";
            }
        });

        lookingRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interestedIn = "4";
            }
        });


        rangeSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value)
            {
                // Thumb 0 is the lower bound and any other index is the upper; for example, moving
                // thumb 1 to 45 while start is "18" shows "18 - 45".
                if(thumbIndex == 0)
                {
                    startAge = String.valueOf(value);
                }
                else
                {
                    endAge = String.valueOf(value);
                }

                ageText.setText(startAge + " - " + endAge);
            }
        });
    }

    /**
     * Closes without calling the update methods, so any edits not confirmed with OK are dropped.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

}
