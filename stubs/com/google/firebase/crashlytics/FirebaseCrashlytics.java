/*
 * Stand-in for Firebase Crashlytics, which is not served here: it records an exception by
 * logging it.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "Recorded exception", throwable);
    }
}
