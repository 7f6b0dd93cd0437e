package com.alriria.riverfishing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

// ExpansionBroadcastReceiver is the broadcast receiver for the ACTION_GET_EXPANSION_DATA intent.  Returns the next
// play count in the result back to the initiator.
public class ExpansionBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "ExpansionBroadcastReceiver";
	
	// Intent action used to get expansion data from an expansion package.
	public static final String ACTION_GET_EXPANSION_DATA = "com.alriria.intent.action.GET_EXPANSION_DATA";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "onReceive");
		// Each broadcast advances the stored play count, so the value returned is the count after
		// this increment.
		int playCount = Util.incrementPlayCount(context);
		Log.i(LOG_TAG, "Play Count: " + playCount);
		// Passing true creates an empty result bundle when none exists, so an ordered-broadcast
		// sender still gets PlayCount back.
		Bundle results = getResultExtras(true);
		if (results != null) {
			Log.i(LOG_TAG, "Set Results: " + playCount);
			results.putInt("PlayCount", playCount);
		}
		else {
			Log.i(LOG_TAG, "Intent = null");
		}
	}
}
