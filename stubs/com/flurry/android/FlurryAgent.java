// Stand-in for the Flurry analytics service: the registry's Flurry SDK has no
// onStartSession(Context, String), which Util calls. It sends nothing; it only logs the session
// that it opens, with its key, and closes.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String LOG_TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(LOG_TAG, "Session opened for " + context.getClass().getName() + " with key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(LOG_TAG, "Session closed for " + context.getClass().getName());
	}
}
