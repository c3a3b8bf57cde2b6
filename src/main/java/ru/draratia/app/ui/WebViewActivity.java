package ru.draratia.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

/**
 * Shows the company's page, posting the user data (authentication_token=...) to it so it opens
 * signed in.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        String url = getIntent().getStringExtra("url");
        String userData = getIntent().getStringExtra("userData");
        webView.postUrl(url, userData.getBytes(StandardCharsets.UTF_8));
    }
}
