/*
 * Lets Lua register for push, unregister and schedule local notifications with the XG push
 * library, each call running on the UI thread through the game activity. Registration results
 * arrive in the library callback and are reposted to the GL thread. There the Lua function handle
 * luaFunc receives a JSON string holding either the token or the error code and message. isSupport
 * returns true with no check.
 */
package com.velrobex;

import android.app.Activity;

import com.velrobex.android.L3K.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class XGPush {

    /**注册信鸽服务
     */
    public static void registerPush(final int luaFunc) {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Debug mode is switched on at every registration.
                XGPushConfig.enableDebug(Cocos2dxActivity.getContext(), true);
                XGPushManager.registerPush(Cocos2dxActivity.getContext(), new XGIOperateCallback() {
                    @Override
                    public void onFail(final Object data, final int errCode, final String errMsg) {
                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A failure sends errCode and errMsg, while success sends only
                                    // token, so Lua tells the two apart by which keys are present.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("errCode", errCode);
                                    jsonObject.put("errMsg", errMsg);
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Object data, int flag) {
                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // The callback's data object is stored unchanged as the token
                                    // value.
                                    jsonObject.put("token", data);
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
            }
        });
	}

    public static void unregisterPush() {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread like registration, and no result is reported back to
                // Lua.
                XGPushManager.unregisterPush(Cocos2dxActivity.getContext());
            }
        });
    }

	public static void addLocalNotification(final String strTitle, final String strContent, final String strDate,
                                     final int nHour, final int nMin) {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGLocalMessage localMessage = new XGLocalMessage();
                localMessage.setType(1);

                // strTitle must not be null, because isEmpty is called on it; an empty title is
                // replaced by the app_name string resource.
                if (strTitle.isEmpty()) {
                    localMessage.setTitle(((Activity) Cocos2dxActivity.getContext()).getResources().getString(R.string.app_name));
                } else {
                    localMessage.setTitle(strTitle);
                }
                localMessage.setContent(strContent);

                localMessage.setDate(strDate);//当type=1时,该参数有效

                // Zero-padded to two digits, so 9 becomes "09"; the minute below is set only when
                // above zero, so a minute of 0 leaves that field unset rather than "00".
                localMessage.setHour(String.format("%02d", nHour));//小时,当type=1时,该参数有效

                if (nMin > 0) {
                    localMessage.setMin(String.format("%02d", nMin));//分钟:可选,type=1时有效
                }
                localMessage.setAction_type(1);//动作类型:1打开activity或app本身,2打开浏览器,3打开Intent
                XGPushManager.addLocalNotification(Cocos2dxActivity.getContext(), localMessage);
            }
        });
	}

    public static boolean isSupport() {
        // Answers true unconditionally; nothing about the device or the library is checked.
        return true;
    }
}
