/*
 * Offline screen with a refresh button. Tapping the button opens PermiActivity and finishes this
 * screen, so it does not stay on the back stack.
 */
package com.selvidex.belgium.core.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvidex.belgium.R;

public class isOffline extends DefaultActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_network);
        // Registers the inherited myReceiver for the "BROADCAST_NOTIFICATION" action.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        //------------------------------------------------------
        refreshButton = findViewById(R.id.refresh);
        // The button is made visible in code regardless of its layout setting.
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this);
        //------------------------------------------------------
    }
    private Button refreshButton;

    @Override
    public void onClick(View view) {
        // Refresh the connection
        if(view == refreshButton){
            Intent intent = new Intent(isOffline.this, PermiActivity.class);
            startActivity(intent);
            finish();
        }
    }






}
