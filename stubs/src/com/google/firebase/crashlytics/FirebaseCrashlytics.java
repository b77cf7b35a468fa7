package com.google.firebase.crashlytics;

/** Stand-in for Firebase Crashlytics: reports nothing. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    /**
     * The id and the custom keys are dropped here, unlike Crashlytics, which attaches them to
     * reports.
     */
    public void setUserId(String id) {
    }

    public void setCustomKey(String key, String value) {
    }
}
