/*
 * Process-wide mutable state: login, mobile and bind flags plus the current user object, shared by
 * all screens.
 */
package com.mivotec.istrooprecognize;

import com.mivotec.istrooprecognize.bean.User;

public class MivotecConstants {
    public static boolean isLogin;
    public static boolean isMobile;
    public static boolean isBind;
    public static User user = new User();
}
