/*
 * Lets the user tick suras in a multi-choice dialog and saves the ticked set as a favourite group.
 * The dialog is opened through performClick(Activity), which also records the activity to finish
 * later. Each tick updates the shared selected array and groupsList and shows the ticked sura
 * names in a toast. Pressing OK stores groupsList as JSON in the default SharedPreferences and
 * restarts MainActivity3, but only when at least one sura is ticked.
 */
package com.allevia.quran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.allevia.menshawy.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class MultiSpinner extends AppCompatSpinner {

    public String[] items; // list of items displayed in dialog
    public boolean[] selected;
    /**
     * Holds the ticked positions as decimal strings, in the order they were ticked; unticking
     * removes the matching string, so ticking 0 then 5 gives ["0", "5"].
     */
    public List<String> groupsList = new ArrayList<>();
    public MultiSpinnerListener listener;
    public Activity activity;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        String[] suraNames = getResources().getStringArray(R.array.Suarnames);

        // Only the first 114 entries of R.array.Suarnames are copied, so that array must hold at
        // least 114 names; selected gets the same length, so the dialog's which index addresses
        // both arrays.
        this.items = new String[114];

        for (int i = 0; i < 114; i++)
            items[i] = suraNames[i];
        if (items != null) {
            selected = new boolean[items.length];
        }
    }

    public DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            selected[which] = isChecked;
            if(isChecked)
            {
                groupsList.add(String.valueOf(which));
            }
            else {
                groupsList.remove(String.valueOf(which));
            }
            // The label is rebuilt from groupsList on every toggle, with names joined by an Arabic
            // comma and a space, e.g. "name0، name5"; an empty list shows no toast, and a failure
            // to show the toast is ignored.
            String selecteditem="";
            for(int i=0; i< groupsList.size();i++)
            {
                if (i > 0) {
                    selecteditem = selecteditem + "،" + " ";
                }

                selecteditem = selecteditem + getContext().getResources().getStringArray(R.array.Suarnames)[Integer.parseInt(groupsList.get(i))];
            }

            if (selecteditem != null && !selecteditem.isEmpty()) {
                try {
                    ToastCompat.makeText(getContext(), selecteditem, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * The dialog receives the live selected array, so reopening it shows the earlier ticks.
     */
    public boolean performClick(Activity activity) {

        this.activity = activity;

        new AlertDialog.Builder(getContext()).setMultiChoiceItems(items, selected, mOnMultiChoiceClickListener)
                .setPositiveButton(android.R.string.ok, mOnClickListener).show();
        return true;
    }

    public DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The spinner's single entry joins the stored index strings, not the names, e.g. "0،
            // 5".
            StringBuffer spinnerBuffer = new StringBuffer();

            for (int i = 0; i < groupsList.size(); i++) {
                 if (i > 0) {
                    spinnerBuffer.append("،" + " ");
                }
                spinnerBuffer.append(groupsList.get(i));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, new String[] { spinnerBuffer.toString()});
            setAdapter(adapter);


            if (listener != null) {
                listener.onItemsSelected(selected);
            }

            // With nothing ticked nothing is saved and the dialog only closes; otherwise the JSON,
            // e.g. ["0","5"], goes under a key ending in MainActivity3.favoriteGroupTitle, and
            // apply() updates the in-memory preferences at once, so the restarted MainActivity3
            // can read them.
            if(groupsList.size()>0) {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

                SharedPreferences.Editor editor = sharedPref.edit();

                Gson gson = new Gson();
                String check_record = gson.toJson(groupsList);
                editor.putString("favoriteGroups" + MainActivity3.favoriteGroupTitle, check_record);
                editor.apply();

                Intent mIntent = new Intent(getContext(), MainActivity3.class);

                mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mIntent.putExtra("newGroupID",MainActivity3.spinner.getSelectedItemPosition());

                // The activity given to performClick is finished before MainActivity3 is started
                // with the spinner's current position as newGroupID.
                if (activity != null){
                    activity.finish();
                }

                getContext().startActivity(mIntent);
            }

            dialog.dismiss();
        }
    };

    public void setMultiSpinnerListener(MultiSpinnerListener listener) {

        this.listener = listener;
    }

    public interface MultiSpinnerListener {

        void onItemsSelected(boolean[] selected);
    }
}
