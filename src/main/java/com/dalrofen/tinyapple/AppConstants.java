package com.dalrofen.tinyapple;

public class AppConstants {
    public static final Boolean FLAG_OFF = false;
    public static final Boolean FLAG_ON = true;
    public static final Boolean FLAG_SECOND_OFF = FLAG_OFF;
    public static final Boolean FLAG_THIRD_OFF = FLAG_SECOND_OFF;
    public static final Boolean FLAG_SECOND_ON = FLAG_ON;
    public static final Boolean FLAG_THIRD_ON = FLAG_SECOND_ON;
    public static final Boolean FLAG_FOURTH_OFF = FLAG_THIRD_ON;

    public static final Boolean FLAG_FIFTH_OFF = FLAG_THIRD_OFF;
    public static final Boolean FLAG_SIXTH_OFF = FLAG_FIFTH_OFF;
    public static final Boolean FLAG_SEVENTH_OFF = FLAG_SIXTH_OFF;

    public static final Boolean ALLOW_ROTATION = FLAG_THIRD_ON;
    public static final Boolean CHECK_ROOTING = FLAG_OFF;
    public static final Boolean RENEW_DEVICE_ID = FLAG_ON;
    public static final Boolean SHOW_BOTTOM_MENU = FLAG_ON;
    public static final Boolean BOTTOM_MENU_ANIMATION = FLAG_SECOND_OFF;
    public static final Boolean ADD_SHORTCUT = FLAG_OFF;

    public static final String API_SCRIPT_URL = "//api.appbuilder.example/API5.5/app_api.min.js?" + PushUtils.getTodayDate();
    public static final String MAI_SCRIPT_URL = "//api.appbuilder.example/API5.5/app_MAI_sdk.min.js?" + PushUtils.getTodayDate();
}
