/* Stand-in for the XG push notification-clicked result; carries nothing here. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
