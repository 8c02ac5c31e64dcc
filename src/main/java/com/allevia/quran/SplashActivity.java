/*
 * Launch screen that sends first-time users to the welcome slides. Otherwise it shows a splash
 * view until a timer thread opens the main screen. Default shared preferences decide whether a
 * remote image is loaded into the splash, and only in that case how long the splash lasts;
 * otherwise it stays at 1000 ms. SplashTimerThread reads SPLASH_DURATION, so the value must be
 * settled before that thread starts.
 */
package com.allevia.quran;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.menshawy.R;

public class SplashActivity extends AppCompatActivity{
	public ExtraPreferenceManager prefManager;
	public SharedPreferences sharedPreferences;
	public String splash_congrat_url = "";
	public boolean use_splash_congrat = false;
	public int SPLASH_DURATION = 1000;
	public int new_SPLASH_DURATION = 1000;

	public ImageLoadTask Imgtask;
	public TextView help_version_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// Only API level 26 (O) leaves orientation unspecified; every other level locks to
			// portrait. Any exception from the request is swallowed.
			if (currentapiVersion == Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {}
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		prefManager = new ExtraPreferenceManager(this);
		// The flag defaults to true and is cleared by WelcomeActivity once its slides are finished
		// or skipped, so this branch runs until that happens.
		if (prefManager.pref.getBoolean("IsFirstTimeLaunch", true)) {
			startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
			finish();
		} else {
			//Close activity if not homeTask user
			if(!isTaskRoot()
					&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
					&& getIntent().getAction() != null
					&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
				// A launcher MAIN intent that lands above other screens in an existing task means
				// the app is already running. Finishing here leaves that task as it was instead of
				// stacking a second splash on top.
				finish();
				return;
			}
			try {
			    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				use_splash_congrat = sharedPreferences.getBoolean("use_splash_congrat", true);
				splash_congrat_url = sharedPreferences.getString("splash_congrat_url", "");
			    // If reading throws, any field not yet read keeps its default: image off, empty
			    // URL, 1000 ms.
			    new_SPLASH_DURATION = sharedPreferences.getInt("splash_timer", 1000);
			} catch (Exception e) {}
			
			ImageView Imgview=findViewById(R.id.image_v);
			if(use_splash_congrat && App.isConnected(this)) {
				Imgtask = new ImageLoadTask(splash_congrat_url,Imgview);
				// The stored timer applies only when the image is fetched. Offline, or with the
				// option off, the splash lasts the default 1000 ms.
				SPLASH_DURATION = new_SPLASH_DURATION;
				Imgtask.execute();
			}
			try{
				help_version_title = findViewById(R.id.help_version_title);
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				help_version_title.setText(" V" + pInfo.versionName);
			} catch (Exception e) {}
			
			// Started last, so SPLASH_DURATION is already final when the thread reads it.
			SplashTimerThread splashTimerThread = new SplashTimerThread(SplashActivity.this);
			splashTimerThread.start();
		}
	}
	
	@Override
	public void onDestroy() {
	    try{
	    	// Imgtask is null when no image was fetched. The catch absorbs that case as well as
	    	// any failure from cancel.
	    	Imgtask.cancel(true);
	    } catch (Exception e) {}
	    super.onDestroy();
		Runtime.getRuntime().gc();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
   
   @Override
   public void onStop() {
       super.onStop();
   }
}
