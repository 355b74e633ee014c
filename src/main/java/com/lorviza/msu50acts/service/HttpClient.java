/*
 * Lazily builds one shared Retrofit instance that the services here use. It uses Moshi for JSON
 * and RxJava2 call adapters, over an OkHttp client with connect and read timeouts of 240 seconds.
 */
package com.lorviza.msu50acts.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class HttpClient {
    private static Retrofit msuRetrofit;

    static Retrofit msuInstance() {
        if (msuRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(240, TimeUnit.SECONDS)
                    .connectTimeout(240, TimeUnit.SECONDS)
                    .build();
            msuRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("acts.api.url", "https://acts-backend.example"))
                    .addConverterFactory(MoshiConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
        return msuRetrofit;
    }
}
