package com.pridelix.easyvideo.android.views;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    /**
     * Defaults apply until updateScreenMetrics runs; LoginDialog sizes its ad image from
     * screenWidth.
     */
    public static int screenWidth = 480 , screenHeight = 800;

    public static float screenDensity = 1.0f;
    // Other names callers use for the same values.
    public static int width = 480, height = 800;
    public static float density = 1.0f;
    public static void init(Activity activity){
        updateScreenMetrics(activity);
    }
    public static void updateScreenMetrics(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        width = screenWidth; height = screenHeight; density = screenDensity;
    }
}
