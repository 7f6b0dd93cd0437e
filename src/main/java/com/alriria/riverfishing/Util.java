/*
 * Static helpers for the game's activities. They keep a play counter in private shared preferences
 * and pick which related game package is installed, with or without a minimum version code. They
 * send the user to a store page chosen by the market string resource, and start and stop analytics
 * sessions. They also report screen size class and display metrics, and parse XML from a string,
 * file, stream or URI with a builder that has external entities turned off. No state is shared
 * between calls apart from the preferences file, so the methods can be called in any order.
 */
package com.alriria.riverfishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Util {
	/**
	 * Application key passed to the analytics library when a caller gives no key of its own.
	 */
	public static final String FLURRY_APP_ID = "FLURRY_APP_ID_PLACEHOLDER";
	private static final String LOG_TAG = "Util";
	private static final String PREFERENCES = "Preferences";
	private static final String PLAY_COUNT = "playCount";

	// Get the current play count from the preferences
	public static int getPlayCount(Context context) {
		// The same preferences file name and key are used by getPlayCount and setPlayCount, so the
		// counter survives restarts; if nothing has been stored yet the count reads as 0.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(PLAY_COUNT, 0);
	}

	// Set the play count in the preferences
	public static void setPlayCount(Context context, int playCount) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PLAY_COUNT, playCount);
		// commit writes to storage synchronously before returning, so a getPlayCount call right
		// after sees the new value; its boolean result is not checked.
		editor.commit();
	}

	// Increment the play count, store it and return it
	public static int incrementPlayCount(Context context) {
		// This is a read, add one, then write: a stored 4 becomes 5 and 5 is returned, while a
		// first call reads the default 0 and stores and returns 1.
		int playCount = getPlayCount(context);
		playCount++;
		setPlayCount(context, playCount);
		return playCount;
	}
	
  public static Context getRemoteContext(Context context, String packageName) {
  	Context remoteContext = null;
  	
  	try {
  		// Opens the named package's resources in restricted mode; a missing package or any other
  		// failure is logged and leaves the result null, so callers must check for null.
  		remoteContext = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
   	} catch (Exception e) {
   		Log.i(LOG_TAG, "Exception getting remote context: ", e);
   	}
   	
   	return remoteContext;
  }
    
  // Return the first installed package that meets the minimum version, or null
  public static String getMainPackageName(Context context) {
  	String packageName = "com.alriria.fishing";
  	String packageNameFull = "com.alriria.fishingfull";
  	String packageNameMatchFuelFull = "matchfuel.com.alriria.fishingfull";
  	
  	// Checks run in a fixed order: the full package first, then the second full variant, then the
  	// lite package already held in packageName; the first that passes wins. If none pass, the
  	// result is null.
  	if (isValidVersion(context, packageNameFull)) {
  		packageName = packageNameFull;
  	} else if (isValidVersion(context, packageNameMatchFuelFull)) {
  		packageName = packageNameMatchFuelFull;
  	} else if (!isValidVersion(context, packageName)) {
  		packageName = null;
  	}
  	
  	return packageName;
  }
  
  public static boolean isValidVersion(Context context, String packageName) {
  	boolean validVersion = false;
  	PackageManager pm = context.getPackageManager();
  	
  	try {
  		PackageInfo info = pm.getPackageInfo(packageName, 0);
  		
  		if (info != null) {
  			int versionCode = info.versionCode;
  			// The minimum version comes from a string resource, so it must hold a plain integer.
  			String minVersionStr = context.getString(R.string.min_bsf_version);
  			
  			try {
  				int minVersion = Integer.parseInt(minVersionStr);
    			Log.i(LOG_TAG, "Version: " + versionCode + " Min Version: " + minVersion);
  				// For example, an installed versionCode of 12 passes against a minimum of 10 and
  				// fails against 15. A minimum that does not parse is logged and leaves the result
  				// false.
  				validVersion = (versionCode >= minVersion);
  			} catch (NumberFormatException e) {
  				Log.e(LOG_TAG, "Exception parsing min version: ", e);
  			}
  		}
  		  	  		  		  		  		
  	} catch (PackageManager.NameNotFoundException e) {
  		// A package that is not installed counts as invalid rather than raising an error.
  		Log.i(LOG_TAG, "Package " + packageName + " not found");
  	}
  	
  	return validVersion;
  }
  
	// Return the installed package name
  public static String getInstalledPackageName(Context context) {
  	String packageName = "com.alriria.fishing";
  	String packageNameFull = "com.alriria.fishingfull";
  	String packageNameMatchFuelFull = "matchfuel.com.alriria.fishingfull";
  	
  	// Same priority order as getMainPackageName, but it only checks that a package is installed
  	// and ignores its version.
  	if (isPackageInstalled(context, packageNameFull)) {
  		packageName = packageNameFull;
  	} else if (isPackageInstalled(context, packageNameMatchFuelFull)) {
  		packageName = packageNameMatchFuelFull;
  	} else if (!isPackageInstalled(context, packageName)) {
  		packageName = null;
  	}
  	
  	return packageName;
  }
  
  // Determine if a package is installed
  public static boolean isPackageInstalled(Context context, String packageName) {
  	boolean packageInstalled = false;
  	
  	try {
  		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
  		packageInstalled = (info != null);
  	} catch (PackageManager.NameNotFoundException e) {}
  	
  	return packageInstalled;
  }
  
  public static String getMarket(Context context) {
	 	Resources res = context.getResources();
	 	// This default is used only when getResources returns null; otherwise the market resource
	 	// value is returned as it is.
	 	String market = "Android";
	 	
	 	if (res != null) {
	 		market = res.getString(R.string.market);
	 	}
	 	
  	return market;
  }
  
  // Start the application download
  // packageName - name of the package to download
  // Return true to continue and false otherwise
  public static boolean downloadPackage(Activity activity, String packageName) {
  	boolean success = true;
  	
  	try {
  		String market = getMarket(activity);
  		
  		// The market string decides how the store is reached. Two values open a web or store page
  		// through ACTION_VIEW, one sends a broadcast, and any other value opens the platform's
  		// market details URI.
  		if (market.equals("Amazon")) {
		    Uri storeUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+packageName);
		    Intent launch = new Intent(Intent.ACTION_VIEW, storeUri);
		    activity.startActivity(launch);
  		} else if (market.equals("Nabi")) {
  			Log.i(LOG_TAG, "Show Nabi Market");
  			// A broadcast cannot raise ActivityNotFoundException, so this branch never reaches the
  			// failure dialog and always returns true.
  			showNabiMarket(activity, packageName);
  		} else if (market.equals("Meep")) {
  			Log.i(LOG_TAG, "Show Meep Market");
  			
  			// Only the listed package names have a store page here; any other name opens nothing
  			// and the method still returns true.
  			if (packageName.equals("com.alriria.fishing")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/bigsportfishing3dlite");
  			} else if (packageName.equals("com.alriria.fishingfull")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/bigsportfishing3d");
  			} else if (packageName.equals("com.alriria.nightfishing")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/bignightfishing3dlite");
  			} else if (packageName.equals("com.alriria.nightfishingfull")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/bignightfishing3d");
  			} else if (packageName.equals("com.alriria.dinofishing")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/dinofishing3dlite");
  			} else if (packageName.equals("com.alriria.dinofishingfull")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/bigdinofishing3d");
  			} else if (packageName.equals("com.alriria.riverfishing")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/bigriverfishing3dlite");
  			} else if (packageName.equals("com.alriria.riverfishingfull")) {
  				showMeepMarket(activity, "http://store.meeptablet.com/preloaded/bigriverfishing3d");
  			}
  		} else {
			  Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	 		 	activity.startActivity(installIntent);
  		}
 		 	    									
 		} catch (ActivityNotFoundException anfe) {
 			// Only ActivityNotFoundException is caught, meaning no app can handle the view intent;
 			// other runtime exceptions pass to the caller.
 			success = false;
 			
 			// The listener has no action; the dialog simply closes when Ok is pressed.
 			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing
				}};
 			
  		displayMessage(activity, "Market Not Found", "No market application is installed on this device!", listener);
  	}
  	
  	return success;
  }
    	
  public static void showNabiMarket(Activity activity, String packageName) {
	  // Sends the package name as the id extra of a broadcast action; whether anything reacts
	  // depends on the receivers installed on the device.
	  Intent i = new Intent("com.fuhu.fkappzone.SHOWAPP");
    i.putExtra("id", packageName);
    activity.sendBroadcast(i);
  }
  
  public static void showMeepMarket(Activity activity, String url) {
  	Uri storeUri = Uri.parse(url);
  	Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUri);
  	activity.startActivity(storeIntent);  		
  }
  
  // Display a message
  public static void displayMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
 		// Builds and shows the dialog at once with a single Ok button that calls the given
 		// listener.
 		AlertDialog.Builder builder = new AlertDialog.Builder(context);
 		builder.setTitle(title);
 		builder.setMessage(message);
 		builder.setPositiveButton("Ok", listener);
 		builder.show();
 	}
  
  /** Start Flurry analytics for this activity */  
  public static void startFlurryAgent(Context context) {
  	// A null key makes the two-argument overload use FLURRY_APP_ID.
  	startFlurryAgent(context, null);
  }
  
  /** Start Flurry analytics for this activity */  
  public static void startFlurryAgent(Context context, String applicationId) {
  	if (applicationId == null) {
  		applicationId = FLURRY_APP_ID;
  	}
    FlurryAgent.onStartSession(context, applicationId);
  }
  
  
  /** Stop Flurry analytics for this activity */  
  public static void stopFlurryAgent(Context context) {
    // Ends the analytics session for this context, the counterpart of startFlurryAgent.
    FlurryAgent.onEndSession(context);
  }
  
  public static boolean hasLargeScreen(Context context) {
  	boolean large = false;
  	
  	try {
  		// Masks the screen layout down to its size bits and tests for the large class only, so an
  		// extra-large screen returns false here and true from hasXLargeScreen.
  		large = ((context.getResources().getConfiguration().screenLayout & 
  			Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
  	} catch (Exception e) {
  		Log.e(LOG_TAG, "Exception getting screen configuration:", e);
  	}
  	
  	return large;
  }
  
  public static boolean hasXLargeScreen(Context context) {
  	boolean xlarge = false;
  	
  	try {
  		// Logs the masked size value on each call before the comparison below.
  		Log.i(LOG_TAG, "Screen Layout: " + (context.getResources().getConfiguration().screenLayout & 
  				Configuration.SCREENLAYOUT_SIZE_MASK));
  		
  		xlarge = ((context.getResources().getConfiguration().screenLayout & 
  			Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
  	} catch (Exception e) {
  		Log.e(LOG_TAG, "Exception getting screen configuration:", e);
  	}
  	
  	return xlarge;
  }
  
  public static Display getDisplayData(Context context) {
  	Display display = null;
		// If the window service is unavailable the result stays null, and the one-argument
		// getDisplayMetrics then returns null as well.
		WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    
		if (window != null) {
  		display = window.getDefaultDisplay();
  	}
		
		return display;
  }
  
  public static DisplayMetrics getDisplayMetrics(Context context) {
  	return getDisplayMetrics(getDisplayData(context));
  }
  
  public static DisplayMetrics getDisplayMetrics(Display display) {
  	DisplayMetrics metrics = null;
  	
  	if (display != null) {
  		// Fills a new metrics object from the display; a null display gives null instead of empty
  		// metrics.
  		metrics = new DisplayMetrics();
  		display.getMetrics(metrics);
  	}
  	
  	return metrics;
  }
  
  // Read an XML document from a string
  public static Document parseXMLString(String xmlStr) throws IOException, SAXException {
  	// getBytes uses the platform's default charset, so the string's encoding declaration should
  	// agree with it for non-ASCII text.
  	ByteArrayInputStream input = new ByteArrayInputStream(xmlStr.getBytes());
  	return parseXML(input);
  }

  // Read an XML document from a file
  public static Document parseXML(File file) throws IOException, SAXException {
  	Document doc = null;
  	DocumentBuilder builder = getXMLDocumentBuilder();
  	
  	// If no builder could be created, each parseXML overload returns null instead of throwing,
  	// while parse errors still propagate as IOException or SAXException.
  	if (builder != null) {
  		doc = builder.parse(file);
  	}
  	
  	return doc;
  }

  // Read an XML document from an input stream
  public static Document parseXML(InputStream input) throws IOException, SAXException {
  	Document doc = null;
  	DocumentBuilder builder = getXMLDocumentBuilder();
  	
  	if (builder != null) {
  		doc = builder.parse(input);
  	}
  	
  	return doc;
  }

  // Read an XML document from the given URI
  public static Document parseXML(String uri) throws IOException, SAXException {
  	Document doc = null;
  	DocumentBuilder builder = getXMLDocumentBuilder();
  	
  	if (builder != null) {
  		doc = builder.parse(uri);
  	}
  	
  	return doc;
  }

  // Get an XML document builder factory
  public static DocumentBuilderFactory getXMLDocumentBuilderFactory() {
  	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  	
  	// Refuse external entities where the parser supports these features
  	try {
  		// A parser that does not support a feature throws ParserConfigurationException. That is
  		// ignored, so the factory is still returned with its default settings.
  		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
  		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  	} catch (ParserConfigurationException e) {
  	}
  	
  	return factory;
  }
  
  // Get an XML document builder
  public static DocumentBuilder getXMLDocumentBuilder() {
  	DocumentBuilder builder = null;
  	
  	try {
  		// A configuration failure is ignored and yields null, which the parseXML overloads turn
  		// into a null document.
  		builder = getXMLDocumentBuilderFactory().newDocumentBuilder();
  	} catch (ParserConfigurationException e) {
  	}
  	
  	return builder;
  }
  
}
