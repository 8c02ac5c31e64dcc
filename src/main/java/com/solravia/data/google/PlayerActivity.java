/*
 * Screen that drives audio playback held in PlayerService. onCreate starts and binds the service
 * with the item named in its launching intent, and the buttons and seek bar become action intents
 * sent through Send_action_to_service. The service reports back by local broadcasts on
 * "from_service_to_activity", which mMessageReceiver turns into play/pause icons, seek bar and
 * time text, toasts, or closing the screen. A custom volume bar maps the finger position on
 * volumeLayout to the music stream volume, and on API 23 and above each touch goes first through
 * the notification policy access check. The screen also loads ads through ClassAds, sometimes
 * after a consent check, and holds the sleep timer state that the sleep timer listeners read and
 * write. Stop, back, service state 8 and the sleep timer all end the screen the same way: they
 * send the stop action, set result 1, set backpressed and finish.
 */
package com.solravia.data.google;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.allevia.menshawy.R;
import com.allevia.quran.App;
import com.allevia.quran.ClassAds;
import com.allevia.quran.util.StorageUtil;
import com.allevia.quran.util.StringDecoder;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

/**
 * Player dialog that controls media playback through [PlayerService].
 */

public class PlayerActivity extends AppCompatActivity {
    public String titlev;
    /**
     * Index of the item being played, taken from the intent and from every broadcast; initTitle
     * forces it into 1..114 before building the title.
     */
    public int current_file;
    public int newGroupID;
    public String SelectedItem;
    /**
     * Next and previous are enabled again after every action and after broadcast states 9 to 12.
     */
    public ImageView btnplay, btnnext, btnprev, btnstop, btnrpeat, btnspeaker;
    public SeekBar seekPlayerProgress;
    public TextView txtCurrentTime, txtEndTime, title, statusText;
    /**
     * Static, so the volume helpers and timers all share one AudioManager; onDestroy nulls it only
     * on a deliberate close.
     */
    public static AudioManager audioManager;
    public ImageView artwork, speaker, img_timer;
    public StorageUtil storage;
    public LinearLayout volumeButton, volumeLayout, speaker_layout, layout_timer;
    /**
     * Last touch event on the volume bar. change_volume reads the finger X from it, so it must be
     * set before that call.
     */
    public MotionEvent lastVolumeTouch;
    /**
     * Auto-hide timer for the volume panel; it is cancelled and replaced each time the panel is
     * shown, so only the latest one hides it.
     */
    public CountDownTimer countDownTimer;
    /** True while the settings screen for notification policy access is open for the volume bar. */
    public boolean policyAccessAsked = false;
    /**
     * Created by SleepTimePickerListener, cancelled by DiscardSleepTimerListener and by onDestroy.
     */
    public CountDownTimer sleepDownTimer;
    public TextView txt_timer;
    /**
     * Set to true by SleepTimePickerListener and back to false by DiscardSleepTimerListener.
     */
    public Boolean sleepTimerSet = false;
    public ClassAds classAds;
    /**
     * True until the first onResume, which installs the volume bar touch listener; later resumes
     * reload native ads instead.
     */
    public boolean first_time_to_load_ad = true;
    /**
     * Shared by onResume and the artwork click: the first of them only clears it, and later ones
     * request a status update.
     */
    public boolean first_resume = true;
    /**
     * True while the volume panel is open; it decides whether the speaker button gets the green or
     * the plain icon.
     */
    public boolean show_volume = false;
    public SharedPreferences sharedPreferences;
    /**
     * Loaded from the "repeat" preference, flipped by the repeat button and sent to the service
     * with action 2.
     */
    public boolean repeat = false;
    /*
     * Receiver for messages from the service ("service_type"):
     * 0 => playback started
     * 1 => paused, with duration and position
     * 2 => playing, with duration and position
     * 3 => completed
     * 4 => headphone unplugged
     * 5 => reading failed
     * 6 => restart the app
     * 7 => active call
     * 8 => stop and close the player
     * 9 .. 12 => next / last file / previous / first file
     */
    public final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "service_type" extra defaults to 0, so such an intent is handled as
            // playback started.
            int state = intent.getIntExtra("service_type", 0);

            // Keeps the current index when the broadcast carries no "currentFile".
            current_file = intent.getIntExtra("currentFile", current_file);

