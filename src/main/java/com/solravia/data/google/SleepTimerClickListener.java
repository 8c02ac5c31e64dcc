/*
 * Starts or discards the sleep timer from the player screen, depending on the activity's
 * sleepTimerSet flag. With no timer set, it opens a time picker preset to the current time and
 * passes the chosen time to SleepTimePickerListener. With a timer set, it asks for confirmation,
 * and OK is handled by DiscardSleepTimerListener.
 */
package com.solravia.data.google;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.allevia.menshawy.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public final class SleepTimerClickListener implements View.OnClickListener {
  public final PlayerActivity activity;

  @Override
  public final void onClick(View view) {
    if (!activity.sleepTimerSet) {
      Calendar instance = Calendar.getInstance();
      SleepTimePickerListener mSleepTimePickerListener = new SleepTimePickerListener(activity);
      int mCurrentHour = instance.get(Calendar.HOUR_OF_DAY);
      int mCurrentMinute = instance.get(Calendar.MINUTE);
      TimePickerDialog dlg = new TimePickerDialog();
      // Arguments are the listener, hour, minute, seconds 0 and true for 24-hour mode, so at 21:05
      // the picker opens at 21:05:00.
      dlg.initialize(mSleepTimePickerListener, mCurrentHour, mCurrentMinute, 0, true);
      dlg.setThemeDark(false);
      dlg.setAccentColor(activity.getResources().getColor(R.color.colorPrimary));
      // Shown through the framework FragmentManager of the activity, not a support one.
      dlg.show(activity.getFragmentManager(), "Timepickerdialog");
    } else {
      AlertDialog.Builder showDiscardSleepTimerAlertDlg = new AlertDialog.Builder(activity);
      showDiscardSleepTimerAlertDlg.setTitle(activity.getString(R.string.discard_sleeping_timer)).setMessage(activity.getText(R.string.discard_sleeping_timer_details));
      DiscardSleepTimerListener mDiscardSleepTimerListener = new DiscardSleepTimerListener(
              activity);
      showDiscardSleepTimerAlertDlg.setPositiveButton(activity.getText(R.string.Ok), mDiscardSleepTimerListener);
      // A null listener means that No only dismisses the dialog.
      showDiscardSleepTimerAlertDlg.setNegativeButton(activity.getText(R.string.txtNo), null);
      showDiscardSleepTimerAlertDlg.create().show();
    }
  }

  public SleepTimerClickListener(PlayerActivity playerActivity) {
    activity = playerActivity;
  }
}
