/*
 * Handles the time chosen in the sleep timer picker. It computes the delay until the next time the
 * clock shows that hour and minute, shows the time on the player's timer label and icon, and sets
 * sleepTimerSet. It then starts a countdown that, when it ends, stops the service and closes the
 * PlayerActivity the same way the stop button does.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.allevia.menshawy.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class SleepTimePickerListener implements TimePickerDialog.OnTimeSetListener {

    private final PlayerActivity playerActivity;

    public SleepTimePickerListener(final PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        final Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        endTime.set(Calendar.MINUTE, minute);

        Calendar nowTime = Calendar.getInstance();
        // Only hour and minute are replaced, so seconds come from now. Example: now 23:30, picked
        // 06:15 gives about minus 17 h 15 min; adding 24 h gives 6 h 45 min.
        long milliSecondsTime = endTime.getTimeInMillis() - nowTime.getTimeInMillis();
        // a time earlier than now means that time tomorrow
        if (milliSecondsTime < 0) {
            milliSecondsTime += 24L * 60 * 60 * 1000;
        }

        // The label shows the raw numbers, for example "6 : 5" for 06:05, without zero padding.
        playerActivity.txt_timer.setText(hourOfDay + " : " +minute);
        playerActivity.txt_timer.setTextColor(playerActivity.getResources().getColor(R.color.colorAccent));
        playerActivity.txt_timer.setVisibility(View.VISIBLE);
        playerActivity.img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_24);
        playerActivity.sleepTimerSet=true;
        // Ticks do nothing; onFinish sends the stop action, returns result 1 and sets backpressed
        // so onDestroy releases the views.
        playerActivity.sleepDownTimer = new CountDownTimer(milliSecondsTime, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                playerActivity.Send_action_to_service(7, 0);
                playerActivity.setResult(1, new Intent());
                playerActivity.backpressed = true;
                playerActivity.finish();
            }
        }.start();

    }

}
