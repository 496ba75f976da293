/*
 * Fills a list with the adapter built by AttributionPresenterCreator for this activity, under a
 * toolbar titled with the licences string. The back arrow closes the screen.
 */
package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ListView;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.AttributionPresenterCreator;

public class LicencesActivity extends DefaultActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_licences);
      // Same notification receiver registration as the other DefaultActivity screens.
      registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

      AppCompatTextView title = findViewById(R.id.tool_bar_title);
      title.setText(getString(R.string.licences_rights));

      AppCompatImageView backBtn =  findViewById(R.id.backBtn);
      AppCompatImageView rightBtn = findViewById(R.id.rightBtn);

      backBtn.setOnClickListener(new View.OnClickListener()
      {
          @Override
          public void onClick(View v) {
              finish();
          }
      });


    final ListView licencesList = findViewById(R.id.list);

        // The list content comes entirely from the adapter returned here; this class adds no rows
        // of its own.
        licencesList.setAdapter(AttributionPresenterCreator.create(this).getAdapter());
  }
}
