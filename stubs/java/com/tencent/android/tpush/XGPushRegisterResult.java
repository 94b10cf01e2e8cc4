/* Stand-in for the XG push registration result; carries nothing here. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
