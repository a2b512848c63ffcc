// Stand-in for the host program's delayed-load start (outside this plug-in): it only logs.
package com.example.testida;

import android.util.Log;

public class delaytoload {
    public static void startup(boolean flag) {
        Log.i("delaytoload", "startup " + flag);
    }
}
