/* Stand-in for the XG push notification-shown result; carries nothing here. */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
