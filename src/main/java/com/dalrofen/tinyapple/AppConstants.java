/*
 * Holds app-wide Boolean feature switches and two script URLs. Several switches are defined
 * through others, so changing FLAG_OFF or FLAG_ON changes every constant that resolves to it.
 */
package com.dalrofen.tinyapple;

public class AppConstants {
    public static final Boolean FLAG_OFF = false;
    public static final Boolean FLAG_ON = true;
    public static final Boolean FLAG_SECOND_OFF = FLAG_OFF;
    public static final Boolean BUNDLED_GIF_SPLASH = FLAG_OFF;
    public static final Boolean FLAG_SECOND_ON = FLAG_ON;
    public static final Boolean FLAG_THIRD_ON = FLAG_SECOND_ON;
    public static final Boolean PULL_TO_REFRESH = FLAG_ON;

    public static final Boolean DRAG_TO_REMOVE_TAB = FLAG_OFF;
    public static final Boolean AUTO_LOGIN_DEFAULT = FLAG_OFF;
    public static final Boolean FLAG_SEVENTH_OFF = FLAG_OFF;

    /**
     * Resolves through FLAG_THIRD_ON and FLAG_SECOND_ON to FLAG_ON, so this is true.
     */
    public static final Boolean ALLOW_ROTATION = FLAG_THIRD_ON;
    public static final Boolean CHECK_ROOTING = FLAG_OFF;
    public static final Boolean RENEW_DEVICE_ID = FLAG_ON;
    public static final Boolean SHOW_BOTTOM_MENU = FLAG_ON;
    public static final Boolean BOTTOM_MENU_ANIMATION = FLAG_SECOND_OFF;
    public static final Boolean ADD_SHORTCUT = FLAG_OFF;

    /**
     * The PushUtils.getTodayDate() value becomes the query string once, when the class is
     * initialized, and does not change while the process lives. The URL has no scheme.
     */
    public static final String API_SCRIPT_URL = "//api.appbuilder.example/API5.5/app_api.min.js?" + PushUtils.getTodayDate();
    public static final String MAI_SCRIPT_URL = "//api.appbuilder.example/API5.5/app_MAI_sdk.min.js?" + PushUtils.getTodayDate();
}
