// Stand-in for the host program's loader of its hidden data (outside this plug-in): it decodes
// nothing and only logs the call.
package com.file;

import android.content.Context;
import android.util.Log;

public class SFclass {
    public static void init(Context context, String fileName, int mode) {
        Log.i("SFclass", "init " + fileName + " mode=" + mode);
    }
}
