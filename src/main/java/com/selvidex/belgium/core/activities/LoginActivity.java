/*
 * Sets up a titled toolbar whose back button closes the screen, and a register button that opens
 * RegisterActivity on top of it.
 */
package com.selvidex.belgium.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.selvidex.belgium.R;

/**
 * LoginIntro's "join us": leads on to the sign-up screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        // The title is set from code, so any toolbar text given in the layout is replaced.
        toolBarTitle.setText(getString(R.string.core_login_title));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.core_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so backing out of registration returns here.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }
}
