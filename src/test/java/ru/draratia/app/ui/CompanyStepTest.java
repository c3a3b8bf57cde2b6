package ru.draratia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import ru.draratia.app.R;

@RunWith(RobolectricTestRunner.class)
public class CompanyStepTest {

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper run the network callbacks until done holds, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void continueWith(MainActivity activity, String name) {
        EditText field = activity.findViewById(R.id.company_field);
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
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launchShowsCompanyStepOverCyclingBackgroundAndHills() {
        // Frames come only as the test moves the clock, not all at once while the launch idles.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = launch();

        EditText field = activity.findViewById(R.id.company_field);
        assertEquals(".teamhub.example", field.getText().toString());
        assertFalse(activity.findViewById(R.id.continue_button).isEnabled());

        ViewGroup hills = activity.findViewById(R.id.hill_parent);
        assertEquals(2, hills.getChildCount());
        assertTrue(hills.getChildAt(0) instanceof HillView && hills.getChildAt(1) instanceof HillView);

        View background = activity.findViewById(R.id.color_back);
        int first = ((ColorDrawable) background.getBackground()).getColor();
        assertEquals(activity.new HsvEvaluator().evaluate(0f, Color.RED, Color.BLUE).intValue(), first);
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(first != ((ColorDrawable) background.getBackground()).getColor());
    }
}
