/*
 * Uploads one image file to a fixed path as a multipart form, with the same signed base fields
 * that ApiClient2's JSON calls send. It builds its own OkHttp client rather than going through
 * postJson, enqueues the request, and hops to the main thread through a Handler before touching
 * the callback or starting an activity. A successful answer is parsed twice: first as ResModel to
 * read err, then as UploadResModel only when err is success.
 */
package com.norvara.user.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.norvara.user.login.LoginActivity;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.ReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UploadResModel;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Image upload as multipart form: the signed apptoken/nonceStr/sign fields and one part "file".
 * The answer always reaches the callback on the main thread, null on failure.
 */
public class UploadApi extends ApiClient {

    public UploadApi(Context context) {
        super(context);
    }

    public void uploadImage(File file, final ApiCallback cb) {
        // 三项超时均为10秒
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .build();
        // An empty ReqModel gives just the base fields; the signature is computed over them before
        // being added as its own part.
        Map<String, String> m = buildParams(new ReqModel());
        m.put("sign", sign(m));
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : m.entrySet()) {
            builder.addFormDataPart(e.getKey(), e.getValue());
        }
        String name = file.getName();
        // The type comes from the file name only, ignoring case: photo.PNG is sent as image/png,
        // while photo.webp or a name without extension is sent as image/jpeg.
        MediaType type = MediaType.parse(name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        builder.addFormDataPart("file", name, RequestBody.create(type, file));
        // Kept final because the failure callback logs it.
        final String fullUrl = baseUrl + "/public_api/upload_img" + urlSuffix;
        Request request = new Request.Builder().url(fullUrl).post(builder.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("error   ", fullUrl + " ====== " + e.getMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onResult(null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                // The body is read here, on OkHttp's worker thread, so only the finished string
                // crosses to the main thread.
                final String result = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ResModel res = null;
                        // A non-2xx status skips parsing and leaves res null, as does a parse
                        // exception below.
                        if (ok) {
                            try {
                                Gson gson = new Gson();
                                res = gson.fromJson(result, ResModel.class);
                                if (res != null && res.err == ResModel.ErrorCodeSuccess) {
                                    // Replaced only on success, so an error answer still reaches
                                    // the callback as a plain ResModel with its err and msg.
                                    res = gson.fromJson(result, UploadResModel.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                res = null;
                            }
                        }
                        // err为6666时清除本地数据并返回登录页
                        if (res != null && res.err == ResModel.ErrorCodeTokenInvalid) {
                            // This branch returns before the callback, so the caller gets no
                            // result when the token is rejected.
                            UserLocalData.getInstance().clear();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            return;
                        }
                        if (cb != null) {
                            cb.onResult(res);
                        }
                    }
                });
            }
        });
    }

}
