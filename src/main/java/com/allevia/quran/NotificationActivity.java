/*
 * Shows one notification's title, message and optional image, taken from the intent extras set by
 * the messaging service. Without extras the activity finishes and, when it is the task's root,
 * opens SplashActivity instead. The buttons get listener objects built with this activity. The
 * translate listener also receives the system locale string. load_picture downloads img_url off
 * the main thread and sizes the header from the image's aspect ratio. JsonTask_translate fetches a
 * translation as JSON and swaps the message text for its result field.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevia.menshawy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationActivity extends Activity{

    public Button hadith_back, hadith_share, hadith_translate;
    public ImageView hadith_image;
    public TextView hadith_title, hadith_message;
    public String title, message;
    /**
     * Starts empty but is replaced by the extras' img_url, which is null for notification-payload
     * messages; both values skip the image download.
     */
    public String img_url = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hadith);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            message = bundle.getString("message");
            img_url = bundle.getString("img_url");
        } else {
            // Opened without extras, e.g. from a tray entry that carries none: if no other
            // activity sits below it in the task, the app is started from SplashActivity so the
            // user does not land nowhere.
            boolean isLaunchedFromNotificationTray = isTaskRoot();
            if(isLaunchedFromNotificationTray){
                Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
            finish();
        }

        // finish() does not end onCreate, so the view setup must be guarded again.
        if(bundle != null){
            //customized hadith activity
            hadith_title = findViewById(R.id.hadith_title);
            hadith_message = findViewById(R.id.hadith_message);
            hadith_back = findViewById(R.id.hadith_back);
            hadith_image = findViewById(R.id.hadith_image);
            hadith_share = findViewById(R.id.hadith_share);
            hadith_translate = findViewById(R.id.hadith_translate);

            hadith_back.setOnClickListener(new CloseClickListener(this));

            hadith_share.setOnClickListener(new ShareClickListener(this));

            // Translation is offered only outside Arabic locales
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                //noinspection deprecation
                locale = Resources.getSystem().getConfiguration().locale;
            }

            String savedLanguage = locale.toString();

            // The translate button is hidden for Arabic system locales, though its listener is
            // still set.
            if(savedLanguage.startsWith("ar")) {
                hadith_translate.setVisibility(View.GONE);
            }

            hadith_translate.setOnClickListener(new TranslateClickListener(this, savedLanguage));

            hadith_title.setText(title);
            hadith_message.setText(message);

            if (img_url != null && !img_url.isEmpty()) {
                Context context = this.getApplicationContext();
                new load_picture(context).execute();
            }
        }
    }

    /**
     * Shares the plain text through a chooser titled with the app name. Both intents carry
     * NEW_TASK, so the given context need not be an activity.
     */
    public final void onshare_message_only(Context context, String message, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.app_name));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);

    }


    public class load_picture extends AsyncTask<String, Void, Bitmap> {

        public load_picture(Context applicationContext) {
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                // Reads the activity's img_url, with the same 75-second timeouts as the messaging
                // service; an IOException or an undecodable stream gives null, and the header then
                // stays as the layout defines it.
                if (img_url == null) {
                    bitmap = null;
                } else {
                    URL url = new URL(img_url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(75000);
                    conn.setReadTimeout(75000);
                    conn.setDoInput(true);
                    conn.connect();
                    try (InputStream is = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        conn.disconnect();
                    }
                }
            } catch (IOException e) {
                bitmap = null;

            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {

                try {
                    final RelativeLayout relativeLayout = findViewById(R.id.header_layout);
                    // Posted to the header so it runs on the next pass of the main thread's queue,
                    // after any pending layout, when getWidth() normally holds the laid-out width.
                    relativeLayout.post(new Runnable()
                    {
                        @Override
                        public void run() {

                            int initialImageSize = 6;
                            double ratio = (double) bitmap.getHeight() / bitmap.getWidth();

                            relativeLayout.setVisibility(View.VISIBLE);

                            ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            // Height is half the width scaled by the image's aspect ratio: an
                            // 800x600 image in a 1080-pixel-wide header gives ratio 0.75 and 6 *
                            // 1080 * 0.75 / 12 = 405 pixels.
                            params.height = (int) (initialImageSize * relativeLayout.getWidth() * ratio / 12);
                            relativeLayout.setLayoutParams(params);

                            // image
                            ViewGroup.LayoutParams params_img = hadith_image.getLayoutParams();
                            params_img.width = ViewGroup.LayoutParams.MATCH_PARENT;

                            // The image gets 85% of the header height, 344 pixels in the example
                            // above.
                            params_img.height = (int ) (params.height * 0.85);
                            hadith_image.setLayoutParams(params_img);

                            // Alpha 70 out of 255 draws the image faint, as a backdrop behind the
                            // header.
                            hadith_image.setImageAlpha(70);
                            hadith_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            hadith_image.setImageBitmap(bitmap);

                            hadith_image.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (Exception e) {
                }
            }

        }
    }


    public class JsonTask_translate extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        public String doInBackground(Object[] objects) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            URL url = null;
            try {
                // The URL arrives as the first execute() argument; the request is a GET with
                // caching off.
                url = new URL((String) objects[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);



                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    // Each line is put back with "\n", so a body that lacks a final newline still
                    // ends with one.
                    buffer.append(line + "\n");
                }
                return buffer.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                }
                if (connection != null) connection.disconnect();
            }

            // On null, the JSON parse below throws, and the error message is shown.
            return null;
        }

        // Shows the translated text, or an error message when the result is too short

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            Log.e("dev_testing", "translate is " + o);

            try {
                JSONObject jsonObject1 = new JSONObject((String)o);
                String message = jsonObject1.getString("result");

                // A result shorter than 30 characters, e.g. 12, is replaced by the
                // translation_problem text and the button stays usable; a longer result disables
                // and greys the button, so the message is translated at most once per screen.
                if(message.length()<30){
                    message = getString(R.string.translation_problem);
                }else {
                    hadith_translate.setEnabled(false);
                    hadith_translate.setTextColor(Color.GRAY);
                }

                hadith_message.setText(message);

            } catch (Exception e1) {
                Log.e("dev_testing"," error is: " +e1.getMessage());
                hadith_message.setText(getString(R.string.translation_problem));
            }

        }

    }

    @Override
    public void onBackPressed () {

        finish();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Runtime.gc() only asks for a collection; the VM may ignore it.
        Runtime.getRuntime().gc();

    }
}
