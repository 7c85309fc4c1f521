/*
 * Stand-in for the ad and analytics services that Editor calls. It loads no ads and sends
 * nothing: each call is only written to the log.
 */
package com.privilor.draw;

import android.app.Activity;
import android.util.Log;

public class Common {

	private static final String TAG = "Common";

	public void cargarInterstitialOp(Activity activity) {
		Log.i(TAG, "interstitial ad for " + activity.getLocalClassName() + " (stand-in, none shown)");
	}

	public void cargarBannerOp(Activity activity) {
		Log.i(TAG, "banner ad for " + activity.getLocalClassName() + " (stand-in, none shown)");
	}

	public static void analytics(Activity activity) {
		Log.i(TAG, "analytics for " + activity.getLocalClassName() + " (stand-in, nothing sent)");
	}
}
