/*
 * Resolves, caches and persists a per-device identifier in 8-4-4-4-12 hex form. getRandomGUID
 * returns the cached static guidInfo when it is set. Otherwise it takes the class lock and calls
 * adapterGuid, which builds a fixed ID from an adapter unique ID, or falls back to checkGuid,
 * which compares a hardware key with a stored check file and then either generates a new ID or
 * reads one from storage. readGuidFromStorage tries setting, inner SD, outer SD, shared
 * preferences and then the "new guid" locations, and accepts the first entry whose MD5 signature
 * verifies. Steps queue FlowLogInfo entries in a list guarded by flowLogLock, and saveFlowList
 * drains that list into one JSON record on a background thread.
 */
package com.ellaza.android.guid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * GUID生成控制器。 <BR>
 */
public class GUIDController {

    /** 标记：执行校验机制 */
    private static boolean enableCheck = true;
    /** 标记：校验指纹文件夹的内容 */
    private static CheckInfo checkInfo = null;
    /**
     * Cached result for the process, where null means the next getRandomGUID resolves again;
     * clearGuidFile, setUniqueID and refreshGUID reset it. It is volatile so the unlocked first
     * check in getRandomGUID sees a value published by another thread.
     */
    private static volatile GUIDInfo guidInfo = null;
    /**
     * Null until the first saveFlowLog, and set back to null after a successful flush, so each
     * flush writes only the entries queued since the previous one.
     */
    private static List<FlowLogInfo> flowLogList = null;
    /** Guards flowLogList: callers queue entries while a background flush writes them out. */
    private static final Object flowLogLock = new Object();
    /**
     * Set only by generateRandomGUID to its hash input plus "_" + millis + "_" + guid; it is
     * attached to flow entries and to the check file, and stays null until a random GUID is
     * generated.
     */
    private static String guidCreateInfo = null;
    /** 批量适配，设定的uniqueID */
    private static String uniqueID = null;

    /** 适配功能：设备类型 */
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_CAR = 2;
    public static final int DEVICE_TYPE_UNKNOWN = 3;

    /**
     * Passed to AdapterController.getAdapterUniqueId; it stays UNKNOWN unless setDeviceType is
     * called first.
     */
    private static int deviceType = DEVICE_TYPE_UNKNOWN;

    /**
     * Only resolutions that happen later see the new type, because adapterGuid runs only while
     * guidInfo is null.
     */
    public static void setDeviceType(int type) {
        deviceType = type;
    }

    /**
     * 功能说明： <BR>
     * 从系统中获取Guid，如果没有GUID存在，将随机生成GUID。<BR>
     * 
     * @param context 安卓上下文对象
     * @return 随机生成的GUID。
     * */

