package ru.draratia.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import ru.draratia.app.LoginManager;
import ru.draratia.app.R;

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
        // Both extras must be present, because a missing userData throws NullPointerException
        // here. The bytes are sent as the POST body, for example authentication_token=abc.
        webView.postUrl(url, userData.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item, so onOptionsItemSelected acts on any item without checking its
        // id.
        menu.add(R.string.log_out);
        return true;
    }

    /** The one item, Log out: clears the stored sign-in and goes back to the app's steps. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new LoginManager().logOut(this);
        finish();
        return true;
    }
}
