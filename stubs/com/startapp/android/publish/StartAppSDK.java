// Stand-in for the StartApp SDK's entry point (stubs/): init keeps nothing and reaches no network.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
