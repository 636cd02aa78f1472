package com.by.smart.appkit.CommonModule;

import android.graphics.Color;

/**
 * App-wide deployment settings: the file AssetsUtils.saveFile writes to (none until set) and the
 * title colour of the navigation bar.
 */
public class BYDeploy {
    public static String fileOutName = null;

    public BYDeploy() {
    }

    /** Title text colour on the coloured action bar. */
    public static int getNavigationBarTextColor() {
        return Color.WHITE;
    }
}
