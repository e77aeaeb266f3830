package core2.maz.com.core2.data.api.mazapiclient;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import core2.maz.com.core2.constants.AppConstants;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app API, based at AppConstants.baseUrl(). Callbacks run on the main
 * thread.
 */
public class MazConnectAPIClient {
    private static MazApiService service;
    private static String serviceBaseUrl;

    /** Runs callbacks on the main looper. */
    static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static synchronized MazApiService getRequest() {
        String baseUrl = AppConstants.baseUrl();
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            service = retrofit(baseUrl).create(MazApiService.class);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }

    /** A Retrofit with Gson, a 30 s OkHttp client and main-thread callbacks. */
    public static Retrofit retrofit(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