            if (state == 0) {

                setPlayingState(true);
                initTitle();

            } else if (state == 1) {
                int media_duration = intent.getIntExtra("mediaDuration", 0);
                int media_position = intent.getIntExtra("mediaPosition", 0);

                // Incoming values are multiplied by 1000 because formatTime takes milliseconds;
                // the bar therefore works in these scaled units, and a user seek sends that scaled
                // progress as the seek position.
                seekPlayerProgress.setMax(media_duration * 1000);
                seekPlayerProgress.setProgress(media_position * 1000);
                txtCurrentTime.setText(formatTime(media_position * 1000));
                txtEndTime.setText(formatTime(media_duration * 1000));

                setPlayingState(false);
                initTitle();

            } else if (state == 2) {
                int media_duration = intent.getIntExtra("mediaDuration", 0);
                int media_position = intent.getIntExtra("mediaPosition", 0);

                seekPlayerProgress.setMax(media_duration * 1000);
                seekPlayerProgress.setProgress(media_position * 1000);
                txtCurrentTime.setText(formatTime(media_position * 1000));
                txtEndTime.setText(formatTime(media_duration * 1000));

                setPlayingState(true);
            } else if (state == 3) {
                // Completion resets the bar and the time text but leaves the end time and the
                // title as they were.
                setPlayingState(false);
                seekPlayerProgress.setProgress(0);
                txtCurrentTime.setText("00:00");
            } else if (state == 4) {
                showAToast(getString(R.string.headsetUnPlugged));

            } else if (state == 5) {
                title.setText(getString(R.string.text_reading_failed));
            } else if (state == 6) {

                // Relaunches the app's launch activity as the root of a new task, then System.exit
                // ends the current process.
                Intent in = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(Intent.makeRestartActivityTask(in.getComponent()));
                System.exit(0);

            } else if (state == 7) {
                showAToast(getString(R.string.active_call));
                setPlayingState(false);
            } else if (state == 8) {
                // Same steps as the stop button: stop the service, return result 1, mark a
                // deliberate close, then finish.
                Send_action_to_service(7, 0);
                PlayerActivity.this.setResult(1, new Intent());
                backpressed = true;
                finish();
            } else if (state == 9) {
                // States 9 to 12 only show a toast and enable the navigation buttons again.
                showAToast(getString(R.string.next));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            } else if (state == 10) {
                showAToast(getString(R.string.last_file));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            } else if (state == 11) {
                showAToast(getString(R.string.prev));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            } else if (state == 12) {
                showAToast(getString(R.string.first_file));
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            }
        }
    };

    /**
     * Switches the play button icon and the status text between the playing and paused looks.
     */
    private void setPlayingState(boolean isPlaying) {
        if (!isPlaying) {
            btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            statusText.setText(getString(R.string.paused));
        } else if (isPlaying) {
            btnplay.setImageResource(R.drawable.ic_pause_black_18dp);
            statusText.setText(getString(R.string.playing));
           }
        }

    /**
     * Converts milliseconds to "mm:ss", or "h:mm:ss" from one hour up. Example: 3725000 gives 3725
     * s, so hours 1, minutes 2, seconds 5, giving "1:02:05"; 125000 gives "02:05".
     */
    private String formatTime(int i) {

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        int totalSeconds = i / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        stringBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();

    }

    //Binding this Activity to PlayerService
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        // The binder is not kept; the connection only tracks serviceBound, which
        // Send_action_to_service and onDestroy check.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    public boolean backpressed = false;
    public boolean serviceBound = false;

    //SEND ACTIONS TO THE SERVICE
    //actions = repeat / next / previous /seek / play pause / stop service
    public final void Send_action_to_service(int action_type, int Seekposition) {
        // Maps action_type to a service action: 0 next, 1 previous, 2 repeat with the current
        // flag, 3 play/pause, 4 seek with Seekposition, 5 status update, 7 stop; any other value
        // leaves playerIntent with no action.
        Intent playerIntent = new Intent(this, PlayerService.class);

        switch (action_type) {
            case 0:
                playerIntent.setAction("com.allevia.quran.ACTION_NEXT");
                break;
            case 1:
                playerIntent.setAction("com.allevia.quran.ACTION_PREVIOUS");
                break;
            case 2:
                playerIntent.setAction("com.allevia.quran.ACTION_UPDATE_REPEAT");
                playerIntent.putExtra("repeat", repeat);
                break;
            case 3:
                playerIntent.setAction("com.allevia.quran.ACTION_PLAY_PAUSE");
                break;
            case 4:
                playerIntent.setAction("com.allevia.quran.ACTION_SEEK");
                playerIntent.putExtra("seekPosition", Seekposition);
                break;
            case 5:
                playerIntent.setAction("com.allevia.quran.ACTION_STATUS_UPDATE");
                break;
            case 7:
                playerIntent.setAction("com.allevia.quran.ACTION_STOP_SELF");
                break;
        }


            // When not bound, the chosen action is not delivered; instead the service is started
            // again with PLAY_NEW_MEDIA for current_file from position 0 and then bound. Example:
            // pressing next while unbound restarts the current item instead of advancing.
            if (!serviceBound) {
                Intent st = new Intent(this, PlayerService.class);
                st.putExtra("saved_media_position", 0);
                st.putExtra("STREAM1", current_file);
                st.putExtra("newGroupID", newGroupID);
                st.putExtra("SelectedItem", SelectedItem);
                st.setAction("PLAY_NEW_MEDIA");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.startForegroundService(st);
                } else {
                    startService(st);
                }

                bindService(st, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // When bound, a plain startService delivers the action; if it throws, the call is
                // retried, on Android O and above as a foreground service start.
                try {
                    startService(playerIntent);
                } catch (Exception e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.startForegroundService(playerIntent);
                    } else {
                        startService(playerIntent);
                    }
                }
            }

        // Runs after every action, so the buttons are enabled and the title is refreshed whatever
        // branch was taken.
        btnnext.setEnabled(true);
        btnprev.setEnabled(true);
        initTitle();
    }

    public final void change_repeat_button_picture() {
        // Also called on the first onResume, so the toast appears when the screen opens.
        if (repeat) {
            btnrpeat.setImageResource(R.drawable.ic_repeat_on);
            showAToast(getString(R.string.repeat_on));
        } else {
            showAToast(getString(R.string.repeat_off));
            btnrpeat.setImageResource(R.drawable.ic_repeat_off);
        }
    }

    //changing the volume
    public final void change_volume() {
        // Example: max volume 15, layout width 330 and button width 30 give barLength 300; a touch
        // at x 165 puts the button at 150, and 150 / (300 / 15) = 7.5, truncated to volume 7. Any
        // exception, such as lastVolumeTouch being null, is swallowed and leaves the volume
        // unchanged.
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            }
            //return the MaxVolume
            float Max_value = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


            //the volume bar full value  = full size of the layout - (minus) button size
            float barLength = (volumeLayout.getWidth() - volumeButton.getWidth());

            // Centers the button on the finger's X inside volumeLayout.
            volumeButton.setX(lastVolumeTouch.getX() - volumeButton.getWidth() / 2);

            // getX return the left position of the view
            if (volumeButton.getX() >= 0) {

                float Current_percent_value = (volumeButton.getX() / (barLength / Max_value));
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, (int) Current_percent_value, 0);
            }

            // The clamp runs after the volume was set, so a finger past the end is computed from
            // the unclamped position.
            if (volumeButton.getX() >= barLength) {
                volumeButton.setX(barLength);
            }
            //return to zero
            if (volumeButton.getX() <= 0) {
                volumeButton.setX(0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                speaker.setImageResource(R.drawable.volume_muted);
                btnspeaker.setImageResource(R.drawable.volume_muted);
            } else {
                speaker.setImageResource(R.drawable.volume_on);
                if(!show_volume){
                    btnspeaker.setImageResource(R.drawable.volume_on);
                }else{
                    btnspeaker.setImageResource(R.drawable.volume_on_green);
                }
            }
        } catch (Exception e) {
        }
    }

    //places the volume bar button according to the current music volume
    public final void defaultVolumeBarPosition(@Nullable AudioManager audioManager, LinearLayout main_view, LinearLayout sub_view) {

        // The parameter hides the static field, so this lookup fills only the local variable and
        // the static field stays as it was.
        if (audioManager == null) {
            audioManager = (AudioManager) PlayerActivity.this.getSystemService(Context.AUDIO_SERVICE);
        }

        float Current_value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //Max Value
        float Max_value = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Inverse of change_volume. Example: volume 5 of 15 with barLength 300 gives X = 20 * 5 =
        // 100.
        float barLength = (main_view.getWidth() - sub_view.getWidth());

        sub_view.setX((barLength / Max_value) * Current_value);

        if (speaker == null) {
            speaker = findViewById(R.id.vol_speaker);
        }
        // X is exactly 0 only when the stream volume is 0, so this picks the muted icons.
        if (sub_view.getX() == 0) {
            speaker.setImageResource(R.drawable.volume_muted);
            btnspeaker.setImageResource(R.drawable.volume_muted);
        } else {
            speaker.setImageResource(R.drawable.volume_on);
            if(!show_volume){
                btnspeaker.setImageResource(R.drawable.volume_on);
            }else{
                btnspeaker.setImageResource(R.drawable.volume_on_green);
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try{
            // Orientation is left unspecified only on API 26; every other version is fixed to
            // portrait. The try/catch keeps a failure here from stopping onCreate.
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception ignored){}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerdialog);

        // ClassAds gets this activity and the six ad containers before any ad unit is loaded.
        classAds=new ClassAds();
        classAds.activity = this;
        classAds.Admob_native_layout1 = findViewById(R.id.fl_adplaceholder1);
        classAds.Admob_native_layout2 = classAds.activity.findViewById(R.id.fl_adplaceholder2);
        classAds.Admob_native_layout3 = classAds.activity.findViewById(R.id.fl_adplaceholder3);
        classAds.Admob_banner_layout1 = classAds.activity.findViewById(R.id.fl_banner1);
        classAds.Admob_banner_layout2 = classAds.activity.findViewById(R.id.fl_banner2);
        classAds.Admob_banner_layout3 = classAds.activity.findViewById(R.id.fl_banner3);

        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(classAds.activity);


            // The stored ad timer is used only when it is above 5000 ms; otherwise ClassAds keeps
            // its own value.
            int time = (settings.getInt("ads_timer",20000));
            classAds.banner_adunit1 = settings.getString("banner_ads_1", "YOUR_BANNER_AD_UNIT_ID_1");
            classAds.banner_adunit2 = settings.getString("banner_ads_2", "YOUR_BANNER_AD_UNIT_ID_2");
            classAds.banner_adunit3 = settings.getString("banner_ads_3", "YOUR_BANNER_AD_UNIT_ID_3");
            classAds.native_adunit1 = settings.getString("native_ads_1", "YOUR_NATIVE_AD_UNIT_ID_1");
            classAds.native_adunit2 = settings.getString("native_ads_2", "YOUR_NATIVE_AD_UNIT_ID_2");
            classAds.native_adunit3 = settings.getString("native_ads_3", "YOUR_NATIVE_AD_UNIT_ID_3");

            // A stored empty string is treated like a missing key and replaced with the same
            // default.
            if (classAds.banner_adunit1.isEmpty()) {
                classAds.banner_adunit1 = "YOUR_BANNER_AD_UNIT_ID_1";
            }
            if (classAds.banner_adunit2.isEmpty()) {
                classAds.banner_adunit2 = "YOUR_BANNER_AD_UNIT_ID_2";
            }
            if (classAds.banner_adunit3.isEmpty()) {
                classAds.banner_adunit3 = "YOUR_BANNER_AD_UNIT_ID_3";
            }
            if (classAds.native_adunit1.isEmpty()) {
                classAds.native_adunit1 = "YOUR_NATIVE_AD_UNIT_ID_1";
            }
            if (classAds.native_adunit2.isEmpty()) {
                classAds.native_adunit2 = "YOUR_NATIVE_AD_UNIT_ID_2";
            }
            if (classAds.native_adunit3.isEmpty()) {
                classAds.native_adunit3 = "YOUR_NATIVE_AD_UNIT_ID_3";
            }

            // The consent check runs only while "ConsentShown" is false; the flag is written right
            // after checkConsent is called, not in its callback, and ads load in the callback.
            boolean firstTime = settings.getBoolean("ConsentShown",false);
            if(time>5000) {
                classAds.ads_timers = time;
            }
            if(firstTime) {
                classAds.initAdmobNativeAds1();
            }else{
                Activity activity = classAds.activity;
                String privacyUrl = StringDecoder.coco(activity.getString(R.string.privacy));
                String publisherId = classAds.activity.getString(R.string.AdmobID).substring(7, 27);
                ConsentSDK consentSDK = new ConsentSDK(activity, publisherId, privacyUrl);

                consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                    @Override
                    public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                        classAds.initAdmobNativeAds1();
                    }
                });

                settings = PreferenceManager.getDefaultSharedPreferences(classAds.activity);
                //Put the value
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("ConsentShown", true);
                editor.commit();//Commit the edits!
            }

        }catch (Exception e){}

        Intent intent;
        intent = getIntent();

        // Defaults when an extra is absent: item 1, group 0, start position 0.
        current_file = intent.getIntExtra("STREAM1", 1);
        newGroupID = intent.getIntExtra("newGroupID", 0);
        SelectedItem = intent.getStringExtra("SelectedItem");
        int saved_media_position = intent.getIntExtra("saved_media_position", 0);

        storage = new StorageUtil(getApplicationContext());
        storage.storeAudioIndex(current_file);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean loop = sharedPreferences.getBoolean("loop", false);
        repeat = sharedPreferences.getBoolean("repeat", false);

        //to get messages between [PlayerService]  [PlayerActivity].
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("from_service_to_activity"));

        speaker = findViewById(R.id.vol_speaker);
        seekPlayerProgress = findViewById(R.id.seekBar);
        btnplay = findViewById(R.id.btnplay);
        btnnext = findViewById(R.id.btnnext);
        btnprev = findViewById(R.id.btnprev);
        btnstop = findViewById(R.id.btnstop);
        btnrpeat = findViewById(R.id.btnrpeat);
        btnspeaker = findViewById(R.id.btspeaker);
        txtCurrentTime = findViewById(R.id.currentTime);
        txtEndTime = findViewById(R.id.duration);
        title = findViewById(R.id.title);
        artwork = findViewById(R.id.img_songs);
        statusText = findViewById(R.id.ld);
        artwork.setBackgroundResource(R.drawable.home);

        speaker_layout = findViewById(R.id.speaker_layout);

        volumeLayout = findViewById(R.id.linearLayout_t);
        volumeLayout.setVisibility(View.VISIBLE);

        volumeButton = findViewById(R.id.button_t);

        txt_timer = findViewById(R.id.txt_timer);
        layout_timer = findViewById(R.id.layout_timer);
        img_timer=findViewById(R.id.img_timer);
        img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);

        // onRestoreInstanceState runs after onCreate, so serviceBound is still false here and the
        // service is started with the position from the intent.
        if (!serviceBound) {
            Intent st = new Intent(this, PlayerService.class);
            st.putExtra("saved_media_position", saved_media_position);
            st.putExtra("STREAM1", current_file);
            st.putExtra("newGroupID", newGroupID);
            st.putExtra("SelectedItem", SelectedItem);
            st.setAction("PLAY_NEW_MEDIA");
            // From Android O on, the service is started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(st);
            } else {
                startService(st);
            }

            bindService(st, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {

            Send_action_to_service(6, 0);

        }


        btnnext.setEnabled(true);
        btnprev.setEnabled(true);
        initTitle();

        /*
         *set click callbacks
         *TOGGLE BUTTON
         */
        btnplay.setOnClickListener(v -> Send_action_to_service(3, 0));


        /*
         *set click callbacks
         *NEXT BUTTON
         */
        btnnext.setOnClickListener(v -> Send_action_to_service(0, 0));

        /*
         * set click callbacks
         *
         */
        artwork.setOnClickListener(v -> {
            // Taps on the artwork ask the service for a status update, except before first_resume
            // has been cleared.
            if (!first_resume) {
                Send_action_to_service(5, 0);
            } else {
                first_resume = false;
            }
        });

        //SPEAKER BUTTONs
        btnspeaker.setOnClickListener(v -> {
            // An open panel is closed; a closed one is positioned from the current volume and
            // shown, and a fresh 3 second timer hides it again.
            if (show_volume) {
                btnspeaker.setImageResource(R.drawable.volume_on);
                speaker_layout.setVisibility(View.GONE);
                show_volume=false;

            } else {
                btnspeaker.setImageResource(R.drawable.volume_on_green);
                speaker_layout.setVisibility(View.VISIBLE);
                defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        btnspeaker.setImageResource(R.drawable.volume_on);
                        speaker_layout.setVisibility(View.GONE);
                        defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);
                        show_volume=false;
                    }
                }.start();
                show_volume=true;
            }
        });

        /*
         * set click callbacks
         */
        btnprev.setOnClickListener(v -> Send_action_to_service(1, 0));

        /*
         * set click callbacks
         * STOP BUTTON
         */
        btnstop.setOnClickListener(v -> {
            // Stop path: stop the service, return result 1 and mark a deliberate close so
            // onDestroy releases the views.
            Send_action_to_service(7, 0);
            setResult(1, new Intent());

            backpressed = true;
            finish();
        });



        /*
         *set click callbacks
         *REPEAT BUTTON
         */
        btnrpeat.setOnClickListener(v -> {
            // The flag is flipped before sending, so action 2 carries the new value to the
            // service.
            repeat = !repeat;
            change_repeat_button_picture();
            Send_action_to_service(2, 0);
        });


        /*
         *set click callbacks
         *TIMER BUTTON
         */
        layout_timer.setOnClickListener(new SleepTimerClickListener(this));
        // The home button gets its own listener, which receives this activity.
        findViewById(R.id.btn_home).setOnClickListener(new HomeButtonListener(this));

        initTitle();
        seekPlayerProgress.requestFocus();

        //listner on progress bar slide
        seekPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are sent; setProgress calls from the broadcast receiver would
                // otherwise be sent back to the service as seeks.
                if (fromUser) {
                    Send_action_to_service(4, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //moving the volume bar (ACTION_DOWN ACTION_UP ACTION_MOVE)
        speaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("CheckResult")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // UP always applies the position; of the other actions only MOVE does, so DOWN
                // alone changes nothing. Returning true consumes the event so the rest of the
                // gesture keeps coming here.
                lastVolumeTouch = motionEvent;

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    try {

                        // On API 23+ volume changes go through the Do Not Disturb access check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            requestDoNotDisturbPermission_Volume();

                        } else {

                            change_volume();
                        }
                    } catch (Exception ignored) {
                    }

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && lastVolumeTouch.getAction() == MotionEvent.ACTION_MOVE) {

                        requestDoNotDisturbPermission_Volume();

                    } else if (lastVolumeTouch.getAction() == MotionEvent.ACTION_MOVE) {
                        change_volume();
                    }
                }
                return true;
            }
        });

        // set the audio manager to use [STREAM_MUSIC]
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // First auto-hide of the volume panel, 3 seconds after the screen is created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Interval equals duration, so onTick does nothing useful and only onFinish acts.
        countDownTimer = new CountDownTimer(3000, 3000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                    btnspeaker.setImageResource(R.drawable.volume_on);
                    speaker_layout.setVisibility(View.GONE);
                    defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);
                    show_volume=false;

            }
        }.start();

    }

    @Override
    public void onDestroy() {

        // Releasing ads may throw, and a failure there does not stop the rest of the teardown.
        try {
            classAds.release_ads();
            classAds = null;
        }catch (Exception ignored){}

        App.activityVisible = false;

        if (countDownTimer != null)
            countDownTimer.cancel();


        if (sleepDownTimer != null)
            sleepDownTimer.cancel();


        // Unregistered here because onCreate registered it; the service is unbound only if the
        // connection reported it bound.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        serviceBound = false;

        // Views, listeners and the "STREAM1" preferences are released only after a deliberate
        // close; any other destroy keeps them.
        if (backpressed) {

            seekPlayerProgress.clearFocus();

            seekPlayerProgress.setOnSeekBarChangeListener(null);
            seekPlayerProgress = null;

            btnplay.setOnClickListener(null);
            btnnext.setOnClickListener(null);
            btnprev.setOnClickListener(null);
            artwork.setOnClickListener(null);
            btnrpeat.setOnClickListener(null);

            btnplay = null;
            btnnext = null;
            btnprev = null;
            btnrpeat = null;
            artwork = null;
            txtCurrentTime = null;
            statusText = null;
            title = null;
            txtEndTime = null;
            titlev = null;

            // Empties the private "STREAM1" preferences file when the player is closed on purpose.
            SharedPreferences pr = getApplicationContext().getSharedPreferences("STREAM1", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pr.edit();
            editor.clear();
            editor.commit();

            speaker = null;
            audioManager = null;

            volumeLayout = null;
            volumeButton = null;
            speaker_layout = null;
            lastVolumeTouch = null;

            btnspeaker = null;


            sharedPreferences = null;
           }
        super.onDestroy();
        Runtime.getRuntime().gc();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the bar to match the stream volume on key down and again on key up, and
        // super still handles the key.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);


        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);


        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back is consumed here and closes the player the same way the stop button does.
            Send_action_to_service(7, 0);
            setResult(1, new Intent());
            backpressed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {

        // Stops the ad countdown while the screen is not visible.
        if(classAds.countDownTimer_Admob != null) {
            classAds.countDownTimer_Admob.cancel();
        }
        super.onPause();
        App.activityVisible = false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the flag that onSaveInstanceState writes under "serviceStatus".
        serviceBound = savedInstanceState.getBoolean("serviceStatus");
    }

    @Override
    public void onResume() {
        App.activityVisible = true;
        super.onResume();


        // On the first resume only, the volume bar gets the same touch logic as the speaker icon
        // and the repeat icon is set; later resumes reload native ads.
        if (first_time_to_load_ad) {
            first_time_to_load_ad = false;
            volumeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("CheckResult")
                public boolean onTouch(View v, MotionEvent event) {
                    lastVolumeTouch = event;

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        try {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                requestDoNotDisturbPermission_Volume();

                            } else {

                                change_volume();
                            }
                        } catch (Exception e) {
                        }

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && lastVolumeTouch.getAction() == MotionEvent.ACTION_MOVE) {

                            requestDoNotDisturbPermission_Volume();

                        } else if (lastVolumeTouch.getAction() == MotionEvent.ACTION_MOVE) {
                            change_volume();
                        }
                    }
                    return true;
                }
            });

            change_repeat_button_picture();

        }else {

            classAds.initAdmobNativeAds1();
        }

        // Skipped on the first resume, since onCreate has just started the service; later resumes
        // request a status update so the screen catches up with playback.
        if (first_resume) {

            first_resume = false;

        } else {

            Send_action_to_service(5, 0);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        savedInstanceState.putBoolean("serviceStatus", serviceBound);
    }


    @Override
    public void onStop() {
        super.onStop();

    }


    //Turn the music sound on (full volume) or off
    public final void on_off_sound() {
        // Toggles between silence and full volume, then moves the bar to match.
        if (audioManager == null) {
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        }
        float currentValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (currentValue == 0) {
            int Max_value = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Max_value, 0);
            defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);

        } else {

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            defaultVolumeBarPosition(PlayerActivity.audioManager, volumeLayout, volumeButton);
        }
    }

    /**
     * Request system's do not disturb permission
     * Can only use for >= M, because of NotificationManager.isNotificationPolicyAccessGranted() method
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestDoNotDisturbPermission_Volume() {
        // Policy access is asked only once at a time: policyAccessAsked blocks further settings
        // screens during a stream of MOVE events until onActivityResult clears it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager nM = (NotificationManager) this.getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        // Without policy access, the settings screen opens once with request code 3.
        // onActivityResult runs this check again.
        if (nM.isNotificationPolicyAccessGranted()) {

            change_volume();
        } else if (!policyAccessAsked) {

            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

            policyAccessAsked = true;
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Request system's do not disturb permission
     * Can only use for >= M, because of NotificationManager.isNotificationPolicyAccessGranted() method
     */
    @SuppressLint("NewApi")
    public final void requestDoNotDisturbPermission_sound_on_off() {
        // Unlike the volume path there is no guard flag, so each call without access opens the
        // settings screen with request code 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager nM = (NotificationManager) this.getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        if (nM.isNotificationPolicyAccessGranted()) {
            on_off_sound();
        } else {
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 retries the sound toggle; code 3 clears the guard and rechecks access, applying
        // the volume from the last stored touch if access is now granted.
        if (requestCode == 2) {
            requestDoNotDisturbPermission_sound_on_off();
        } else if (requestCode == 3) {
            policyAccessAsked = false;
            requestDoNotDisturbPermission_Volume();
        }
    }

    /**
     * Builds the title from the string resources "Sur<n>" and "SurAr<n>". Example: current_file 0
     * is reset to 1, and Sur1 and SurAr1 are read.
     */
    public final void initTitle() {
        if (current_file > 114 || current_file < 1) {
            current_file = 1;
        }
        String s = getString(getResources().getIdentifier("string/Sur" + current_file, null, getPackageName()));
        // Keeps only the text before the first "("; the string must contain "(" or substring
        // throws.
        s = s.substring(0, s.indexOf("("));
        titlev = s + "  " + getString(getResources().getIdentifier("string/SurAr" + current_file, null, getPackageName()));
        title.setText(titlev);
    }

    //this is a toast use to show updates for the player
    public final void showAToast(String text) {
        // Any exception from showing the toast is swallowed, so receiver and button code keep
        // running.
        try{
            ToastCompat.makeText(this,text,Toast.LENGTH_SHORT).show();
    }catch (Exception ignored){}}

}
