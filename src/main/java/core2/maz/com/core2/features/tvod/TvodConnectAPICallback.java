/*
 * Adapts Retrofit callbacks into three outcomes: onSuccess with the parsed body, onError with a
 * message string, and onAuthorizationFailed. onResponse routes on the HTTP status, the request
 * path and the method. Statuses 200, 201 and 204 count as success, 401 and 403 get special
 * handling, and every other status goes through errorString. That helper extracts a message from
 * the JSON error body. Transport failures reach onError through onFailure.
 */
package core2.maz.com.core2.features.tvod;

import android.text.TextUtils;
import android.util.Log;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.features.tvod.model.responseModel.SaveStreamResponse;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;

import com.google.gson.Gson;

import org.json.JSONObject;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class TvodConnectAPICallback<T> implements Callback<T> {
    private final String TAG = TvodConnectAPICallback.class.getSimpleName();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // The encoded path and the method decide which success and 401 rules apply.
        String apiEndPoint = call.request().url().encodedPath();
        int responseCode = response.raw().code();
        String method = call.request().method();
        switch (responseCode) {

            case TvodApiConstant.HTTP_SUCCESS_CODE:
            case TvodApiConstant.HTTP_SUCCESS_CODE_POST:
            case TvodApiConstant.HTTP_SUCCESS_CODE_SIGNOUT_TVOD:
                T successResponseModel = response.body();
                // For matched endpoints called with POST, an empty body still counts as success,
                // so a 204 with no content reaches onSuccess with null. Other calls need a body,
                // or onError receives the bare code, such as "204".
                if (GenericUtilsKt.isAPIEndPointContainsInUrl(apiEndPoint) && method.equalsIgnoreCase("POST")) {
                    onSuccess(successResponseModel);
                } else if (successResponseModel != null) {
                    onSuccess(successResponseModel);
                } else {
                    onError("" + responseCode);
                }
                break;
            // Unauthorized: a matching POST endpoint reports an invalid login,
            // any other call reports the authorization failure
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if (GenericUtilsKt.isAPIEndPointContainsInUrl(apiEndPoint) && method.equalsIgnoreCase("POST")) {
                    onError(MyApplication.getAppContext().getString(R.string.invalid_login_unauthorized_access));
                } else {
                    onAuthorizationFailed();
                }
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                // For a stream POST, the body is parsed from errorBody into SaveStreamResponse and
                // reported as the code, a colon, then getMax's value, for example "403:" followed
                // by that value. Any other 403 reports just "403".
                if (apiEndPoint.contains(TvodApiConstant.STREAM_API_CALL) && method.equalsIgnoreCase("POST")) {
                    // A non-2xx payload is in errorBody(); body() is null here.
                    SaveStreamResponse responseModelError = null;
                    try {
                        responseModelError = new Gson().fromJson(response.errorBody().string(), SaveStreamResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (responseModelError != null) {
                        onError(responseCode + ":" + responseModelError.getMax());
                    }
                } else {
                    onError(String.valueOf(responseCode));
                }
                break;
            default:
                onError(errorString(response));
                break;
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // Covers transport-level failures such as a lost connection; a throwable without a message
        // falls back to the fixed text.
        onError(throwable != null && throwable.getMessage() != null
                ? throwable.getMessage() : "Unknown error. Please try again");
    }

    // Error string creation from Responce body
    private String errorString(Response<T> response) {
        // The lookup order is: the top-level "error" string; then inside "errors", the first of
        // "email", "app" or "app_id", the last two prefixed with their key. For example,
        // {"errors":{"app":["x"]}} gives app ["x"]. If the JSON yields nothing, the HTTP reason
        // phrase is used. A parse exception skips that step, so only the generic fallback below
        // remains.
        String errorMessage = "";
        try {
            if (!AppUtils.isEmpty(response)) {
                if (!AppUtils.isEmpty(response.errorBody())) {
                    Log.e("errorBody", "" + response.errorBody());
                    // An OkHttp body can be read only once, so the text is kept in a local before
                    // parsing.
                    String errorString = response.errorBody().string();
                    JSONObject errorObject = new JSONObject(errorString);
                    if (errorObject.has("error")) {
                        errorMessage = errorObject.getString("error");
                    } else if (errorObject.has("errors")) {
                        JSONObject error = errorObject.getJSONObject("errors");
                        if (error.has("email")) {
                            errorMessage = error.getString("email");
                        } else if (error.has("app")) {
                            errorMessage = "app " + (error.get("app")).toString();
                        } else if (error.has("app_id")) {
                            errorMessage = "app_id " + (error.get("app_id"));
                        }
                    }
                }
                if (AppUtils.isEmpty(errorMessage))
                    errorMessage = response.message();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(errorMessage))
            errorMessage = MyApplication.getAppContext().getString(R.string.text_some_error_occurred);

        return errorMessage;
    }

    // get responce model instance
    public abstract void onSuccess(T responseModel);

    // get error string
    public abstract void onError(String error);

    /**
     * Called for a 401 on any request except a matched endpoint called with POST, which reports an
     * invalid login through onError instead.
     */
    public abstract void onAuthorizationFailed();
}
