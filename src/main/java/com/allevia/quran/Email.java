package com.allevia.quran;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.allevia.menshawy.R;

import java.util.UUID;

public class Email extends Activity {

    public Intent intent;
    public EditText edittextMessage;
    public String TO, MESSAGE;
    public String SUBJECT;

    /**
     * Null or empty input gives "". Only the first character changes, so "samsung" gives
     * "Samsung".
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
            // Only API 26 leaves orientation unspecified. All other versions lock to portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ex) {
        }

        setContentView(R.layout.activity_form_text_area);

        final EditText editText = findViewById(R.id.editText3);
        final Button sendButton = findViewById(R.id.button);
        edittextMessage = editText;

        sendButton.setOnClickListener(view -> {

            MESSAGE = edittextMessage.getText().toString();

            try {
                // An empty message sends nothing, and the activity just finishes.
                if (!MESSAGE.isEmpty()) {

                    StringBuilder builder = new StringBuilder();
                    builder.append(capitalize(Build.MANUFACTURER));
                    builder.append(" ");
                    builder.append(Build.MODEL);
                    builder.append("-Chat_");
                    // The random UUID makes each subject unique, for example "Samsung
                    // SM-X-Chat_<uuid>".
                    builder.append(UUID.randomUUID());
                    SUBJECT = builder.toString();

                    builder = new StringBuilder();
                    builder.append("Message: ");
                    builder.append(MESSAGE);
                    builder.append("\n\n----------\nMessage Details:\n");
                    builder.append(SUBJECT);
                    builder.append("\n - Android Version: ");
                    builder.append(Build.VERSION.SDK_INT);
                    MESSAGE = builder.toString();

                    // A mailto: ACTION_SENDTO is handled only by email apps. If none exists,
                    // startActivity throws, and the catch still finishes the activity.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{TO});
                    intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                    intent.putExtra(Intent.EXTRA_TEXT, MESSAGE);
                    startActivity(intent);
                }

                // Finishes whether or not an email was started.
                finish();
            } catch (Exception exx) {
                finish();
            }
        });
    }
}
