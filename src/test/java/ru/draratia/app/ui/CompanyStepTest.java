package ru.draratia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import ru.draratia.app.R;
import ru.draratia.app.StandInRunner;
import teamhub.StandInServer;

@RunWith(StandInRunner.class)
public class CompanyStepTest {

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper run the network callbacks until done holds, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Done is checked before each sleep, so a condition that already holds costs no wait;
        // after 200 rounds of 50 ms it returns without failing, and the caller's next assertion is
        // what reports the timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void continueWith(MainActivity activity, String name) {
        EditText field = activity.findViewById(R.id.company_field);
        // Inserting at 0 puts the name before the ".teamhub.example" the field starts with, so
        // "acme" gives "acme.teamhub.example".
        field.getText().insert(0, name);
        activity.findViewById(R.id.continue_button).performClick();
    }

    static MainActivity atLoginStep() throws InterruptedException {
        MainActivity activity = launch();
        continueWith(activity, "acme");
        await(() -> activity.findViewById(R.id.login_view) != null);
        return activity;
    }

    static String dialogMessage() throws InterruptedException {
        // A progress dialog shows while the request runs; the message to read comes from the
        // dialog that replaces it once the reply is handled.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launchShowsCompanyStepOverCyclingBackgroundAndHills() {
        // Frames come only as the test moves the clock, not all at once while the launch idles.
        ShadowChoreographer.setPaused(true);
        // Launching with frames paused keeps the background at its first colour, so the comparison
        // below sees a change caused only by the clock moving.
        MainActivity activity = launch();

        EditText field = activity.findViewById(R.id.company_field);
        assertEquals(".teamhub.example", field.getText().toString());
        assertFalse(activity.findViewById(R.id.continue_button).isEnabled());

        ViewGroup hills = activity.findViewById(R.id.hill_parent);
        assertEquals(2, hills.getChildCount());
        assertTrue(hills.getChildAt(0) instanceof HillView && hills.getChildAt(1) instanceof HillView);

        View background = activity.findViewById(R.id.color_back);
        int first = ((ColorDrawable) background.getBackground()).getColor();
        // The first colour must equal what the activity's HsvEvaluator gives at fraction 0 from
        // red to blue.
        assertEquals(activity.new HsvEvaluator().evaluate(0f, Color.RED, Color.BLUE).intValue(), first);
        // Three one-second steps of the main looper's clock let paused frames arrive, so the
        // background colour has moved on by the check below.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(first != ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void continueNeedsNameBeforePostfixAndCursorStaysBeforeIt() {
        MainActivity activity = launch();
        CompanyEditText field = activity.findViewById(R.id.company_field);
        View button = activity.findViewById(R.id.continue_button);
        assertFalse(button.isEnabled());
        // A disabled continue button is drawn at alpha 0.8 and an enabled one at 1.
        assertEquals(0.8f, button.getAlpha(), 0f);

        field.getText().insert(0, "acme");
        assertTrue(button.isEnabled());
        assertEquals(1f, button.getAlpha(), 0f);

        // With "acme" typed the text is 20 characters long, yet the cursor is expected at 4, the
        // end of the name, rather than after the postfix; a position inside the name, such as 2,
        // is kept.
        field.setSelection(field.length());
        assertEquals(4, field.getSelectionStart());
        field.setSelection(2);
        assertEquals(2, field.getSelectionStart());
    }

    @Test
    public void knownCompanyOpensLoginStepWithItsLogo() throws InterruptedException {
        MainActivity activity = atLoginStep();

        Bitmap logo = activity.getLogoBitmap();
        assertNotNull(logo);
        assertEquals(64, logo.getWidth());
        ImageView logoView = activity.findViewById(R.id.t2w_logo);
        assertSame(logo, ((BitmapDrawable) logoView.getDrawable()).getBitmap());
    }

    @Test
    public void companyWithMissingOrNoLogoStillOpensLoginStep() throws InterruptedException {
        // beta's logo fails to load; gamma has none
        for (String company : new String[] {"beta", "gamma"}) {
            MainActivity activity = launch();
            continueWith(activity, company);
            await(() -> activity.findViewById(R.id.login_view) != null);
            assertNotNull(company, activity.findViewById(R.id.login_view));
            assertNull(activity.getLogoBitmap());
        }
    }

    @Test
    public void continueAfterRecreationOpensLoginStep() throws InterruptedException {
        // Recreating after setup checks that continue still works in the new activity instance.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        continueWith(activity, "acme");
        await(() -> activity.findViewById(R.id.login_view) != null);
        assertNotNull(activity.findViewById(R.id.login_view));
    }

    @Test
    public void logoArrivingInBackgroundOpensLoginStepOnReturn() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        continueWith(activity, "acme");
        // The reply arrives while the activity is stopped, so await looks for the LoginFragment in
        // the fragment manager instead of a view; the login view is only checked once the activity
        // is started and resumed again.
        controller.pause().saveInstanceState(new Bundle()).stop();
        await(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        controller.start().resume();
        assertNotNull(activity.findViewById(R.id.login_view));
    }

    @Test
    public void unknownCompanyShowsInvalidCompanyName() throws InterruptedException {
        MainActivity activity = launch();
        continueWith(activity, "nobody");
        assertEquals(activity.getString(R.string.invalid_company_name), dialogMessage());
    }

    @Test
    public void enterWithNoNameEndsInDialog() throws InterruptedException {
        MainActivity activity = launch();
        EditText field = activity.findViewById(R.id.company_field);
        // With no name typed the field holds only the postfix, and Enter alone ends in the same
        // invalid-name dialog as an unknown company.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(activity.getString(R.string.invalid_company_name), dialogMessage());
    }

    @Test
    public void typingOverWholeFieldThenEnterEndsInDialog() throws InterruptedException {
        MainActivity activity = launch();
        EditText field = activity.findViewById(R.id.company_field);
        field.selectAll();
        // Replacing the whole selection drops the postfix, leaving just "acme"; the cursor can
        // then sit at 4, and Enter still ends in the invalid-name dialog.
        field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), "acme");
        field.setSelection(4);
        assertEquals(4, field.getSelectionStart());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(activity.getString(R.string.invalid_company_name), dialogMessage());
    }

    @Test
    public void unreachableServerShowsConnectionFailure() throws Exception {
        MainActivity activity = launch();
        // The server is stopped after launch so only the continue request meets the closed port;
        // it is restarted in finally with the same trust store property the run listener used, so
        // later tests in the run still reach it.
        StandInServer.stop();
        try {
            continueWith(activity, "acme");
            assertEquals(activity.getString(R.string.connection_failure), dialogMessage());
        } finally {
            StandInServer.start(System.getProperty("javax.net.ssl.trustStore"));
        }
    }
}
