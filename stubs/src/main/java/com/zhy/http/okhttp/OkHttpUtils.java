/*
 * Stand-in for the outside HTTP helper library that TAnalytics posts through, which no reachable
 * registry serves. It keeps only the members TAnalytics calls: initClient installs one shared
 * OkHttpClient, and postString builds a POST of a string body that execute hands on to that
 * client asynchronously, reporting through a Callback.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the process-wide client that every request built here is sent with.
 */
public class OkHttpUtils {

    private static OkHttpClient mOkHttpClient;

    /**
     * Replaces the shared client; later requests use it.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * Collects the address, the body text and its media type of one POST.
     */
    public static class PostStringBuilder {
        private String url;
        private String content;
        private MediaType mediaType;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(mediaType, content))
                    .build();
            return new RequestCall(request);
        }
    }

    /**
     * One built request, sent by execute on the shared client's own threads.
     */
    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * A reply is read by parseNetworkResponse and its result handed to onResponse; a failed
         * call, or an exception while reading the reply, goes to onError.
         */
        public <T> void execute(final Callback<T> callback) {
            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(call, e, 0);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    T result;
                    try {
                        result = callback.parseNetworkResponse(response, 0);
                    } catch (Exception e) {
                        callback.onError(call, e, 0);
                        return;
                    } finally {
                        response.close();
                    }
                    callback.onResponse(result, 0);
                }
            });
        }
    }
}
