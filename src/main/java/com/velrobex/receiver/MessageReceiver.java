/*
 * Receives Tencent push callbacks by extending XGPushBaseReceiver. All seven overrides, covering
 * register and unregister results, tag set and delete results, text messages, and notification
 * clicks and displays, have empty bodies. Each event therefore arrives here and is dropped without
 * any logging, forwarding or other side effect.
 */
package com.velrobex.receiver;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 自定义消息接收器
 */
public class MessageReceiver  extends XGPushBaseReceiver{
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

	}

	@Override
	public void onUnregisterResult(Context context, int i) {
	}

	@Override
	public void onSetTagResult(Context context, int i, String s) {
	}

	@Override
	public void onDeleteTagResult(Context context, int i, String s) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {

	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {

	}
}
