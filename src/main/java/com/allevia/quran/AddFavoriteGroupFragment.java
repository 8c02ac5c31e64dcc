/*
 * Shows a dialog where the user names a new favorite group, and stores all group names as a JSON
 * string array under "favoriteGroups" in the default shared preferences. The saved array is read
 * once, when the view is built. The click handler checks the typed title against that snapshot,
 * adds it to the list and writes the list back. It then stores the new group's index under
 * "newGroupID" and restarts MainActivity3 in place of the host activity.
 */
package com.allevia.quran;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allevia.menshawy.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.drakeet.support.toast.ToastCompat;

public class AddFavoriteGroupFragment extends DialogFragment {

    public EditText favoriteGroupTitle;
    public Button doneButton;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.add_favorite, container);
        favoriteGroupTitle = view.findViewById(R.id.favoriteGroup);
        doneButton = view.findViewById(R.id.done);
        preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        editor = preferences.edit();
        gson = new Gson();
        String groupsString = preferences.getString("favoriteGroups", null);
        // Gson returns null for a null JSON string, so groupsArray is null until the first group
        // is saved. This snapshot is not read again on later clicks.
        final String[] groupsArray = gson.fromJson(groupsString, String[].class);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<String> list = new ArrayList<>();

                // An empty title does nothing and gives no message. The title is not trimmed, so a
                // title of only spaces is accepted.
                if (favoriteGroupTitle.getText().toString().length() > 0) {
                    // The duplicate check is an exact, case-sensitive match against the snapshot
                    // taken when the dialog opened.
                    if (groupsArray != null && Arrays.asList(groupsArray).contains(favoriteGroupTitle.getText().toString())) {
                        String msg = view.getContext().getString(R.string.alreadyExist);
                        // A failure to show the toast is ignored, so the dialog stays open with no
                        // feedback.
                        try {
                            final ToastCompat toast = ToastCompat.makeText(view.getContext(), msg, Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                        }
                    } else {
                        // Existing groups keep their order, and the new title always goes last.
                        if (groupsArray != null) {
                            Collections.addAll(list, groupsArray);
                            list.add(favoriteGroupTitle.getText().toString());
                        } else {
                            // Start a new list with the default "all" group first
                            list.add(view.getResources().getStringArray(R.array.all)[0]);
                            list.add(favoriteGroupTitle.getText().toString());
                        }
                        final String groupsString = gson.toJson(list);
                        editor.putString("favoriteGroups", groupsString);
                        editor.apply();

                        Intent intent = new Intent(view.getContext(), MainActivity3.class);

                        // The new group's index is the last position, so the very first group
                        // gives the list [all, title] and index 1.
                        int newGroupID_value = list.size() - 1;
                        SharedPreferences.Editor groupEditor = preferences.edit();
                        groupEditor.putInt("newGroupID", newGroupID_value);
                        // commit writes synchronously, so "newGroupID" is stored before the
                        // activity restarts, unlike the apply used for the group list above.
                        groupEditor.commit();

                        intent.putExtra("newGroupID", list.size() - 1);
                        // The host activity is finished and a fresh MainActivity3 is started, so
                        // the new list is loaded from preferences.
                        getActivity().finish();
                        startActivity(intent);
                        getDialog().dismiss();
                    }
                }
            }
        });

        return view;
    }
}
