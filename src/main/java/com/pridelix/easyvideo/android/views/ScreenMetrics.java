/*
 * Holds screen size and density in static fields shared app-wide. They keep the 480 by 800,
 * density 1 defaults until updateScreenMetrics copies an activity display's metrics.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    public static int screenWidth = 480 , screenHeight = 800;

    public static float screenDensity = 1.0f;
    public static void updateScreenMetrics(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }
}
