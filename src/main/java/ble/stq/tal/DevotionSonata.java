/*
 * Passes messages both ways between Lua and Java. Lua registers a callback handle through one of
 * the eclecticismAdoptContinent overloads. Messages arrive through the corpulentRavishingCourtesy
 * overloads, either as JSON with id_str and data_str or as "id|data" text. routeMessage compares
 * the id with integer resources and dispatches to billing, analytics or the web overlay. Results
 * and unmatched ids go back to Lua through callLua, which uses the last registered handle.
 */
package ble.stq.tal;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class DevotionSonata {
    /**
     * Stays 0 until Lua registers a handle, and each registration overwrites it.
     */
    private static int luaHandler;

    /**
     * For example, callLua(7, "x", 0) sends "7|||x|||0", and null data becomes an empty middle
     * field.
     */
    public static void callLua(int effectId, String result, int hasProgress) {
        if (result == null) {
            result = "";
        }
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaHandler, effectId + "|||" + result + "|||" + hasProgress);
    }

    public static void corpulentRavishingCourtesy(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);

            String idStr = jsonObject.getString("id_str");
            String dataStr = jsonObject.getString("data_str");
            int effectId = Integer.parseInt(idStr);
            //分发执行
            routeMessage(effectId, dataStr);
        } catch (Exception e) {
            // Fallback when the message is not valid JSON with both fields: the first "|" field is
            // the id and the rest is rejoined with "|". "12|a|b" gives 12 and "a|b", and since
            // split drops trailing empty fields, "12|a|" gives "a". A non-numeric id throws out of
            // this method.
            String[] strArray = message.split("\\|");
            String tempMessage = "";
            for (int i = 0; i < strArray.length; i++) {
                if (i > 0) {
                    if (i == 1) {
                        tempMessage = tempMessage + strArray[i];

                    } else {
                        tempMessage = tempMessage + "|" + strArray[i];
                    }

                }

            }
            routeMessage(Integer.parseInt(strArray[0]), tempMessage);
        }

    }


    private static void routeMessage(int effectId, String data) {

        // The ids are read from resources on every comparison, and the casts assume the current
        // Cocos2d-x activity is a CommotionWaddleActivity. diversityShoal and grantProtracted both
        // open the overlay with the data as its URL, and unmatched ids are echoed back to Lua with
        // flag 0.
        if (effectId == Cocos2dxHelper.getActivity().getResources().getInteger(R.integer.liableBreach)) {
            // 内购拉起
            CommotionWaddleActivity activity = (CommotionWaddleActivity)Cocos2dxHelper.getActivity();
            activity.launchPurchase(data);
        } else if (effectId == Cocos2dxHelper.getActivity().getResources().getInteger(R.integer.injectionElder)) {
            // 内购初始化
            CommotionWaddleActivity activity = (CommotionWaddleActivity)Cocos2dxHelper.getActivity();
            activity.initBilling();
        } else if (effectId == Cocos2dxHelper.getActivity().getResources().getInteger(R.integer.fortyPolyglot)) {
            // 清除当前商品数据
            CommotionWaddleActivity activity = (CommotionWaddleActivity)Cocos2dxHelper.getActivity();
            activity.clearProductData(data);
        } else if (effectId == Cocos2dxHelper.getActivity().getResources().getInteger(R.integer.cupidityStrip)) {
            PulleyBarbarousApplication.logEvent(data);
        } else if (effectId == Cocos2dxHelper.getActivity().getResources().getInteger(R.integer.diversityShoal)) {
            DiscreteScabrous.showWebOverlay(data);
        } else if (effectId == Cocos2dxHelper.getActivity().getResources().getInteger(R.integer.grantProtracted)) {
            DiscreteScabrous.showWebOverlay(data);
        } else {
            callLua(effectId, data, 0);
        }

    }

    public static void corpulentRavishingCourtesy(int effectId, String data) {
        routeMessage(effectId, data);
    }

    /**
     * viewId is ignored.
     */
    public static void corpulentRavishingCourtesy(int viewId, int effectId, String data) {
        routeMessage(effectId, data);
    }

    /**
     * name, extra and flag are ignored, and only the id and data are routed.
     */
    public static void corpulentRavishingCourtesy(int effectId, String name, String extra, int flag, String data) {
        routeMessage(effectId, data);
    }

    /**
     * name and flag are ignored; every overload only stores the handle.
     */
    public static void eclecticismAdoptContinent(String name, int flag, int luaHandler) {
        DevotionSonata.luaHandler = luaHandler;
    }

    public static void eclecticismAdoptContinent(String name, int luaHandler) {
        DevotionSonata.luaHandler = luaHandler;
    }

    public static void eclecticismAdoptContinent(int luaHandler) {
        DevotionSonata.luaHandler = luaHandler;
    }
}
