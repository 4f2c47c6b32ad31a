/*
 * Builds a title-less dialog once, with an optional house-ad image above Exit and Cancel buttons,
 * and picks the ad again on every show. The package picked in show is kept in mPackageName, which
 * the image's click handler reads, so a tap always opens the store page of the ad currently
 * displayed.
 */
package com.nordelor.library.ads;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelor.library.CoolActivity;
import com.nordelor.library.utils.CoolLog;

/**
 * Asks before leaving the game, with a house ad above "Exit" and "Cancel" when there is one.
 */
public class ExitAdDialog extends Dialog {
    private static final String TAG = "ExitAdDialog";

    private final HouseAdsController mController;
    private final ImageView mImageView;
    /**
     * Set by show. It is null when no candidate exists, and then the image is hidden and cannot be
     * tapped.
     */
    private String mPackageName;

    public ExitAdDialog(CoolActivity activity, HouseAdsController controller) {
        super(activity);
        mController = controller;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(activity);
        mImageView.setContentDescription("House ad");
        mImageView.setOnClickListener(v -> mController.OpenStore(mPackageName));
        layout.addView(mImageView);
        LinearLayout buttons = new LinearLayout(activity);
        Button exit = new Button(activity);
        exit.setText("Exit");
        exit.setOnClickListener(v -> {
            CoolLog.Debug(TAG, "Exit");
            // Dismissing before finish keeps the dialog from outliving its activity's window.
            dismiss();
            activity.finish();
        });
        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> dismiss());
        buttons.addView(exit);
        buttons.addView(cancel);
        layout.addView(buttons);
        setContentView(layout);
    }

    @Override
    public void show() {
        mPackageName = mController.PickAd();
        CoolLog.Debug(TAG, "show " + mPackageName);
        if (mPackageName != null) {
            mImageView.setImageResource(mController.GetImageId(mPackageName));
        }
        // Toggled on every show, so an image hidden for lack of ads comes back once a candidate
        // appears.
        mImageView.setVisibility(mPackageName == null ? View.GONE : View.VISIBLE);
        super.show();
    }
}
