/*
 * Runs a two-step sign-in screen: a company name is checked first, then the company logo is
 * fetched and a login form replaces the company form, and a successful login passes the main page
 * URL and user data to WebViewActivity. Both steps go through LoginManager with ResponseRunnable
 * callbacks, which dismiss a progress dialog and then either move on or show an error dialog
 * chosen from the status code. A stored URL and token open WebViewActivity straight from onCreate.
 * Meanwhile an endlessly reversing hue animation tints the background behind two HillViews until
 * the login step appears or the activity is destroyed.
 */
package ru.draratia.app.ui;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.draratia.app.LoginManager;
import ru.draratia.app.R;
import ru.draratia.app.utils.ResponseRunnable;

public class MainActivity extends AppCompatActivity {
    /**
     * Length in milliseconds of one red-to-blue leg of the background animation; with reverse
     * repeat, a full red-blue-red cycle takes 46000 ms.
     */
    private static final int ANIMATION_DURATION = 23000;
    public static final int MOVE_DURATION = 30000;

    /**
     * These fields are package-private so that MainActivity$$ViewBinder, in the same package, can
     * assign them directly.
     */
    @Bind(R.id.root_layout)
    RelativeLayout rootLayout;
    @Bind(R.id.hill_parent)
    FrameLayout frameLayout;
    @Bind(R.id.color_back)
    View colorView;

    private LoginManager loginManager;
    /**
     * Created in onCreate and cancelled in both changeFragment and onDestroy, so it must exist
     * before either of them runs.
     */
    private ObjectAnimator colorAnimator;
    private CompanyFragment companyFragment;
    /**
     * Stays null unless the logo download returns a bitmap; getLogoBitmap returns whatever is
     * here, null included.
     */
    private Bitmap logoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved credentials the web view activity is started at once, but this activity still
        // goes on to build its own screen below.
        if (LoginManager.isLoggedIn(this)) {
            openMainUrlWithData();
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        loginManager = new LoginManager();

        companyFragment = new CompanyFragment();
        // On recreation the fragment manager restores the old fragment, so a new one is added only
        // on first launch; the companyFragment field then takes the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, companyFragment)
                    .commit();
        } else if (getFragmentManager().findFragmentById(R.id.container) instanceof CompanyFragment) {
            companyFragment = (CompanyFragment) getFragmentManager().findFragmentById(R.id.container);
        }

