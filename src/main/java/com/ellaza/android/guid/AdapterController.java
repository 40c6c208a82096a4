package com.ellaza.android.guid;

import android.content.Context;
import android.os.Build;

import com.quatevik.android.sdk.UniqueIdSource;

public class AdapterController {
    private static String tag = "AdapterController";
    private static String uniqueId     = "";

    /**
     * Order matters. A phone on API 23+ with targetSdk 23+ always returns the Android ID, even
     * when an id was set. Otherwise a set id wins, then UniqueIdSource. Null, empty or any
     * exception gives "".
     */
    public static String getAdapterUniqueId(Context context,int deviceType) {
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError(tag,"getAdapterUniqueID  --------uniqueID4Set="+uniqueId);
            }
            if (deviceType == GUIDController.DEVICE_TYPE_PHONE && context.getApplicationInfo().targetSdkVersion >= 23 && Build.VERSION.SDK_INT >= 23) {
                return AndroidUtils.getAndroidId(context);
            } else if (!SDCardUtil.isEmptyOrNullString(uniqueId)) {
                return uniqueId;
            } else {
                String hardwareUniqueId = UniqueIdSource.getInstance().getUniqueId(context);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError(tag,"getAdapterUniqueID  hardwareUniqueId="+hardwareUniqueId);
                }
                return SDCardUtil.isEmptyOrNullString(hardwareUniqueId) ? "" : hardwareUniqueId;
            }

        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError(tag, "getAdapterUniqueID  err:", e);
            }
            return "";
        }
    }

    public static void setUniqueId(String uniqueId) {
        AdapterController.uniqueId = uniqueId;
    }
}
