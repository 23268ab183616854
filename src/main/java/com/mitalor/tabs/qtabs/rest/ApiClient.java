/*
 * Builds the Retrofit instance for API calls: an OkHttpClient with fixed timeouts and basic
 * request logging, Gson conversion and a base URL from AppHelper.
 */
package com.mitalor.tabs.qtabs.rest;

import android.content.Context;

import com.mitalor.tabs.qtabs.helpers.AppHelper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Static, so constructing any ApiClient replaces the context seen by all of them.
     */
    protected static Context context;
    public static OkHttpClient okHttpClient;

    public ApiClient(Context context) {
        ApiClient.context = context;
    }


    /**
     * Each call builds a new OkHttpClient and overwrites the static okHttpClient with it.
     */
    static Retrofit createRetrofit() {
        // Setup logging interceptor
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request and response lines with status, size and timing, but no headers
        // or bodies.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Timeouts in seconds
        httpClient.connectTimeout(20L, TimeUnit.SECONDS);
        httpClient.writeTimeout(20L, TimeUnit.SECONDS);
        httpClient.readTimeout(30L, TimeUnit.SECONDS);

        httpClient.addInterceptor(logInterceptor);

        okHttpClient = httpClient.build();

        return new Retrofit.Builder()
                .baseUrl(AppHelper.getInstance().getLocalhostUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

}
