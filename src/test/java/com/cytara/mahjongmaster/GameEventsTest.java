/*
 * Drives MahjongMaster and its GL view the way Android and the GL thread would. It then checks,
 * through the log lines under the native-lib tag, which engine calls each event produces and in
 * what order. The test calls the renderer's callbacks itself, so it decides when a frame or a
 * surface change happens. hdSurfaceView.m_bInitialized is static and outlives a single activity,
 * so each test sets it before the first surface. Touch and back are expected to wait for the next
 * onDrawFrame, while pause goes through queueEvent and needs waitForGLThread before the log is
 * read.
 */
package com.cytara.mahjongmaster;

import static com.cytara.mahjongmaster.MahjongMasterTest.engineCalls;
import static com.cytara.mahjongmaster.MahjongMasterTest.glView;
import static com.cytara.mahjongmaster.MahjongMasterTest.launch;
import static com.cytara.mahjongmaster.MahjongMasterTest.renderer;
import static com.cytara.mahjongmaster.MahjongMasterTest.waitForGLThread;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.security.Permission;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Touch, back, pause, resize, GL context loss and quit, as MahjongMaster hands them to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {
    /**
     * Each test gets its own launched activity, built when JUnit creates the test instance.
     */
    private final ActivityController<MahjongMaster> controller = launch();
    private final MahjongMaster activity = controller.get();

    /** Plays the first surface and forgets what reached the engine so far. */
    private GLSurfaceView.Renderer startGame() throws Exception {
        // The flag may still be set from an earlier test, so it is cleared to make
        // onSurfaceCreated take the first-start path.
        hdSurfaceView.m_bInitialized = false;
        GLSurfaceView.Renderer renderer = renderer(activity);
        renderer.onSurfaceCreated(null, null);
        // Drops the OnGameInitialize line so each test sees only the calls its own events cause.
        ShadowLog.clear();
        return renderer;
    }

    /** An event whose pointers have the ids 0, 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, int... xy) {
        // The values come as x, y pairs, so two values make one pointer and an odd last value is
        // ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids equal their index, both precisions are 1, and every other field is zero.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineOnTheNextFrame() throws Exception {
        GLSurfaceView.Renderer renderer = startGame();
        hdSurfaceView view = glView(activity);
        // Puts pointer index 1 into the action, so the pointer down and up below concern the
        // second pointer.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        // Nothing reaches the engine while the events are dispatched; all are handed over at the
        // first frame, in dispatch order.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        // A move reports every pointer it carries, id 0 then id 1, each with mode 0.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        // Only the pointer named by the index in the action is released, at its own position 31,
        // 41.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
        // A cancel is reported like an up, for the one pointer it carries.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 22));
        renderer.onDrawFrame(null);
        // The second frame adds only an update, so each event is handed over once.
        renderer.onDrawFrame(null);

        // Ids are shifted up by one; modes: 0 move, 1 down, 2 up (a cancel too).
        assertEquals(asList("OnGameTouchEvent 1 1 10 20", "OnGameTouchEvent 2 1 30 40",
                "OnGameTouchEvent 1 0 11 21", "OnGameTouchEvent 2 0 31 41",
                "OnGameTouchEvent 2 2 31 41", "OnGameTouchEvent 1 2 11 21", "OnGameTouchEvent 1 2 12 22",
                "OnGameUpdate", "OnGameUpdate"), engineCalls());
    }

    @Test
    public void backReachesTheEngineOnceAndKeepsTheActivity() throws Exception {
        GLSurfaceView.Renderer renderer = startGame();

        // Both the down and the up of the back key reach the activity, yet the engine hears of
        // back once, on the next frame.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        // onBackPressed only sets the flag, so the activity is not finishing.
        assertFalse(activity.isFinishing());
        assertEquals(asList("OnGameBack", "OnGameUpdate", "OnGameUpdate"), engineCalls());
    }

    @Test
    public void pauseReachesTheEngineOnTheGLThread() throws Exception {
        startGame();

        // onPause queues OnGamePause on the GL view, so the test waits for that queue before
        // reading the log.
        controller.pause();
        waitForGLThread(activity);

        assertEquals(asList("OnGamePause"), engineCalls());
    }

    @Test
    public void pauseBeforeTheFirstSurfaceCallsNothing() throws Exception {
        // Without a first surface the game counts as not started.
        hdSurfaceView.m_bInitialized = false;

        controller.pause();
        waitForGLThread(activity);

        assertEquals(Collections.emptyList(), engineCalls());
    }

    @Test
    public void resizeHandsTheSizeOrTheViewSizeToTheEngine() throws Exception {
        GLSurfaceView.Renderer renderer = startGame();

        // A real size goes to the engine as it is, with the same 98 px bottom space as at
        // initialize.
        renderer.onSurfaceChanged(null, 480, 800);
        // A zero size falls back to the view's own size, 320 x 470.
        renderer.onSurfaceChanged(null, 0, 0);

        assertEquals(asList("OnGameResume 480 800 98", "OnGameResume 320 470 98"), engineCalls());
    }

    @Test
    public void resizeBeforeTheGameStartedCallsNothing() throws Exception {
        hdSurfaceView.m_bInitialized = false;

        // The renderer is fetched here because startGame, which would set the flag, is not used.
        renderer(activity).onSurfaceChanged(null, 480, 800);

        assertEquals(Collections.emptyList(), engineCalls());
    }

    @Test
    public void navigationBarChangeRestartsTheApp() throws Exception {
        GLSurfaceView.Renderer renderer = startGame();
        // At 240 dpi the navigation bar is 72 px instead of the 48 px recorded at the start.
        RuntimeEnvironment.setQualifiers("+hdpi");

        // RestartApp ends with System.exit(0); the test JVM must live on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Turning the exit into an exception lets the test go on after the app restarts.
                throw new SecurityException("exit " + status);
            }

            // Every other check passes, including the one for setting the manager back to null
            // below.
            @Override
            public void checkPermission(Permission permission) {}
        });
        try {
            // The changed navigation bar height makes this call restart the app instead of
            // resuming the game.
            renderer.onSurfaceChanged(null, 480, 800);
            // Reaching this line means no exit was attempted.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
        } finally {
            // Removes the manager so it cannot affect later tests in the same JVM.
            System.setSecurityManager(null);
        }

        // Before exiting, the restart started MahjongMaster again with the old task cleared, and
        // finished this activity.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MahjongMaster.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        // The engine got no resume call for this resize.
        assertEquals(Collections.emptyList(), engineCalls());
    }

    @Test
    public void lowMemoryFlagFollowsAvailableMemory() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Robolectric returns the memory info set below: one byte under 200,000,000 gives
        // low-memory flag 1, and exactly 200,000,000 gives 0.
        for (long availMem : new long[] {199_999_999, 200_000_000}) {
            memoryInfo.availMem = availMem;
            shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
            // Cleared in each round so that both surfaces count as first starts.
            hdSurfaceView.m_bInitialized = false;
            renderer(activity).onSurfaceCreated(null, null);
        }

        assertEquals(asList("OnGameInitialize 320 470 98 1", "OnGameInitialize 320 470 98 0"), engineCalls());
    }

    @Test
    public void lostGLContextReloadsObjects() throws Exception {
        // A second onSurfaceCreated after the game has started means the GL context was lost, so
        // objects are reloaded instead of the game being initialized again.
        startGame().onSurfaceCreated(null, null);

        assertEquals(asList("OnReloadOpenglObjects"), engineCalls());
    }

    @Test
    public void quitMovesTheTaskToTheBack() {
        // Quit is called directly, with no GL frame in between.
        Natives.OnGameDestroy();

        // The task only goes to the back; the activity itself is not finished.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
