/*
 * Shows the help center as a web page inside the app, under a toolbar titled with the help-center
 * string, with the back arrow closing the screen.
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

public class HelpCenterActivity extends DefaultActivity
{

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        // Listens for the "BROADCAST_NOTIFICATION" action with the receiver inherited from
        // DefaultActivity.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView title = findViewById(R.id.tool_bar_title);
        title.setText(getString(R.string.opt_help_center));

        AppCompatImageView backBtn =  findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.wb);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears disk-cached files, so the page is fetched fresh each time the
        // screen opens.
        webView.clearCache(true);
        // Without a WebViewClient, tapped links would open in an external browser instead of this
        // view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        loadPage();

    }

    void loadPage()
    {
        // Loads a fixed page address, so the view needs network access to show anything.
        webView.loadUrl("https://destino.example/web_view/help_center.php");
    }

}
