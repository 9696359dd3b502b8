// Stand-in for the AppsFlyer attribution SDK: it sends nothing anywhere and logs what it is handed.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * One shared instance serves every caller, and unlike the real SDK it never calls a listener
 * passed to it, so conversion and validation callbacks never fire.
 */
public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.i(TAG, "init " + devKey + (conversionListener != null ? " with conversion listener" : ""));
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        Log.i(TAG, "validator listener registered");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }
}
