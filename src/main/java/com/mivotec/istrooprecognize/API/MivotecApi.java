/*
 * Retrofit interface with two GET calls: a login that sends user and password as query parameters,
 * and a fetch of update data.
 */
package com.mivotec.istrooprecognize.API;

import com.mivotec.istrooprecognize.bean.AutoUpdataData;
import com.mivotec.istrooprecognize.bean.UserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MivotecApi {
    @GET("/app/login?")
    Call<UserInfo> getUserInfo(@Query("user")String user, @Query("password")String password);

    @GET("/Mobile/Android")
    Call<AutoUpdataData> getUpdataData();
}
