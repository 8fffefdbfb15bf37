/*
 * Base for Retrofit callbacks that sorts every reply into onSuccess or onFailure(String).
 */
package com.cydelor.common.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that reports a reply as success only when HTTP succeeded and, for a BaseModel
 * body, its code is 200; anything else goes to onFailure with the code as text.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    protected abstract void onSuccess(T result);

    protected abstract void onFailure(String code);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // HTTP errors and empty bodies are checked first, e.g. a 404 gives "404"; an HTTP 200
        // whose envelope code is 500 gives "500"; a body that is not a BaseModel succeeds on HTTP
        // success alone.
        if (!response.isSuccessful() || body == null) {
            onFailure(String.valueOf(response.code()));
        } else if (body instanceof BaseModel && ((BaseModel<?>) body).code != 200) {
            onFailure(String.valueOf(((BaseModel<?>) body).code));
        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network and parse failures pass the Throwable's text, not a number.
        onFailure(String.valueOf(t));
    }
}
