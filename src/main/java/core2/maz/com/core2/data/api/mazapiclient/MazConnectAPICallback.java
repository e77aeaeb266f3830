package core2.maz.com.core2.data.api.mazapiclient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Maps each app-API result onto onSuccess (a 2xx with a body) or onError (anything else, with
 * the server's "error"/"message" text, the HTTP reason or the failure message).
 */
public abstract class MazConnectAPICallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else if (response.isSuccessful()) {
            onError(String.valueOf(response.code()));
        } else {
            onError(errorString(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        onError(throwable != null && throwable.getMessage() != null
                ? throwable.getMessage() : "Unknown error. Please try again");
    }

    private String errorString(Response<T> response) {
        try {
            if (response.errorBody() != null) {
                JSONObject errorObject = new JSONObject(response.errorBody().string());
                if (errorObject.has("error")) {
                    return errorObject.getString("error");
                }
                if (errorObject.has("message")) {
                    return errorObject.getString("message");
                }
            }
        } catch (Exception e) {
            // Not JSON: fall back to the status line.
        }
        String message = response.message();
        return message == null || message.isEmpty() ? String.valueOf(response.code()) : message;
    }

    public abstract void onSuccess(T responseModel);

    public abstract void onError(String error);
}
