/*
 * Reads device identifiers from Android system services, the settings provider and system
 * properties, and joins them into underscore-separated strings. Each private getter does its
 * lookup inside try/catch, logs any failure when LogUtils is enabled, and returns null instead of
 * throwing. Because of that, getDeviceUniqueId and getSerialAndAndroidId always build a string,
 * even when some parts are missing. getAppProcessName finds this process's name by matching its
 * pid against the running processes.
 */
package com.ellaza.android.guid;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class AndroidUtils {

    // 获取本地mac地址
    private static String getLocalMacAddress(Context context) {
        // Starts as null, so any failure inside the try returns null instead of throwing,
        // including a missing Wi-Fi service or connection info.
        String macAddr = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddr = info.getMacAddress();
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("AndroidUtils", "getLocalMacAddress err:", e);
            }
        }
        return macAddr;
    }

    // Android Q及以上改用android_id
    private static String getIMEI(Context context) {
        String imei = null;
        try {
            // From Android Q on, the value is read from the settings provider under the ANDROID_ID
            // key instead of from the telephony service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = manager.getDeviceId();
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("AndroidUtils", "getIMEI err:", e);
            }
        }
        return imei;
    }

    //获取手机的IMSI SIM卡的编号
    private static String getIMSI(Context context) {
        String imsi = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = manager.getSubscriberId();
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("AndroidUtils", "getIMSI err:", e);
            }
        }
        return imsi;
    }

    //获取serialno值
    private static String getSerialno() {
        String serial = null;
        try {
            // SystemProperties is reached by reflection; invoke gets the Class object as its
            // receiver, which a static method ignores, and any failed reflective step leaves
            // serial as null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("AndroidUtils", "getSerialno err:", e);
            }
        }
        return serial;
    }

   protected static String getAndroidId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("AndroidUtils", "getAndroidId err:", e);
            }
        }
        return id;
    }

    protected static String getDeviceUniqueId(Context context) {
        // StringBuilder appends a null result as the text null, so a failed lookup still keeps its
        // slot; with only the Android ID found, the result is null_null_null_null_ followed by
        // that ID.
        String sid = new StringBuilder()
                .append(getLocalMacAddress(context)).append("_")
                .append(getIMEI(context)).append("_")
                .append(getIMSI(context)).append("_")
                .append(getSerialno()).append("_")
                .append(getAndroidId(context)).toString();
        if (LogUtils.getEnabled()) {
            LogUtils.logError("AndroidUtils","获得设备唯一id，sid="+sid);
        }
        return sid;
    }

    public static String getSerialAndAndroidId(Context context){
        // String concatenation also turns a null part into the text null, so the separator is
        // present even when both lookups fail.
        return getSerialno()+"_"+getAndroidId(context);
    }


    public static String getAppProcessName(Context context) {
        if (context != null) {
            try {
                int pid = Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // A null process list throws inside the try; that case, no matching pid and a null
                // context all give an empty string.
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("AndroidUtils", "getAppPackageName   err:", e);
                }
                return "";
            }
        }
        return "";
    }

}
