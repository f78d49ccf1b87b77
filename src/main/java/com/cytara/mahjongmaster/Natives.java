/*
 * Static bridge between the Java side and the native game library. InitializeLibrary loads the
 * library through up to three fallbacks and must succeed before any native entry point declared
 * here is called. The native methods receive frame, input and lifecycle events, and each one takes
 * the app's AssetManager. The plain static methods open store pages, forward ad requests and tear
 * the app down through MahjongMaster.instance and GBAdManager.instance, so both must be set before
 * they run.
 */
package com.cytara.mahjongmaster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.eltavan.libraryInterface.UnzipUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Natives {
	/**
	 * These three score and dashboard hooks have empty bodies, so calling them has no effect.
	 */
	public static void OnShowDashBoard() {}
	public static void OnSubmitLeaderBoard(int nScore, int nLevel) {}
	public static void OnSubmitAchievement(int nAchievement) {}
	public static final String TAG = "Natives";
	/**
	 * This forward reference compiles because it names the class.
	 */
	public static final int MarketPlace = Natives.Market_Google;
	/**
	 * Store identifiers; MarketPlace above resolves to 0.
	 */
	public static final int Market_Google = 0;
	public static final int Market_Amazon = 1;
	public static final int Market_SlideMe = 2;
	/**
	 * Base name only: System.loadLibrary adds the lib prefix and .so suffix, and the fallbacks
	 * below build that same file name by hand.
	 */
	public static final String ApplicationLibraryName = "native-lib";

	/**
	 * Returns "YY-MM-DD" with two digits per field. Calendar.MONTH counts from 0, so one is added;
	 * the third month gives "03".
	 */
	public static String GetDate() {
		// The "00" pattern pads each field to at least two digits, so a day value of 5 prints as
		// "05".
		DecimalFormat formatter = new DecimalFormat("00");
		Calendar calendar = Calendar.getInstance();
		int nYear = calendar.get(Calendar.YEAR) % 100;
		int nMonth = calendar.get(Calendar.MONTH) + 1;
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);

		return formatter.format(nYear) + "-" + formatter.format(nMonth) + "-" + formatter.format(nDay);
	}

	/**
	 * Only static members exist, so no instance is ever needed.
	 */
	private Natives() {}

	/**
	 * Tries three ways in order and moves on only when the previous one throws
	 * UnsatisfiedLinkError: the system search path, then the absolute path in nativeLibraryDir,
	 * then a copy extracted from the APK into the files directory.
	 */
	public static void InitializeLibrary() {
		try{
			System.loadLibrary(ApplicationLibraryName);
			Log.i("MahjongMaster", "Load Native Library Routine 0");
		} catch (UnsatisfiedLinkError e) {
			try {
				String apkNativePath = MahjongMaster.instance.getApplicationInfo().nativeLibraryDir;
				System.load(apkNativePath + "/lib" + ApplicationLibraryName + ".so");
				Log.i("MahjongMaster", "Load Native Library Routine 1" + "  " + apkNativePath + "/lib" + ApplicationLibraryName + ".so");
			} catch(UnsatisfiedLinkError ex) {
				// Third attempt: keeps a private copy named after the version code, so an update
				// extracts a fresh file instead of reusing the old one.
				ApplicationInfo applicationInfo = MahjongMaster.instance.getApplicationInfo();
				String previousSoName = "lib" + ApplicationLibraryName + ".so";
				String targetSoName = "lib" + ApplicationLibraryName + ".so";
				String applicationDir = MahjongMaster.instance.getFilesDir().toString();
				try {
					PackageManager packageManager = MahjongMaster.instance.getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(MahjongMaster.instance.getPackageName(), 0);
					targetSoName = "lib" + ApplicationLibraryName + packageInfo.versionCode + ".so";
					previousSoName = "lib" + ApplicationLibraryName + (packageInfo.versionCode - 1) + ".so";
				} catch (android.content.pm.PackageManager.NameNotFoundException err) {}
				File previousSharedObjectFile = new File(applicationDir + File.separator + previousSoName);
				// Only the copy from exactly one version back is removed; the boolean result is
				// ignored, so a missing file is not an error.
				previousSharedObjectFile.delete();
				String sharedObjectPath = applicationDir + File.separator + targetSoName;
				File sharedObjectFile = new File(sharedObjectPath);
				// A copy left by an earlier launch of the same version is loaded without
				// extracting again.
				boolean bExtract = !(sharedObjectFile.exists());
				try {
					if(bExtract) {
						// The entry is taken from the folder for Build.CPU_ABI, the device's
						// primary ABI.
						UnzipUtil.extractFile(applicationInfo.sourceDir, "lib/" + Build.CPU_ABI + "/lib" + ApplicationLibraryName + ".so", applicationDir, targetSoName);
					}
					System.load(sharedObjectPath);
					Log.i("MahjongMaster", "Load Native Library Routine 2" + "  " + "lib/" + Build.CPU_ABI + "/lib" + ApplicationLibraryName + ".so");
				} catch (IOException ex1) {
					throw (UnsatisfiedLinkError) new UnsatisfiedLinkError("Cannot extract lib" + ApplicationLibraryName + ".so").initCause(ex1);
				}
			}
		}
	}

	public static native void OnGameInitialize(Context context, int width, int height, int nNavibarHeight, int nLowMemory, android.content.res.AssetManager assets);
	public static native void OnGameResume(int width, int height, int nNavibarHeight, android.content.res.AssetManager assets);
	public static native void OnGamePause(android.content.res.AssetManager assets);
	public static native void OnGameUpdate(android.content.res.AssetManager assets);
	public static native void OnGameTouchEvent(int touchID, int action, float x, float y, android.content.res.AssetManager assets);
	public static native void OnGameBack(android.content.res.AssetManager assets);
	public static native void OnReloadOpenglObjects(android.content.res.AssetManager assets);
	/**
	 * Not native; hands teardown to the activity.
	 */
	public static void OnGameDestroy() {
		MahjongMaster.instance.OnDestroyApp();
	}

	public static void OnConnectReviewPage() {
		try {
			// Opens the store's details page through the market: scheme. If no app handles it,
			// ActivityNotFoundException is swallowed and the call does nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=com.cytara.mahjongmaster"));
			MahjongMaster.instance.startActivity(intent);
		} catch(android.content.ActivityNotFoundException err) {}
	}

	public static void OnConnectFreeCell() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=com.gbgames.mahjongunlimited"));
			MahjongMaster.instance.startActivity(intent);
		} catch(android.content.ActivityNotFoundException err) {}
	}

	public static void OnConnectGlassBreaker() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=com.gbgames.jigsawmaster"));
			MahjongMaster.instance.startActivity(intent);
		} catch(android.content.ActivityNotFoundException err) {}
	}

	/**
	 * The three ad calls forward to the ad manager singleton without checks.
	 */
	public static void OnShowBarAD() {
		GBAdManager.instance.ShowBannerAds();
	}
	public static void OnHideBarAD() {
		GBAdManager.instance.HideBannerAds();
	}
	public static void OnShowInterstitialAD() {
		GBAdManager.instance.ShowInterstitialAds();
	}

	public static void OnShowMoreGames() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("market://search?q=pub:GB Games"));
			MahjongMaster.instance.startActivity(intent);
		} catch(android.content.ActivityNotFoundException err) {}
	}

	/**
	 * Reports 0 unconditionally, as an int rather than a boolean.
	 */
	public static int IsPrivacyOptionsRequired() {
		return 0;
	}

	public static void OnShowPrivacyOptionsForm()
	{
		GBAdManager.instance.ShowPrivacyOptionsForm();
	}
}
