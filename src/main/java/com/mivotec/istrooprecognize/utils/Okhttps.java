/*
 * Lazily created singleton that owns one OkHttpClient. The client serves both the raw string GET
 * and JSON POST calls and the Retrofit API proxy, which is built on its first request. Both
 * getters are synchronized, so concurrent threads get the same instance.
 */
package com.mivotec.istrooprecognize.utils;

import android.content.Context;

import com.mivotec.istrooprecognize.API.MivotecApi;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Okhttps {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static Okhttps instance;
    private final OkHttpClient client = new OkHttpClient();
    private MivotecApi api;

    public static synchronized Okhttps getInstance() {
        if (instance == null) {
            instance = new Okhttps();
        }
        return instance;
    }

    public String get(String url, Context context) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    public String post(String url, String json) throws IOException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build());
    }

    /**
     * Each call blocks the calling thread until the whole body has been read into a string, and
     * try-with-resources then closes the response. Non-2xx statuses are not turned into exceptions
     * here.
     */
    private String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * 接口，与get、post共用同一个OkHttpClient
     */
    public synchronized MivotecApi getApi() {
        // Built once and cached; Gson maps JSON responses onto bean classes such as
        // AutoUpdataData.
        if (api == null) {
            api = new Retrofit.Builder().baseUrl("http://api.example/").client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(MivotecApi.class);
        }
        return api;
    }
}
