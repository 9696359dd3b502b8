// Stand-in for the Cocos2d-x engine's helper: the game's activity and the engine's key-value store,
// kept in SharedPreferences so that values last across starts.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setStringForKey(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    private static SharedPreferences preferences() {
        return sActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }
}
