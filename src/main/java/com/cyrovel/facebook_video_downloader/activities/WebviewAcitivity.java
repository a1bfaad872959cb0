/*
 * Shows one web page under a title: the "Title" extra fills the header text and the "URL" extra is
 * loaded into the web view, both read once in onCreate.
 */
package com.cyrovel.facebook_video_downloader.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovel.facebook_video_downloader.R;

/**
 * Shows the page of the intent extra "URL" under the title of the extra "Title".
 */
public class WebviewAcitivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("Title"));
        WebView webView = findViewById(R.id.webView);
        // With a plain client set, links tapped in the page open inside this view rather than in
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
