/*
 * Shows the select-source layout and, when created, registers the inherited receiver for the
 * "BROADCAST_NOTIFICATION" action.
 */
package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.os.Bundle;

import com.selvidex.belgium.R;

public class SelectSourceActivity extends DefaultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_source);
        registerReceiver(myReceiver,new IntentFilter("BROADCAST_NOTIFICATION"));

    }

}
