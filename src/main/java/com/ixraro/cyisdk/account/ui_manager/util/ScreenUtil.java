package com.ixraro.cyisdk.account.ui_manager.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales the dialogs' design units to the screen. The dialogs are drawn on a 640 x 360 design grid
 * (360 x 640 for the agreement dialog held upright): a view of n units is n * getSize px wide, and a
 * text of n font steps is n * getFontSize sp.
 */
public class ScreenUtil {

    private static final float DESIGN_LONG = 640f;
    private static final float DESIGN_SHORT = 360f;
    /** Design units per font step: a notice of 5 steps is 13.5 units high. */
    private static final float FONT_STEP = 2.7f;

    /** The scale of the landscape grid, which the account dialogs use in either orientation. */
    public static float getSize(Context context) {
        return getSize(context, false);
    }

    /**
     * The scale of the design grid. With followOrientation the grid is turned upright on an
     * upright screen, so a full-screen dialog fills it either way.
     */
    public static float getSize(Context context, boolean followOrientation) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (followOrientation && isVertical(context)) {
            return Math.min(metrics.widthPixels / DESIGN_SHORT, metrics.heightPixels / DESIGN_LONG);
        }
        return Math.min(metrics.widthPixels / DESIGN_LONG, metrics.heightPixels / DESIGN_SHORT);
    }

    /** The sp of one font step, so that text keeps its size against the scaled views. */
    public static float getFontSize(Context context) {
        return getSize(context) * FONT_STEP / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static boolean isVertical(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels > metrics.widthPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
