/*
 * Gives the ID that every record carries for this device: Settings.Secure.ANDROID_ID.
 */
package com.drasanix.investment.mylibrary.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 获取设备ID的工具类
 */
public class GetDeviceId {

    public static String id(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
