/*
 * Drives the RiverFishing launcher activity through Robolectric. It covers handing off to an
 * installed main game, the download screen shown without one, and the update button for an older
 * edition. It also covers the background-sound lifecycle and the opening and closing of the
 * analytics session. TestPackages installs game editions on the simulated device. The @Before
 * hooks record each MediaPlayer the activity creates, in creation order, so tests can inspect the
 * first player and the one prepared after it.
 */
package com.alriria.riverfishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class RiverFishingTest {
	/**
	 * Filled by the create listener, so index 0 is the first player the activity built.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void knowTheSound() {
		// Gives every data source known media info (1000 ms long, no preparation delay), so the
		// activity's players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void handsOffToTheInstalledMainGame() {
		TestPackages.install("com.alriria.fishingfull", TestPackages.minVersion());
		RiverFishing activity = Robolectric.buildActivity(RiverFishing.class).setup().get();

		// The hand-off is started for a result. It must name the installed package and its title
		// screen, and pass this package's name and the first play count.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.alriria.fishingfull", started.getComponent().getPackageName());
		assertEquals("com.alriria.fishing.TitleScreen", started.getComponent().getClassName());
		assertEquals("com.alriria.riverfishing", started.getStringExtra("PackageName"));
		assertEquals(1, started.getIntExtra("PlayCount", 0));
		assertEquals(1, Util.getPlayCount(activity));
		// Once it has handed off, the launcher finishes itself instead of showing its own screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void showsTheDownloadScreenWithoutTheMainGame() {
		RiverFishing activity = Robolectric.buildActivity(RiverFishing.class).setup().get();

		assertFalse(activity.isFinishing());
		assertNotNull(activity.findViewById(R.id.expansionBackgroundImage));
		assertEquals(461, activity.findViewById(R.id.textLayout).getPaddingTop());
		TextView text = activity.findViewById(R.id.expansionTextView);
		Button button = activity.findViewById(R.id.downloadButton);
		// fontOf reads the asset path recorded by the shadow typeface, which shows both views load
		// the bundled font.
		assertEquals("fonts/BPreplayBold.otf", fontOf(text.getTypeface()));
		assertEquals("fonts/BPreplayBold.otf", fontOf(button.getTypeface()));
		assertEquals(activity.getResources().getDimension(R.dimen.shadow_radius), text.getShadowRadius(), 0);
		assertEquals(activity.getResources().getDimension(R.dimen.shadow_width), text.getShadowDx(), 0);
		assertEquals(activity.getResources().getDimension(R.dimen.shadow_height), text.getShadowDy(), 0);
		assertEquals("Download", button.getText().toString());
		assertTrue(players.get(0).isPlaying());
		// When a play ends, the player prepared next takes over.
		shadowOf(players.get(0)).invokeCompletionListener();
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void stopBackgroundSoundStopsThePlayingSound() {
		RiverFishing activity = Robolectric.buildActivity(RiverFishing.class).setup().get();
		activity.stopBackgroundSound();
		assertFalse(players.get(0).isPlaying());
	}

	@Test
	public void theSoundPausesWhileTheScreenIsStoppedAndIsReleasedWithIt() {
		ActivityController<RiverFishing> controller = Robolectric.buildActivity(RiverFishing.class).setup();
		controller.pause().stop();
		// Stopping the activity pauses the sound, and restarting and resuming it plays the same
		// player again.
		assertFalse(players.get(0).isPlaying());
		controller.restart().resume();
		assertTrue(players.get(0).isPlaying());
		controller.pause().stop().destroy();
		for (MediaPlayer player : players) {
			// Destroying the activity must release every player it created, including the one
			// prepared to follow, and leave each in the END state.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void anOlderEditionTurnsTheButtonIntoAnUpdateForItsStorePage() {
		// One version below the minimum marks the installed edition as too old to hand off to.
		TestPackages.install("com.alriria.fishing", TestPackages.minVersion() - 1);
		RiverFishing activity = Robolectric.buildActivity(RiverFishing.class).setup().get();

		Button button = activity.findViewById(R.id.downloadButton);
		assertEquals("Update", button.getText().toString());
		button.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The update button opens the store page of the older edition's own package.
		assertEquals("market://details?id=com.alriria.fishing", store.getDataString());
	}

	@Test
	public void downloadOpensTheDefaultPackagesStorePageOrSaysNoMarketIsFound() {
		RiverFishing activity = Robolectric.buildActivity(RiverFishing.class).setup().get();
		Button button = activity.findViewById(R.id.downloadButton);

		button.performClick();
		// With no edition installed, the button opens the store page of com.alriria.fishing.
		assertEquals("market://details?id=com.alriria.fishing",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Once activity checking is on, starting an intent that no activity resolves throws, so
		// the second click takes the path that shows the no-market dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button.performClick();
		assertEquals("Market Not Found",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void startAndStopOpenAndCloseTheAnalyticsSession() {
		ActivityController<RiverFishing> controller = Robolectric.buildActivity(RiverFishing.class).setup();
		controller.stop();

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		// setup opens exactly one session and stop closes it, so exactly two entries are expected.
		assertEquals(2, logs.size());
		// The opening entry must carry Util's analytics key.
		assertTrue(logs.get(0).msg.contains("opened") && logs.get(0).msg.endsWith(Util.FLURRY_APP_ID));
		assertTrue(logs.get(1).msg.contains("closed"));
	}

	private static String fontOf(Typeface typeface) {
		return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
	}
}
