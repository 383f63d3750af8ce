// Stand-in for the Google Mobile Ads SDK's banner view (stubs/): a load does no network work,
// reports no fill and the banner stays empty and hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// The real view fetches and shows an ad.
		setVisibility(View.GONE);
	}
}
