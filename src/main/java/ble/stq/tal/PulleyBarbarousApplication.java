/*
 * Keeps a static application context for code that has no activity, and starts AppsFlyer at launch
 * with empty conversion and validation listeners. logEvent turns strings sent from Lua in the form
 * "0|name|json" into AppsFlyer in-app events.
 */
package ble.stq.tal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PulleyBarbarousApplication extends Application {
    /**
     * Set in onCreate and null before it. blunderSobriety and logEvent depend on it.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            //获取数据成功
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
            }

            //获取数据失败
            @Override
            public void onConversionDataFail(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        //AppsFlyer dev_key
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
        AppsFlyerLib.getInstance().start(this);
        //可选：监听是否验证成功
        AppsFlyerLib.getInstance().registerValidatorListener(this, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
            }
            @Override
            public void onValidateInAppFailure(String errorMessage) {
            }
        });
    }

    public static Context getContext() {
        return PulleyBarbarousApplication.context;
    }

    public static void logEvent(String eventName){
        // Only messages whose first field is "0" are logged. "0|level_up" logs the event with no
        // values, and "0|buy|{\"price\":\"1\"}" logs the event with the JSON fields. A bare "0" or
        // any other first field is ignored, and invalid JSON is printed and dropped.
        String[] events = eventName.split("\\|");
        if(events[0].equals("0")){
            if(events.length == 2){
                AppsFlyerLib.getInstance().logEvent(context, events[1], null);
            }
            else if (events.length > 2){
                try {
                    JSONObject jsonObject = new JSONObject(events[2]);
                    Map<String, Object> eventData = new HashMap<String, Object>();
                    Iterator<String> it = jsonObject.keys();
                    while(it.hasNext()) {
                        String key = it.next();
                        // Each value is read with getString and stored as a String, so the map
                        // sent to AppsFlyer holds only text values.
                        String value = jsonObject.getString(key);
                        eventData.put(key, value);
                    }

                    AppsFlyerLib.getInstance().logEvent(context, events[1], eventData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
