/*
 * Handles the discard button of the sleep timer dialog. It cancels the PlayerActivity's countdown
 * if one is running, empties and hides the timer label, resets the label's color and the timer
 * icon, and clears sleepTimerSet so the player shows no timer.
 */
package com.solravia.data.google;

import android.content.DialogInterface;
import android.view.View;

import com.allevia.menshawy.R;

public class DiscardSleepTimerListener implements DialogInterface.OnClickListener {

    private final PlayerActivity playerActivity;


    public DiscardSleepTimerListener(final PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (playerActivity.sleepDownTimer != null) {
            playerActivity.sleepDownTimer.cancel();
        }
        playerActivity.txt_timer.setText("");
        playerActivity.txt_timer.setVisibility(View.GONE);
        playerActivity.txt_timer.setTextColor(playerActivity.getResources().getColor(R.color.overlay_dark_60));
        playerActivity.img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);
        playerActivity.sleepTimerSet = false;
    }

}
