/*
 * Login form with username and password fields, a login button and a logo, hosted by MainActivity.
 * After ButterKnife binds the views, onCreateView wires the listeners. Every text change re-checks
 * whether the button is enabled, and Enter in the password field calls MainActivity's login
 * handler. The keyboard is hidden only when focus leaves both fields. The logo bitmap comes from
 * MainActivity, and a slide-in animation reveals the form while a fade-in reveals the button.
 */
package ru.draratia.app.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.draratia.app.R;

public class LoginFragment extends Fragment {

    @Bind(R.id.login_view)
    ViewGroup loginView;

    @Bind(R.id.login_button)
    Button loginButton;

    @Bind(R.id.t2w_logo)
    ImageView logoView;

    @Bind(R.id.login_username)
    EditText usernameEditText;

    @Bind(R.id.login_password)
    EditText passEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Must come first, because every set-up method reads the bound fields.
        ButterKnife.bind(this, view);

        setUpUsernameField();
        setUpPassField();
        setUpLogo();
        // Sets the state before any text is typed, so an empty form starts with the button
        // disabled.
        updateLoginButtonState();
        setUpAnimations();

        return view;
    }

    private void setUpUsernameField() {
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checking the other field keeps the keyboard open when focus moves from username
                // to password.
                if (!hasFocus && !passEditText.hasFocus()) {
                    ((MainActivity) getActivity()).hideSoftKeyboard(v);
                }
            }
        });

        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
    }

    private void setUpPassField() {
        passEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        passEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    updateLoginButtonState();
                    // Enter logs in only when both fields are filled; otherwise returning false
                    // lets the key get default handling.
                    if (loginButton.isEnabled()) {
                        authorize();
                        return true;
                    }
                }
                return false;
            }
        });

        passEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the username check, so moving from password back to username also keeps
                // the keyboard open.
                if (!hasFocus && !usernameEditText.hasFocus()) {
                    ((MainActivity) getActivity()).hideSoftKeyboard(v);
                }
            }
        });
    }

    private void setUpLogo() {
        // The cast requires a MainActivity host; a null bitmap leaves whatever image the layout
        // sets.
        Bitmap bitmap = ((MainActivity) getActivity()).getLogoBitmap();
        if (bitmap != null) {
            logoView.setImageBitmap(bitmap);
        }
    }

    private void setUpAnimations() {
        // Hidden first so the form does not show before its animation; onAnimationStart makes it
        // visible as the slide begins.
        loginView.setVisibility(View.INVISIBLE);
        Animation mySlideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein);
        mySlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loginView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loginView.startAnimation(mySlideInAnimation);

        // Same pattern for the button: hidden until its fade-in starts.
        loginButton.setVisibility(View.INVISIBLE);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loginButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loginButton.startAnimation(myFadeInAnimation);
    }

    private void updateLoginButtonState() {
        // Both fields must be non-empty.
        loginButton.setEnabled(isValidName() && isValidPass());
        // A disabled button is drawn slightly faded, at 0.9 alpha.
        loginButton.setAlpha(loginButton.isEnabled() ? 1.0f : 0.9f);
    }

    private void authorize() {
        // The guard skips login when the fragment is detached or hosted by another activity; null
        // is passed as the clicked view.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onLoginButtonClick(null);
        }
    }

    private boolean isValidName() {
        // Any non-empty text counts, including text that is only spaces.
        return !TextUtils.isEmpty(usernameEditText.getText().toString());
    }

    private boolean isValidPass() {
        return !TextUtils.isEmpty(passEditText.getText().toString());
    }
}
