/*
 * Holds the key names and the starting document for the JSON version file; JSON_HEADER nests an
 * empty object under the key that ANDROID_JSON names.
 */
package com.vallavia.engine;

/**
 * 文件配置类
 *
 */
public class SDFileConfig {
    public static final String JSON_HEADER = "{'green_travel_android':{}}";
    public static final String VERSION_CODE = "verCode";
    public static String ANDROID_JSON = "green_travel_android";
    public static String APK_VERSION_CODE_NAME = "versioncode";
    public static String DTM_VERSION_CODE_NAME = "dtmcode";
    public static String GUIDE_DIR = "guide";                             //具体的引导目录
    public static String ACTIVITY_DIR = "activity";
}
