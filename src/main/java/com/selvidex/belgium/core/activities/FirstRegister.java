/*
 * Collects the three first-step registration answers (gender, orientation and what the user is
 * looking for) plus an optional checkbox, and opens SecondRegister only once all three radio
 * groups have a choice. Each radio click writes a numeric code into a static field and a localized
 * label into an instance field. The Continue handler tests the labels in a fixed order and shows
 * one alert for the first group still unanswered. The static codes outlive this activity instance,
 * but the labels start empty with each new instance, so validation reflects only choices made on
 * the current screen.
 */
package com.selvidex.belgium.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvidex.belgium.R;

public class FirstRegister extends AppCompatActivity
{

    /**
     * Static, so it is shared by every instance and visible to the rest of the package; the radio
     * listeners set it to "1" for woman or "2" for man.
     */
    static String gender;
    /**
     * Code "1", "2" or "3" for the straight, gay-or-lesbian and bisexual buttons, set only by
     * their listeners.
     */
    static String orientation;
    /**
     * Code "1" to "4" for friendship, flirt, romance and relation, in that button order.
     */
    static String lookingFor;
    /**
     * "1" or "0" mirroring the checkbox; it is assigned only in the checkbox listener, so it keeps
     * any earlier value until the box is clicked on this screen.
     */
    static String seen;
    CheckBox seenBox;
    /**
     * An empty string means no choice yet; Continue uses these three labels, not the static codes,
     * to decide whether a group is answered.
     */
    private String genderLabel = "";
    private String orientationLabel = "";
    private String lookingForLabel = "";
    /**
     * Instance copy of the checkbox state, kept in step with seen by the same listener.
     */
    private String seenFlag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_one);

        ImageView backBtn=findViewById(R.id.img_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the screen without validating or passing anything back.
                finish();
            }
        });


        RadioButton womanButton = findViewById(R.id.radio_question_1_1);
        RadioButton manButton = findViewById(R.id.radio_question_1_2);
        RadioButton straightButton = findViewById(R.id.radio_question_2_1);
        RadioButton gayOrLesbianButton = findViewById(R.id.radio_question_2_2);
        RadioButton bisexualButton = findViewById(R.id.radio_question_2_3);
        RadioButton friendshipButton = findViewById(R.id.radio_question_3_1);
        RadioButton flirtButton = findViewById(R.id.radio_question_3_2);
        RadioButton romanceButton = findViewById(R.id.radio_question_3_3);
        RadioButton relationButton = findViewById(R.id.radio_question_3_4);
        // Kept as a field because its listener reads it; its initial state is not copied into seen
        // or seenFlag.
        seenBox=findViewById(R.id.chek_seen);
        seenBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the state after the click has already toggled it, so checking the box
                // stores "1" and unchecking stores "0".
                if(seenBox.isChecked()){
                    seen="1";
                    seenFlag="1";
                }else{
                    seen="0";
                    seenFlag="0";
                }

            }
        });
        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both fields are set together so the code and the validation label agree; for
                // example, one tap here leaves gender "1" and genderLabel non-empty.
                gender="1";
                genderLabel = getString(R.string.iam_woman);
            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gender="2";
                genderLabel = getString(R.string.iam_man);
            }
        });

        straightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientation="1";
                orientationLabel = getString(R.string.orien_straight);
            }
        });
        gayOrLesbianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientation="2";
                orientationLabel = getString(R.string.orien_lesbian);
            }
        });
        bisexualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientation="3";
                orientationLabel = getString(R.string.orien_bisexual);
            }
        });
        friendshipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingFor="1";
                lookingForLabel = getString(R.string.look_friendship);
            }
        });
        flirtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingFor="2";
                lookingForLabel = getString(R.string.look_flirt);
            }
        });
        romanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingFor="3";
                lookingForLabel = getString(R.string.look_romance);
            }
        });
        relationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingFor="4";
                lookingForLabel = getString(R.string.look_relation);
            }
        });

        TextView btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run gender, then orientation, then looking-for. With nothing chosen, only
                // the gender alert appears, and answering it reveals the orientation alert on the
                // next tap.
                if (genderLabel.length() == 0) {
                    AlertDialog.Builder alert= new AlertDialog.Builder(FirstRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.register_radio_1)
                            .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener()
                            {
                                // Empty handler: the positive button still dismisses the dialog,
                                // leaving the user on this screen to choose.
                                public void onClick(DialogInterface dialog, int which) {}
                            });
                            alert.show();
                } else if (orientationLabel.length() == 0){
                    AlertDialog.Builder alert= new AlertDialog.Builder(FirstRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.register_radio_2)
                            .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {}
                            });
                    alert.show();

                } else if (lookingForLabel.length() == 0){
                    AlertDialog.Builder alert= new AlertDialog.Builder(FirstRegister.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.register_radio_3)
                            .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {}
                            });
                    alert.show();
                }else{

                    Intent i;
                    // No extras are attached, so the answers are held only in the static fields,
                    // and this activity stays on the back stack.
                    i = new Intent(FirstRegister.this, SecondRegister.class);
                    startActivity(i);
                }


            }
        });
    }
}
