/*
 * Checks that the expansion-data broadcast and the launcher's hand-off to the main game draw on
 * one play counter. Two ordered broadcasts must return 1 and then 2. Starting the activity with an
 * edition installed must then pass 3.
 */
package com.alriria.riverfishing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionBroadcastReceiverTest {
	/**
	 * Written by the final result receiver in requestPlayCount and read back once the looper has
	 * run.
	 */
	private int playCount;

	@Test
	public void returnsTheNextPlayCountSharedWithTheLauncher() {
		assertEquals(1, requestPlayCount());
		assertEquals(2, requestPlayCount());

		TestPackages.install("com.alriria.fishing", TestPackages.minVersion());
		RiverFishing activity = Robolectric.buildActivity(RiverFishing.class).setup().get();
		// The launch continues the count left by the two broadcasts, which shows the counter is
		// shared rather than kept per path.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("PlayCount", 0));
	}

	private int requestPlayCount() {
		Application application = RuntimeEnvironment.getApplication();
		Intent request = new Intent(ExpansionBroadcastReceiver.ACTION_GET_EXPANSION_DATA);
		application.sendOrderedBroadcast(request, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Passing true gives an empty bundle when no extras were set, so a missing count
				// reads as 0.
				playCount = getResultExtras(true).getInt("PlayCount");
			}
		}, null, 0, null, null);
		// The ordered broadcast is only delivered when the main looper runs, so idling it ensures
		// the result receiver has set playCount before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return playCount;
	}
}
