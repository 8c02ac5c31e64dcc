/*
 * Downloads an image from a URL on a background thread and shows it in the given ImageView.
 * doInBackground builds a fresh OkHttp client with getNewHttpClient, decodes the response body
 * into a Bitmap and returns null on any failure; onPostExecute, on the UI thread, sets the bitmap
 * and stretches it to fill the view only when decoding succeeded.
 */
package com.allevia.quran;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    public final String url;
    public final ImageView imageView;

    public ImageLoadTask(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public Bitmap doInBackground(Void... params) {
        try {
            OkHttpClient client = getNewHttpClient();
            Request request = new Request.Builder()
                    .url(new URL(url))
                    .build();

            Call call = client.newCall(request);
            // The response is closed by try-with-resources after decoding; decodeStream returns
            // null for data it cannot decode, which onPostExecute then ignores.
            try (okhttp3.Response response = call.execute()) {
                assert response.body() != null;
                InputStream is = response.body().source().inputStream();
                return BitmapFactory.decodeStream(is);
            }

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Each call builds a new client that follows redirects, retries on connection failure and uses
     * 5 second connect, write and read timeouts.
     */
    public final OkHttpClient getNewHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);

        // Android versions older than Lollipop MR1 don't enable TLS v1.2 by default,
        // so it is added manually
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));

                // The TLS 1.2 spec is listed first, with the compatible TLS and cleartext specs
                // after it, so plain http URLs are still accepted.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);

            } catch (Exception exc) {
                // A failure is only logged, and the client is built with whatever settings the
                // builder already holds.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return builder.build();
    }


    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result, from a failed request or undecodable data, leaves the view's current
        // image unchanged.
        if (result != null) try {
            imageView.setImageBitmap(result);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (Exception ignore) {
        }
    }

}
