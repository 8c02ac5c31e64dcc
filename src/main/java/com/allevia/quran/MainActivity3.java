/*
 * Hosts the main list screen: a spinner chooses either the full list of 114 entries (position 0)
 * or a saved favorite group, and onItemSelected fills the ListView from resource arrays or from
 * JSON stored in default SharedPreferences. A row tap stores its 0-based index in position. On API
 * 23 to 29 it then goes through the permission flow (Permissions_checker,
 * onRequestPermissionsResult). After that, check_apkx opens either the player or the download
 * screen, and play1 resumes the last item at launch. Settings, group contents, counters and the
 * scroll position are read in onCreate and written back as they change. Pressing back twice, or
 * choosing the Exit menu item, runs exit_function, which may show one rate, share, contact or
 * athkar dialog, chosen by counters, before the process ends.
 */
package com.allevia.quran;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevia.menshawy.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.gson.Gson;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuItemInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.DroppyMenuSeparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

/**
 * The activity is its own spinner listener, so selections on spinner arrive in onItemSelected.
 * Most state lives in public fields that the anonymous listeners below read and write.
 */
public class MainActivity3 extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    public SearchView searchView;
    public ListView listView;
    /**
     * Static, so other classes can reach it without a reference to this activity; each onCreate
     * assigns it again.
     */
    public static Spinner spinner;
    public ListViewAdapter adapter;
    public ListViewAdapter_fav adapter_fav;
    public long exitTime = 0; //this will store the system time whenever the back button is pressed
    /**
     * position is the 0-based index, in the full list, of the last row chosen. user_granted counts
     * the permissions that addPermission found already granted, and 3 means all three.
     * listViewCount is the item count saved at the last exit, and autostart needs it above 0.
     */
    public int listViewCount = 0,position = 0, user_granted = 0;
    /**
     * The first visible row and its pixel offset below the list padding. They are saved before
     * playing or exiting and restored when the list is rebuilt.
     */
    public int index,top;
    public Typeface fontRegular;
    /**
     * first_time is stored as false once the player has been opened, which enables autostart on
     * later launches. Each *_pressed flag stops its exit prompt from coming back once the prompt's
     * confirm button has been used.
     */
    public boolean rate_pressed = false,share_pressed = false,contact_pressed = false, first_time = true,android11_updated;
    /**
     * One Dialog shared by the rate, share, contact and athkar prompts. It is built and sized on
     * first use; later calls only refill its texts and listeners.
     */
    public Dialog dialog;
    /**
     * app_opened counts launches and wraps from 1000 to 3. exit_counter counts passes through
     * onexit. athkar_counter cycles through 0..11 to pick a message.
     */
    public int app_opened = 0, athkar_counter, exit_counter=0;
    /**
     * Player_is_playing blocks a second player launch until onActivityResult clears it.
     */
    public boolean Player_is_playing  = false,autostart =  true;
    public String congrat_message = "";
    /**
     * first_time_request_permission becomes false once the user agrees to be asked again after a
     * refusal. From then on, a missing permission with no rationale to show is treated as denied
     * permanently.
     */
    public Boolean first_time_request_permission=true,user_denied_permantely=false;
    public String[] suras, suras_eng, juz;
    /**
     * saved_audio_index is the 1-based item to resume and saved_media_position the offset inside
     * it; play1 sends both to the player. newGroupID mirrors the selected spinner position.
     */
    public int saved_audio_index = 0, saved_media_position = 0,newGroupID;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public Gson gson;
    public ImageView addFavoriteGroupButton;
    /**
     * Set to the selected group's title just before the multi-select spinner is opened from the
     * add button.
     */
    public static String favoriteGroupTitle;
    public LinearLayout addSuarButton;
    /**
     * The permissions still missing. Each Permissions_checker call rebuilds this list, and it is
     * what gets passed to the system request.
     */
    public List<String> permissionsList;


    /**
     * Each addPermission call either counts a granted permission or queues a missing one; a
     * missing one with no rationale goes into permissionsNeeded too. After the user has refused
     * once, that case means "don't ask again", so a snackbar offers the app settings page instead
     * of another request. When nothing is missing the method moves on to check_apkx. Otherwise it
     * requests the missing permissions, putting an explanatory dialog first when permissionsNeeded
     * is not empty.
     */
    public final void Permissions_checker(){
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        permissionsList = new ArrayList<>();

        // addPermission returns false only for a missing permission whose rationale should not be
        // shown (or any missing one below API 23). That is the state both before the first request
        // and after a permanent denial, which is why first_time_request_permission tells the two
        // apart.
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            permissionsNeeded.add("Write_storage");
            if(!first_time_request_permission)
                user_denied_permantely = true;
        }

        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)){
            permissionsNeeded.add("Read_storage");
            if(!first_time_request_permission)
                user_denied_permantely = true;
        }

        if (!addPermission(permissionsList, Manifest.permission.VIBRATE)){
            permissionsNeeded.add("Vibrate");
            if(!first_time_request_permission)
                user_denied_permantely = true;
        }

        // The flag is reset before returning so the next call judges afresh. Here the user can
        // only grant from the system settings page, which the snackbar action opens with this
        // package's URI.
        if(user_denied_permantely==true){
            //Denied once and checked the check box
            user_granted = 0;
            user_denied_permantely = false;
            //go to settings and let them enable it manually
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), getString(R.string.permission_important), Snackbar.LENGTH_LONG)
                    .setAction("Setting",new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
            // Changing action button text color
            snackbar.setActionTextColor(Color.WHITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(MainActivity3.this,R.color.overlay_dark_60));
            snackbar.show();
            return;
        }

        // we've got permission
        if (user_granted==3) {
            // A count of 3 means all three checks above found their permission granted, so no
            // request is needed and playback can go ahead.
            check_apkx();
            return;
        }
        // we don't have all permissions
        user_granted = 0;

        // A non-empty permissionsList means something is missing; permissionsNeeded only decides
        // whether the explanatory dialog comes first.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getString(R.string.Allow_sound_files) + " " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.Allow_sound_files);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity3.this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_important));
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Request code 124 sends the user's answer to the matching case in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(MainActivity3.this,permissionsList.toArray(new String[permissionsList.size()]),124);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                // The positive button exists only after show(), so its layout params are changed
                // afterwards to center it. The cast relies on the button bar being a LinearLayout.
                Button btnOk = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout.LayoutParams btnPos = (LinearLayout.LayoutParams)btnOk.getLayoutParams();
                btnPos.gravity = Gravity.CENTER;
                btnOk.setLayoutParams(btnPos);

                return;
            }
            // When every missing permission still has a rationale pending, the request goes out
            // directly, without the dialog.
            ActivityCompat.requestPermissions(MainActivity3.this,permissionsList.toArray(new String[permissionsList.size()]),124);

        }else {
            check_apkx();
        }
    }

    /**
     * Returns true when the permission is already granted, and bumps user_granted. Otherwise it
     * appends the permission to permissionsList and returns whether the system says a rationale
     * should be shown; below API 23 that answer is false.
     */
    public final boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            permissionsList.add(permission);
            // Check for Rationale Option
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return shouldShowRequestPermissionRationale(permission);
            }else {
                return false;
            }
        }else {
            user_granted = user_granted + 1;
            return true;
        }
    }

    /**
     * A read-only check run before each play attempt on API 23 to 29. Unlike Permissions_checker,
     * it changes no fields and shows nothing.
     */
    public final boolean checkIfAlreadyhavePermission() {
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The gate in front of the player. If any expansion file is missing, the download screen
     * replaces this activity. Otherwise, unless a player is already open, it starts the player at
     * the chosen row from offset 0.
     */
    public final void check_apkx(){
        if(!expansionFilesDelivered()){
            Intent intent = new Intent(this, com.solravia.data.google.DownloadActivity.class);
            startActivity(intent);
            finish();
        }else {
            // Player_is_playing stays true until onActivityResult, so a quick double tap cannot
            // start two players.
            if(!Player_is_playing){
                // A fresh pick starts from the beginning, so the stored resume offset is cleared.
                savePreferences("saved_media_position",0);
                Player_is_playing = true;

                Intent intent = new Intent(MainActivity3.this, com.solravia.data.google.PlayerActivity.class);
                // position is 0-based but the player gets a 1-based number: tapping the third row
                // (position 2) sends 3.
                intent.putExtra("STREAM1",position+1);
                intent.putExtra("newGroupID",newGroupID);
                intent.putExtra("SelectedItem",spinner.getSelectedItem().toString());

                // Saving the scroll position now lets onItemSelected restore it when the list is
                // rebuilt after returning.
                save_current_list_position();
                // Storing first_time as false is what lets play1 autostart on the next launch.
                first_time=false;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("first_time", first_time);
                editor.commit();
                // Request code 1. onActivityResult clears Player_is_playing whatever the code or
                // result.
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Stores the list size, which gates autostart on the next launch, and the scroll position
     * before leaving.
     */
    public final void exit_function(){
        savePreferences("listViewCount",listView.getCount());
        save_current_list_position();
        // Only with a connection does the exit go through onexit's rate, share and contact
        // prompts. Any exception thrown there ends the process directly.
        if(App.isConnected(this)){
            try {
                onexit();
            }catch (Exception ignored){
                System.exit(0);
            }
        }else {
            // Offline, only the athkar dialog can appear, on launches where app_opened % 5 is 1
            // (for example 6 or 11); otherwise the process ends at once.
            if (app_opened%5 == 1)
                show_athkar_dialog();
            else
                System.exit(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Player_is_playing = false;
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at time t shows the toast and stores t; a
        // second press at t+1500 calls exit_function, while one at t+2500 shows the toast again
        // and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(MainActivity3.this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            exit_function();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            // Orientation is left unspecified on API 26 only and locked to portrait elsewhere. Any
            // exception from this call is swallowed so startup continues.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception ignored){
        }
        // super.onCreate and setContentView must run before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // Retrieve our saved values
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored values are read before the listeners are wired, because the spinner's first
        // selection and the autostart check below rely on them.
        first_time =sharedPreferences.getBoolean("first_time",true);
        rate_pressed =sharedPreferences.getBoolean("rate_key",false);
        share_pressed =sharedPreferences.getBoolean("share_pressed",false);
        contact_pressed =sharedPreferences.getBoolean("contact_pressed",false);
        // app_opened defaults to 1 and is incremented further down, so the first launch stores 2.
        app_opened =sharedPreferences.getInt("app_opened",1);
        athkar_counter =sharedPreferences.getInt("athkar_counter",0);
        exit_counter =sharedPreferences.getInt("exit_counter",0);
        autostart =sharedPreferences.getBoolean("autostart",true);
        saved_audio_index =sharedPreferences.getInt("saved_audio_index",0);
        saved_media_position =sharedPreferences.getInt("saved_media_position",0);
        newGroupID=sharedPreferences.getInt("newGroupID",0);
        listViewCount=sharedPreferences.getInt("listViewCount",0);
        congrat_message =sharedPreferences.getString("congrat_message","");
        searchView = findViewById(R.id.simpleSearchView);
        listView = findViewById(R.id.lvVideo);
        spinner = findViewById(R.id.spinnerFavorite);
        addFavoriteGroupButton = findViewById(R.id.addFavoriteGroup);
        addSuarButton = findViewById(R.id.addSuar);

        //Snack bar
        Bundle extras = getIntent().getExtras();
        // The welcome or stored congratulation snackbar shows only for a launch without extras.
        // The restart after removing a group carries an extra, so it skips the snackbar.
        if (extras == null) {
            try {
                CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                Snackbar snackBar;
                if (congrat_message.equals("")){
                    snackBar = Snackbar.make(coordinatorLayout, getString(R.string.WelcomeMsg), Snackbar.LENGTH_LONG);
                }else {
                    snackBar = Snackbar.make(coordinatorLayout, congrat_message, Snackbar.LENGTH_LONG);
                }

                // The text view is looked up inside the snackbar's own view to center its message.
                View snackbarView = snackBar.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                snackBar.show();
            }catch (Exception ignored){}
        }
        try {
            // If the font asset cannot be loaded, fontRegular stays null.
            fontRegular = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
        } catch (Exception e) {
        }
        // get Gson and sharedPreferences
        editor = sharedPreferences.edit();
        gson = new Gson();

        // favoriteGroups holds a JSON array of group titles. With no saved key, Gson is given null
        // and returns null, and the resource array all fills the spinner instead.
        String json_saved_groups = sharedPreferences.getString("favoriteGroups", null);
        String[] groupsArray = gson.fromJson(json_saved_groups,String [].class);

        addFavoriteGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-group dialog fragment, with a custom style, through the framework
                // FragmentManager.
                android.app.FragmentManager fm = getFragmentManager();
                AddFavoriteGroupFragment addFavoriteGroupFragment = new AddFavoriteGroupFragment();
                addFavoriteGroupFragment.setStyle(0, R.style.CustomDialog);
                addFavoriteGroupFragment.show(fm, "fragment_edit_name");
            }
        });

        // The listener is attached before the adapter and the selection, so the initial selection
        // at layout time calls onItemSelected, which builds the list.
        spinner.setOnItemSelectedListener(this);
        List<String> categories = new ArrayList<String>();
        Collections.addAll(categories, (groupsArray== null)?getResources().getStringArray(R.array.all):groupsArray);
        // Creating adapter for spinner
        MySpinnerAdapter dataAdapter = new MySpinnerAdapter(this,R.layout.spinner_item, new ArrayList<String>(categories));
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(dataAdapter);
        // Restores the last chosen group; for example, a stored 2 reselects the third title.
        spinner.setSelection(newGroupID);

        // 999 plus one gives 1000, which is stored as 3; the counter keeps climbing from there.
        app_opened = app_opened+1;
        if (app_opened==1000)
            app_opened =3;
        savePreferences("app_opened", app_opened);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its title is then cleared so only the custom
        // views show.
        setSupportActionBar(toolbar);
        //     Remove Toolbar title text
        getSupportActionBar().setTitle("");
        //FAB
        try {
            // Any failure while building the popup menu hides the floating button instead of
            // stopping startup.
            final FloatingActionButton fab_menu = findViewById(R.id.fav);

            // Separators sit between the items. The id given with setId selects the switch case in
            // the callback below.
            List<DroppyMenuItemInterface> menuItems = new ArrayList<DroppyMenuItemInterface>();

            //Standard menu item
            menuItems.add(new DroppyMenuItem(getString(R.string.txtSetting), R.drawable.ic_action_settings));
            menuItems.add(new DroppyMenuSeparator());
            menuItems.add(new DroppyMenuItem(getString(R.string.txtShare), R.drawable.ic_action_share).setId(2));
            menuItems.add(new DroppyMenuSeparator());
            menuItems.add(new DroppyMenuItem(getString(R.string.rate), R.drawable.ic_star).setId(4));
            menuItems.add(new DroppyMenuSeparator());
            menuItems.add(new DroppyMenuItem(getString(R.string.more_apps), R.drawable.ic_more_app).setId(6));
            menuItems.add(new DroppyMenuSeparator());
            menuItems.add(new DroppyMenuItem(getString(R.string.contact), R.drawable.ic_email).setId(10));
            menuItems.add(new DroppyMenuSeparator());
            menuItems.add(new DroppyMenuItem(getString(R.string.help), R.drawable.help).setId(12));
            menuItems.add(new DroppyMenuSeparator());
            menuItems.add(new DroppyMenuItem(getString(R.string.exit), R.drawable.ic_menu_exit).setId(14));
            menuItems.add(new DroppyMenuSeparator());

            DroppyClickCallbackInterface callback = new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {
                    // Each item is given the id of its case above; an item without one would get
                    // its position among the items.
                    switch (id) {
                        // The settings item, the only one added without setId.
                        case 0:
                            Intent intent1 = new Intent(MainActivity3.this, Setting.class);
                            startActivity(intent1);
                            break;
                        case 2:
                            try {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                // The shared text ends with this app's store URL, built from its
                                // own package name.
                                String shareBody = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.ShareMsg1) + " " + getString(R.string.qary) + "\n" + getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                                String shareSub = getString(R.string.app_name);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.txtShare)));
                            } catch (Exception ignored) {
                            }
                            break;
                        case 4:
                            try {
                                // The market scheme opens a store app; if no activity handles it,
                                // the http store page opens instead. Any other exception is
                                // swallowed.
                                String str = "market://details?id=" + getPackageName();
                                Uri stringuri = Uri.parse(str);
                                Intent i = new Intent(Intent.ACTION_VIEW, stringuri);
                                // NO_HISTORY keeps the store page off the back stack; NEW_DOCUMENT
                                // with MULTIPLE_TASK opens it as a separate task.
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    String s = "http://play.google.com/store/apps/details?id=" + getPackageName();
                                    Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s));
                                    startActivity(in);
                                }
                            } catch (Exception ignored) {
                            }
                            break;
                        case 6:
                            String str;
                            Intent i;
                            try
                            {
                                // Opens another app's store listing by its fixed package name,
                                // with the same market-then-http fallback.
                                str = "market://details?id=com.example.quranpro";
                                Uri stringuri = Uri.parse (str);
                                i = new Intent(Intent.ACTION_VIEW , stringuri);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(i);
                                }
                                catch (ActivityNotFoundException e) {
                                    str = "http://play.google.com/store/apps/details?id=com.example.quranpro";
                                    Intent in  = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse (str));
                                    startActivity(in);
                                }
                            }catch (Exception ignored) {
                            }
                            break;

                        case 8:
                            str = "market://details?id=com.example.tafseer";
                            i = new Intent(Intent.ACTION_VIEW , Uri.parse (str));
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try{
                                startActivity(i);
                            }catch (Exception e11){
                                str = "http://play.google.com/store/apps/details?id=com.example.tafseer";
                                Intent in  = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse (str));
                                startActivity(in);
                            }
                            break;
                        // Opens the in-app email screen; failures are ignored.
                        case 10:
                            try {
                                Intent intent = new Intent(MainActivity3.this, Email.class);
                                startActivity(intent);
                            }catch (Exception ignored){
                            }
                            break;
                        case 12:
                            try {
                                android.content.res.Resources res = MainActivity3.this.getResources();
                                android.content.res.Configuration conf = res.getConfiguration();
                                // Sets the layout direction from the configuration's locale before
                                // the help dialog is built.
                                conf.setLayoutDirection(conf.locale);
                                AlertDialog.Builder alertDialogHelp = new AlertDialog.Builder(MainActivity3.this);
                                alertDialogHelp.setTitle(getString(R.string.help));
                                // The help text is a Markdown-like string with [i] and [img] tags,
                                // rendered by the auto-fit web view with styles.css. The settings
                                // hint is appended after the page text.
                                String enLangSettings="""
10. To change the theme of the app go to [i]Settings page \u2794 Quran Theme \u2794 Light theme\s""";
                                String enPage = """
                                    [i]This is the LISTEN page. \s
                                    
                                    Select Surah from the drop down menu, switch the player to [i]audio only mode[/i], listen to it in [i]download mode[/i]...\s
                                    All these options are in the [i]settings page[/i]
                                    
                                    [img]file:///android_asset/Ch2.png" width="90%" height="90%[/img]
                                    
                                    """;
                                enPage=enPage+enLangSettings;
                                com.vansuita.materialabout.views.AutoFitWebView webView = new com.vansuita.materialabout.views.AutoFitWebView(MainActivity3.this);
                                webView.setLayoutParams (new AppBarLayout.LayoutParams (AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT));
                                webView.setScrollBarStyle (android.view.View.SCROLLBARS_INSIDE_OVERLAY);
                                webView.loadMarkdown(enPage, "file:///android_asset/styles.css");
                                alertDialogHelp.setView(webView);
                                // The neutral button opens the Help activity; the positive button
                                // only closes the dialog.
                                alertDialogHelp.setNeutralButton(getString(R.string.check_sound_files), (d, w) -> startActivity(new Intent(MainActivity3.this, Help.class)));
                                alertDialogHelp.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                alertDialogHelp.show();
                            }catch (Exception ignored){
                            }
                            break;
                        case 14:
                            // Exit from the menu takes the same path as a double back press.
                            exit_function();
                            break;
                    }
                }
            };

            // triggerOnAnchorClick makes a tap on the floating button open the popup.
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(this, fab_menu).setOnClick(callback).triggerOnAnchorClick(true);
            for (DroppyMenuItemInterface menuItem : menuItems) droppyBuilder.addMenuItem(menuItem);
            // The offsets place the popup slightly left of and below the button, and no animation
            // is used.
            DroppyMenuPopup droppyMenu = droppyBuilder.setXOffset(-20).setYOffset(25).setPopupAnimation(null).build();

            fab_menu.show();
        }catch (Exception e){
            ((FloatingActionButton)findViewById(R.id.fav)).hide();
        }

        // On API 30 and up, with the permissions already held, use_old_path becomes true only when
        // every expansion file is found at the legacy external path with its exact size.
        // Otherwise, and on older APIs, false is stored. An empty Config.xAPKS counts as all
        // found.
        boolean android11Updater=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && checkIfAlreadyhavePermission()) {
            int allFilesFound =1;
            for (XFile xFile : Config.xAPKS) {
                if (!expansionFileExist(this,
                        Helpers.getExpansionAPKFileName(this, xFile.mIsMain, xFile.mFileVersion), xFile.mFileSize)) {
                    allFilesFound = 0;
                    break;
                }
            }

            if (allFilesFound == 1) {
                android11Updater=true;
            }
        }
        android11_updated=android11Updater;
        // commit writes synchronously, so use_old_path is saved before play1 may start the player
        // below.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("use_old_path", android11_updated);
        editor.commit();
        //play when start the application
        if (autostart && (!first_time) && listViewCount>0) {
            // Runtime storage permissions are checked only on API 23 to 29. Below 23 they are
            // install-time grants, and on 30 and up this code does not ask for them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (!checkIfAlreadyhavePermission()) {
                    Permissions_checker();
                } else {
                    play1();
                }
            } else {
                play1();
            }

        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Rebuilds the visible list on every change of the query text, including an empty
                // query, which matches every row.
                ArrayList<HashMap<String, String>> list;
                final List<Integer> indicesOfMatching = new ArrayList<Integer>();
                list = new ArrayList<HashMap<String, String>>();

                // Filtering only applies to the full list. With a group selected, the result is an
                // empty list.
                if(spinner.getSelectedItemPosition()==0){
                    suras = getResources().getStringArray(R.array.Suarnames);
                    suras_eng = getResources().getStringArray(R.array.Suarnames_english);
                    juz = getResources().getStringArray(R.array.Juz);

                    // A row matches when either name contains the query, ignoring case.
                    // indicesOfMatching records each match's index in the full arrays: if rows 4
                    // and 17 match, tapping the second result sets position 17.
                    for (int i = 0; i < 114; i++) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        if (suras_eng[i].toLowerCase().contains(newText.toLowerCase())|| suras[i].toLowerCase().contains(newText.toLowerCase())) {
                            temp.put("First", suras_eng[i]);
                            temp.put("Second", suras[i]);
                            temp.put("Third", juz[i]);
                            list.add(temp);
                            indicesOfMatching.add(i);
                        }
                    }
                }
                // A new adapter replaces whatever the list showed before.
                ListViewAdapter listVideoAdapter = new ListViewAdapter(MainActivity3.this, list);
                listView.setAdapter(listVideoAdapter);

                // Replaces the item click listener so filtered rows map back through
                // indicesOfMatching. Clicks do nothing while a group is selected.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(newGroupID==0) {
                            MainActivity3.this.position = indicesOfMatching.get(position);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                if (!checkIfAlreadyhavePermission()) {
                                    Permissions_checker();
                                } else {
                                    check_apkx();
                                }
                            } else {
                                check_apkx();
                            }
                        }

                    }
                });

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        // The shared dialog is dismissed so its window is not left attached to a destroyed
        // activity.
        if (dialog!=null)
            if((dialog.isShowing())){
                dialog.dismiss();
            }
        super.onDestroy();
        // Asks the runtime for a garbage collection after teardown.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        newGroupID = position;
        savePreferences("newGroupID",newGroupID);
        // The arrays are cleared first, so the null check below can tell whether a group has any
        // contents.
        suras =null;juz =null;suras_eng = null;

        final ArrayList<HashMap<String, String>> list;
        list = new ArrayList<HashMap<String, String>>();
        final List<String> groupsStrings = new ArrayList<String>();
        final String[] groupsArray;
        if(position==0){
            groupsArray = null;
            //SearchView
            searchView.setVisibility(View.VISIBLE);
            suras = getResources().getStringArray(R.array.Suarnames);
            suras_eng = getResources().getStringArray(R.array.Suarnames_english);
            juz = getResources().getStringArray(R.array.Juz);
            // Relies on each of the three arrays having at least 114 entries. Row i holds the
            // English name, the other name and the juz text at index i.
            for (int i = 0; i < 114; i++) {
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("First", suras_eng[i]);
                temp.put("Second", suras[i]);
                temp.put("Third", juz[i]);
                list.add(temp);
            }

        }
        else{// custom favorite group
            searchView.setVisibility(View.GONE);
            //get list of surah number

            String title = sharedPreferences.getString("favoriteGroups" + spinner.getSelectedItem().toString(), null);
            groupsArray = gson.fromJson(title,String [].class);


            if(groupsArray!=null) {
                for (int i = 0; i < groupsArray.length; i++) {
                    groupsStrings.add(groupsArray[i]);
                }
                suras = groupsStrings.toArray(new String[groupsStrings.size()]);
            }


            if (suras!=null && suras.length>0){
                for (int i = 0; i < suras.length; i++) {
                    HashMap<String, String> temp = new HashMap<String, String>();
                    // Each stored index selects its row in the three resource arrays; an entry
                    // that is not a number, or is out of range, throws here.
                    temp.put("First", getResources().getStringArray(R.array.Suarnames_english)[Integer.parseInt(groupsArray[i])]);
                    temp.put("Second", getResources().getStringArray(R.array.Suarnames)[Integer.parseInt(groupsArray[i])]);
                    temp.put("Third", getResources().getStringArray(R.array.Juz)[Integer.parseInt(groupsArray[i])]);
                    list.add(temp);
                }
            }

        }

        // A group with no saved key leaves suras null and shows the add button instead of the
        // list.
        if (position!=0 && suras==null){
            listView.setVisibility(View.INVISIBLE);
            addSuarButton.setVisibility(View.VISIBLE);
            addSuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteGroupTitle = spinner.getSelectedItem().toString();
                    MultiSpinner mySpinner = findViewById(R.id.multispinner);
                    mySpinner.performClick(MainActivity3.this);
                }
            });
        }else{
            // Position 0 never reaches this with a null suras. A group saved as an empty array
            // shows the same add button.
            if(suras.length==0){
                listView.setVisibility(View.INVISIBLE);
                addSuarButton.setVisibility(View.VISIBLE);
                addSuarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favoriteGroupTitle = spinner.getSelectedItem().toString();
                        MultiSpinner mySpinner = findViewById(R.id.multispinner);
                        mySpinner.performClick(MainActivity3.this);
                    }
                });
            }else{
                //restore listView position
                View v = listView.getChildAt(0);
                // Restores the scroll position saved by save_current_list_position.
                index = sharedPreferences.getInt("index", 0);
                // top falls back to the current first child's offset, or 0 when the list has no
                // children yet.
                top = sharedPreferences.getInt("top", (v == null) ? 0 : (v.getTop() - listView.getPaddingTop()));

                listView.setVisibility(View.VISIBLE);
                addSuarButton.setVisibility(View.GONE);

                // The full list uses ListViewAdapter; groups use the favorite adapter.
                if(position==0){
                    adapter = new ListViewAdapter(MainActivity3.this, list);
                    listView.setAdapter(adapter);
                }else {
                    // The click callback passed to the favorite adapter does nothing.
                    adapter_fav = new ListViewAdapter_fav(MainActivity3.this, list,new MyInterface(){
                        @Override
                        public void onClickPosition(int position) {
                        }
                    });
                    listView.setAdapter(adapter_fav);
                }
                // Applied after the adapter is set, so the restored row is one the new adapter can
                // show.
                listView.setSelectionFromTop(index, top);


                // Recreated on each selection so it captures this selection's groupsArray. In a
                // group stored as ["0","35"], tapping row 1 sets position 35.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (newGroupID == 0) {
                            MainActivity3.this.position = position;
                        } else {
                            MainActivity3.this.position = Integer.valueOf(groupsArray[position]);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            if (!checkIfAlreadyhavePermission()) {
                                Permissions_checker();
                            } else check_apkx();
                        } else check_apkx();
                    }
                });

                ImageView removeButton = findViewById(R.id.removeGroup);
                // The remove button shows only while a group, not the full list, is selected.
                if (spinner.getSelectedItemPosition() > 0) {
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    removeButton.setVisibility(View.GONE);
                }
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the saved selection to the full list and deletes this group's
                        // contents key.
                        savePreferences("newGroupID", 0);
                        editor.putString("favoriteGroups" + spinner.getSelectedItem().toString(), null);
                        editor.apply();

                        List<String> loadedGroups = new ArrayList<String>();
                        String groups = sharedPreferences.getString("favoriteGroups", null);
                        String[] loadedGroups_array = gson.fromJson(groups, String[].class);
                        Collections.addAll(loadedGroups, loadedGroups_array);
                        int i = 0;
                        // Removes only the first title equal to the selected one, saves the
                        // remaining titles as JSON, and then restarts this activity.
                        while (i < loadedGroups.size()) {
                            if (loadedGroups.get(i).equals(spinner.getSelectedItem().toString())) {
                                loadedGroups.remove(i);
                                // save the remaining groups
                                String gson_string = gson.toJson(loadedGroups);
                                editor.putString("favoriteGroups", gson_string);
                                editor.apply();

                                CharSequence message = getString(R.string.removeSuarSuccessfully);
                                try {
                                    ToastCompat.makeText(MainActivity3.this, "" + message, Toast.LENGTH_SHORT).show();
                                }catch (Exception ignored){}
                                // The restart carries an extra, which also suppresses the welcome
                                // snackbar. The newGroupID of 0 saved above is what selects the
                                // full list again.
                                Intent intent = new Intent(v.getContext(), MainActivity3.class);
                                int selected_position=0;
                                intent.putExtra("newGroupID",selected_position);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // finish runs before startActivity, so the old instance goes away
                                // and the new one rebuilds the spinner from the updated groups.
                                finish();
                                startActivity(intent);
                                break;
                            }
                            i++;
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Counts this exit, then picks at most one prompt from exit_counter % 5 and the matching
     * pressed flag. If none applies, it shows the athkar dialog on launches where app_opened % 5
     * is 1, and otherwise ends the process. Every prompt's exit button, back press and failure end
     * the process.
     */
    public final void onexit() {
        exit_counter = exit_counter + 1;
        savePreferences("exit_counter", exit_counter);

        // The rate prompt has no upper limit: counts 2, 7, 12, 17 and so on show it until
        // rate_pressed is set.
        if ((exit_counter % 5) == 2 && !rate_pressed) {
            //rating App
            try {
                // The shared dialog is built once and sized to 80% by 40% of the coordinator
                // layout as measured at that moment. The content layout chosen on first creation
                // is kept by later calls, which find views by the same ids.
                if (dialog == null) {
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.rate_dialog);
                    dialog.setCancelable(true);
                    final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                    int width = (int) (coordinatorLayout.getWidth() * 0.80);
                    int height = (int) (coordinatorLayout.getHeight() * 0.40);
                    dialog.getWindow().setLayout(width, height);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                }
                TextView dialogMessage = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView titleTextView = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                titleTextView.setText(getString(R.string.rate));
                dialogMessage.setText(getString(R.string.rating));
                Button confirm_Button = dialog.getWindow().findViewById(R.id.confirm);
                Button cancel_Button = dialog.getWindow().findViewById(R.id.cancel);
                try {
                    titleTextView.setTypeface(fontRegular);
                    confirm_Button.setTypeface(fontRegular);
                    cancel_Button.setTypeface(fontRegular);
                } catch (Exception ignored) {

                }
                // Rate
                confirm_Button.setText(getString(R.string.rate));
                cancel_Button.setText(getString(R.string.exit));
                // RateButton onClickListener
                confirm_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Marking the app rated before leaving stops this prompt on later
                            // exits.
                            rate_pressed = true;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("rate_key", true);
                            editor.commit();

                            String str = "market://details?id=" + getPackageName();
                            Uri stringuri = Uri.parse(str);
                            Intent i = new Intent(Intent.ACTION_VIEW, stringuri);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                String s = "http://play.google.com/store/apps/details?id=" + getPackageName();
                                Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s));
                                startActivity(in);
                            }
                            System.exit(0);
                            dialog.dismiss();
                        } catch (Exception e) {
                            String s = "http://play.google.com/store/apps/details?id=" + getPackageName();
                            Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s));
                            startActivity(in);
                            dialog.dismiss();
                            System.exit(0);
                        }
                    }
                });
                // CancelButton onClickListener
                cancel_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                // Back or a tap outside cancels the dialog, and that also ends the process.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                });
                dialog.show();
            } catch (Exception ignored) {
                System.exit(0);
            }
        } else if ((exit_counter % 5) == 3 && !share_pressed && exit_counter < 15) {
            //Sharing app
            try {
                // The share prompt needs exit_counter % 5 == 3, a count below 15, and no earlier
                // share, so it can appear only at counts 3, 8 and 13.
                if (dialog == null) {
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exit_dialog);
                    final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                    int width = (int) (coordinatorLayout.getWidth() * 0.80);
                    int height = (int) (coordinatorLayout.getHeight() * 0.40);
                    dialog.getWindow().setLayout(width, height);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                }

                TextView dialogMessage = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView TitleTextView = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                dialogMessage.setText(getString(R.string.shaing));
                TitleTextView.setText(getString(R.string.App_Sharing));

                Button confirm_Button = dialog.getWindow().findViewById(R.id.confirm);
                Button cancel_Button = dialog.getWindow().findViewById(R.id.cancel);
                try {
                    TitleTextView.setTypeface(fontRegular);
                    confirm_Button.setTypeface(fontRegular);
                    cancel_Button.setTypeface(fontRegular);
                } catch (Exception ignored) {

                }
                // Share
                confirm_Button.setText(getString(R.string.App_Sharing));
                cancel_Button.setText(getString(R.string.exit));
                confirm_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Recorded before the chooser opens, so this prompt stops appearing
                            // even if the share is abandoned.
                            share_pressed = true;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("share_pressed", true);
                            editor.commit();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String shareBody = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.ShareMsg1) + " " + getString(R.string.qary) + "\n" + getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                            String shareSub = getString(R.string.app_name);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.txtShare)));
                            // Dismissing without exiting lets the chooser take over; the process
                            // stays alive.
                            dialog.dismiss();
                        } catch (Exception ignored) {
                            System.exit(0);
                        }
                    }
                });
                // CancelButton onClickListener
                cancel_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                });

                dialog.show();
            } catch (Exception ignored) {
                System.exit(0);
            }
        } else if ((exit_counter % 5) == 4 && !contact_pressed && exit_counter < 15) {
            //Contact us
            try {
                // The contact prompt follows the same pattern at exit_counter % 5 == 4, so only at
                // counts 4, 9 and 14, until contact is pressed.
                if (dialog == null) {
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exit_dialog);
                    final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                    int width = (int) (coordinatorLayout.getWidth() * 0.80);
                    int height = (int) (coordinatorLayout.getHeight() * 0.40);
                    dialog.getWindow().setLayout(width, height);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                }

                TextView dialogMessage = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView TitleTextView = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                dialogMessage.setText(getString(R.string.contacting));
                TitleTextView.setText(getString(R.string.contact));

                Button confirm_Button = dialog.getWindow().findViewById(R.id.confirm);
                Button cancel_Button = dialog.getWindow().findViewById(R.id.cancel);
                try {
                    TitleTextView.setTypeface(fontRegular);
                    confirm_Button.setTypeface(fontRegular);
                    cancel_Button.setTypeface(fontRegular);
                } catch (Exception ignored) {

                }
                // Contact
                confirm_Button.setText(getString(R.string.send_email));
                cancel_Button.setText(getString(R.string.exit));
                confirm_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Recorded before the email screen opens, so this prompt stops
                            // appearing.
                            contact_pressed = true;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("contact_pressed", true);
                            editor.commit();
                            Intent mailIntent = new Intent(MainActivity3.this, Email.class);
                            startActivity(mailIntent);
                            dialog.dismiss();
                        } catch (Exception ignored) {
                            System.exit(0);
                        }
                    }
                });
                // CancelButton onClickListener
                cancel_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                });
                dialog.show();
            } catch (Exception ignored) {
                System.exit(0);
            }
        } else if ((app_opened % 5) == 1) {
            // The athkar dialog appears only when none of the three prompts applied and app_opened
            // % 5 is 1.
            show_athkar_dialog();
        } else {
            System.exit(0);
        }
    }

    /**
     * Resumes the last item at launch, with the same expansion-file gate as check_apkx. For a
     * group, it only plays when the saved item belongs to the selected group.
     */
    public final void play1(){
        if(expansionFilesDelivered()){

           boolean allowed =false;
           if(spinner.getSelectedItemPosition() == 0){
               allowed = true;
           }else{
                List<String> groupsStrings = new ArrayList<String>();
                String title = sharedPreferences.getString("favoriteGroups" + spinner.getSelectedItem().toString(), null);
                String[] groupsArray = gson.fromJson(title, String[].class);
                if (groupsArray != null) {
                    for (int i = 0; i < groupsArray.length; i++) {
                        groupsStrings.add(groupsArray[i]);
                    }
                }

                // Groups store 0-based indices while saved_audio_index is 1-based, so resuming
                // item 36 requires "35" in the group.
                allowed = groupsStrings.contains(String.valueOf(saved_audio_index - 1));
            }

            if(allowed) {
                Player_is_playing = true;
                Intent intent = new Intent(this, com.solravia.data.google.PlayerActivity.class);
                intent.putExtra("STREAM1", saved_audio_index);
                intent.putExtra("newGroupID", newGroupID);
                intent.putExtra("SelectedItem", spinner.getSelectedItem().toString());

                // Unlike check_apkx, it passes the stored offset, so playback resumes mid-item.
                intent.putExtra("saved_media_position", saved_media_position);
                first_time = false;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("first_time", first_time);
                editor.commit();
                startActivityForResult(intent, 1);
            }
        }else{
            // Without the expansion files, the download screen replaces this activity.
            Intent intent = new Intent(this, com.solravia.data.google.DownloadActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Each permission starts at 0, which equals PERMISSION_GRANTED, so a permission
                // absent from the result arrays counts as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                perms.put(Manifest.permission.VIBRATE, 0);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for
                if ((perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) &&
                        (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    // All three granted: proceed to the expansion check and the player.
                    check_apkx();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.permission_important).setMessage(getString(R.string.rejected_permissions));
                    builder.setNeutralButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Agreeing to be asked again marks the next check as a retry, in which
                            // a missing permission without a rationale counts as a permanent
                            // denial and leads to the settings snackbar.
                            first_time_request_permission=false;
                            Permissions_checker();
                        }
                    });
                    builder.setNegativeButton(R.string.txtNo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Declining only closes the dialog; nothing is played.
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Advances and stores the message counter, then shows the shared dialog with the matching
     * string and one exit button. Closing the dialog in any way ends the process.
     */
    public final void show_athkar_dialog(){
        athkar_counter =athkar_counter+ 1;
        // The counter cycles through 0..11: a stored 11 becomes 12, which is reset to 0.
        if(athkar_counter ==12)
            athkar_counter = 0;
        savePreferences("athkar_counter", athkar_counter);

        try{
            if (dialog==null){
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.adhkar_dialog);
                dialog.setCancelable(true);
                final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
                int width = (int)(coordinatorLayout.getWidth()*0.80);
                int height = (int)(coordinatorLayout.getHeight()*0.40);
                dialog.getWindow().setLayout(width,height);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
            }
            TextView dialogMessage = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
            TextView titleTextView = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
            titleTextView.setText(getString(R.string.salam));
            // The message is looked up by resource name, athkar followed by the counter (athkar0
            // to athkar11). A missing name gives id 0, getString throws, and the outer catch ends
            // the process.
            dialogMessage.setText(getString(getResources().getIdentifier("string/athkar"+athkar_counter, null, getPackageName())));
            Button confirm_Button = dialog.getWindow().findViewById(R.id.confirm);

            try{
                titleTextView.setTypeface(fontRegular);
                confirm_Button.setTypeface(fontRegular);
                confirm_Button.setText(getString(R.string.exit));
            }catch (Exception ignored){

            }
            // ExitButton onClickListener
            confirm_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        System.exit(0);
                        dialog.dismiss();
                    }catch (Exception e){
                        String s = "http://play.google.com/store/apps/details?id="+getPackageName();
                        Intent in  = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse (s));
                        startActivity(in);
                        dialog.dismiss();
                        System.exit(0);
                    }
                }
            });
            // Back or a tap outside also ends the process.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    System.exit(0);
                }
            });
            dialog.show();
        }catch (Exception ignored){
            System.exit(0);
        }

    }

    /**
     * Writes one int synchronously with commit. The Integer is unboxed, so passing null would
     * throw.
     */
    public final void savePreferences(String key, @NonNull Integer value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Stores the first visible row and its offset below the list padding; with no children
     * visible, the offset is 0.
     */
    public final void save_current_list_position(){
        //save the position
        index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
        savePreferences("index", index);
        savePreferences("top",top);

    }

    /**
     * Returns false at the first expansion file that Helpers cannot find with the expected size.
     * The last argument, false, asks Helpers not to delete a file whose size does not match. An
     * empty Config.xAPKS yields true.
     */
    public final boolean expansionFilesDelivered() {
        for (XFile xf : Config.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Checks the legacy location: external storage plus Constants.EXP_PATH plus the package name
     * plus the file name. A file counts only when its length equals fileSize exactly.
     */
    private boolean expansionFileExist(Context context,String fileName, long fileSize){

            File fileForNewFile = new File(Environment.getExternalStorageDirectory().toString() +
                    Constants.EXP_PATH + context.getPackageName() + File.separator + fileName);
            return fileForNewFile.exists() && (fileForNewFile.length() == fileSize);

    }

    /**
     * Spinner adapter that sets a font and an 18sp text size on both the selected view and the
     * drop-down rows.
     */
    public static class MySpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Instance initializers run after the super constructor, so getContext() already returns
         * the passed context. Each adapter loads its own Typeface.
         */
        public Typeface fontRegular= Typeface.createFromAsset(getContext().getAssets(), "fonts/dinnext.otf");

        public MySpinnerAdapter(android.content.Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            // Drop-down rows use the regular style.
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTypeface(fontRegular);
            v.setTextSize(18);
            return v;
        }

        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // The collapsed spinner shows the selected title in bold.
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTypeface(fontRegular,Typeface.BOLD);
            v.setTextSize(18);
            return v;
        }
    }
}
