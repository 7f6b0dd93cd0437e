package com.alriria.riverfishing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Launcher activity: it hands off to the main app when that package is installed, otherwise it
 * shows a download or update screen.
 */
public class RiverFishing extends Activity {
	private static final String LOG_TAG = "RiverFishing";

	private final static int START_MAIN_APP = 1;
	
	// Background image dimensions and the vertical offset of the text block within it.
	private static final int BACKGROUND_WIDTH = 520;
	private static final int BACKGROUND_HEIGHT = 900;
	private static final int TEXT_OFFSET = 485;
	
	// Background sound players.
	private MediaPlayer backgroundPlayer;
	private MediaPlayer nextBackgroundPlayer;
	private boolean backgroundSoundPaused;
	
	private Button downloadButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        
        String bsfPackageName = Util.getMainPackageName(this);
        // A non-null remote context means the main package is installed.
        Context mainAppContext = Util.getRemoteContext(this, bsfPackageName);
        if (mainAppContext != null) {
            // Main app is installed so start it.
            Intent startMainAppIntent = new Intent(Intent.ACTION_MAIN);
            startMainAppIntent.setComponent(new ComponentName(bsfPackageName, "com.alriria.fishing.TitleScreen"));
            // The main app's title screen receives this package's name and the incremented play
            // count.
            startMainAppIntent.putExtra("PackageName", this.getPackageName());
            int playCount = Util.incrementPlayCount(this);
            startMainAppIntent.putExtra("PlayCount", playCount);
            startActivityForResult(startMainAppIntent, START_MAIN_APP);
            // This activity finishes right away, and no layout is set in this branch.
            finish();
        }
        else {
            setContentView(R.layout.main);

            // Store the installed package name in order to support upgrades.
            final String installedPackage = Util.getInstalledPackageName(this);
    
            // Get the screen dimensions.
            DisplayMetrics dm = Util.getDisplayMetrics(this);
            int deviceWidth = dm.widthPixels, deviceHeight = dm.heightPixels;
            float deviceDensity = dm.density;
    
            // Determine the offset for the text block.
            float imageAspectRatio = (float)BACKGROUND_WIDTH / BACKGROUND_HEIGHT;
            // Example, 480x800 screen at density 1.5: 0.6 > 0.578, so imageHeight = 520/0.6 = 866,
            // pixelsOffScreen = 34, scaleFactor = 0.889, and textYLocation = (485+34)*0.889 = 461.
            // Screens narrower than the image's ratio keep pixelsOffScreen at 0.
            float screenAspectRatio = (float)deviceWidth / deviceHeight;
            int imageHeight = BACKGROUND_HEIGHT;
            if (imageAspectRatio < screenAspectRatio) {
                imageHeight = (int)(BACKGROUND_WIDTH / screenAspectRatio);
            }
            int pixelsOffScreen = BACKGROUND_HEIGHT - imageHeight;
            float scaleFactor = (float)deviceHeight / BACKGROUND_HEIGHT;
            int textYLocation = (int)((TEXT_OFFSET + pixelsOffScreen) * scaleFactor);
            
            float textHeight = 213.0f * deviceDensity;
            float textBottomMargin = 30.0f * deviceDensity;
            // When the space left below the text is smaller than its 213dp height, the block moves
            // up 30dp. The compound assignment truncates the float back to int. In the example,
            // 800-461 = 339 exceeds 319.5, so nothing moves.
            if ((deviceHeight - textYLocation) < textHeight) {
                textYLocation -= textBottomMargin;
            }
            
            // Position the text block.
            LinearLayout textLayout = findViewById(R.id.textLayout);
            textLayout.setPadding(0, textYLocation, 0, 0);
            
            // Get the resources for this activity.
            Resources resources = getResources();
            
            // Setup the font and shadow for the title text.
            Typeface font = getTypeface("BPreplayBold.otf");
            downloadButton = findViewById(R.id.downloadButton);
            if (downloadButton != null) {
                downloadButton.setTypeface(font);
            }
            TextView text = findViewById(R.id.expansionTextView);
            if (text != null) {
                text.setTypeface(font);
                float tShadowRadius = resources.getDimension(R.dimen.shadow_radius);
                float tShadowXOffset = resources.getDimension(R.dimen.shadow_width);
                float tShadowYOffset = resources.getDimension(R.dimen.shadow_height);
                text.setShadowLayer(tShadowRadius, tShadowXOffset, tShadowYOffset, Color.BLACK);
            }
            
            // Setup the download button's event handler and text.
            if (downloadButton != null) {
                // A found package name switches the label to "Update"; that same name is handed to
                // onDownload.
                if (installedPackage != null) {
                    downloadButton.setText("Update");
                }
                downloadButton.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View view) {
                       onDownload(installedPackage);
                   } 
                });
            }
            
            // Play background sound effects.
            playBackgroundSound();
        }
	}
	
	@Override
	protected void onResume() {
	    Log.i(LOG_TAG, "onResume");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Start the flurry analytics.
	    Util.startFlurryAgent(this);
	    
	    // Resume the background sound that onStop paused.
	    if (backgroundSoundPaused) {
	        backgroundPlayer.start();
	        backgroundSoundPaused = false;
	    }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "onActivityResult");
        // Only START_MAIN_APP closes this activity; other request codes are ignored.
        switch (requestCode) {
        case START_MAIN_APP:
            // Close the app.
            Log.i(LOG_TAG, "Close App");
            finish();
            break;
        }
    }
	
	@Override
	protected void onDestroy()
	{
	    Log.i(LOG_TAG, "onDestroy");
	    // Release both background sound players.
	    if (backgroundPlayer != null) {
	        backgroundPlayer.release();
	    }
	    if (nextBackgroundPlayer != null) {
	        nextBackgroundPlayer.release();
	    }
	    super.onDestroy();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    
	    // Stop flurry.
	    Util.stopFlurryAgent(this);
	    
	    // Pause the playing background sound until onStart.
	    backgroundSoundPaused = backgroundPlayer != null && backgroundPlayer.isPlaying();
	    if (backgroundSoundPaused) {
	        backgroundPlayer.pause();
	    }
	}
	
	// getTypeface creates a Typeface object given the name of a font file
	// located in the 'assets' directory.
	// typeFaceName => name of the typeface to be created.
	protected Typeface getTypeface(String typefaceName) {
		return Typeface.createFromAsset(getAssets(),"fonts/" + typefaceName);
	}
	
	public void onDownload(String mainPackageName) {
        if (mainPackageName == null) {
            // With no installed package known, the default main package is downloaded.
            mainPackageName = "com.alriria.fishing";
        }
        Util.downloadPackage(this, mainPackageName);
    }
	
	// createBackgroundPlayer creates the player for the background effects music.
	private MediaPlayer createBackgroundPlayer() {
		// MediaPlayer.create returns null on failure, so every caller checks for null.
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.river_sounds);
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(0.3f, 0.3f);
		}
		return mediaPlayer;
	}
	
	// playBackgroundSound starts the background sound and prepares the next player.
	private void playBackgroundSound() {
		try {
			// Create the next background player to play after the current one.
			if (nextBackgroundPlayer == null) {
				nextBackgroundPlayer = createBackgroundPlayer();
			}
			backgroundPlayer = nextBackgroundPlayer;
			// The completion listener releases the finished player and starts nextBackgroundPlayer.
			if (backgroundPlayer != null) {
				// Play background music.
				backgroundPlayer.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							if (mp != null) {
								mp.release();
							}
							playBackgroundSound();
						}
					}
				);
    			backgroundPlayer.start();
			}
			
			// Store the next background player that will play after the current one
			// finishes in order to avoid a gap in sound play.
			nextBackgroundPlayer = createBackgroundPlayer();
		}
		catch (Exception e) {
		    // Exceptions are logged and swallowed, so sound failures never abort onCreate.
		    Log.e(LOG_TAG, "Exception playing background sound", e);
		}
	}
    
	// stopBackgroundSound stops the current background sound.
	public void stopBackgroundSound() {
		if (backgroundPlayer != null) {
			try {
				// isPlaying and stop throw IllegalStateException on a player in an invalid state;
				// that case is ignored.
				if (backgroundPlayer.isPlaying()) {
					backgroundPlayer.stop();
				}
			}
			catch (IllegalStateException e) {
			}
		}
	}
}
