/*
 * Screen where the user types a company name in front of a fixed domain postfix and continues.
 * Once ButterKnife fills the two fields, the edit text gets the postfix as its initial text. Its
 * listeners keep the continue button's enabled state in step with the text and hand Enter to
 * MainActivity's continue handler. The fragment must be hosted by MainActivity, because its focus
 * listener casts to it.
 */
package ru.draratia.app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.draratia.app.R;

public class CompanyFragment extends Fragment {

    @Bind(R.id.company_field)
    EditText companyEditText;

    @Bind(R.id.continue_button)
    Button continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, container, false);
        // Must come before the set-up calls, which use the bound fields.
        ButterKnife.bind(this, view);

        setUpCompanyEditText();
        // Runs after the initial setText, so text that is only the postfix leaves the button
        // disabled.
        updateContinueButtonState();

        return view;
    }

    private void setUpCompanyEditText() {
        companyEditText.setText(CompanyEditText.COMPANY_POSTFIX);

        companyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateContinueButtonState();
            }
        });

        companyEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every Enter key-down is consumed and forwarded to the continue handler, whatever
                // the button state; other keys return false and get default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    updateContinueButtonState();
                    validateCompany();
                    return true;
                }
                return false;
            }
        });

        companyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard when focus leaves the field.
                if (!hasFocus) {
                    ((MainActivity) getActivity()).hideSoftKeyboard(v);
                }
            }
        });
    }

    private void updateContinueButtonState() {
        continueButton.setEnabled(isValidCompany());
        // The disabled state is drawn at 0.8 alpha.
        continueButton.setAlpha(continueButton.isEnabled() ? 1.0f : 0.8f);
    }

    private boolean isValidCompany() {
        int companyLength = companyEditText.getText().length();
        int postfixLength = CompanyEditText.COMPANY_POSTFIX.length();
        // Only lengths are compared: the initial postfix-only text gives 0 and disables the
        // button, and typing "acme" in front gives 4 and enables it.
        return companyLength - postfixLength > 0;
    }

    private void validateCompany() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onContinueButtonClick(null);
        }
    }
}
