package com.oblavan.fesco.util;

import android.content.Context;

/**
 * dp 转 px
 */
public class ScreenDensityTransitionUtil {

    public static int dipToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
