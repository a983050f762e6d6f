package com.torvifen.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application of the app. It keeps the simple name of the last activity the user was on, taken
 * from the activity lifecycle callbacks: the activity that was paused last.
 */
public class LorentzApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static String lastActivitySimpleName;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public static String getLastActivitySimpleName() {
        return lastActivitySimpleName;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lastActivitySimpleName = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
