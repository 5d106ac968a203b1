/*
 * Static helpers for layout sizing and password length.
 */
package com.mivotec.istrooprecognize.utils;

import android.content.Context;

public class Utils {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.0, which casts to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 密码不能少于6位字符
     */
    public static boolean isPassword(String password) {
        return password != null && password.length() >= 6;
    }
}
