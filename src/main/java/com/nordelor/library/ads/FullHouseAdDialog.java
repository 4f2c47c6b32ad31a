/*
 * Shows one house ad over the whole screen, with a Close button at the top end corner. Each show
 * picks a fresh package from the controller and sets its drawable, and tapping the image opens
 * that package's store page. Every dismissal, whatever causes it, reports the close to the game's
 * callback with the adapter name HouseAd.
 */
package com.nordelor.library.ads;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordelor.library.CoolActivity;
import com.nordelor.library.utils.CoolLog;

/**
 * A house ad shown full screen like an interstitial: tapping the image opens the game's store
 * page, and closing tells the game onInterstitialAdClosed("HouseAd").
 */
public class FullHouseAdDialog extends Dialog {
    private static final String TAG = "FullHouseAdDialog";

    private final HouseAdsController mController;
    private final ImageView mImageView;
    /**
     * Placement label used only in log lines. It stays empty until setAdPos is called.
     */
    private String mAdPos = "";
    private String mPackageName;

    public FullHouseAdDialog(CoolActivity activity, HouseAdsController controller) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mController = controller;
        FrameLayout layout = new FrameLayout(activity);
        mImageView = new ImageView(activity);
        mImageView.setContentDescription("House ad");
        mImageView.setOnClickListener(v -> {
            CoolLog.Debug(TAG, "click " + mPackageName + " at " + mAdPos);
            mController.OpenStore(mPackageName);
        });
        layout.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dismiss());
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
        setOnDismissListener(d -> mController.mCallback.onInterstitialAdClosed("HouseAd"));
    }

    public boolean isHaveAd() {
        // Makes its own pick, separate from the one show will make. It only answers whether any
        // candidate exists at all.
        return mController.PickAd() != null;
    }

    public void setAdPos(String adPos) {
        mAdPos = adPos;
    }

    @Override
    public void show() {
        // Picked here rather than in the constructor, so installed games and the current weights
        // are taken into account at each showing.
        mPackageName = mController.PickAd();
        CoolLog.Debug(TAG, "show " + mPackageName + " at " + mAdPos);
        mImageView.setImageResource(mController.GetImageId(mPackageName));
        super.show();
    }
}
