/*
 * Runs a help screen for checking, validating, testing and removing the app's expansion (OBB)
 * sound files. The check button hides the other controls and calls CheckFiles, which looks for
 * each file in Config.xAPKS at its expected size and, if all are found, starts a
 * ValidateSoundFilesTask that reads this activity's public views and mCancelValidation flag and
 * later shows the test or download button. The test button plays entry 001.mp3 from the expansion
 * zip through one shared MediaPlayer whose callbacks this activity handles. The download button
 * clears the cache, deletes the main OBB file and, once it is gone, relaunches the app.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.allevia.menshawy.R;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

@SuppressWarnings(value = { "unused", "ConstantConditions" })
  public class Help extends Activity implements MediaPlayer.OnPreparedListener,
          MediaPlayer.OnCompletionListener,
          MediaPlayer.OnErrorListener {

      // One player is shared by every test press: an earlier instance is released before a new one
      // is created, and onDestroy releases the last one.
      public MediaPlayer mediaPlayer;
      // Set in onDestroy and polled by ValidateSoundFilesTask after each buffer it reads, so the
      // background check stops early once the screen is closing.
      public boolean mCancelValidation;
      public ScrollView scrollView;
      public TextView help_version_title;
      // These views are public because ValidateSoundFilesTask changes their text and visibility
      // from its UI-thread callbacks.
      public TextView check_apk_file, validate_apk_file, pressToValidateTxt, test_sound_files_TXT;
      public Button download_sound_files_btn, test_sound_files_btn, check_sound_files;

      @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          try {
              // API 26 gets an unspecified orientation while every other level is locked to
              // portrait; any exception from the call is swallowed and the screen still opens.
              if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
              else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }catch (Exception ignore){}

          setContentView(R.layout.help_layout);
          check_apk_file = findViewById(R.id.help_check_sound_files);
          test_sound_files_btn = findViewById(R.id.test_sound_files);
          download_sound_files_btn = findViewById(R.id.download_sound_files);
          validate_apk_file = findViewById(R.id.help_validate_sound_files);
          pressToValidateTxt = findViewById(R.id.pressToValidateTxt);
          test_sound_files_TXT = findViewById(R.id.help_test_sound_files);
          check_sound_files = findViewById(R.id.check_sound_files);

          scrollView = findViewById(R.id.scrollView);

          // The version label is optional: if the view or the package lookup fails, the title
          // keeps its layout text. For a version name of 3.1 the label reads " V3.1".
          try{
              help_version_title = findViewById(R.id.help_version_title);
              PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
              help_version_title.setText(" V" + packageInfo.versionName);
          }catch (Exception ignore){}

          check_sound_files.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Hiding these first leaves only what CheckFiles reveals, which may be the
                  // download button again or, after validation, the test button.
                  check_sound_files.setVisibility(View.GONE);
                  pressToValidateTxt.setVisibility(View.GONE);
                  test_sound_files_TXT.setVisibility(View.GONE);
                  test_sound_files_btn.setVisibility(View.GONE);
                  download_sound_files_btn.setVisibility(View.GONE);

                  Help.this.CheckFiles();
              }
          });

          download_sound_files_btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  try {
                      // Clearing the cache directory is best effort; a failure is only logged and
                      // the OBB removal still goes ahead.
                      Help.deleteDir(getApplicationContext().getCacheDir());
                  } catch (Exception e) {
                      e.printStackTrace();
                  }

                  // Builds the path of main expansion file version 2 in the app's OBB directory;
                  // for a package p the file name is main.2.p.obb.
                  File destFile = new File(Help.this.getObbDir() + "/main.2." + Help.this.getPackageName() + ".obb");

                  destFile.delete();
                  // If the plain delete leaves the file, the canonical path and then
                  // Context.deleteFile are tried; if it still exists the screen reports that the
                  // files cannot be removed and no restart happens.
                  if (destFile.exists()) {
                      try {
                          destFile.getCanonicalFile().delete();
                      } catch (IOException ignored) {
                          if (destFile.exists()) {
                              Help.this.getApplicationContext().deleteFile(destFile.getName());
                          }
                      }
                      if (destFile.exists()) {
                          Help.this.getApplicationContext().deleteFile(destFile.getName());
                      }

                      if (destFile.exists()) {
                          validate_apk_file.setText(R.string.cannot_remove_sound_files);
                      }
                  } else {
                      // Once the file is gone, the launch activity is started as a fresh task and
                      // the process exits, so the app starts again without the deleted OBB file.
                      Intent mStartActivity = Help.this.getPackageManager().getLaunchIntentForPackage(Help.this.getPackageName());
                      mStartActivity = Intent.makeRestartActivityTask(mStartActivity.getComponent());

                      startActivity(mStartActivity);
                      Runtime.getRuntime().exit(0);

                  }
              }
          });

          test_sound_files_btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The same button toggles: with nothing playing it starts a test, otherwise it
                  // stops the current playback.
                  if (!isPlaying()) {
                      test_sound_files_btn.setText(getString(R.string.sound_is_being_tested));
                      try {
                          // Releasing the old player before replacing it keeps only one native
                          // player alive across repeated presses.
                          if (mediaPlayer != null) mediaPlayer.release();
                          mediaPlayer = new MediaPlayer();
                          // A partial wake lock keeps the CPU running during playback; MediaPlayer
                          // needs the WAKE_LOCK permission for this.
                          mediaPlayer.setWakeMode(Help.this.getApplicationContext(),
                                  PowerManager.PARTIAL_WAKE_LOCK);
                          // Registering this activity routes the prepared, completion and error
                          // events to onPrepared, onCompletion and onError.
                          mediaPlayer.setOnPreparedListener(Help.this);
                          mediaPlayer.setOnCompletionListener(Help.this);
                          mediaPlayer.setOnErrorListener(Help.this);
                          // Opens main version 2 and patch version 1 of the expansion files as one
                          // zip view; getfileName(1) gives the entry name 001.mp3.
                          AssetFileDescriptor assetFileDescriptor = APKExpansionSupport.getAPKExpansionZipFile(Help.this,
                                  2, 1).getAssetFileDescriptor(Help.this.getfileName(1));
                          if (assetFileDescriptor != null) {
                              // The descriptor is closed once setDataSource has been called, and
                              // prepareAsync prepares in the background, so playback starts later
                              // in onPrepared.
                              mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                              assetFileDescriptor.close();
                              mediaPlayer.prepareAsync();
                          } else {
                              final Context context = Help.this.getApplicationContext();
                              // fall back to reading the main expansion file straight from the OBB directory
                              try {
                                  // The fallback builds the same main.2 OBB path as the download
                                  // button. A failure here shows the test error.
                                  String pathToMain = context.getObbDir() + "/main.2." + context.getPackageName() + ".obb";
                                  ZipResourceFile mainZip = new ZipResourceFile(pathToMain);
                                  AssetFileDescriptor afd = mainZip.getAssetFileDescriptor(Help.this.getfileName(1));
                                  mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                  afd.close();
                                  mediaPlayer.prepareAsync();
                              } catch (Exception ignored) {
                                  test_sound_files_btn.setText(getString(R.string.sound_test_error));
                              }
                          }
                      } catch (IOException e) {
                          // Only an IOException reaches here, and it marks the test as failed on
                          // the button.
                          e.printStackTrace();
                          test_sound_files_btn.setText(getString(R.string.sound_test_error));
                      }
                  } else {
                      Help.this.stopMedia();
                  }
              }

          });

      }


      // Pads the number to three digits plus .mp3: 7 gives 007.mp3, 42 gives 042.mp3 and 114 gives
      // 114.mp3. Values of 1000 or more keep all their digits, and negative numbers take the first
      // branch, so -5 gives 00-5.mp3.
      public final String getfileName(int current_file) {
          if (current_file < 10)
              return "00" + current_file + ".mp3";
          else if (current_file >= 10 && current_file < 100)
              return "0" + current_file + ".mp3";
          else return current_file + ".mp3";
      }

      @Override
      public void onDestroy() {
          // Raising the flag first lets a running ValidateSoundFilesTask stop at its next buffer
          // instead of reading on after the screen is gone.
          mCancelValidation = true;
          if (isPlaying()) {
              stopMedia();
          }
          // Stopping is only needed while playing, but the player is released whenever one exists,
          // freeing its native resources.
          if (mediaPlayer != null) mediaPlayer.release();
          super.onDestroy();
          Runtime.getRuntime().gc();
      }

      @Override
      public void onCompletion(MediaPlayer mp) {
          // After the track ends the button shows the stopped text, ready for another test.
          test_sound_files_btn.setText(getString(R.string.sound_test_stopped));
      }

      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
          test_sound_files_btn.setText(getString(R.string.sound_test_error));
          // Returning false means the error is not handled here, so MediaPlayer also calls
          // onCompletion, which replaces the error text with the stopped text.
          return false;
      }

      @Override
      public void onPrepared(MediaPlayer mp) {
          // Playback starts only when no phone call is active and nothing is already playing;
          // otherwise the prepared player stays idle until the next press replaces it.
          boolean isInCall = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getMode() == AudioManager.MODE_IN_CALL;

          if (!isInCall && !isPlaying())
              mediaPlayer.start();
      }

      // Deletes a file or a directory tree depth first, returning true only if everything was
      // removed. It stops at the first child that cannot be deleted, leaving the rest in place; a
      // null or missing path returns false, and an empty directory is removed directly.
      public static boolean deleteDir(File dir) {
          if (dir != null && dir.isDirectory()) {
              String[] children = dir.list();
              assert children != null;
              for (String aChildren : children) {
                  boolean success = deleteDir(new File(dir, aChildren));
                  if (!success) {
                      return false;
                  }
              }
              return dir.delete();
          } else if (dir != null && dir.isFile()) {
              return dir.delete();
          } else {
              return false;
          }
      }


      // MediaPlayer.isPlaying throws in some states, such as after release, so any exception is
      // treated as not playing.
      public final boolean isPlaying() {
          try {
              return mediaPlayer != null && mediaPlayer.isPlaying();
          } catch (Exception ignored) {
              return false;
          }
      }

      // Stops without releasing, so the player is released later by a new test or by onDestroy;
      // the button text changes only if playback was actually running.
      public final void stopMedia() {
          if (mediaPlayer == null) return;
          if (isPlaying()) {

              mediaPlayer.stop();
              test_sound_files_btn.setText(getString(R.string.sound_test_stopped));
          }
      }

      // Checks each entry of Config.xAPKS for an expansion file of the expected size, stopping at
      // the first missing one. If all exist, validation starts in the background; otherwise the
      // download button is shown. An empty list counts as all present.
      public void CheckFiles() {
          boolean result = true;
          for (XFile xf : Config.xAPKS) {
              String fileName = Helpers.getExpansionAPKFileName(
                      Help.this,
                      xf.mIsMain,
                      xf.mFileVersion);
              if (!Helpers.doesFileExist(Help.this, fileName, xf.mFileSize, false)) {
                  result = false;
                  break;
              }
          }

          if (result) {
              check_apk_file.setText(R.string.sound_files_found);
              new ValidateSoundFilesTask(Help.this).execute();
          } else {
              check_apk_file.setText(R.string.sound_files_Not_found);
              download_sound_files_btn.setVisibility(View.VISIBLE);
          }

          check_apk_file.setVisibility(View.VISIBLE);

          // Posting defers ScrollDownRunnable until the view's message queue runs it, after these
          // visibility changes have been applied.
          scrollView.post(new ScrollDownRunnable(Help.this));
      }
  }
