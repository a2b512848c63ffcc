// Stand-in for the Unity engine's bridge (the host engine, not rebuilt here): it only logs.
package com.unity.im;

import android.app.Activity;
import android.util.Log;

public class UnityBridge {
    public static void init(Activity activity) {
        Log.i("UnityBridge", "init " + activity.getClass().getSimpleName());
    }
}
