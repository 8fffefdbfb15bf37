/*
 * Retrofit declaration of the ad server's endpoints. It fetches an api code and a switch list by
 * package name. It fetches the slot config with language, version, package, channel, install time
 * and api code. It sends a form-encoded error report. Every reply is wrapped in BaseModel, so
 * ApiCallback can check its code.
 */
package com.cydelor.ad.server;

import com.cydelor.common.network.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The ad server's four calls, relative to ApiClient's base URL.
 */
public interface AdApi {

    @GET("ad/apicode")
    Call<BaseModel<String>> fetchApiCode(@Query("pkg") String pkg);

    /**
     * Retrofit leaves a null String argument out of the query, while the int and long ones are
     * always sent.
     */
    @GET("ad/config")
    Call<BaseModel<List<AdItem>>> fetchConfig(@Query("lang") String lang, @Query("versionCode") int versionCode,
            @Query("pkg") String pkg, @Query("channel") String channel, @Query("installTime") long installTime,
            @Query("apiCode") String apiCode);

    @GET("ad/switch")
    Call<BaseModel<List<ADSwitchModel>>> fetchSwitches(@Query("pkg") String pkg);

    /** systemInfo arrives URL-encoded already (DeviceInfo), so it is sent as it is. */
    @FormUrlEncoded
    @POST("ad/error")
    Call<BaseModel<String>> reportError(@Field("type") int type, @Field("slotKey") String slotKey,
            @Field("networkType") int networkType, @Field("sdkVersion") String sdkVersion,
            @Field("pkg") String packageName, @Field("channel") String appChannel, @Field("brand") String brand,
            @Field("model") String model, @Field("osVersion") String osVersion,
            @Field(value = "systemInfo", encoded = true) String systemInfo);
}
