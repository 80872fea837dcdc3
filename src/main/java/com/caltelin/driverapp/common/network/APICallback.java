/*
 * Turns Retrofit's two callback paths into the subclass's onSuccess and onError, reducing any
 * failure to one display string. An exception thrown from either subclass method is caught and
 * printed here, so it never reaches Retrofit.
 */
package com.caltelin.driverapp.common.network;

import android.content.Context;

import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Retrofit callback used by the presenters: a 200 reply goes to onSuccess, anything else to onError
 * with the server's GenericErrorResponse message, or the common error message.
 */

public abstract class APICallback<T> implements Callback<T> {
    private final Context mContext;

    public APICallback(Context context) {
        mContext = context;
    }

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // Only exactly 200 is success; a 201 or 204 reply goes to onError.
            if (response.code() == 200) {
                onSuccess(response);
            } else {
                onError(getErrorMessage(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            // A transport or conversion failure has no server body, so the common message is used.
            onError(mContext.getString(R.string.common_error_message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getErrorMessage(Response<T> response) {
        try {
            // A null error body, an unreadable stream or malformed JSON ends in the catch; these,
            // or a body without Message, fall back to the common message.
            GenericErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), GenericErrorResponse.class);
            if (errorResponse != null && errorResponse.getMessage() != null) {
                return errorResponse.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContext.getString(R.string.common_error_message);
    }
}
