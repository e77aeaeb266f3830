// Stand-in for Firebase Analytics (firebase-analytics): the served library starts under
// Robolectric but collects nothing without Google Play services ("Data collection startup
// failed"). This one keeps the names of the events it is given, in order, so they can be read
// back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> names = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle bundle) {
        names.add(name);
    }

    /** The names of the events logged so far, oldest first. */
    public List<String> getLoggedEventNames() {
        return new ArrayList<>(names);
    }
}
