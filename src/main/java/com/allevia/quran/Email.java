/*
 * Shows a text-area form, locks it to portrait on every version except API 26, and hands the send
 * button a SendEmailClickListener that is given this activity.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.allevia.menshawy.R;

public class Email extends Activity {

    public Intent intent;
    public EditText edittextMessage;
    public String TO, MESSAGE;
    public String SUBJECT;

    /**
     * Upper-cases only the first character, so "hello" becomes "Hello" and "Hello" is returned as
     * is. A null or empty string gives an empty string.
     */
    public final String capitalize(String string) {
        if (string == null || string.length() == 0)
            return "";
        char c = string.charAt(0);
        if (Character.isUpperCase(c))
            return string;
        else
            return Character.toUpperCase(c) + string.substring(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // Only an exact match with API 26 leaves the orientation unspecified, and an error
            // while setting it is ignored.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ex) {
        }

        setContentView(R.layout.activity_form_text_area);

        edittextMessage = findViewById(R.id.editText3);
        final Button sendButton = findViewById(R.id.button);

        sendButton.setOnClickListener(new SendEmailClickListener(this));
    }
}
