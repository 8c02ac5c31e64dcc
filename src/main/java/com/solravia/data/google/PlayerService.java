/*
 * Plays surahs as a started foreground service, and onStartCommand dispatches on the intent's
 * action. play opens the current surah's MP3 entry from the expansion zip and prepares it
 * asynchronously. onPrepared, onCompletion and onError carry playback on from there. The state
 * they share is currentFile, the playList built from the chosen group, the repeat flag and one
 * mediaPlayer, which play always releases before it makes a new one. Every outcome goes out as a
 * numbered state through sendState's local broadcast, and progressUpdate repeats state 2 each
 * second while audio plays.
 */
package com.solravia.data.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.menshawy.R;
import com.allevia.quran.Config;
import com.allevia.quran.util.StorageUtil;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays the surahs from the main expansion file for [PlayerActivity] and tells it what happens
 * through "from_service_to_activity" broadcasts (see the states listed in PlayerActivity).
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * This is the action of the notification's exit button. onStartCommand does not stop the
     * service on it: it only sends state 8.
     */
    public static final String ACTION_STOP_FROM_NOTIFICATION = "com.allevia.quran.ACTION_STOP_FROM_NOTIFICATION";
    /**
     * startForeground and updateNotification share this id, so each update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 114;

    /**
     * Has no methods of its own, so a bound client gets no handle on the service. Commands arrive
     * as start intents instead.
     */
    public class LocalBinder extends Binder {
    }

    public final IBinder binder = new LocalBinder();
    /**
     * Runs on the main looper. progressUpdate reposts itself here, and every path stops the ticks
     * with removeCallbacks on this handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public StorageUtil storage;
    public SharedPreferences preferences;
    /** The surahs of the selected group, 1-based, in their order. */
    public List<Integer> playList = new ArrayList<>();
    /** The surah being played, 1-based. */
    public int currentFile = 1;
    /**
     * Loaded from the default preferences in onCreate and rewritten by ACTION_UPDATE_REPEAT. When
     * it is set, onCompletion replays the same surah.
     */
    public boolean repeat;
    /** Where the prepared file starts, in ms. */
    public int startPosition;

    /** Sends state 2 with the time every second while playing. */
    public final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            // The tick stops rescheduling itself once the player is null or paused, so a pause
            // needs no explicit cancel.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                sendState(2);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sends 4 and then 1 when headphones are unplugged, so the screen gets the notice
            // first and then the paused state with its times.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                sendState(4);
                sendState(1);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new StorageUtil(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        repeat = preferences.getBoolean("repeat", false);
        // Pairs with the unregister in onDestroy.
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action becomes the empty string. That matches no case, so the call only
        // returns START_NOT_STICKY.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case "PLAY_NEW_MEDIA":
                // The extra wins over the stored index. Any value outside 1..114, such as 0 or
                // 115, falls back to 1 before it is stored.
                currentFile = intent.getIntExtra("STREAM1", storage.loadAudioIndex());
                if (currentFile > 114 || currentFile < 1) currentFile = 1;
                storage.storeAudioIndex(currentFile);
                // newGroupID 0, which is also the default when the extra is absent, selects all
                // 114 surahs (see playList).
                playList = playList(intent.getIntExtra("newGroupID", 0), intent.getStringExtra("SelectedItem"));
                // The notification title comes from currentFile, which is already set at this
                // point.
                startForeground(NOTIFICATION_ID, notification());
                play(intent.getIntExtra("saved_media_position", 0));
                break;
            case "com.allevia.quran.ACTION_PLAY_PAUSE":
                // With no player yet, play starts the current surah from its beginning.
                if (mediaPlayer == null) {
                    play(0);
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    sendState(1);
                } else if (inCall()) {
                    sendState(7);
                } else {
                    mediaPlayer.start();
                    sendState(2);
                    // Removing before posting keeps a single tick chain, even if one is still
                    // queued.
                    handler.removeCallbacks(progressUpdate);
                    handler.post(progressUpdate);
                }
                break;
            case "com.allevia.quran.ACTION_NEXT":
                // The edge state is 10 when stepping past the last entry and 12 when stepping
                // before the first.
                move(1, 10);
                break;
            case "com.allevia.quran.ACTION_PREVIOUS":
                move(-1, 12);
                break;
            case "com.allevia.quran.ACTION_SEEK":
                if (mediaPlayer != null) {
                    // Ignored when nothing is loaded. seekTo takes milliseconds, while sendState
                    // reports seconds.
                    mediaPlayer.seekTo(intent.getIntExtra("seekPosition", 0));
                }
                break;
            case "com.allevia.quran.ACTION_STATUS_UPDATE":
                sendState(mediaPlayer != null && mediaPlayer.isPlaying() ? 2 : 1);
                break;
            case "com.allevia.quran.ACTION_UPDATE_REPEAT":
                repeat = intent.getBooleanExtra("repeat", false);
                preferences.edit().putBoolean("repeat", repeat).apply();
                break;
            case "com.allevia.quran.ACTION_STOP_SELF":
                // MainActivity3's autostart resumes from these two values.
                preferences.edit().putInt("saved_audio_index", currentFile)
                        .putInt("saved_media_position", mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition())
                        .commit();
                // The save above uses the synchronous commit, so it is written before stopSelf
                // begins tearing the service down.
                stopSelf();
                break;
            case ACTION_STOP_FROM_NOTIFICATION:
                // The player screen answers with ACTION_STOP_SELF and closes.
                sendState(8);
                break;
        }
        // When the process is killed, the system does not recreate the service unless start
        // intents are pending. The values saved on stop are the way back.
        return START_NOT_STICKY;
    }

    /** All 114 surahs for group 0, else those stored (0-based) under the group's title. */
    public final List<Integer> playList(int groupId, String groupTitle) {
        // Stored entries are 0-based strings, so ["0","6"] yields surahs 1 and 7.
        List<Integer> list = new ArrayList<>();
        String[] stored = groupId == 0 ? null
                : new Gson().fromJson(preferences.getString("favoriteGroups" + groupTitle, null), String[].class);
        // Gson returns null for a missing key, so an empty group falls back to 1..114 just as
        // group 0 does.
        if (stored == null) {
            for (int i = 1; i <= 114; i++) {
                list.add(i);
            }
        } else {
            for (String index : stored) {
                list.add(Integer.parseInt(index) + 1);
            }
        }
        return list;
    }

    /** Moves by step in the play list and sends 9 or 11; at its end sends edgeState instead. */
    public final void move(int step, int edgeState) {
        // indexOf gives -1 when currentFile is not in the list. A step of 1 then lands on the
        // first entry (index 0), and a step of -1 gives -2 and the edge state.
        int index = playList.indexOf(currentFile) + step;
        if (index < 0 || index >= playList.size()) {
            sendState(edgeState);
            return;
        }
        // Sends 9 for a forward move and 11 for a backward one.
        switchTo(playList.get(index), step > 0 ? 9 : 11);
    }

    /** Makes file the current surah, sends state and plays it from the start. */
    public final void switchTo(int file, int state) {
        currentFile = file;
        // Storing the index lets a later PLAY_NEW_MEDIA without the STREAM1 extra start from this
        // surah.
        storage.storeAudioIndex(currentFile);
        sendState(state);
        play(0);
    }

    /** Prepares currentFile from the main expansion file; onPrepared starts it at position ms. */
    public final void play(int position) {
        // Releasing first ensures that no earlier player or its ticks outlive the switch.
        releasePlayer();
        // Sends state 6 and opens nothing when the main expansion file is not present with the
        // expected size.
        if (!Helpers.doesFileExist(this, Helpers.getExpansionAPKFileName(this, Config.xAPKS[0].mIsMain, Config.xAPKS[0].mFileVersion), Config.xAPKS[0].mFileSize, false)) {
            sendState(6);
            return;
        }
        // The entry name is the zero-padded surah number: 7 gives 007.mp3 and 114 gives 114.mp3.
        String entry = String.format(Locale.US, "%03d.mp3", currentFile);
        try {
            // Opens the main version 2 and patch version 1 files together. zip is null when
            // neither can be found.
            ZipResourceFile zip = APKExpansionSupport.getAPKExpansionZipFile(this, 2, 1);
            AssetFileDescriptor afd = zip == null ? null : zip.getAssetFileDescriptor(entry);
            // As a fallback, reads the main OBB file directly from this app's OBB directory.
            if (afd == null) {
                afd = new ZipResourceFile(getObbDir() + "/main.2." + getPackageName() + ".obb").getAssetFileDescriptor(entry);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // setDataSource has already taken the descriptor, so it is closed here rather than
            // kept.
            afd.close();
            // onPrepared reads this and seeks there before it starts playback.
            startPosition = position;
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            sendState(5);
        }
        // Runs after success and failure alike, so the notification title follows currentFile
        // either way.
        updateNotification();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The seek happens even when a call blocks the start, so a later play/pause resumes from
        // startPosition.
        mp.seekTo(startPosition);
        if (inCall()) {
            sendState(7);
            return;
        }
        mp.start();
        // State 0 marks a fresh start, as against 2 for a resume. The progress ticks follow it.
        sendState(0);
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdate);
        // The checks run in order. Repeat replays the surah. Shuffle off (it defaults to on) ends
        // with 3. Otherwise the next entry plays. After the last entry, loop restarts from the
        // first with 9, or else 3 is sent. For example, with list [1,2,3], currentFile 3 and loop
        // on, index 2 is not below 3, so switchTo(1, 9) runs.
        int index = playList.indexOf(currentFile);
        if (repeat) {
            play(0);
        } else if (!preferences.getBoolean("Shuffle", true)) {
            sendState(3);
        } else if (index + 1 < playList.size()) {
            move(1, 10);
        } else if (preferences.getBoolean("loop", false) && !playList.isEmpty()) {
            switchTo(playList.get(0), 9);
        } else {
            sendState(3);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it.
        releasePlayer();
        sendState(5);
        return true;
    }

    /** The check the help screen uses: a call holds the audio in MODE_IN_CALL. */
    public final boolean inCall() {
        return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getMode() == AudioManager.MODE_IN_CALL;
    }

    /** Broadcasts a state with the current file, and the time in seconds for 1 and 2. */
    public final void sendState(int state) {
        Intent intent = new Intent("from_service_to_activity");
        intent.putExtra("service_type", state);
        intent.putExtra("currentFile", currentFile);
        // Times go only with 1 and 2, in whole seconds, so 95500 ms is sent as 95.
        if ((state == 1 || state == 2) && mediaPlayer != null) {
            intent.putExtra("mediaDuration", mediaPlayer.getDuration() / 1000);
            intent.putExtra("mediaPosition", mediaPlayer.getCurrentPosition() / 1000);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final Notification notification() {
        String channelId = "player";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, so the channel is created only there.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Intent stop = new Intent(this, PlayerService.class).setAction(ACTION_STOP_FROM_NOTIFICATION);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and refreshes its extras
        // on each rebuild.
        PendingIntent stopIntent = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title resource is looked up by name, so currentFile 2 reads the string SurAr2.
        String title = getString(getResources().getIdentifier("string/SurAr" + currentFile, null, getPackageName()));
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(getString(R.string.qary))
                .setOngoing(true)
                .addAction(0, getString(R.string.exit), stopIntent)
                .build();
    }

    public final void updateNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification());
    }

    public final void releasePlayer() {
        // The ticks are cancelled even when no player exists.
        handler.removeCallbacks(progressUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Audio is released first, then the noisy receiver is dropped, and then the foreground
        // notification is removed.
        releasePlayer();
        unregisterReceiver(becomingNoisyReceiver);
        stopForeground(true);
        super.onDestroy();
    }
}
