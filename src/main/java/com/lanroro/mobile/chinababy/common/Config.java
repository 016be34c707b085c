/*
 * Holds app-wide constants: server base URLs, web page URLs built from the web base, message-code
 * bases and storage key strings.
 */
package com.lanroro.mobile.chinababy.common;

public class Config {


    public static final String BIYE = "BIYE";

    /**
     * The base URLs are not final, so they can be changed at runtime.
     */
    public static String APP_BASE_URL = "http://api.app.example/v1";

    public static String WEB_BASE_URL = "http://www.app.example/";

    public static String PIC_BASE_URL = "http://static.app.example/";

    /**
     * The message bases are spaced 100 apart, giving each area its own block of codes, for example
     * lessons 100 to 199.
     */
    public static final int MSG_LOGIN_BASE = 0;

    /**
     * These are joined once when the class initializes, so a later change to WEB_BASE_URL does not
     * affect them.
     */
    public static String XIEYI_URL = WEB_BASE_URL+ "#/agreement";

    public static String ABOUT_URL = WEB_BASE_URL+ "#/about";

    public static String INFORMATION_URL = WEB_BASE_URL+ "#/taskDesc";

    public static final int MSG_TASK_BASE = 200;
    public static final int MSG_PUBLIS_BASE = 300;

    public static final int MSG_PERSON_BASE = 400;

    public static final int MSG_ORDER_BASE = 500;

    public static final int MSG_LESSON_BASE = 100;

    public static String ACOUNT_LOCAL_PIC_KEY = "BABY_LOCAL_PIC_KEY";

    public static final String HAVEGUANKAN_BASE = "G";

    public static final String LIGHT_SUODING_TIME = "LIGHT_SUODING_TIME";

    public static final String TASK_GRADE = "TASK_GRADE";

    public static final String DIANLIANG = "DL";

}
