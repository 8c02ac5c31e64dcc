// Plain stand-in for the player's ad service: it holds the ad containers, unit ids and refresh
// time that the player hands it, and shows no ads.
package com.allevia.quran;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.FrameLayout;

public class ClassAds {
    public Activity activity;
    public FrameLayout Admob_native_layout1, Admob_native_layout2, Admob_native_layout3;
    public FrameLayout Admob_banner_layout1, Admob_banner_layout2, Admob_banner_layout3;
    public String banner_adunit1, banner_adunit2, banner_adunit3;
    public String native_adunit1, native_adunit2, native_adunit3;
    /** Refresh time of the ads in ms. */
    public int ads_timers = 20000;
    public CountDownTimer countDownTimer_Admob;

    public void initAdmobNativeAds1() {
    }

    public void release_ads() {
    }
}
