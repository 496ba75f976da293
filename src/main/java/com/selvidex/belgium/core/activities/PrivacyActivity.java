/*
 * Shows the policy terms in a screen that loads one fixed web page into a WebView, with a back
 * button that closes the activity.
 */
package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvidex.belgium.R;

public class PrivacyActivity extends DefaultActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        // Subscribes myReceiver, which is declared outside this class, to intents with action
        // BROADCAST_NOTIFICATION.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView textTitle = findViewById(R.id.tool_bar_title);
        textTitle.setText(getString(R.string.policy_terms));

        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = findViewById(R.id.wb);
        // JavaScript is enabled and the cache, including disk files, is cleared, so the page is
        // fetched fresh each time the screen opens.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        loadPage();
    }

    void loadPage()
    {
        webView.loadUrl("https://app.example/privacy.html");
    }
}
