package com.naver.plug.cafe.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views in code.
 */
public class ViewSizeUtils {

    public static int toPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Sets the view's size, then its left and right padding. A negative padding keeps the one the
     * view has.
     */
    public static void setSizeAndPadding(View view, int width, int height, int paddingLeft, int paddingRight) {
        setSize(view, width, height);
        view.setPadding(paddingLeft < 0 ? view.getPaddingLeft() : paddingLeft, view.getPaddingTop(),
                paddingRight < 0 ? view.getPaddingRight() : paddingRight, view.getPaddingBottom());
    }
}
