/*
 * Hands out Retrofit instances from a single process-wide object, building each one lazily and
 * reusing it for every later request with the same base URL, all over one shared OkHttpClient.
 * getRetrofit and getCab9Retrofit read the same property and default, so they return the same
 * instance.
 */
package com.caltelin.driverapp.common.network;

import android.os.Handler;
import android.os.Looper;

import com.torveza.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * RetrofitClient builds one Retrofit per base URL. Each base URL is read from its system property
 * (driverapp.api.url, driverapp.login.url, driverapp.places.url), defaulting to the URL in the code.
 */

public class RetrofitClient {
    private static final String GOOGLE_PLACES_BASE_URL = "https://maps.googleapis.com/maps/api/";
    /**
     * Created on the first getRetrofitInstance call; the synchronized getter keeps two threads
     * from creating two instances.
     */
    private static RetrofitClient retrofitClient;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Cache keyed by the slash-terminated base URL and touched only under build's lock.
     */
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    public static synchronized RetrofitClient getRetrofitInstance() {
        if (retrofitClient == null) {
            retrofitClient = new RetrofitClient();
        }
        return retrofitClient;
    }

    public Retrofit getDriverAPIRetrofit() {
        return build(System.getProperty("driverapp.login.url", Constants.BASE_URL_LOGIN));
    }

    public Retrofit getRetrofit() {
        return build(System.getProperty("driverapp.api.url", Constants.BASE_URL_API));
    }

    public Retrofit getGooglePlacesRetrofit() {
        return build(System.getProperty("driverapp.places.url", GOOGLE_PLACES_BASE_URL));
    }

    public Retrofit getCab9Retrofit() {
        return build(System.getProperty("driverapp.api.url", Constants.BASE_URL_API));
    }

    private synchronized Retrofit build(String baseUrl) {
        // Retrofit rejects a base URL that lacks a trailing slash, and normalizing before the
        // lookup lets a URL with and without the slash share one entry.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            // Callbacks run on the main thread, as Retrofit does on Android.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /** A JSON object body from alternating keys and values. */
    public static Map<String, Object> jsonBody(Object... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        // Keys sit at even indexes and must be Strings: jsonBody with Id, 5, Name, x gives {Id=5,
        // Name=x}; an odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps
        // its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }
}
