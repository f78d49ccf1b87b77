package com.cytara.mahjongmaster;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.eltavan.libraryInterface.hdUtil;

/**
 * The activity Android starts. It shows the game's GL view and hands the life cycle and the back
 * key on to the native game, whose calls all run on the GL thread.
 */
public class MahjongMaster extends Activity {
    public static MahjongMaster instance;
    /**
     * Set on the UI thread; the next frame hands it to the game and clears it.
     */
    public boolean m_bBackKeyPressed = false;
    private hdSurfaceView mGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mGLView = new hdSurfaceView(this);
        setContentView(mGLView);
        new GBAdManager(this);
        hdUtil.SetDefaultScreenMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before the first surface the game has not started, so nothing is handed on.
        if(hdSurfaceView.m_bInitialized) {
            final AssetManager assets = getApplicationContext().getAssets();
            mGLView.queueEvent(() -> Natives.OnGamePause(assets));
        }
        mGLView.onPause();
    }

    @Override
    public void onBackPressed() {
        // The game decides what back means, so the activity is not finished here.
        m_bBackKeyPressed = true;
    }

    public void OnDestroyApp() {
        hdUtil.DestroyApplication(this);
    }
}
