/*
 * Static Android helpers for one activity: sending the app to the background or relaunching it,
 * making the window full-screen and keeping the screen on, choosing a writable storage directory,
 * converting between dp and pixels, and deleting a directory tree. The methods share no state, and
 * each acts on the activity or context passed in. GetExtractPath prefers the app-specific external
 * directory and falls back to internal files storage. Both storage paths end with a separator, so
 * callers can append a file name directly.
 */
package com.eltavan.libraryInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;

public class hdUtil {

    /**
     * The private constructor leaves only the static methods for callers to use.
     */
    private hdUtil() {}

    public static void DestroyApplication(Activity activIn) {
        // Moves the task to the background instead of finishing it
        activIn.moveTaskToBack(true);
    }

    public static int GetNavigationBarHeight(Activity activIn) {

        // Looks up the platform's own dimension resource by name; getIdentifier returns 0 when it
        // is not found, so the method then returns 0 instead of reading a resource.
        int id = activIn.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return activIn.getResources().getDimensionPixelSize(id);
        }
        return 0;

    }

    public static void RestartApp(Activity activIn) {
        Intent restartIntent = activIn.getPackageManager().getLaunchIntentForPackage(activIn.getPackageName());
        if (restartIntent != null) {
            // makeRestartActivityTask builds an intent that starts the launch activity in a fresh
            // task; it is started before finishAffinity and System.exit end the current activities
            // and process.
            activIn.startActivity(Intent.makeRestartActivityTask(restartIntent.getComponent()));
        }
        ActivityCompat.finishAffinity(activIn);
        System.exit(0);
    }

    public static void SetDefaultScreenMode(Activity activIn) {
        // Content draws behind the system bars, which is why the listener below adds top padding
        // on API 35 and up.
        WindowCompat.setDecorFitsSystemWindows(activIn.getWindow(), false);
        activIn.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.i("hdUtil", "SetDefaultScreenMode: "+ Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(activIn.getWindow(), activIn.getWindow().getDecorView());
            if (windowInsetsController != null) {
                // On API 35 and up the system bars are hidden through the insets controller, and a
                // swipe shows them only briefly.
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            View rootView = activIn.findViewById(android.R.id.content);
            if (rootView != null) {
                // A one-element array lets the lambda keep the height it applied; -1 means no
                // padding has been set yet.
                final int[] savedStatusBarHeight = {-1};
                rootView.setOnApplyWindowInsetsListener((v, windowInsets) -> {
                    Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                    // Padding is applied only once, from the first positive status-bar inset;
                    // later insets, whether zero or another height, leave it unchanged.
                    if (statusBars.top == 0 && savedStatusBarHeight[0] > 0) {
                        // Drop spurious zero inset.
                    } else {
                        if (statusBars.top > 0 && savedStatusBarHeight[0] < 0) {
                            v.setPadding(0, statusBars.top, 0, 0);
                            savedStatusBarHeight[0] = statusBars.top;
                        }
                    }
                    return windowInsets;
                });
                // Requests an insets pass so the listener runs without waiting for a later layout
                // change.
                rootView.requestApplyInsets();
            }
        } else {
            // Older versions use the view visibility flags; sticky immersive mode hides the bars
            // again after a swipe reveals them.
            activIn.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static String GetExtractPath(Activity activIn) {
        String sdcardPath = GetSdcardStoragePath(activIn);
        return sdcardPath == null ? GetSystemStoragePath(activIn) : sdcardPath;
    }

    public static String GetSystemStoragePath(Activity activIn) {
        String path = null;

        try {
            path = activIn.getFilesDir().getPath();
        } catch (NullPointerException nullPointerException) {
            // ignore
        }

        if (path == null) {
            // The fallback builds the usual internal files path from the package name.
            path = "/data/data/" + activIn.getPackageName() + File.separator + "files";
        }

        return path + File.separator;
    }

    public static String GetSdcardStoragePath(Activity activIn) {

        String systemState = Environment.getExternalStorageState();

        // External storage is used only when it is mounted and getExternalFilesDir returns a
        // directory; otherwise null makes GetExtractPath fall back to internal storage.
        if (systemState.equals(Environment.MEDIA_MOUNTED)) {
            File fileDirectory = activIn.getExternalFilesDir(null);
            if (fileDirectory == null) {
                return null;
            } else {
                return fileDirectory.getAbsolutePath() + File.separator;
            }
        } else {
            return  null;
        }

    }

    public static int PixelFromDP(int dpIn, Context activIn) {
        // Scales by densityDpi / 160: 10 dp at 480 dpi gives 10 * 3.0 = 30 px, and the cast
        // truncates any fraction.
        return (int) (dpIn * (activIn.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int DPFromPixel(int pixelIn, Context activIn) {
        // This is the inverse: 30 px at 480 dpi gives 10 dp, and 25 px gives 8.33, which truncates
        // to 8.
        return (int) (pixelIn / (activIn.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static void DeleteDirectory(String directory) {

        File path = new File(directory);

        // A path that does not exist returns without doing anything.
        if(path.exists() == false) {
            return;
        }

        File[] file = path.listFiles();
        // Subdirectories are emptied recursively first, because File.delete removes only empty
        // directories.
        for (File f : file) {
            if (f.isDirectory()) {
                DeleteDirectory(f.getAbsolutePath());
            } else {
                f.delete();
            }
        }

        // The directory itself is removed last, once its contents are gone.
        path.delete();

    }

}