    public static String getRandomGUID(Context context) {
        // Start time for the elapsed-time log, read only when logging is on, which matches the
        // only place it is used.
        long time1 = 0;

        if (LogUtils.getEnabled()) {
            time1 = System.currentTimeMillis();
        }

        Context appContext = context.getApplicationContext();

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController",
                    "getRandomGUID ----------------------------------");
            LogUtils.logError("GUIDController", "getRandomGUID --------------"
                    + "AppPackageName=" + AndroidUtils.getAppProcessName(appContext));
            LogUtils.logError("GUIDController", "getRandomGUID --------------"
                    + "SDK_INT=" + android.os.Build.VERSION.SDK_INT);
            try {
                LogUtils.logError("GUIDController", "getRandomGUID --------------"
                        + "targetSdkVersion=" + appContext.getApplicationInfo().targetSdkVersion);
                LogUtils.logError("GUIDController", "getRandomGUID  "
                        + "AndroidUtils.getSid(context)="
                        + AndroidUtils.getDeviceUniqueId(appContext));
            } catch (Exception e) {
                LogUtils.logError("GUIDController", "getRandomGUID  err:" , e);
            }
            LogUtils.logError("GUIDController", "getRandomGUID  "
                    + "(null == guidInfo)=" + (null == guidInfo));
        }

        // Double-checked locking: the outer test keeps the common cached path lock-free, and the
        // inner test stops two threads from both running adapterGuid. adapterGuid is synchronized
        // on the same class monitor, so re-entering it here does not block.
        if (null == guidInfo) {
            // 双重检查加锁
            synchronized (GUIDController.class) {
                if (null == guidInfo) {
                    adapterGuid(appContext);
                }
            }

        }

        if (LogUtils.getEnabled()) {
            long time2 = System.currentTimeMillis();
            LogUtils.logError("GUIDController", "获取GUID耗时" + (time2 - time1) + "毫秒");

        }

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "getRandomGUID  " + "guidInfo.getGuid()="
                    + (null == guidInfo ? null : guidInfo.getGuid()));
        }
        // 为空再去取其他文件
        if (null != guidInfo) {
            return guidInfo.getGuid();
        } else {
            // 从存储中读取
            readGuidFromStorage(appContext);
        }

        // adapterGuid catches its own exceptions, so guidInfo can still be null after the lock.
        // readGuidFromStorage normally leaves it set, because its last branch generates or copies
        // a GUID; this fallback generation is reached only when that did not happen.
        if (null != guidInfo) {
            return guidInfo.getGuid();
        }

        // 如果存储中guid数据都读不到,通过随机生成guid
        String sid = AndroidUtils.getDeviceUniqueId(context);
        // The seed is the device unique ID, and generateRandomGUID also refreshes guidCreateInfo,
        // which the "new" flow entry below picks up.
        String guid = generateRandomGUID(sid);
        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "getRandomGUID---" + "newguid=" + guid);
        }

        // A freshly made GUIDInfo carries no caller IDs and no stored signature.
        guidInfo = new GUIDInfo(guid, null, null);

        if (null != guidInfo) {
            // 新生成guid时，将该保存的数据流记录
            saveFlowLog(guidInfo, null, guidCreateInfo, "new");
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "getRandomGUID--" + "生成新的GUID,guid="
                        + guidInfo.getGuid());
            }
            // Storage is written synchronously before the log flush, which runs on its own thread,
            // so the GUID is saved even if the flush fails.
            GuidStorage.saveGuid(context, guidInfo);
            // 保存数据流队列
            saveFlowList(context);
        } else {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "getRandomGUID--"
                        + "生成新的GUID,guid=null,");
            }
            return "";
        }
        return guid;
    }

    /**
     * 校验GUID
     */
    private synchronized static void checkGuid(Context context) {

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "getGuidInfo_Check  "
                    + "是否启动校验机制，enableCheck=" + enableCheck);
        }
        // 关闭处理，直接返回
        if (!enableCheck) {
            // With checking off, no check file is read or written, and only the storage fallback
            // chain decides the GUID.
            readGuidFromStorage(context);
            return;
        }

        // 本地校验key
        String checkKey_Local = AndroidUtils.getSerialAndAndroidId(context);
        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "getGuidInfo_Check checkKey_Local="
                    + checkKey_Local);
        }

        // 更新数据的容器
        CheckInfo checkInfoTemp = new CheckInfo();
        // The replacement check record starts from this device's current key, so the file saved at
        // the end always describes this hardware.
        checkInfoTemp.setCheckKey(checkKey_Local);

        // 有指纹文件的话，需要校验
        checkInfo = GuidStorage.getCheckInfo(context);

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "isCheckFail  " + "checkInfo=" + checkInfo);
        }

        // Decision table: a check file with a key equal to the local key passes; a check file with
        // an empty key fails; a check file with a different key fails; and no check file passes,
        // since an older install and a new install cannot be told apart.
        boolean checkFail = false;
        if (checkInfo.getExist()) {
            String localKey = AndroidUtils.getSerialAndAndroidId(context);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "isCheckFail  " + "checkKey_Local="
                        + localKey);
            }

            // 判断文件的有效性
            if (!SDCardUtil.isEmptyOrNullString(checkInfo.getCheckKey())) {
                // 本地硬件对比失败
                if (!localKey.equals(checkInfo.getCheckKey())) {
                    checkFail = true;
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("GUIDController", "isCheckFail  "
                                + "guid校验机制检测到硬件信息不一致");
                    }
                }
                // 校验通过
                else {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("GUIDController", "isCheckFail  " + "guid校验机制通过");
                    }
                }
            } else {
                // 校验文件中的key非法
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("GUIDController", "isCheckFail  "
                            + "guid校验文件获取到的key信息非法");
                }
                checkFail = true;
            }
        }
        // 没有校验文件
        else {
            checkFail = false;
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "isCheckFail  "
                        + "没有校验文件，无法判断是否是克隆的GUID，可能是旧版本的用户，也可能是新用户。");
            }
        }

        String newGuid = null;

        // On failure the stored GUID is ignored and a new random one is written over it, and the
        // check record gets the new GUID and its creation info.
        if (checkFail) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "getGuidInfo_Check " + " 校验失败");
            }
            String sid = AndroidUtils.getDeviceUniqueId(context);
            newGuid = generateRandomGUID(sid);

            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "getGuidInfo_Check " + " new guid ="
                        + newGuid);
            }

            guidInfo = new GUIDInfo(newGuid, null, null);
            // 校验失败后重新生成guid，将该保存的数据流记录
            saveFlowLog(guidInfo, null, guidCreateInfo, "check_fail_new");
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "getGuidInfo_Check " + "生成新的GUID,guid="
                        + guidInfo.getGuid());
            }
            GuidStorage.saveGuid(context, guidInfo);
            // 保存数据流队列
            saveFlowList(context);
            // 保存到checkInfo文件中
            checkInfoTemp.setGuid(newGuid);
            checkInfoTemp.setGuidCreateInfo(guidCreateInfo);
        } else {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "getGuidInfo_Check " + " 校验成功");
            }
            // 从存储中读取guid信息
            readGuidFromStorage(context);

            // An empty GUID is left out, so the check record only ever stores a real value.
            if (null != guidInfo && !SDCardUtil.isEmptyOrNullString(guidInfo.getGuid())) {
                checkInfoTemp.setGuid(guidInfo.getGuid());
            }
            // 优先使用校验文件中已保存的创建信息
            if (null != checkInfo && checkInfo.getExist()
                    && !SDCardUtil.isEmptyOrNullString(checkInfo.getGuidCreateInfo())) {
                // Creation info already in the check file takes priority, so it survives runs that
                // create nothing. Otherwise this process's guidCreateInfo is used, which is
                // non-null only if a GUID was generated here.
                checkInfoTemp.setGuidCreateInfo(checkInfo.getGuidCreateInfo());
            } else if (!SDCardUtil.isEmptyOrNullString(guidCreateInfo)) {
                checkInfoTemp.setGuidCreateInfo(guidCreateInfo);
            }
        }

        // The check file is rewritten on both branches, so a device that had none gets one after
        // its first pass.
        boolean save_Flag = GuidStorage.saveCheckFiles(context, checkInfoTemp);

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "" + "getGuidInfo_Check  "
                    + "保存校验文件,保存结果：" + save_Flag + "保存参数：" + "checkInfo="
                    + checkInfoTemp);
        }
    }

    /**
     * 从存储中读取guid
     * 
     * @param context
     */
    private synchronized static void readGuidFromStorage(Context context) {
        // 4.读取保存的guid从系统setting
        guidInfo = GuidStorage.readGuidFromSetting(context, "com_ellaza_android_guid");
        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "" + "getGuidInfo  "
                    + "readGuidFromSetting  " + "(null == guidInfo)=" + (null == guidInfo));
        }
        // 5.看guid是不是合法的，如果不合法，就取内置sd
        if (null == guidInfo || !verifyGuid(guidInfo, "setting")) {
            // Each later source is read only when the previous one is missing or fails verifyGuid,
            // and every verifyGuid call queues a flow entry tagged with the source name.
            guidInfo = GuidStorage.readGuidFromInnerSD(context, "guid.cache");

            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "" + "getGuidInfo  "
                        + "readGuidFromInnerSD  " + "(null == guidInfo)=" + (null == guidInfo));
            }
            // 6.看guid是不是合法的，如果不合法，就取外置sd
            if (null == guidInfo || !verifyGuid(guidInfo, "in_sdcard")) {
                guidInfo = GuidStorage.readGuidFromOuterSd(context, "guid.cache");
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("GUIDController", "" + "getGuidInfo  "
                            + "readGuidFromOuterSD  " + "(null == guidInfo)="
                            + (null == guidInfo));
                }
                if (null == guidInfo || !verifyGuid(guidInfo, "out_sdcard")) {
                    // 7.看guid是不是合法的，如果不合法，就取sharedpreferences
                    guidInfo = GuidStorage.readGuidFromSp(context);
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("GUIDController", ""
                                + "getGuidInfo  " + "readGuidFromSP  " + "(null == guidInfo)="
                                + (null == guidInfo));
                    }
                    // Shared preferences is the last signed source; after it come the unverified
                    // "new guid" locations.
                    if (null == guidInfo || !verifyGuid(guidInfo, "sharedpreferences")) {
                        // 8.读取new_guid存储的文件
                        GUIDInfo newGuidFileInfo = getNewGuidFileInfo(context);
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("GUIDController", ""
                                    + "getGuidInfo  " + "getNewGuidFileInfo  "
                                    + "newGuidFileInfo=" + newGuidFileInfo);
                            LogUtils.logError("GUIDController", ""
                                    + "getGuidInfo  " + "getNewGuidFileInfo  "
                                    + "(null == newGuidFileInfo)="
                                    + (null == newGuidFileInfo));
                        }
                        // Nothing was found in any "new guid" location either, so a random GUID is
                        // generated here; as a result guidInfo is never left null by this method
                        // unless a call throws.
                        if (null == newGuidFileInfo) {
                            String sid = AndroidUtils.getDeviceUniqueId(context);
                            String newGuid = generateRandomGUID(sid);
                            if (LogUtils.getEnabled()) {
                                LogUtils.logError("GUIDController", "getGuidInfo  " + "new guid ="
                                        + newGuid);
                            }
                            guidInfo = new GUIDInfo(newGuid, null, null);
                            // 新生成guid时，将该保存的数据流记录
                            saveFlowLog(guidInfo, null, guidCreateInfo, "new");
                            if (LogUtils.getEnabled()) {
                                LogUtils.logError("GUIDController", "生成新的GUID,guid="
                                        + guidInfo.getGuid());
                            }
                        } else {
                            // A GUID from a "new guid" location is adopted without a signature
                            // check.
                            guidInfo = newGuidFileInfo;
                            // 使用new_guid文件中的guid时，将该保存的数据流记录
                            saveFlowLog(newGuidFileInfo, null, guidCreateInfo,
                                    "new_guidcopy2guid");
                        }
                    }
                }
            }
        }

        // Whichever source won, including a freshly generated GUID, is saved back. Because the
        // method is synchronized on the class, this read-and-save does not interleave with
        // checkGuid, adapterGuid or firstUse.
        GuidStorage.saveGuid(context, guidInfo);
        // 保存数据流队列
        saveFlowList(context);
    }

    /**
     * 设置输出调试日志
     */
    @Deprecated
    public static void enableDebug() {
        setShowLog(true);
    }

    /**
     * 判断一个应用是否有对应的标识第一次使用。
     * 
     * @param callerId 调用者的id
     * @return true， 表示这个应用第一次使用。 false，表示这个应用不是第一次使用
     */
    public static boolean isFirstUsed(Context context, String callerId) {

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "isFirstUsed  " + "callerId =" + callerId);
        }
        boolean isFirst = false;

        // An empty or null callerId always answers false without touching storage.
        if (!TextUtils.isEmpty(callerId)) {

            // This is an unlocked check; a cached guidInfo is reused, and otherwise storage is
            // read, which may itself generate and save a GUID.
            if (null == guidInfo) {
                readGuidFromStorage(context);
            }
            isFirst = checkGuidinfo(guidInfo, callerId);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "isFirstUsed   "
                        + (isFirst ? "是" : "不是") + "第一次使用");
            }
        }
        return isFirst;
    }

    /**
     * 检查调用者是否未被记录在guid信息中。
     * 
     * @return true， 未记录。 false，已记录
     */
    private static boolean checkGuidinfo(GUIDInfo info, String callerId) {
        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "checkGuidinfo " + " callerId=" + callerId
                    + "  info" + info);
        }
        // No caller list yet means every caller counts as first use. info must be non-null here,
        // which the callers arrange by loading storage first.
        if (TextUtils.isEmpty(info.getCallerId())) {
            return true;
        }
        // Matching is by whole entry of the comma-joined list, so "ab" is not recorded by "abc,de".
        if (("," + info.getCallerId() + ",").contains("," + callerId + ",")) {
            // The caller is already in the list, so this is not a first use.
            return false;
        }
        return true;
    }

    /**
     * 标记一个应用使用过guid。会把callerId插在原来的callerId中并且用逗号来间隔
     * 
     * @param callerId
     */
    public static synchronized void firstUse(Context context, String callerId) {

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "firstUse  " + "callerId=" + callerId);
        }
        if (TextUtils.isEmpty(callerId)) {
            return;
        }

        // After this call guidInfo is non-null unless storage code threw, so it is dereferenced
        // below without a null check.
        if (null == guidInfo) {
            readGuidFromStorage(context);
        }

        String newCallerId;
        String oldCallerId = guidInfo.getCallerId();
        // 如果旧的callerId为空，直接设置新的callerId并保存
        if (TextUtils.isEmpty(oldCallerId)) {
            // The first recorded caller becomes the whole list.
            guidInfo.setCallerId(callerId);
            GuidStorage.saveGuid(context, guidInfo);
            return;
        }
        // 新的callerId不在旧的callerId里面，才进行拼接
        if (!("," + oldCallerId + ",").contains("," + callerId + ",")) {
            // For example, old "a,b" plus "c" gives "a,b,c"; adding "b" again fails the
            // containment test above, so nothing changes and nothing is saved.
            StringBuilder buffer = new StringBuilder(oldCallerId);
            buffer.append(",").append(callerId);
            newCallerId = buffer.toString();
            guidInfo.setCallerId(newCallerId);
            GuidStorage.saveGuid(context, guidInfo);
        }
    }

    /**
     * 生成GUID。对sid、纳秒时间和随机数拼接后取MD5，格式化为8-4-4-4-12的形式
     * 
     * @param sid
     * @return
     */
    private static String generateRandomGUID(String sid) {
        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "generateRandomGUID  "
                    + "new guid   sid=" + sid);
        }
        StringBuilder guidBuilder = new StringBuilder();

        // The hash input is sid, nanoTime and Math.random joined with colons, so two calls with
        // the same sid still differ.
        guidBuilder.append(sid).append(":").append(Long.toString(System.nanoTime())).append(":")
                .append(Double.toString(Math.random()));

        String guidCreatInfo = guidBuilder.toString();
        // Upper-cased so the GUID uses digits and A-F only; the slicing below needs the
        // 32-character hex digest.
        String md5 = Md5Util.md5(guidCreatInfo).toUpperCase();

        guidBuilder.delete(0, guidBuilder.length());

        // The 32 hex characters are cut at 8, 12, 16 and 20 and joined with dashes, for example
        // 8+4+4+4+12 characters plus 4 dashes, 36 in all.
        String guid = guidBuilder.append(md5.substring(0, 8)).append("-")
                .append(md5.substring(8, 12)).append("-").append(md5.substring(12, 16))
                .append("-").append(md5.substring(16, 20)).append("-").append(md5.substring(20))
                .toString();
        // Side effect: this overwrites the shared guidCreateInfo, which the next saveFlowLog and
        // check-file write then use.
        guidCreateInfo = guidCreatInfo + "_" + System.currentTimeMillis() + "_" + guid;

        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "generateRandomGUID  "
                    + "new guid   guidCreateInfo=" + guidCreateInfo);
        }

        return guid;
    }

    /**
     * 校验GUID是否合法：用guid字段、callerid字段和签名key计算签名，与读取到的签名比较，
     * 判断guid和callerid是否被修改过。
     * 
     * @param guidInfo 从存储中读取到的guid信息
     * @param flowName 数据流名称
     * @return 签名一致返回true
     */
    private static boolean verifyGuid(GUIDInfo guidInfo, String flowName) {
        if (null == guidInfo) {
            return false;
        }
        boolean isMarparSign = true;

        // 1.获取guid信息和其他信息进行签名
        String str = guidInfo.getGuid()
                + (guidInfo.getCallerId() == null ? "" : guidInfo.getCallerId())
                + GuidStorage.getKey();

        // Expected signature is MD5(guid + callerId, or "" when null, + storage key). Changing
        // either the GUID or the caller list therefore changes the value.
        String marparSign = Md5Util.md5(str);

        // 2.与读取到的签名信息进行判断，验证guid和guid相关的字段是否被修改过
        if (!guidInfo.getMarparSign().equals(marparSign)) {
            // A mismatch makes readGuidFromStorage move on to the next source.
            isMarparSign = false;
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "判断结果：GUID被修改或者不是本机生成，需要重新生成");
            }
        } else {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "判断结果：GUID是本机生成，且没有被修改");
            }
        }

        // 更新数据流对象
        VerifyInfo verifyInfo = new VerifyInfo();
        // The computed signature is logged even on mismatch, so the flow log shows both the stored
        // and the expected values.
        verifyInfo.setMarparSign(marparSign);
        verifyInfo.setIsMarparSign(isMarparSign);

        // 记录数据流
        saveFlowLog(guidInfo, verifyInfo, null, flowName);

        // Only a match lets the caller keep this source's GUID.
        return isMarparSign;
    }

    /**
     * Builds one timestamped entry and queues it; nothing is written until the next saveFlowList.
     */
    private static void saveFlowLog(GUIDInfo guidInfo, VerifyInfo verifyInfo, String guidCreateInfo, String flowName) {

        FlowLogInfo flowLogInfo = new FlowLogInfo();
        flowLogInfo.setTime(String.valueOf(System.currentTimeMillis()));
        flowLogInfo.setFlowName(flowName);
        flowLogInfo.setGuidInfo(guidInfo);
        flowLogInfo.setVerifyInfo(verifyInfo);
        flowLogInfo.setGuidCreateInfo(guidCreateInfo);
        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "setFlowLogInfo " + "flowLogInfo==" + flowLogInfo);
        }

        // The lock matters because a flush thread may be reading, clearing or nulling the list at
        // the same time.
        synchronized (flowLogLock) {
            if (null == flowLogList) {
                flowLogList = new ArrayList<FlowLogInfo>(5);
            }
            flowLogList.add(flowLogInfo);
        }
    }

    /**
     * 在后台线程中把数据流队列写入存储并清空队列
     */
    private static void saveFlowList(final Context context) {
        // Each call starts a new thread, so several flushes can be queued; whichever runs first
        // takes all pending entries and the rest find the list empty.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The lock is held through serialization and the storage write, so saveFlowLog
                // callers wait until the flush ends.
                synchronized (flowLogLock) {
                    // An empty queue writes nothing.
                    if (null == flowLogList || flowLogList.size() <= 0)
                        return;

                    FlowLogInfo flowLog = null;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        for (int i = 0; i < flowLogList.size(); i++) {
                            flowLog = flowLogList.get(i);

                            GUIDInfo guid = flowLog.getGuidInfo();
                            VerifyInfo verify = flowLog.getVerifyInfo();

                            JSONObject flowLogObj = new JSONObject();
                            flowLogObj.put("time", flowLog.getTime());
                            flowLogObj.put(
                                    "guidCreateInfo",
                                    flowLog.getGuidCreateInfo() == null ? ""
                                            : flowLog.getGuidCreateInfo());

                            JSONObject guidInfoObj = new JSONObject();

                            if (null == guid) {
                                guidInfoObj.put("guid", "");
                                guidInfoObj.put("marparSign", "");
                                guidInfoObj.put("callerId", "");
                            } else {
                                guidInfoObj.put("guid",
                                        guid.getGuid() == null ? "" : guid.getGuid());
                                guidInfoObj.put("marparSign",
                                        guid.getMarparSign() == null ? "" : guid.getMarparSign());
                                guidInfoObj.put("callerId",
                                        guid.getCallerId() == null ? "" : guid.getCallerId());
                            }
                            flowLogObj.put("guidInfo", guidInfoObj);

                            if (null != verify) {
                                JSONObject verifyInfoObj = new JSONObject();
                                verifyInfoObj.put("marparSign",
                                        verify.getMarparSign() == null ? "" : verify.getMarparSign());
                                verifyInfoObj.put("isMarparSign", verify.isMarparSign());
                                flowLogObj.put("verifyInfo", verifyInfoObj);
                            }
                            // Entries are keyed by flow name, so two entries with the same name,
                            // such as two "new", leave only the later one in the JSON.
                            jsonObject.put(flowLog.getFlowName(), flowLogObj);
                        }
                        String info = jsonObject.toString();

                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("GUIDController", "saveFlowList:v1.4.14"
                                    + "_pack:" + AndroidUtils.getAppProcessName(context) + "_osv:"
                                    + android.os.Build.VERSION.SDK
                                    + "_targetsdk:" + context.getApplicationInfo().targetSdkVersion
                                    + "_svaeTime:" + System.currentTimeMillis()
                                    + "_" + info);
                        }

                        // The saved record is the SDK version, process name, OS SDK, targetSdk and
                        // save time, followed by the JSON of all entries.
                        GuidStorage.saveGuidOrigin(context, "v1.4.14" + "_pack:"
                                + AndroidUtils.getAppProcessName(context) + "_osv:"
                                + android.os.Build.VERSION.SDK
                                + "_targetsdk:" + context.getApplicationInfo().targetSdkVersion
                                + "_svaeTime:" + System.currentTimeMillis()
                                + "_" + info, true);
                        // The queue is emptied only after a successful save; if an exception
                        // occurs, the entries stay queued for the next flush.
                        flowLogList.clear();
                        flowLogList = null;
                    } catch (Exception e) {
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("GUIDController", "saveFlowList err:" , e);
                        }
                    }
                }

            }
        }.start();

    }

    /**
     * 设置是否在控制台显示日志
     * 
     * @param isShowLog
     */
    public static void setShowLog(boolean isShowLog) {
        LogUtils.setEnabled(isShowLog);
    }

    /**
     * 设置log打印输出方式
     * 
     * @param code 方式
     */
    @Deprecated
    public static void setCode(int code) {
        LogUtils.setLogMode(code);
    }

    /**
     * 清理已保存的guid文件并重新生成GUID。
     * 
     * @param context
     */
    public static String generateNewGuid(Context context) {
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "generateNewGuid  start");
            }
            // Clearing first nulls guidInfo and removes stored copies, so getRandomGUID resolves
            // again. With an adapter unique ID available, adapterGuid still yields the same fixed
            // GUID.
            clearGuidFile(context);
            String guid = getRandomGUID(context);

            // An extra entry marks that this GUID came from an explicit regeneration.
            saveFlowLog(guidInfo, null, guidCreateInfo, "generateNewGuid");
            saveFlowList(context);

            return guid;
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "generateNewGuid  err:" , e);
            }
            return "";
        }
    }

    /**
     * 清理保存guid数据的文件：setting，内置，外置,sharepreference
     * 
     * @param context 上下文对象
     * @return
     */
    @Deprecated
    public static boolean clearGuidFile(Context context) {
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "clearGuidFile  "
                        + "--------------");
            }
            GuidStorage.clearGuid(context);
            GuidStorage.clearGuidCheck(context);

            // Dropping the cache makes the next getRandomGUID resolve from scratch instead of
            // returning the cleared value.
            guidInfo = null;

            saveFlowLog(null, null, guidCreateInfo, "clearGuidFiles");
            // 保存数据流队列
            saveFlowList(context);
            return true;
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "clearGuidFile  err:" , e);
            }
            return false;
        }
    }

    /**
     * 禁用guid校验机制 true：执行校验机制，false
     * ：关闭校验机制，并且不会生成校验文件
     */
    public static void disableCheck() {
        // Only checkGuid runs that happen after this call are affected; adapterGuid also forces
        // the flag off on API 28 and above.
        enableCheck = false;
    }

    /**
     * 配置uniqueid，针对批量适配
     * 
     * @param uniqueID
     */
    public static void setUniqueID(String uniqueID) {
        if (LogUtils.getEnabled()) {
            LogUtils.logError("GUIDController", "setUniqueID  " + "uniqueID=" + uniqueID);
        }
        // Clearing the cache makes the next getRandomGUID run adapterGuid, which can then pick up
        // the new ID.
        guidInfo = null;
        GUIDController.uniqueID = uniqueID;

        // This entry is only queued and is written out by the next saveFlowList.
        saveFlowLog(null, null, null, "setUniqueID");

        // 将值传给适配
        AdapterController.setUniqueId(uniqueID);

    }

    /**
     * 适配sdk, 生成guid
     * 
     * @param context
     */
    private synchronized static void adapterGuid(Context context) {
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "adapterGuid  "
                        + "-------------");
            }
            // Android 9.0及以上关闭校验
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Once switched off here, checking stays off for the rest of the process, because
                // nothing sets the flag back to true.
                enableCheck = false;
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("GUIDController", "adapterGuid  "
                            + "Build.VERSION.SDK_INT>=28,关闭校验");

                }
            }

            // 获取适配的机器码

            String adapterUniqueID = AdapterController.getAdapterUniqueId(context, deviceType);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "adapterGuid  " + "adapterUniqueID="
                        + adapterUniqueID);
            }
            // A non-empty adapter ID gives a fixed GUID that is held in memory and logged, but it
            // is not passed to GuidStorage.saveGuid on this path.
            if (!SDCardUtil.isEmptyOrNullString(adapterUniqueID)) {
                // 生成guid
                String guid = generateUniqueGUID(adapterUniqueID);
                guidInfo = new GUIDInfo(guid, null, null);
                saveFlowLog(guidInfo, null, null, "adapterUniqueID");
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("GUIDController", "adapterGuid "
                            + "适配生成的GUID,guid=" + guidInfo.getGuid());
                }

                // 保存数据流队列
                saveFlowList(context);

            }
            // 未取到机器码，走老流程
            else {
                // 校验guid
                checkGuid(context);
            }

        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "adapterGuid  err:" , e);
            }
            // Any failure leaves guidInfo as it was, and getRandomGUID then falls back to
            // readGuidFromStorage.
            return;
        }
    }

    /**
     * 生成GUID。
     * 
     * @param uniqueID
     * @return
     */
    private static String generateUniqueGUID(String uniqueID) {
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "generateUniqueGUID  "
                        + " uniqueID=" + uniqueID);
            }
            StringBuilder guidBuilder = new StringBuilder();

            // No time or random input is used, so the same uniqueID always gives the same GUID; on
            // any exception the caller gets "".
            String md5 = Md5Util.md5(uniqueID).toUpperCase();

            String guid = guidBuilder
                    .append(md5.substring(0, 8))
                    .append("-")
                    .append(md5.substring(8, 12))
                    .append("-")
                    .append(md5.substring(12, 16))
                    .append("-")
                    .append(md5.substring(16, 20))
                    .append("-")
                    .append(md5.substring(20))
                    .toString();

            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "generateUniqueGUID  " + "new guid="
                        + guid);
            }
            return guid;
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("GUIDController", "generateUniqueGUID  err:" , e);
            }
            return "";
        }
    }

    /**
     * 读取new_guid文件信息
     * 
     * @param context
     * @return
     */
    private static GUIDInfo getNewGuidFileInfo(Context context) {
        // Order is the "new" setting key, then inner SD new_guid.cache, outer SD new_guid.cache,
        // then shared preferences. The first non-null result wins, with no signature check.
        GUIDInfo newGuidInfo = null;
        // 先从setting读取new_guid
        newGuidInfo = GuidStorage.readGuidFromSetting(context, "com_ellaza_android_guid_new");
        if (null == newGuidInfo) {
            // 再读取new_guid文件从内部sd卡
            newGuidInfo = GuidStorage.readGuidFromInnerSD(context,
                    "new_guid.cache");
            if (null == newGuidInfo) {

                // 从外部sd卡读取
                newGuidInfo = GuidStorage.readGuidFromOuterSd(context,
                        "new_guid.cache");
                if (null == newGuidInfo) {
                    // 再从sharedpreferences读取,获取不到，直接返回null
                    newGuidInfo = GuidStorage.readGuidFromSp(context);
                    if (null == newGuidInfo) {
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("GUIDController", "getNewGuidFileInfo  " + "new_guid"
                                    + "（定制版所有路径）not find guid");
                        }
                    }
                }
            }
        }
        return newGuidInfo;
    }

    /**
     * 获取sdk版本
     * 
     * @return
     */
    public static String getSDKVersion() {
        return "v1.4.14";
    }

    public static String getUniqueID() {
        return uniqueID;
    }

    /**
     * 重置存储路径并清除内存中的GUID，下次获取时重新读取
     */
    public static void refreshGUID() {
        // Paths are reset before the cache is dropped, so the next lookup reads from the
        // recomputed locations.
        SDCardUtil.resetPaths();
        guidInfo = null;
    }

}
