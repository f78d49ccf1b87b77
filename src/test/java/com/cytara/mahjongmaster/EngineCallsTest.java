/*
 * Calls the static Java entry points of the native engine directly from the test, as the engine
 * would, and checks the visible result of each. TextImage is checked for image size, pixel count
 * and how each align type treats text wider than its limit. The test also covers the date string,
 * the store links started as view intents, and ad calls that come from another thread and must
 * land on the UI thread. It ends with the path, density and file helpers in hdUtil and UnzipUtil.
 * Tests that need an activity start one through MahjongMasterTest.launch, and the file tests work
 * only inside a JUnit temporary folder.
 */
package com.cytara.mahjongmaster;

import static com.cytara.mahjongmaster.MahjongMasterTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.eltavan.libraryInterface.UnzipUtil;
import com.eltavan.libraryInterface.hdUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The static Java methods that the native engine calls, called as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    /**
     * Gives each test a fresh directory that JUnit removes afterwards, so the file tests leave
     * nothing on disk.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /**
     * All arguments but the text and nAlignType stay fixed, so two results differ only in how the
     * align type handles text wider than the 60 px limit.
     */
    private static ImageInfo multiLine(String text, int nAlignType) {
        return TextImage.createImage(text, 20, null, 1, nAlignType, 60, 1);
    }

    @Test
    public void textImageHoldsWhiteTextInItsBounds() {
        // Each argument after the size is zero here, and a single short word is expected to come
        // out as one line.
        ImageInfo image = TextImage.createImage("Mahjong", 20, null, 0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setTextSize(20);
        Rect bound = new Rect();
        paint.getTextBounds("Mahjong", 0, 7, bound);
        // The image is expected 4 px larger than the text both ways: the measured bound width
        // across, and the text size down, giving 24 px high for size 20.
        assertEquals(bound.width() + 4, image.m_nWidth);
        assertEquals(20 + 4, image.m_nHeight);
        // One int per pixel, row after row, so the array length must equal width times height.
        assertEquals(image.m_nWidth * image.m_nHeight, image.m_arrPixel.length);
        // At least one pixel is exactly opaque white, which shows the text was drawn in white; the
        // background is not checked.
        assertTrue(IntStream.of(image.m_arrPixel).anyMatch(pixel -> pixel == Color.WHITE));
    }

    @Test
    public void multiLineOverflowFollowsTheAlignType() {
        // At size 20 three W fit in 60 px, so the ten below overflow and "WWW" fits.
        String text = "WWWWWWWWWW";
        // The reference image for text that fits the width and needs no overflow handling.
        ImageInfo fitting = multiLine("WWW", 0);
        for (int type = 0; type <= 5; type++) {
            // Whatever the align type, no image may be wider than the 60 px limit plus the 4 px
            // padding.
            assertTrue(multiLine(text, type).m_nWidth <= 60 + 4);
        }
        // Types 0 and 1 wrap, so ten W take more lines than the single line of three and the image
        // grows taller.
        assertTrue(multiLine(text, 0).m_nHeight > fitting.m_nHeight);
        assertTrue(multiLine(text, 1).m_nHeight > fitting.m_nHeight);
        // Type 2 keeps only what fits, giving pixel for pixel the same image as "WWW".
        assertArrayEquals(fitting.m_arrPixel, multiLine(text, 2).m_arrPixel);
        // Type 3 cuts at the start: three dots followed by the last two W, which still fit the 60
        // px.
        assertArrayEquals(multiLine("...WW", 0).m_arrPixel, multiLine(text, 3).m_arrPixel);
        // Types 4 and 5 both cut at the end, keeping the first two W followed by three dots.
        assertArrayEquals(multiLine("WW...", 0).m_arrPixel, multiLine(text, 4).m_arrPixel);
        assertArrayEquals(multiLine("WW...", 0).m_arrPixel, multiLine(text, 5).m_arrPixel);
    }

    @Test
    public void dateIsTodayAsYearMonthDay() {
        // The expected string uses the pattern yy-MM-dd in the default time zone, so it is
        // two-digit year, month and day joined by hyphens.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), Natives.GetDate());
    }

    @Test
    public void storeLinksOpenTheirMarketPages() {
        MahjongMaster activity = launch().get();
        // Each engine call is paired by index with the store page it must open.
        Runnable[] calls = {Natives::OnConnectReviewPage, Natives::OnConnectFreeCell, Natives::OnConnectGlassBreaker, Natives::OnShowMoreGames};
        String[] pages = {"market://details?id=com.cytara.mahjongmaster", "market://details?id=com.gbgames.mahjongunlimited",
                "market://details?id=com.gbgames.jigsawmaster", "market://search?q=pub:GB Games"};

        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            // getNextStartedActivity hands back started intents one at a time, so each call is
            // checked against its own intent before the next call runs.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void storeLinksWithNoStoreAreIgnored() {
        MahjongMaster activity = launch().get();
        // With activity checking on, Robolectric throws when no activity handles an intent, so
        // these calls must catch that instead of passing it to the engine.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Natives.OnConnectReviewPage();
        Natives.OnConnectFreeCell();
        Natives.OnConnectGlassBreaker();
        Natives.OnShowMoreGames();

        // No call got an intent through, and none of them threw.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs the call on a new thread as the GL thread would, waits for it to end, then drains the
     * main looper so that work posted with runOnUiThread has run before the views are checked.
     */
    private static void callFromEngineThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adCallsReachTheAdManager() throws Exception {
        MahjongMaster activity = launch().get();
        // The GL view is the content frame's first child; GBAdManager adds its banner after it in
        // onCreate, so child 1 is the banner.
        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);

        callFromEngineThread(Natives::OnShowBarAD);
        assertEquals(View.VISIBLE, banner.getVisibility());
        callFromEngineThread(Natives::OnHideBarAD);
        assertEquals(View.GONE, banner.getVisibility());
        callFromEngineThread(Natives::OnShowInterstitialAD);
        // The interstitial is a full-screen Dialog, found as the latest dialog created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        callFromEngineThread(Natives::OnShowPrivacyOptionsForm);
        // The privacy form is an AlertDialog, recognised by its title.
        assertEquals("Privacy options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void extractPathPrefersMountedExternalStorage() {
        MahjongMaster activity = launch().get();

        // The storage state picks the path: when mounted, the app's external files directory;
        // otherwise the internal files directory, each ending in a separator.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + File.separator, hdUtil.GetExtractPath(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(activity.getFilesDir().getPath() + File.separator, hdUtil.GetExtractPath(activity));
    }

    @Test
    public void sizesFollowTheScreenDensity() {
        // At xxhdpi one dp is 3 px, so 10 dp becomes 30 px, 30 px goes back to 10 dp, and 48 dp
        // becomes 144 px.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        MahjongMaster activity = launch().get();

        assertEquals(30, hdUtil.PixelFromDP(10, activity));
        assertEquals(10, hdUtil.DPFromPixel(30, activity));
        // The framework's navigation bar is 48 dp.
        assertEquals(144, hdUtil.GetNavigationBarHeight(activity));
    }

    @Test
    public void deleteDirectoryRemovesANestedTree() throws IOException {
        File root = temp.newFolder("tree");
        // A tree two levels deep with files at the top and at the bottom, so every directory must
        // be emptied before it can be removed.
        new File(root, "a/b").mkdirs();
        new File(root, "top.dat").createNewFile();
        new File(root, "a/b/deep.dat").createNewFile();

        hdUtil.DeleteDirectory(root.getPath());
        // The root itself is removed, not only its contents.
        assertFalse(root.exists());
        // A missing path is left alone.
        hdUtil.DeleteDirectory(root.getPath());
    }

    @Test
    public void extractFileWritesOneZipEntry() throws IOException {
        // A small zip named like an APK, holding a single entry whose bytes are compared after
        // extraction.
        File apk = temp.newFile("app.apk");
        // The entry's content; it must come back byte for byte.
        byte[] library = {0x7f, 'E', 'L', 'F', 0, (byte) 0xff};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("lib/x86_64/libnative-lib.so"));
            out.write(library);
        }
        String dir = temp.getRoot().getPath();

        // The entry is written under a new file name, so its name inside the zip and its name on
        // disk can differ.
        UnzipUtil.extractFile(apk.getPath(), "lib/x86_64/libnative-lib.so", dir, "libnative-lib70.so");
        assertArrayEquals(library, Files.readAllBytes(new File(dir, "libnative-lib70.so").toPath()));
        // An entry the zip lacks makes extractFile throw FileNotFoundException, an IOException,
        // before any file is written.
        assertThrows(IOException.class, () -> UnzipUtil.extractFile(apk.getPath(), "lib/arm64-v8a/libnative-lib.so", dir, "x.so"));
    }
}
