package ru.draratia.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.draratia.app.ui.CompanyStepTest.atLoginStep;
import static ru.draratia.app.ui.CompanyStepTest.await;
import static ru.draratia.app.ui.CompanyStepTest.dialogMessage;
import static ru.draratia.app.ui.CompanyStepTest.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import ru.draratia.app.LoginManager;
import ru.draratia.app.R;
import ru.draratia.app.StandInRunner;
import teamhub.StandInServer;

@RunWith(StandInRunner.class)
@Config(shadows = SignInTest.PostRecordingWebView.class)
public class SignInTest {
    /**
     * Alice's URL at acme; WebViewActivity is opened at this URL with "/login" appended.
     */
    private static final String USER_URL = "https://acme.teamhub.example/api/alice";

    /** Robolectric's WebView shadow keeps no record of postUrl; this one does. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Set by the last postUrl call on this WebView; null if none was made.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private static SharedPreferences wnp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wnp", Context.MODE_PRIVATE);
    }

    private static void storeSignIn() {
        // Commit writes synchronously, so the launch that follows already reads the stored
        // sign-in.
        wnp().edit().putString("url", USER_URL).putString("q", "cba").commit();
    }

    private static WebViewActivity openWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", USER_URL + "/login")
                .putExtra("userData", "authentication_token=abc");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static void logIn(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private static Intent awaitStarted(MainActivity activity) throws InterruptedException {
        // Peeking leaves the intent in place while waiting; it is taken off the queue only once
        // the reply has started an activity.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logInNeedsBothFieldsAndEnterSubmitsOnlyThen() throws InterruptedException {
        MainActivity activity = atLoginStep();
        EditText username = activity.findViewById(R.id.login_username);
        EditText password = activity.findViewById(R.id.login_password);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Counting dialogs first lets the test tell that Enter with an empty password added none,
        // not even a progress dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();

        username.setText("alice");
        assertFalse(activity.findViewById(R.id.login_button).isEnabled());
        // A disabled login button is drawn at alpha 0.9 and an enabled one at 1.
        assertEquals(0.9f, activity.findViewById(R.id.login_button).getAlpha(), 0f);
        password.dispatchKeyEvent(enter);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        password.setText("wonderland");
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
        assertEquals(1f, activity.findViewById(R.id.login_button).getAlpha(), 0f);
        password.dispatchKeyEvent(enter);
        assertEquals(WebViewActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signingInOpensWebViewWithIssuedTokenAndStoresIt() throws InterruptedException {
        MainActivity activity = atLoginStep();
        logIn(activity, "alice", "wonderland");
        Intent started = awaitStarted(activity);

        String token = StandInServer.lastToken;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(USER_URL + "/login", started.getStringExtra("url"));
        assertEquals("authentication_token=" + token, started.getStringExtra("userData"));
        assertEquals(USER_URL, wnp().getString("url", null));
        // The token is stored reversed, so a token "abc" would be kept as "cba".
        assertEquals(new StringBuilder(token).reverse().toString(), wnp().getString("q", null));
    }

    @Test
    public void nameWithAtSignSignsIn() throws InterruptedException {
        MainActivity activity = atLoginStep();
        logIn(activity, "bob@acme.ru", "builder");
        assertEquals(WebViewActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsIncorrectLoginAndStoresNothing() throws InterruptedException {
        MainActivity activity = atLoginStep();
        logIn(activity, "alice", "wrong");

        assertEquals(activity.getString(R.string.incorrect_login_or_password), dialogMessage());
        // A 401 reply must leave no sign-in stored.
        assertFalse(wnp().contains("url"));
    }

    @Test
    public void emptyPasswordSendsNothing() throws InterruptedException {
        MainActivity activity = atLoginStep();
        logIn(activity, "alice", "");

        // A request sent would keep the progress dialog showing until its answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void webViewPostsUserDataToUrl() {
        WebViewActivity activity = openWebView();
        // setContentView put the WebView as the only child of the content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        PostRecordingWebView shadow = Shadow.extract(webView);

        assertEquals(USER_URL + "/login", shadow.postedUrl);
        assertArrayEquals("authentication_token=abc".getBytes(StandardCharsets.UTF_8), shadow.postedData);
    }

    @Test
    public void storedSignInOpensWebViewAtLaunch() {
        storeSignIn();
        // A stored sign-in starts WebViewActivity during launch itself, with no request made, so
        // no await is needed.
        Intent started = shadowOf(launch()).getNextStartedActivity();

        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(USER_URL + "/login", started.getStringExtra("url"));
        // The stored "cba" comes back reversed as token "abc".
        assertEquals("authentication_token=abc", started.getStringExtra("userData"));
    }

    @Test
    public void logOutClearsSignInSoNextLaunchShowsCompanyStep() {
        storeSignIn();
        WebViewActivity webView = openWebView();
        // Setup gives no menu to inspect, so one is built here and filled by the activity's own
        // callback.
        Menu menu = new RoboMenu(webView);
        webView.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals(webView.getString(R.string.log_out), menu.getItem(0).getTitle());

        // Clicking the item reaches onOptionsItemSelected, which logs out and finishes whatever
        // item is chosen.
        assertTrue(shadowOf(webView).clickMenuItem(menu.getItem(0).getItemId()));
        assertTrue(webView.isFinishing());
        assertFalse(LoginManager.isLoggedIn(webView));
        MainActivity activity = launch();
        // After log out, launch starts nothing and shows the company field instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.findViewById(R.id.company_field));
    }
}
