/*
 * Shows or hides the player's volume panel on each click, swapping the speaker icon between its
 * plain and green drawables and flipping show_volume to match.
 */
package com.solravia.data.google;

import android.view.View;

import com.allevia.menshawy.R;

public final class SpeakerToggleListener implements View.OnClickListener {
  public final PlayerActivity activity;

  @Override
  public final void onClick(View view) {
    // Any running countdown is stopped first, whichever way the panel is toggled.
    if (activity.countDownTimer != null) {
      activity.countDownTimer.cancel();
    }
    if (activity.show_volume) {
      activity.btnspeaker.setImageResource(R.drawable.volume_on);
      activity.speaker_layout.setVisibility(View.GONE);
    } else {
      activity.btnspeaker.setImageResource(R.drawable.volume_on_green);
      activity.speaker_layout.setVisibility(View.VISIBLE);
    }
    activity.show_volume = !activity.show_volume;
    // The volume bar position is reset on every click, after show_volume has flipped.
    activity.defaultVolumeBarPosition(PlayerActivity.audioManager, activity.volumeLayout, activity.volumeButton);
  }

  public SpeakerToggleListener(PlayerActivity playerActivity) {
    activity = playerActivity;
  }
}
