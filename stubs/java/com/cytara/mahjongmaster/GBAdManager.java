/*
 * Stand-in for the game's ad manager: ad services are not rebuilt, and no ad network is reached.
 * It shows plain placeholders instead: a banner slot at the bottom of the screen, a full-screen
 * interstitial that a tap or back closes, and a privacy options dialog.
 */
package com.cytara.mahjongmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltavan.libraryInterface.hdUtil;

public class GBAdManager {
    public static GBAdManager instance;
    private final Activity mActivity;
    private final TextView mBanner;

    public GBAdManager(Activity activity) {
        instance = this;
        mActivity = activity;
        mBanner = Placeholder(Color.DKGRAY);
        mBanner.setVisibility(View.GONE);
        activity.addContentView(mBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GetBannerHeight(), Gravity.BOTTOM));
    }

    private TextView Placeholder(int nColor) {
        TextView view = new TextView(mActivity);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(nColor);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * The game keeps this space free at the bottom whether the banner shows or not.
     */
    public int GetBannerHeight() {
        return hdUtil.PixelFromDP(50, mActivity);
    }

    // The engine calls from the GL thread, so views change on the UI thread.
    public void ShowBannerAds() {
        mActivity.runOnUiThread(() -> mBanner.setVisibility(View.VISIBLE));
    }

    public void HideBannerAds() {
        mActivity.runOnUiThread(() -> mBanner.setVisibility(View.GONE));
    }

    public void ShowInterstitialAds() {
        mActivity.runOnUiThread(() -> {
            Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView view = Placeholder(Color.BLACK);
            view.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(view);
            dialog.show();
        });
    }

    public void ShowPrivacyOptionsForm() {
        mActivity.runOnUiThread(() -> new AlertDialog.Builder(mActivity).setTitle("Privacy options").setPositiveButton("OK", null).show());
    }
}
