package com.midanex.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Shows the clinic's page of the places nearest to lat/lng for prescription id. The place the user
 * chooses (a patient/prescription/fax link) is loaded in MainActivity's WebView, which closes this
 * screen when that page ends.
 */
public class LocationActivity extends AppCompatActivity {
    public static LocationActivity instance;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.contains("patient/prescription/fax")) return false;
                MainActivity.instance.myWebView.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(String.format(Locale.US,
                "https://clinicapp.example/patient/prescription/places?id=%s&lat=%s&lng=%s&is_mobile=1&is_app=1",
                getIntent().getStringExtra("id"), getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0)));
    }
}
