// Stand-in for Firebase (analytics service, not rebuilt here): the default app of the process,
// which holds its Remote Config.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public final FirebaseRemoteConfig remoteConfig = new FirebaseRemoteConfig();

    public static synchronized FirebaseApp initializeApp(Context context) {
        Log.i("FirebaseAnalytics", "initializeApp " + context.getPackageName());
        defaultApp = new FirebaseApp();
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        return defaultApp;
    }
}
