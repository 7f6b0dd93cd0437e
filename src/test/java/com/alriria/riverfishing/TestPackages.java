/*
 * Installs main-game editions with a chosen version code through Robolectric's shadow package
 * manager. It also reads the minimum accepted version from the app's resources, so tests can
 * install at or one below it.
 */
package com.alriria.riverfishing;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.robolectric.RuntimeEnvironment;

// Installs an edition of the main game on the Robolectric device.
final class TestPackages {
	static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Installing a name again replaces the earlier package, and the install is visible to
		// later package-manager queries in the same test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static int minVersion() {
		// Throws NumberFormatException if min_bsf_version is not a plain integer string.
		return Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.min_bsf_version));
	}
}
