/*
 * Fills two gaps that Robolectric leaves in the device environment, then runs VictoriousApp's own
 * start.
 */
package com.daltaro.application;

import android.content.pm.PackageInfo;

import org.robolectric.Shadows;

/**
 * Robolectric starts this class in place of the manifest's VictoriousApp (it looks for a class named
 * "Test" + the application's name beside it). A device always gives an app its native library
 * directory; Robolectric leaves ApplicationInfo.nativeLibraryDir unset, and SoLoader, which Fresco
 * starts in VictoriousApp.onCreate, reads it. Everything else is VictoriousApp's own start.
 */
public class TestVictoriousApp extends VictoriousApp
{
    @Override
    public void onCreate()
    {
        // getDir creates a private directory, so SoLoader reads a real path.
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        // A device always has its download provider; video/VideoDownloader asks whether it is
        // enabled before it uses DownloadManager, and Robolectric installs no such package.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        Shadows.shadowOf(getPackageManager()).installPackage(downloads);
        // super.onCreate runs last because it starts the code that reads both settings.
        super.onCreate();
    }
}
