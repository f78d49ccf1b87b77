package com.cytara.mahjongmaster;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Robolectric plays Android's part, and the test the GL thread's, which
 * Robolectric lacks. The engine stand-in's lines show on standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class MahjongMasterTest {

    static ActivityController<MahjongMaster> launch() {
        ShadowLog.stream = System.out;
        return Robolectric.buildActivity(MahjongMaster.class).setup();
    }

    static hdSurfaceView glView(MahjongMaster activity) {
        return (hdSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static GLSurfaceView.Renderer renderer(MahjongMaster activity) throws Exception {
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(glView(activity));
    }

    /** Waits until the GL thread has run everything queued before. */
    static void waitForGLThread(MahjongMaster activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        glView(activity).queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** What reached the engine stand-in, in order. */
    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native-lib")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startsTheGameEngine() throws Exception {
        hdSurfaceView.m_bInitialized = false;
        GLSurfaceView.Renderer renderer = renderer(launch().get());

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);

        // The view is 320 x 470 at 160 dpi; bottom space: 48 px navigation bar + 50 px banner.
        // Robolectric reports no available memory, so the low-memory flag is 1.
        assertEquals(asList("OnGameInitialize 320 470 98 1", "OnGameResume 480 800 98", "OnGameUpdate"), engineCalls());
    }
}
