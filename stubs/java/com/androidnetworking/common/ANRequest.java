/*
 * Every request here is a POST sent by OkHttp, with its reply posted to the main looper. Unlike
 * the library, which reports upload progress as the bytes go out, this stub reports it once, after
 * the whole body is written. setPriority is ignored here, while the library uses the priority it
 * is given.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONObject;

/**
 * Stand-in for the Fast Android Networking library: one POST, sent by OkHttp, whose JSON reply or
 * error reaches the listener on the main thread.
 */
public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final RequestBody body;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, RequestBody body) {
        this.url = url;
        this.body = body;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).post(new CountingBody()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(e.toString(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    main.post(() -> listener.onResponse(json));
                } catch (Exception e) {
                    main.post(() -> listener.onError(new ANError("status " + response.code() + ": " + e, e)));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Reports the bytes of the body once they are written. */
    private class CountingBody extends RequestBody {
        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            body.writeTo(sink);
            if (uploadProgressListener != null) {
                uploadProgressListener.onProgress(contentLength(), contentLength());
            }
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            parts.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, parts.build());
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, form.build());
        }
    }
}
