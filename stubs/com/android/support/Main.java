// Stand-in for the overlay menu that the full game loads from a native library; it is not rebuilt here.
package com.android.support;

import android.content.Context;
import android.util.Log;

public class Main {
    public static void Start(Context context) {
        Log.i("Main", "overlay menu started");
    }
}
