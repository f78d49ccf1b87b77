/*
 * OpenGL ES 2.0 view that drives the native game. Touches arrive on the UI thread and are queued
 * through the synchronized PushPopTouchInfo. Each frame, the renderer thread drains that queue,
 * passes every touch and any pending back press to the native side, and then calls the update. The
 * first surface creation loads the library and initializes the game once, guarded by a static
 * flag, while later creations only reload GL objects. A surface change resumes the game with its
 * size and a bottom reserve, or restarts the app if the navigation bar height has changed.
 */
package com.cytara.mahjongmaster;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Insets;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.eltavan.libraryInterface.hdUtil;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class hdSurfaceView extends GLSurfaceView {
    /**
     * Static, so it outlives this view instance and separates first initialization from later
     * surface creations in the same process.
     */
    public static boolean m_bInitialized = false;
    public Context mContext;
    private static String TAG = "GL2JNIView";

    /**
     * -1 means not yet read; it is first set during initialization and updated on each
     * non-restarting surface change.
     */
    private static int m_nPrevNavigationBarHeight = -1;

    /**
     * Action codes passed to OnGameTouchEvent.
     */
    public final int MEVENT_MOVE = 0;
    public final int MEVENT_DOWN = 1;
    public final int MEVENT_UP = 2;

    public hdSurfaceView(Context context) {
        super(context);
        mContext = context;
        // The client version has to be set before setRenderer. Keeping the EGL context on pause
        // avoids reloading GL objects when the context survives.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer());
        setPreserveEGLContextOnPause(true);
    }

    /**
     * mArrTouch is filled from the UI thread; mTempTouchList is used only by the renderer thread.
     */
    public ArrayList< TouchInfo > mArrTouch = new ArrayList<TouchInfo>();
    public ArrayList< TouchInfo > mTempTouchList = new ArrayList< TouchInfo >();

    /**
     * Does two jobs under the view's lock: a non-null touchInfo is appended, while a null
     * touchInfo with a non-null list moves every queued touch into that list and empties the
     * queue. An append and a drain therefore never interleave; with both arguments null, nothing
     * happens.
     */
    public synchronized void PushPopTouchInfo(TouchInfo touchInfo, ArrayList< TouchInfo > currTouchArr) {
        if(touchInfo != null) {
            mArrTouch.add(touchInfo);
        } else {
            if(currTouchArr != null) {
                currTouchArr.clear();

                for (int i = 0; i < mArrTouch.size(); i ++) {
                    currTouchArr.add(mArrTouch.get(i));
                }

                mArrTouch.clear();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int nIndex = e.getActionIndex();

        switch(action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pointer IDs are shifted by one, so the first finger is 1; coordinates are
                // truncated to int.
                PushPopTouchInfo(new TouchInfo(e.getPointerId(nIndex) + 1, MEVENT_DOWN, (int)e.getX(nIndex), (int)e.getY(nIndex)), null);

                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                PushPopTouchInfo(new TouchInfo(e.getPointerId(nIndex) + 1, MEVENT_UP, (int)e.getX(nIndex), (int)e.getY(nIndex)), null);
                performClick();
                break;
            // A cancel is reported as an up, so the native side does not keep a pointer pressed.
            case MotionEvent.ACTION_CANCEL:
                PushPopTouchInfo(new TouchInfo(e.getPointerId(nIndex) + 1, MEVENT_UP, (int)e.getX(nIndex), (int)e.getY(nIndex)), null);
                performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every active pointer, so each one gets its own entry.
                for(int i = 0; i < e.getPointerCount(); i ++) {
                    PushPopTouchInfo(new TouchInfo(e.getPointerId(i) + 1, MEVENT_MOVE, (int) e.getX(i), (int) e.getY(i)), null);
                }
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private class Renderer implements GLSurfaceView.Renderer {
        /**
         * Passed as nLowMemory when available system memory is below 200,000,000 bytes.
         */
        static final int ASSET_LOW = 1;

        /**
         * Falls back when the view is not laid out yet (width 0). From Android R it uses the decor
         * width minus the side bar insets; otherwise it uses the default display's full width.
         */
        private int GetViewWidth()
        {
            int nWidth = getWidth();
            if(nWidth <= 0)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    View activityRootView = MahjongMaster.instance.getWindow().getDecorView();
                    WindowInsets insets = activityRootView.getRootWindowInsets();
                    if(insets != null) {
                        Insets systemBarInsets = insets.getInsets(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
                        return activityRootView.getWidth() - systemBarInsets.left - systemBarInsets.right;
                    }
                }
                WindowManager wm = (WindowManager) MahjongMaster.instance.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                return metrics.widthPixels;
            }
            else return nWidth;
        }

        private int GetViewHeight()
        {
            int nHeight = getHeight();
            if(nHeight <= 0)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    View activityRootView = MahjongMaster.instance.getWindow().getDecorView();
                    WindowInsets insets = activityRootView.getRootWindowInsets();
                    if(insets != null) {
                        Insets navigationBarInsets = insets.getInsets(WindowInsets.Type.navigationBars());
                        Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());

                        // For example, a 2400 px decor with a 132 px navigation bar and a 63 px
                        // status bar gives 2205.
                        return activityRootView.getHeight() - navigationBarInsets.bottom - statusBarInsets.top;
                    }
                }

                WindowManager wm = (WindowManager) MahjongMaster.instance.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                return metrics.heightPixels;
            }
            else return nHeight;
        }

        public void onDrawFrame(GL10 gl) {
            // Taking a snapshot each frame means touches arriving during dispatch wait for the
            // next frame.
            mTempTouchList.clear();
            PushPopTouchInfo(null, mTempTouchList);

            for(int i = 0; i < mTempTouchList.size(); i ++) {
                TouchInfo touchInfo = mTempTouchList.get(i);
                if(touchInfo != null)
                {
                    Natives.OnGameTouchEvent(touchInfo.m_nTouchID, touchInfo.m_nTouchMode, touchInfo.m_nX, touchInfo.m_nY, MahjongMaster.instance.getApplicationContext().getAssets());
                }
            }
            // The flag is set on the activity and consumed here, so OnGameBack runs on the
            // renderer thread before the update, and is then cleared.
            if(MahjongMaster.instance.m_bBackKeyPressed == true) {
                Natives.OnGameBack(MahjongMaster.instance.getApplicationContext().getAssets());
                MahjongMaster.instance.m_bBackKeyPressed = false;
            }

            Natives.OnGameUpdate(MahjongMaster.instance.getApplicationContext().getAssets());
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Surface changes before the first initialization are ignored.
            if(m_bInitialized == true) {
                int nNavigationBarHeight = hdUtil.GetNavigationBarHeight(MahjongMaster.instance);
                Log.i("onSurfaceChanged", "Prev:" + m_nPrevNavigationBarHeight + " Curr:" + nNavigationBarHeight);
                // The first recorded height is stored; any later change, such as 126 to 0,
                // restarts the app instead of resuming.
                if(m_nPrevNavigationBarHeight != -1 && m_nPrevNavigationBarHeight != nNavigationBarHeight) {
                    Log.i("onSurfaceChanged", "Request Restart App");
                    hdUtil.RestartApp(MahjongMaster.instance);
                } else {
                    m_nPrevNavigationBarHeight = nNavigationBarHeight;

                    // Uses the callback's size when positive, otherwise the computed view size.
                    if(width > 0 && height > 0)
                    {
                        Log.i("onSurfaceChanged", "[With Params] width:" + width + ", height:" +height);
                        // The third argument reserves banner height plus navigation bar height at
                        // the bottom.
                        Natives.OnGameResume(width, height, GBAdManager.instance.GetBannerHeight() + m_nPrevNavigationBarHeight, MahjongMaster.instance.getApplicationContext().getAssets());
                    }
                    else
                    {
                        Log.i("onSurfaceChanged", "[Width Direct Calc] GetViewWidth:" + GetViewWidth() + ", GetViewHeight:" +GetViewHeight());
                        Natives.OnGameResume(GetViewWidth(), GetViewHeight(), GBAdManager.instance.GetBannerHeight() + m_nPrevNavigationBarHeight, MahjongMaster.instance.getApplicationContext().getAssets());
                    }
                }
            }
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.w(TAG, "onSurfaceCreated");
            if(m_bInitialized == false) {
                // The library must be loaded here, before the first native call.
                Natives.InitializeLibrary();

                long maxAllowableMemory = 200000000;
                int lowMemory = 0;

                ActivityManager am = (ActivityManager) MahjongMaster.instance.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);

                // availMem is the system's available memory; 150,000,000 bytes would select the
                // low-asset mode.
                if (memoryInfo.availMem < maxAllowableMemory) {
                    lowMemory = ASSET_LOW;
                }

                m_nPrevNavigationBarHeight = hdUtil.GetNavigationBarHeight(MahjongMaster.instance);

                Natives.OnGameInitialize(MahjongMaster.instance, GetViewWidth(), GetViewHeight(), m_nPrevNavigationBarHeight + GBAdManager.instance.GetBannerHeight(), lowMemory, MahjongMaster.instance.getApplicationContext().getAssets());

                // Set only after initialization returns, so a throw leaves the flag false and the
                // next surface creation goes through this branch again.
                m_bInitialized = true;
            } else {
                // Later creations, for example after the EGL context was lost, only rebuild GL
                // objects.
                Natives.OnReloadOpenglObjects(MahjongMaster.instance.getApplicationContext().getAssets());
            }
        }
    }

    /**
     * One queued touch: the shifted pointer ID, an MEVENT code and integer view coordinates.
     */
    class TouchInfo
    {
        public int m_nTouchID;
        public int m_nTouchMode;
        public int m_nX;
        public int m_nY;

        public TouchInfo(int nTouchID, int nTouchMode, int nX, int nY) {
            m_nTouchID = nTouchID;
            m_nTouchMode = nTouchMode;
            m_nX = nX;
            m_nY = nY;
        };
    };
}