        // Both calls need the views bound above: the animator targets colorView and the hills are
        // added to frameLayout.
        animateBackground();
        drawHills();
    }

    private void openMainUrlWithData() {
        SharedPreferences preferences = getSharedPreferences(LoginManager.WNP_FILE_NAME, MODE_PRIVATE);
        String url = preferences.getString(LoginManager.URL_KEY, "");
        String q = preferences.getString(LoginManager.Q_KEY, "");
        // Both the URL and the token must be stored; if either is missing, nothing opens and the
        // normal form is shown.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(q)) {
            String urlFull = String.format("%s/login", url);
            // the stored token is kept reversed
            String userData = String.format("authentication_token=%s", new StringBuilder(q).reverse().toString());
            openMainUrl(urlFull, userData);
        }
    }

    private void drawHills() {
        HillView frontHillView = new HillView(this, true);
        HillView backHillView = new HillView(this, false);

        if (frameLayout != null) {
            frameLayout.addView(frontHillView);
            frameLayout.addView(backHillView);
        }

        // This is called after the hills are attached, so the walk has parents to climb; if
        // frameLayout was null, the view has no parent and nothing changes.
        disableClipOnParents(frontHillView);
        frontHillView.setPivotX(0);
        frontHillView.setPivotY(0);
        frontHillView.setX(0);
        frontHillView.setY(0);

        backHillView.setPivotX(0);
        backHillView.setPivotY(0);
        backHillView.setX(0);
        backHillView.setY(0);
    }

    /**
     * Walks upward from v, turning off child clipping on every ViewGroup it reaches, v included;
     * it stops at a view without a parent, which is left as is, or at one whose parent is not a
     * View.
     */
    public void disableClipOnParents(View v) {
        if (v.getParent() == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View) v.getParent());
        }
    }

    private void animateBackground() {
        // Tints colorView from red to blue through HsvEvaluator and back again, without end,
        // because the repeat mode is REVERSE and the count is INFINITE.
        colorAnimator = ObjectAnimator.ofObject(colorView, "backgroundColor", new HsvEvaluator(), Color.RED, Color.BLUE);
        colorAnimator.setDuration(ANIMATION_DURATION);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimator.start();
    }

    public void onContinueButtonClick(View view) {
        // The dialog is indeterminate and is dismissed only inside the callback.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
        String companyText = companyFragment.companyEditText.getText().toString();
        // Assumes the field ends with CompanyEditText.COMPANY_POSTFIX; if the text is shorter than
        // that suffix, the name is empty.
        String companyName = companyText.substring(0, Math.max(0, companyText.length() - CompanyEditText.COMPANY_POSTFIX.length()));
        String companyNameEncoded = "";
        try {
            // LoginManager receives the encoded name, so spaces and other reserved characters are
            // escaped; if encoding threw, an empty name would be sent.
            companyNameEncoded = URLEncoder.encode(companyName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        loginManager.validateCompanyName(companyNameEncoded, new ResponseRunnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                int errorMessageId = R.string.connection_failure;
                // A success without a subdomain falls through to the connection failure message,
                // as does any failure other than 404.
                if (success) {
                    if (!TextUtils.isEmpty(loginManager.getCompanyInfo().getSubdomain())) {
                        loadImage();
                        return;
                    }
                } else if (statusCode == 404) {
                    errorMessageId = R.string.invalid_company_name;
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getString(errorMessageId))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void loadImage() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        String url = getLoginManager().getLogoUrl();
        // With a null logo URL nothing is loaded and the login step is shown without a logo.
        if (url != null) {
            // Both a finished load and a failed load end in changeFragment; only a non-null bitmap
            // is kept for getLogoBitmap.
            imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        MainActivity.this.logoBitmap = loadedImage;
                    }
                    changeFragment();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    changeFragment();
                }
            });
        } else {
            changeFragment();
        }
    }

    public void onLoginButtonClick(View view) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
        // These ids are looked up across the whole activity window, so they are found only once
        // the login fragment's views are attached.
        EditText usernameEditText = findViewById(R.id.login_username);
        String username = usernameEditText.getText().toString();
        EditText passwordEditText = findViewById(R.id.login_password);
        String password = passwordEditText.getText().toString();
        // An empty username or password just closes the dialog and returns, with no message and no
        // request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            progressDialog.dismiss();
            return;
        }
        loginManager.login(this, username, password, new ResponseRunnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                int errorMessageId = R.string.connection_failure;
                // Success still needs both a main page URL and user data; if either is null, the
                // connection failure message is shown. Status 401 maps to the incorrect login
                // message instead.
                if (success) {
                    String mainPageUrl = loginManager.getCompanyInfo().getMainPageUrl();
                    String userData = loginManager.getCompanyInfo().getUserData();
                    if (mainPageUrl != null && userData != null) {
                        openMainUrl(mainPageUrl, userData);
                        return;
                    }
                } else if (statusCode == 401) {
                    errorMessageId = R.string.incorrect_login_or_password;
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getString(errorMessageId))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void openMainUrl(String mainPageUrl, String userData) {
        // The page address and user data travel as the "url" and "userData" extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", mainPageUrl);
        intent.putExtra("userData", userData);
        startActivity(intent);
    }

    public void changeFragment() {
        // commitAllowingStateLoss lets this run from the asynchronous image callback even after
        // the activity state has been saved, where commit would throw.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left)
                .replace(R.id.container, new LoginFragment())
                .commitAllowingStateLoss();
        // Stopping the animator freezes the background at whatever hue it had reached.
        colorAnimator.cancel();
    }

    @Override
    protected void onDestroy() {
        // The animator repeats forever, so it is cancelled here to stop it updating colorView
        // after the activity is gone.
        colorAnimator.cancel();
        super.onDestroy();
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window token comes from rootLayout, so the keyboard is hidden for this activity's
        // window.
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    /**
     * Blends two colors in HSV space at a fixed brightness of 0.75, interpolating hue and
     * saturation linearly. From red (hue 0) to blue (hue 240), fraction 0.5 gives hue 120, so the
     * midpoint is green rather than the purple that an RGB blend would give.
     */
    public class HsvEvaluator implements TypeEvaluator<Integer> {
        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            float[] startHsv = new float[3];
            float[] endHsv = new float[3];
            float[] outHsv = new float[3];

            Color.colorToHSV(startValue, startHsv);
            Color.colorToHSV(endValue, endHsv);

            // Overwriting the value on both ends keeps the brightness constant, so the brightness
            // of the start and end colors has no effect.
            startHsv[2] = 0.75f;
            endHsv[2] = 0.75f;
            outHsv[2] = 0.75f;

            for (int i = 0; i < 3; i++) {
                outHsv[i] = startHsv[i] * (1.0f - fraction) + endHsv[i] * fraction;
            }

            // For a fraction in 0..1, the blend of two hues from colorToHSV stays below 360; these
            // loops wrap it back into 0..360 if a fraction outside that range pushes it out.
            while (outHsv[0] >= 360) {
                outHsv[0] -= 360;
            }
            while (outHsv[0] < 0) {
                outHsv[0] += 360;
            }

            return Color.HSVToColor(outHsv);
        }
    }
}
