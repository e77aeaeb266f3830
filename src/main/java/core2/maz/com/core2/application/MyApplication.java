package core2.maz.com.core2.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import core2.maz.com.core2.features.ads.GoogleAdParam;

/**
 * The application: holds the app context and the Firebase Analytics instance for static callers.
 */
public class MyApplication extends Application {
    private static Context appContext;
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        GoogleAdParam.load(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
