/* Stand-in for the XG push receiver base: hands a text-message broadcast (action
 * com.tencent.android.tpush.action.PUSH_MESSAGE, extras "title" and "content") to onTextMessage;
 * no network. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Only onTextMessage is ever called, and only for the push-message action; unlike the XG SDK, the
 * register, tag and notification callbacks never fire here.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    private static final String TAG = "Stub.XGPush";
    private static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (!ACTION_PUSH_MESSAGE.equals(action)) {
            Log.i(TAG, "onReceive ignored action=" + action);
            return;
        }
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        Log.i(TAG, "onReceive text message title=" + title + " content=" + content);
        onTextMessage(context, new XGPushTextMessage(title, content));
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
