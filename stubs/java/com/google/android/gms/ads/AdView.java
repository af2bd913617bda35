/*
 * Stand-in for the Google Mobile Ads banner view, which no registry here serves. There is no ad
 * network here, so no ad ever loads and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Empty, so it takes no room, as a banner does before an ad loads. */
public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void destroy() {
	}
}
