package com.by.smart.appkit.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a picture of what a dialog shows on screen: its window's decor view drawn into a bitmap
 * of the same size.
 */
public class ScreenShotUtil {

    public static Bitmap screenShot(Dialog dialog) {
        View view = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
