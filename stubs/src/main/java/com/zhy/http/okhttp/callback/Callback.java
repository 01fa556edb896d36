/*
 * Stand-in for the outside HTTP helper library's callback, which no reachable registry serves:
 * the three members that OkHttpUtils' execute calls for one request.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the outcome of one request; parseNetworkResponse turns the reply into a T.
 */
public abstract class Callback<T> {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;
}
