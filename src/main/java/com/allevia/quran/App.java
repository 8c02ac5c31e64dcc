/*
 * Sets up the process at startup: it installs MultiDex, updates the security provider, starts
 * Firebase Crashlytics and sets up StringDecoder. When a network is present, it starts two
 * background downloads that fill the default shared preferences. JsonTask reads "code,value" lines
 * into splash and ad-timer settings. JsonTask_packages reads a JSON array of pack/id pairs into
 * native and banner ad-unit keys, and it only runs when one of the checked ad-unit keys is still
 * empty. Both tasks write through the shared sharedPreferences field, which onCreate sets before
 * starting either task.
 */
package com.allevia.quran;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.allevia.quran.util.StringDecoder;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class App extends Application {
    /**
     * Holds the split parts of the line JsonTask is processing, overwritten on each line.
     */
    public static String[] namesList;
    /**
     * The package name minus its first 12 characters. It forms the suffix of the packages URL and
     * the prefix of every "pack" value that is matched.
     */
    public String path;
    public static boolean activityVisible;
    /**
     * These fields are filled from preferences only when a network is present, and otherwise stay
     * null.
     */
    public String native_adunit1, native_adunit2, native_adunit3;
    public SharedPreferences sharedPreferences;

    /**
     * Errors are swallowed, including the NullPointerException thrown when sharedPreferences was
     * never set.
     */
    private void saveString(String key, String value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public class JsonTask_packages extends AsyncTask<String, String, String> {

        public void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * Reads the whole response line by line, adding a newline after each one. It returns null
         * on any I/O error.
         */
        public String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                String url_string = StringDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlOjuhilbHNvZnQuY29tL3BhY2thZ2VzL3BhY2thZ2UucGhwP3VzZXJuYW1lPWF0ZWZfZmFyb3VrJnBhc3N3b3JkPWpuaHloVWpoODlJaiZjYXRlZ29yeT0=Rzegx.com:9232") + path;
                URL url_pckgs = new URL(url_string);
                connection = (HttpURLConnection) url_pckgs.openConnection();

                connection.setRequestMethod("GET");
                connection.setUseCaches(false);

                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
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

            return null;
        }

        /**
         * A null result makes the JSONArray constructor throw, and the catch below swallows it, so
         * nothing is saved.
         */
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONArray array = new JSONArray(result);
                JSONObject obj = null;

                String pack, id;
                for (int z = 0; z < array.length(); z++) {
                    obj = array.getJSONObject(z);
                    pack = obj.getString("pack");
                    id = obj.getString("id");

                    // The id must start with the 27-character prefix shown. An id shorter than 27
                    // characters throws, the outer catch ends the loop, and all later entries are
                    // skipped.
                    if (pack.equals(path + "_native1") && id.substring(0, 27).equals("ca-app-pub-0000000000000000")) {
                        saveString("native_ads_1", id);
                    } else if (pack.equals(path + "_native2") && id.substring(0, 27).equals("ca-app-pub-0000000000000000")) {
                        saveString("native_ads_2", id);
                    } else if (pack.equals(path + "_native3") && id.substring(0, 27).equals("ca-app-pub-0000000000000000")) {
                        saveString("native_ads_3", id);
                    } else if (pack.equals(path + "_banner1") && id.substring(0, 27).equals("ca-app-pub-0000000000000000")) {
                        saveString("banner_ads_1", id);
                    } else if (pack.equals(path + "_banner2") && id.substring(0, 27).equals("ca-app-pub-0000000000000000")) {
                        saveString("banner_ads_2", id);
                    } else if (pack.equals(path + "_banner3") && id.substring(0, 27).equals("ca-app-pub-0000000000000000")) {
                        saveString("banner_ads_3", id);
                    }
                }

            } catch (Exception e) {

            }

        }
    }

    public final void download_from_web() {
        new JsonTask_packages().execute("");
    }

    /**
     * Runs only below API 22. OkHttp tries the connection specs in list order, so TLS 1.2 comes
     * first, then the compatible specs, then cleartext. If the setup fails, the builder is
     * returned unchanged.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);
            } catch (Exception exc) {
            }
        }
        return client;
    }

    /**
     * Each call builds a new client with no cache. Connect, write and read each time out after 5
     * seconds, and failed connections are retried.
     */
    public final OkHttpClient getNewHttpClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.followRedirects(true);
        client.followSslRedirects(true);
        client.retryOnConnectionFailure(true);
        client.cache(null);
        client.connectTimeout(5, TimeUnit.SECONDS);
        client.writeTimeout(5, TimeUnit.SECONDS);
        client.readTimeout(5, TimeUnit.SECONDS);

        enableTls12OnPreLollipop(client);
        return client.build();
    }

    /**
     * Returns true when any active network is reported, without checking real internet access. Any
     * error counts as offline.
     */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class in a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Drops the first 12 characters, so "com.allevia.xyz" gives "xyz". A package name
            // shorter than 12 characters throws StringIndexOutOfBoundsException, which none of the
            // catches below handle.
            path = this.getPackageName().substring(12);

            // Any failure in this block is only logged, so Firebase setup below still runs.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().sendUnsentReports();

        // Errors during decoder setup are swallowed, and startup goes on.
        try {
            StringDecoder.initialize(this, s -> {
                s = StringDecoder.coco(s);
                return s;
            });
        } catch (Exception ex) {
        }

        try {
            // Nothing is fetched when offline, and sharedPreferences then stays null.
            if (isConnected(this)) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                read_variables();
                // Both tasks are asynchronous, so these reads see values saved by an earlier
                // launch, not the downloads started now.
                String banner_adunit1 = sharedPreferences.getString("banner_ads_1", "");
                String banner_adunit2 = sharedPreferences.getString("banner_ads_2", "");
                String banner_adunit3 = sharedPreferences.getString("banner_ads_3", "");
                native_adunit1 = sharedPreferences.getString("native_ads_1", "");
                native_adunit2 = sharedPreferences.getString("native_ads_2", "");
                native_adunit3 = sharedPreferences.getString("native_ads_3", "");

                // banner_ads_3 is not part of this check, so it being empty alone does not start a
                // download.
                if (native_adunit1.isEmpty() ||
                        native_adunit2.isEmpty() ||
                        native_adunit3.isEmpty() ||
                        banner_adunit1.isEmpty() ||
                        banner_adunit2.isEmpty()) {
                    download_from_web();
                }
            }
        } catch (Exception exx) {
        }
    }

    public final void read_variables() {
        // download and save
        new JsonTask().execute(StringDecoder.coco("http://qurananowo.aHR0cHM6Ly9hZmdDgtqlhaWVsLmdpdGh1Yi5pby9xdXJhbi50eHQ=Dqquf.com:9704"));
    }

    /**
     * Downloads a text file of "code,value" lines with the OkHttp client and turns each known code
     * into a stored setting.
     */
    public class JsonTask extends AsyncTask<String, String, ArrayList<String>> {

        public ArrayList<String> doInBackground(String... params) {

            BufferedReader reader = null;
            ArrayList<String> lines = null;

            try {
                lines = new ArrayList<>();
                OkHttpClient client;
                client = getNewHttpClient();
                Request.Builder builder;

                ResponseBody body = null;

                if (activityVisible || !activityVisible) {
                    builder = new Request.Builder();
                    URL url = new URL(params[0]);
                    builder.url(url);
                    body = client.newCall(builder.build()).execute().body();

                    InputStream stream_file = body.source().inputStream();

                    reader = new BufferedReader(new InputStreamReader(stream_file));
                    String line = "";

                    while ((line = reader.readLine()) != null)
                        lines.add(line);

                }

            } catch (MalformedURLException e) {
                lines = null;
            } catch (IOException e) {
                lines = null;
            } catch (RuntimeException e) {
                lines = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Returns null after any network or runtime error. An empty response gives an empty
            // list.
            return lines;
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {

            super.onPostExecute(result);

            try {
                // A null result throws here, and the outer catch swallows it.
                if (result.size() > 0) {
                    for (String line : result) {
                        // The static namesList is overwritten for each line. Everything after
                        // the first comma is the value, so "3,a,b" stores "a,b".
                        namesList = line.split(",", 2);

                        // A leading byte-order mark is removed before the code is parsed. A code
                        // that is not a number throws, and the outer catch ends the loop, skipping
                        // the remaining lines. Codes other than 0 to 4 are ignored.
                        switch (Integer.parseInt(namesList[0].replace("\uFEFF", "").trim())) {
                            case 0:
                                try {
                                    // parseBoolean gives false for any text other than "true" in
                                    // any case.
                                    boolean use_splash_congrat = Boolean.parseBoolean(namesList[1]);

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("use_splash_congrat", use_splash_congrat);
                                    editor.commit();
                                } catch (Exception ex) {
                                }
                                break;
                            case 1:
                                try {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("splash_congrat_url", namesList[1]);
                                    editor.commit();
                                } catch (Exception ex) {
                                }
                                break;
                            case 2:
                                try {
                                    // For example, the line "2, 15" is stored as splash_timer 15,
                                    // because the value is trimmed before it is parsed.
                                    int splash_timer = Integer.parseInt(namesList[1].replace("\uFEFF", "").trim());

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("splash_timer", splash_timer);
                                    editor.commit();
                                } catch (Exception ex) {
                                }
                                break;
                            case 3:
                                try {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // The value keeps everything after the first comma, so commas
                                    // inside the message are kept.
                                    editor.putString("congrat_message", namesList[1]);
                                    editor.commit();
                                } catch (Exception ex) {
                                }
                                break;
                            case 4:
                                try {
                                    int ads_timer = Integer.parseInt(namesList[1].replace("\uFEFF", "").trim());

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("ads_timer", ads_timer);
                                    editor.commit();
                                } catch (Exception ex) {
                                }
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }
}
