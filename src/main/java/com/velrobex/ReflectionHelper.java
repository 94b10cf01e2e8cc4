package com.velrobex;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;

/**
 * Sends results to the game's Lua side: callLua("sdk_login_ok", token, id) calls the Lua global
 * function sdk_login_ok with the arguments as a JSON array string, e.g. ["tok","1001"], on the GL
 * thread.
 */
public class ReflectionHelper {
    public static void callLua(final String functionName, Object... args) {
        final JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.put(arg == null ? "" : String.valueOf(arg));
        }
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, arguments.toString());
            }
        });
    }
}
