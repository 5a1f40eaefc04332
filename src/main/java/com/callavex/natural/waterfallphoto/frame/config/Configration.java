/*
 * Holds app-wide constants: preference names and keys for frames and effects, a
 * permission-settings request code, key names such as site_url and storage, and a base URL with
 * relative server paths. Fields without final, such as DEFAULT_URL, can be reassigned at runtime.
 */
package com.callavex.natural.waterfallphoto.frame.config;

public class Configration {

    public static String FRAME_NAME = "frame";
    public static String FRAME_UPDATE_PREF = "frame_update";

    public static String EFFECT_NAME = "effect";
    public static String EFFECT_UPDATE_PREF = "effect_update";

    public static int REQUEST_PERMISSION_SETTING = 101;

    public final static String APP_NAME = "NaturalWaterfallPhotoFrame";

    public final static String SITE_URL = "site_url";
    public final static String STORAGE = "storage";
    public final static String APP_MARKETING = "app_marketing";
    public final static String APP_MARKETING_STATUS = "app_marketing_status";

    public static String DEFAULT_URL = "https://www.photoapps.example";
    public final static String STORAGE_APP_NAME = "NWFPF";
    /**
     * These paths start with '/', so they join directly onto a base like DEFAULT_URL, which has no
     * trailing slash.
     */
    public static final String CHECK_UPDATE_URL = "/Suit_App/NaturalWaterfallPhotoFrame/CheckUpdatedRecords.php";
    public static final String GET_EFFECTS = "/Suit_App/NaturalWaterfallPhotoFrame/GetEffects.php";
    public static final String GET_FRAMES = "/Suit_App/NaturalWaterfallPhotoFrame/GetFrame.php";
}
