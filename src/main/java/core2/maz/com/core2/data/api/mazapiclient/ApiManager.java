package core2.maz.com.core2.data.api.mazapiclient;

import android.app.Activity;
import android.util.Log;

import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.requestmodel.PushRegistrationRequestModel;
import core2.maz.com.core2.data.api.responsemodel.SignatureResponseModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.ResponseModel;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.OnApiSuccessListener;

/**
 * App-API calls: loading the feed, push registration and logout.
 */
public class ApiManager {
    private static final String TAG = ApiManager.class.getSimpleName();

    /**
     * Loads the app feed, keeps it (CachingManager.setAppFeed, which also indexes it) and then
     * the user's signature info (a failure there keeps the previous one).
     */
    public static void fetchAppFeed(final OnApiSuccessListener listener) {
        MazConnectAPIClient.getRequest().getAppFeed().enqueue(new MazConnectAPICallback<Feed>() {
            @Override
            public void onSuccess(Feed feed) {
                CachingManager.setAppFeed(feed);
                MazConnectAPIClient.getRequest().getSignature().enqueue(new MazConnectAPICallback<SignatureResponseModel>() {
                    @Override
                    public void onSuccess(SignatureResponseModel signature) {
                        PersistentManager.setSignatureInfo(signature);
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG, "signature: " + error);
                        listener.onSuccess();
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "feed: " + error);
                listener.onError();
            }
        });
    }

    /** Sends this installation's push registration with the stored notification setting. */
    public static void makePushNotificationApiCall(Activity activity) {
        PushRegistrationRequestModel body = new PushRegistrationRequestModel(
                Integer.parseInt(AppConfig.AppId), PersistentManager.getAppUniqueId(),
                AppConstants.isAmazon ? "amazon" : "android",
                PersistentManager.getIsNotificationEnabledForDevice());
        MazConnectAPIClient.getRequest().registerPush(body).enqueue(new MazConnectAPICallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                Log.d(TAG, "push registration saved");
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "push registration: " + error);
            }
        });
    }

    /**
     * Signs the user out: ends the TVOD session when there is one, then forgets the session
     * locally. On error the stored state is left as it was.
     */
    public static void logoutFromApp(Activity activity, final OnApiSuccessListener listener) {
        if (!PersistentManager.getTvodToken().isEmpty()) {
            TvodApiManager.logout(listener);
        } else {
            TvodApiManager.clearSession();
            listener.onSuccess();
        }
    }
}
