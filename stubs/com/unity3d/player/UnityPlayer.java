package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view. It draws nothing; creating it records the activity
 * that hosts the game, as the engine does.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
