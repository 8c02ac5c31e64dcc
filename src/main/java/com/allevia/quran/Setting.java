/*
 * Settings screen with four switches (shuffle, loop, autostart, receive notification), each stored
 * as a boolean in the default SharedPreferences, and a row that reports ad consent status through
 * ConsentSDK. onCreate registers every listener first, then assigns preferences and sets the
 * switches from stored values. Setting a switch to a new state fires its listener, which uses
 * preferences, so preferences must be assigned before those setChecked calls. Shuffle also
 * controls whether the loop switch is enabled.
 */
package com.allevia.quran;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.allevia.menshawy.R;
import com.allevia.quran.util.StringDecoder;

import me.drakeet.support.toast.ToastCompat;

public class Setting extends AppCompatActivity {

    /**
     * Activity reference kept for the ConsentSDK constructor and its shared-preferences lookups
     * inside the click listener.
     */
    public Context context;
    public SwitchCompat Shuffle;
    public SwitchCompat loop;
    public SwitchCompat autostart;
    public SwitchCompat receive_notification;
    public SharedPreferences preferences;
    public TextView secondText;
    public ConsentSDK consentSDK = null;
    public LinearLayout setting_gdpr_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only API 26 exactly is left free to rotate; every other version is locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
                    /* Disable rotation for other API Versions */
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_setting_sectioned);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.txtSetting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setStatusBarColor only takes effect when system bar backgrounds are drawn and
        // translucent status is cleared, hence the two flag changes before it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        Shuffle = findViewById(R.id.shuffle);
        loop = findViewById(R.id.loop);
        autostart = findViewById(R.id.autostart);
        receive_notification = findViewById(R.id.receive_notification);
        secondText = findViewById(R.id.secondText);
        setting_gdpr_layout = findViewById(R.id.setting_gdpr_layout);

        // Set before any listener can fire; the consent click handler relies on it.
        context = this;

        this.Shuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Loop is only editable while shuffle is on; secondText switches between grey_80
                // and grey_40 to show whether loop is active.
                if (isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("Shuffle", true);
                    editor.apply();
                    loop.setEnabled(true);
                    secondText.setTextColor(getResources().getColor(R.color.grey_80));
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("Shuffle", false);
                    editor.apply();
                    loop.setEnabled(false);
                    secondText.setTextColor(getResources().getColor(R.color.grey_40));
                }

            }
        });

        this.loop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("loop", true);
                    editor.apply();

                } else {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("loop", false);
                    editor.apply();
                }

            }
        });

        this.autostart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("autostart", true);
                    editor.apply();

                } else {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("autostart", false);
                    editor.apply();
                }

            }
        });


        this.receive_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("receive_notification", true);
                    editor.apply();

                } else {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("receive_notification", false);
                    editor.apply();
                }

            }
        });

        this.setting_gdpr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Privacy policy URL comes from the privacy string resource passed through
                // StringDecoder.coco.
                String privacyUrl = StringDecoder.coco(getString(R.string.privacy)); //Add your privacy policy url
                // Takes 20 characters, from index 7 up to index 27 exclusive, of the AdmobID
                // resource; a resource shorter than 27 characters throws
                // StringIndexOutOfBoundsException.
                String publisherId = getString(R.string.AdmobID).substring(7, 27); //Add your admob publisher id
                consentSDK = new ConsentSDK(context, publisherId, privacyUrl);


                // Reads ConsentSDK's own preference file; a missing "user_status" key counts as
                // false and shows the not-in-EEA message.
                if (context.getSharedPreferences("com.ayoubfletcher.consentsdk", Context.MODE_PRIVATE).getBoolean("user_status", false)) {

                    // A missing "ads_preference" key defaults to true, so the message reports
                    // "Personalize".
                    String statusPersonalized = context.getSharedPreferences("com.ayoubfletcher.consentsdk", Context.MODE_PRIVATE).getBoolean("ads_preference", true) ? "Personalize" : "Non-Personalize";
                    String user_eea_msg = getString(R.string.user_within_eea_msg) + statusPersonalized;

                    // Toast failures are swallowed so they cannot crash the click handler.
                    try {
                        ToastCompat.makeText(Setting.this, user_eea_msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }

                    // The callback ignores both result arguments and always shows the same in-EEA
                    // message.
                    consentSDK.requestConsent(new ConsentSDK.ConsentStatusCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown, int isConsentPersonalized) {
                            String message = getString(R.string.user_within_eea_msg);
                            try {
                                ToastCompat.makeText(Setting.this, message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    String message = getString(R.string.user_not_within_eea_msg);
                    try {
                        ToastCompat.makeText(Setting.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

            }
        });


        // Must be assigned before the setChecked calls below, because a state change fires a
        // listener that writes through preferences.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener fires only when the stored value differs from the layout's initial state,
        // so loop's enabled state and secondText's color are set here only in that case.
        this.Shuffle.setChecked(this.preferences.getBoolean("Shuffle", true));

        // Loop defaults to off, while shuffle, autostart and receive notification default to on.
        this.loop.setChecked(this.preferences.getBoolean("loop", false));

        this.autostart.setChecked(this.preferences.getBoolean("autostart", true));

        this.receive_notification.setChecked(this.preferences.getBoolean("receive_notification", true));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen; any other item shows its title as a toast.
        // Both paths still return the superclass result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            String title = item.getTitle().toString();
            try {
                ToastCompat.makeText(Setting.this, title, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }

        return super.onOptionsItemSelected(item);

    }
}
