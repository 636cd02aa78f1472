/*
 * Builds a single modal, non-cancelable progress dialog in code and shows it. The dialog is kept
 * in static sDialog and its text view in sTipView, so updateTipText can change the message later.
 * Every public call except isShow does its work on the main thread through runOnMain.
 * showProgressDialog first dismisses any current dialog, so at most one is referenced at a time.
 * dismiss clears both fields whether or not the dialog was still showing, and a failed show clears
 * them too, so later calls see no dialog.
 */
package com.by.smart.appkit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One modal progress dialog for the whole app: a spinner with a tip text. Showing it again while
 * it is up replaces it.
 */
public class ProgressUtil {
    /**
     * The current dialog, or null. It is written only on the main thread, but isShow reads it from
     * whatever thread calls.
     */
    private static Dialog sDialog;
    private static TextView sTipView;

    public static void showProgressDialog(final Context context, final String tip) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Dismissing comes first, so a call with a null or finishing context still removes
                // the old dialog.
                dismiss();
                if (context == null) {
                    return;
                }
                // No dialog is built for an activity that is already finishing.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                // The sizes below are dp values multiplied by density. At density 2.0 the padding
                // is 40 px, the box is at least 240 px wide and the spinner is 80 by 80 px.
                float density = context.getResources().getDisplayMetrics().density;
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setGravity(Gravity.CENTER);
                int pad = (int) (20 * density);
                box.setPadding(pad, pad, pad, pad);
                GradientDrawable bg = new GradientDrawable();
                // Translucent black (alpha 0xCC out of 0xFF) behind the white text and the
                // spinner.
                bg.setColor(0xCC000000);
                bg.setCornerRadius(8 * density);
                box.setBackground(bg);
                box.setMinimumWidth((int) (120 * density));

                ProgressBar bar = new ProgressBar(context);
                box.addView(bar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

                TextView tipView = new TextView(context);
                tipView.setTextColor(Color.WHITE);
                tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tipView.setGravity(Gravity.CENTER);
                tipView.setText(tip);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) (12 * density);
                box.addView(tipView, lp);

                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                dialog.setContentView(box);
                // Neither back nor a tap outside closes the dialog; only dismissProgressDialog or
                // a new show does.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                if (dialog.getWindow() != null) {
                    // A transparent window background leaves only the rounded box visible.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                // The fields are set before show, so the catch below can clear them and a show
                // that throws leaves no stale reference.
                sDialog = dialog;
                sTipView = tipView;
                try {
                    dialog.show();
                } catch (RuntimeException e) {
                    // The window of a closed screen can no longer take a dialog.
                    e.printStackTrace();
                    sDialog = null;
                    sTipView = null;
                }
            }
        });
    }

    public static void updateTipText(final String tip) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sTipView != null) {
                    sTipView.setText(tip);
                }
            }
        });
    }

    public static boolean isShow() {
        // Reads the static field directly, without switching to the main thread.
        return sDialog != null && sDialog.isShowing();
    }

    public static void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (sDialog != null) {
            // Dismissing can throw once the hosting window is gone. The error is logged and the
            // fields are still cleared below.
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        sDialog = null;
        sTipView = null;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // A new main-looper Handler is made for each post, but all of them share the main
            // queue, so background posts run in the order they were posted.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
