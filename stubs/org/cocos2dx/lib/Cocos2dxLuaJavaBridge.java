// Stand-in for the Cocos2d-x Lua bridge: there is no Lua VM here, so it logs what the Lua handler would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Always returns 0 here; the real bridge returns what the native Lua call gives back.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, luaFunctionId + " " + value);
        return 0;
    }
}
