/*
 * Keeps the application context in a static field so code without a context, such as Api and
 * ToastUtils, can reach resources and show toasts.
 */
package com.zaldenex.sociax.t4.android;

import android.app.Application;
import android.content.Context;

/**
 * The app; hands its context to code that has none of its own.
 */
public class Thinksns extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this has run.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
