// Stand-in for the StartApp SDK's ad (stubs/): a load gets no fill, so nothing is ever shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	public void onBackPressed() {
	}
}
