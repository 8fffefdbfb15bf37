/*
 * Singleton that hands out Retrofit service proxies. It builds its Retrofit lazily and again
 * whenever the configured base URL changes. AdSdkSetup.setup must have run first, since the URL is
 * read through its context.
 */
package com.cydelor.ad.server;

import com.cydelor.ad.AdChannelInitializer;
import com.cydelor.ad.init.AdSdkSetup;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the ad server. The base URL is the manifest meta-data "cydelor_ad_server_url",
 * read on each create so a changed setting takes effect.
 */
public class ApiClient {
    public static final String META_BASE_URL = "cydelor_ad_server_url";
    private static final ApiClient INSTANCE = new ApiClient();
    private Retrofit retrofit;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads cannot build Retrofit at once; the URL must be set and end in
     * "/", since Retrofit rejects a missing URL or a path without the trailing slash.
     */
    public synchronized <T> T create(Class<T> api) {
        String url = AdChannelInitializer.readMetaData(AdSdkSetup.getContext(), META_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit.create(api);
    }
}
