package ru.draratia.app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field holding a company name followed by a fixed domain postfix.
 */
public class CompanyEditText extends EditText {

    /**
     * Must equal LoginManager's DOMAIN; CompanyFragment sets it as the field's initial text.
     */
    public final static String COMPANY_POSTFIX = ".teamhub.example";

    public CompanyEditText(Context context) {
        super(context);
    }

    public CompanyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompanyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompanyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // keeps the cursor in front of the domain postfix
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {

            // Index where the postfix starts, e.g. "acme.teamhub.example" (20 chars) minus 16
            // gives 4.
            int border = text.length() - COMPANY_POSTFIX.length();

            // Only selStart is checked; moving it back re-triggers this callback with an in-range
            // value. With the postfix typed over there is no border to keep.
            if (border >= 0 && selStart > border) {
                setSelection(border);
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
