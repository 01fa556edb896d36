/*
 * Reads the device details that the device report carries: the Android release, the brand and
 * model from android.os.Build, and the app's own version code from the PackageManager.
 */
package com.drasanix.investment.mylibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 获取设备信息的工具类
 */
public class DeviceUtils {

    /**
     * 系统版本，如 "15"
     */
    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机品牌
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 当前应用的版本号，找不到包信息时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
