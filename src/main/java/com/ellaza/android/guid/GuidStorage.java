/*
 * Persists a device GUID record and a separate check record across up to four stores: the system
 * settings table, an inner storage directory, an external storage directory and the app's private
 * shared preferences. saveGuid signs the GUID record with an MD5 over guid, caller id and the
 * built-in key, then tries settings, inner file and outer file, and falls back to shared
 * preferences only when all three fail. Each GUID store has its own reader, and a successful read
 * passes a source-tagged string to saveGuidOrigin. Check records take the same route through
 * saveCheckFiles and getCheckInfo as a JSON array encoded by DataUtils, with getCheckInfo reading
 * the stores in a fixed priority. clearGuid and clearGuidCheck blank every store of their own
 * kind, each store independently.
 */
package com.ellaza.android.guid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static, so cachedKey and originSaved are process-wide and shared by every caller
 * and every Context. Nothing here synchronizes access to them, and no instance of the class is
 * ever needed.
 */
public class GuidStorage {

    /**
     * Built lazily by getKey from keyChars and then kept for the life of the process. A null or
     * empty value means it has not been built yet, so the first getKey call fills it.
     */
    private static String cachedKey;

    /**
     * Becomes true after the first append to the origin log completes. While it is true, a
     * non-append call to saveGuidOrigin returns at once, and nothing in this class sets it back
     * once it is true.
     */
    private static boolean originSaved = false;

    /**
     * Character codes for the signing key. getKey casts each entry to a char in order and iterates
     * over exactly 29 entries, so this array must keep that length.
     */
    private static final short[] keyChars = new short[] { 83, 65, 76, 84, 95,
            80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95, 48, 48, 48,
            48, 48, 48, 48, 48, 48, 48, 48, 48 };

    /**
     * Mutates the caller's GUIDInfo by setting its sign before anything is stored, so the object
     * carries the new sign afterwards. A null callerId counts as an empty string in the hash. For
     * example, guid "G1" with no callerId is signed as md5("G1" + key), the same input a record
     * read back from settings gives, because settings stores a null callerId as "".
     */
    protected static void saveGuid(final Context context, final GUIDInfo guid) {

        // Every log call sits behind LogUtils.getEnabled, so the string concatenation that builds
        // the message is skipped when logging is off.
        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGuid" + "" + "同步GUID信息" + "  guid=" + guid);
        }

        // GUID信息MD5
        guid.setMarparSign(Md5Util.md5(guid.getGuid()
                + (null == guid.getCallerId() ? "" : guid.getCallerId()) + getKey()));

        // The sign is set at this point, and every store below persists it next to the guid, so
        // signing has to come before the three writes.
        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGuid" + "" + "  after guid="
                    + guid);
        }

        // 将GUID信息保存到系统设置表中
        boolean saveGuid2Setting = saveGuidToSetting(context, guid);
        // 将GUID信息写入内置SD卡中
        boolean saveGuid2InnerSD = saveGuid2InnerSD(context, guid);
        // 将GUID信息写入外置SD卡中
        boolean saveGuid2OuterSD = saveGuid2OuterSD(context, guid);

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGuid  Contants.IS_SAVE_SP=false");
            LogUtils.logError("LocalStorageUtil", "saveGuid  saveGuid2Setting="
                    + saveGuid2Setting);
            LogUtils.logError("LocalStorageUtil", "saveGuid  saveGuid2InnerSD="
                    + saveGuid2InnerSD);
            LogUtils.logError("LocalStorageUtil", "saveGuid  saveGuid2OuterSD="
                    + saveGuid2OuterSD);
        }

        // Shared preferences is only a last resort: it is written only when settings, inner
        // storage and outer storage all reported false. If any one of them succeeded, an older
        // preference entry left by an earlier fallback stays as it was, and readGuidFromSp can
        // still return it.
        if (!saveGuid2Setting && !saveGuid2InnerSD && !saveGuid2OuterSD) {

            if (null != guid) {

                // The keys guid, sign and callerId must match the ones readGuidFromSp reads and
                // clearGuid blanks.
                SharedPreferences sp = context.getSharedPreferences("mapbar_guid",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("guid", guid.getGuid());
                editor.putString("sign", guid.getMarparSign());
                // callerId is written only when non-empty. An earlier stored callerId therefore
                // survives a later save that has none, and it is paired with the new guid and
                // sign.
                if (!TextUtils.isEmpty(guid.getCallerId())){
                    editor.putString("callerId", guid.getCallerId());
                }
                // commit writes synchronously, so the preference record is on disk before saveGuid
                // returns.
                editor.commit();

                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "将保存guid到SharedPreference中");
                }

            }
        }
    }

    /**
     * Returns null when the stored guid is missing or empty, which includes the empty string
     * clearGuid writes. sign and callerId may be null in a returned record when only the guid key
     * was stored.
     */
    protected static GUIDInfo readGuidFromSp(final Context context) {

        GUIDInfo guid = null;
        SharedPreferences preferences = context.getSharedPreferences("mapbar_guid",
                Context.MODE_PRIVATE);
        String strGuid = preferences.getString("guid", null);
        String strSign = preferences.getString("sign", null);
        String strFirstUse = preferences.getString("callerId", null);

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "readGuidFromSP" + "" + "  get sp guid="
                    + strGuid + "  strSign=" + strSign + "  strFirstUse=" + strFirstUse);
        }

        // The guid alone decides the result: an empty guid gives null even when sign or callerId
        // are still stored.
        if (!TextUtils.isEmpty(strGuid)) {
            guid = new GUIDInfo(strGuid, strSign, strFirstUse);
        }
        if (TextUtils.isEmpty(strGuid)) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "从SharedPreference获取GUID失败");
            }
        } else {
            // The string is tagged with its source prefix. With append false, saveGuidOrigin
            // writes nothing to the origin log, so this call does not add a line.
            saveGuidOrigin(context, "readfromsp_" + strGuid, false);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "从SharedPreference获取GUID成功，GUID="
                        + strGuid);
            }
        }

        return guid;
    }

    /**
     * filePath is the file name inside the external GUID directory and is passed straight to
     * readGuidInfoFromFile. The result is null when the directory path is empty, the file is
     * absent or the file holds no guidInfo element.
     */
    protected static GUIDInfo readGuidFromOuterSd(final Context context,
                                                  final String filePath) {
        GUIDInfo guid = null;
        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "readGuidFromOuterSD"
                    + "  SDCardUtil.getGuidDir_outer(context)="
                    + SDCardUtil.getExtSdCardGuidPath(context));
        }
        // The directory getter is called again each time rather than held in a local, so each use
        // sees whatever path SDCardUtil returns at that moment.
        if (!TextUtils.isEmpty(SDCardUtil.getExtSdCardGuidPath(context))) {
            guid = readGuidInfoFromFile(
                    SDCardUtil.getExtSdCardGuidPath(context), filePath);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "readGuidFromOuterSD" + ""
                        + "  info=" + guid);
            }
        }
        if (guid == null) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "从外置存储卡获取GUID失败");
            }
        } else {
            // The prefix marks the external card as the source. Like the other readers, this call
            // passes append false.
            saveGuidOrigin(context,
                    "readfromouttersdcard_" + guid.getGuid(), false);

            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "从外置存储卡获取GUID成功，GUID="
                        + guid.getGuid());
            }
        }
        return guid;
    }

    /**
     * Inner-storage counterpart of readGuidFromOuterSd. filePath again names the file within the
     * directory, and a miss at any step returns null.
     */
    protected static GUIDInfo readGuidFromInnerSD(final Context context,
                                                  final String filePath) {

        GUIDInfo guid = null;

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "readGuidFromInnerSD"
                    + "  SDCardUtil.getGuidDir_inner(context)="
                    + SDCardUtil.getSdCardGuidPath(context));
        }

        // Unlike saveGuid2InnerSD, this read does not ask whether storage is mounted. An
        // unreadable or missing file simply yields null from readGuidInfoFromFile.
        if (!TextUtils.isEmpty(SDCardUtil.getSdCardGuidPath(context))) {
            guid = readGuidInfoFromFile(
                    SDCardUtil.getSdCardGuidPath(context), filePath);

            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "readGuidFromInnerSD" + ""
                        + "  info=" + guid);
            }
        }

        if (guid == null) {

            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "从内置存储卡获取GUID失败");
            }
        } else {
            saveGuidOrigin(context,
                    "readfrominnersdcard_" + guid.getGuid(), false);

            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "从内置存储卡获取GUID成功，GUID="
                        + guid.getGuid());
            }
        }

        return guid;
    }

    /**
     * 保存原始的Guid值
     *
     * @param guid
     */
    protected static void saveGuidOrigin(Context context, String guid,
                                         boolean append) {
        // Only append calls write. A non-append call returns here once originSaved is true, and
        // otherwise reaches the else branch, which writes nothing either.
        if (originSaved && !append) {
            return;
        }
        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGUIDOrigin" + ""
                    + "  save info=" + guid);
        }

        // The origin directory is created first so that createNewFile below has a parent. The
        // mkdirs result is not checked, and a failure shows up later as an exception from
        // createNewFile, which the catch logs.
        File file = new File(SDCardUtil.getOriginPath(context));
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(SDCardUtil.getOriginPath(context), "guid.origin");

        if (append) {
            RandomAccessFile randomFile = null;
            try {
                // Caps the log at 1 MiB. A file of 1,048,577 bytes is deleted and this line starts
                // a fresh file, while a file of exactly 1,048,576 bytes is kept and appended to.
                if (file.exists() && file.length() > 1024 * 1024) {
                    file.delete();
                }
                file = new File(SDCardUtil.getOriginPath(context), "guid.origin");
                if (!file.exists()) {
                    file.createNewFile();
                }
                randomFile = new RandomAccessFile(file, "rw");
                long fileLength = randomFile.length();
                // Seeking to the current length turns the write into an append. Opening in "rw"
                // mode alone would start writing at offset 0 and overwrite the first bytes.
                randomFile.seek(fileLength);
                // RandomAccessFile.writeBytes keeps only the low eight bits of each char, so only
                // ASCII text is stored unchanged. Each entry ends with a newline, one entry per
                // line.
                randomFile.writeBytes(guid + "\n");
                randomFile.close();
                // Set only after the write and close succeed, so an exception on the way leaves
                // originSaved unchanged.
                originSaved = true;
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "saveGUIDOrigin" + ""
                            + " err:", e);
                }
            } finally {
                // This close covers an exception thrown before the close inside the try. Closing a
                // RandomAccessFile that is already closed has no effect, and errors here are
                // swallowed.
                try {
                    if (randomFile != null) {
                        randomFile.close();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            originSaved = false;
        }
    }

    /**
     * 将Guid对象信息保存到SD卡存储的文件中
     *
     * @param directory 文件路径
     * @param guid      Guid信息
     */
    private static boolean saveGuidInfoToFile(String directory,
                                              GUIDInfo guid) {
        // Returns true only after the whole XML document is serialized and flushed. A null guid
        // returns false before any file or directory is touched.
        boolean isFlag = false;

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGUIDInfo" + ""
                    + " path=" + directory);
            LogUtils.logError("LocalStorageUtil", "saveGUIDInfo" + ""
                    + " info=" + guid);
        }

        if (null == guid) {
            return isFlag;
        }
        FileOutputStream os = null;
        try {
            File deviceFile = new File(directory);
            // If a plain file sits at the directory path, it is deleted so that mkdirs can create
            // the directory in its place.
            if (deviceFile.isFile()) {
                deviceFile.delete();
            }
            if (!deviceFile.exists()) {
                deviceFile.mkdirs();
            }

            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveGUIDInfo" + ""
                        + " GUID_FILE=" + "guid.cache");
            }
            // Opening a FileOutputStream truncates an existing guid.cache, so each save replaces
            // the previous record completely rather than adding to it.
            File gui_file = new File(directory, "guid.cache");

            // 获取FileOutputStream对象
            os = new FileOutputStream(gui_file);
            // 把数据保存在XmlSerializer对象中
            XmlSerializer serializer = Xml.newSerializer();
            // 将XmlSerializer对象中的内容保存到文件中，需要使用FileOutputStream对象
            serializer.setOutput(os, "UTF-8");

            // Produces a guidInfo element with guid and sign children and an optional callerId
            // child. These are the exact tag names readGuidInfoFromFile matches, so renaming one
            // here breaks reading it back.
            serializer.startDocument("UTF-8", true);
            {// <guidInfo>
                serializer.startTag(null, "guidInfo");
                {
                    {// <guid>
                        serializer.startTag(null, "guid");
                        serializer.text(guid.getGuid());
                        serializer.endTag(null, "guid");
                    }
                    {// <sign>
                        serializer.startTag(null, "sign");
                        serializer.text(guid.getMarparSign());
                        serializer.endTag(null, "sign");
                    }
                    // A null or empty callerId writes no element at all. The reader then leaves
                    // that field at the GUIDInfo default.
                    if (!TextUtils.isEmpty(guid.getCallerId())){
                        serializer.startTag(null, "callerId");
                        serializer.text(guid.getCallerId());
                        serializer.endTag(null, "callerId");
                    }
                }
                serializer.endTag(null, "guidInfo");
            }
            serializer.endDocument();

            // isFlag turns true only once flush returns without an exception. Any exception above
            // it leaves the result false.
            os.flush();
            isFlag = true;

        } catch (Exception e) {
            isFlag = false;
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveGUIDInfo" + ""
                        + " err:", e);
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "saveGUIDInfo" + ""
                            + " err2:", e);
                }
            }
        }

        return isFlag;
    }

    /**
     * 从存储文件中读取GUID对象信息
     *
     * @param directory 文件路径
     * @return GUID对象信息<br/>
     * 无法获取到对象信息时返回空对象
     */
    private static GUIDInfo readGuidInfoFromFile(String directory,
                                                 String guid_file) {
        // guid_file names the file within directory. The result is null when the file is missing
        // or no guidInfo start tag appears before the end or before a parse error.
        GUIDInfo gui = null;

        InputStream is = null;

        try {
            // 把数据保存在XmlPullParser对象中
            XmlPullParser parser = Xml.newPullParser();

            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "readDeviceInfo" + ""
                        + " path=" + directory);
                LogUtils.logError("LocalStorageUtil", "readDeviceInfo" + ""
                        + " GUID_FILE=" + "guid.cache");
            }

            File gui_file = new File(directory, guid_file);
            // A missing file returns before any stream is opened, so the finally block has nothing
            // to close.
            if (!gui_file.exists()) {
                return gui;
            }
            is = new FileInputStream(gui_file);

            // XmlPullParser对象关联输InputStream
            parser.setInput(is, "UTF-8");

            // 获取事件类型
            int eventType = parser.getEventType();
            // 判断当前是否是文档的结束
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only start tags matter. A guidInfo tag begins a fresh record, and if the file
                // holds two, the later one replaces the first. guid, sign and callerId tags seen
                // before any guidInfo are ignored, as is any other tag name.
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("guidInfo".equals(parser.getName())) {
                            gui = new GUIDInfo();
                        } else {
                            if (gui != null) {
                                if ("guid".equals(parser.getName())) {
                                    // nextText consumes the element through its end tag. A missing
                                    // child leaves that field at the GUIDInfo default.
                                    gui.setGuid(parser.nextText());
                                } else if ("sign".equals(parser.getName())) {
                                    gui.setMarparSign(parser.nextText());
                                } else if ("callerId".equals(parser.getName())) {
                                    gui.setCallerId(parser.nextText());
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // next() also steps over text and end events, and the loop ends at END_DOCUMENT.
                // An exception from next() leaves the loop through the catch instead.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A parse error keeps whatever record was already built. A truncated file can
            // therefore return a partially filled GUIDInfo rather than null.
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "readDeviceInfo" + ""
                        + " err:", e);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "readDeviceInfo" + ""
                            + " err2:", e);
                }
            }
        }
        return gui;
    }


    /**
     * Builds the signing key once by casting each short in keyChars to a char, then serves the
     * cached string. The fixed bound of 29 must equal keyChars.length: a shorter array would throw
     * ArrayIndexOutOfBoundsException, and a longer one would be cut off.
     */
    protected static String getKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = 29; i < size; i++) {
                char c = (char) keyChars[i];
                sb.append(c);
            }
            cachedKey = sb.toString();
        }
        return cachedKey;
    }

    /**
     * 将GUID信息保存到设系统设置表中
     *
     * @param context
     * @param guid    GUID信息
     */
    private static boolean saveGuidToSetting(Context context, GUIDInfo guid) {
        // Returns true only when guid and its guid string are present, the target SDK is below 23
        // and Settings.System.putString reports success. A null guid or empty guid string returns
        // false without touching settings.
        boolean isFlag = false;

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGuid2Setting" + ""
                    + "  guid=" + guid);
        }

        if (null != guid && !TextUtils.isEmpty(guid.getGuid())) {
            // The array order is guid, callerId, sign, and readGuidFromSetting reads indexes 0, 1
            // and 2 in that order. A null callerId or sign becomes "", so the array has three
            // entries. For example, guid "G1" with no callerId stores ["G1","",sign].
            JSONArray jArray = new JSONArray();
            // guid
            jArray.put(guid.getGuid());
            // callerId,防止为null的情况
            jArray.put(guid.getCallerId() == null ? "" : guid.getCallerId());
            // sign,防止为null的情况
            jArray.put(guid.getMarparSign() == null ? "" : guid.getMarparSign());

            if (LogUtils.getEnabled()) {
                LogUtils.logError(
                        "LocalStorageUtil",
                        "saveGuid2Setting  context.getApplicationInfo().targetSdkVersion="
                                + context.getApplicationInfo().targetSdkVersion);
            }
            //采用系统表保存的方式只针对targetSdkVersion 小于23的apk生效
            if (context.getApplicationInfo().targetSdkVersion < 23) {
                // putString can throw, for example when the app is not allowed to write system
                // settings. The catch leaves isFlag false, so saveGuid moves on to the file
                // stores.
                try {
                    // The settings key is the MD5 of a fixed name. readGuidFromSetting must be
                    // handed that same unhashed name to find the value, and clearGuid blanks the
                    // same key.
                    isFlag = Settings.System.putString(
                            context.getContentResolver(),
                            Md5Util.md5("com_ellaza_android_guid"),
                            jArray.toString());
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil",
                                "saveGuid2Setting  System.putString是否成功=" + isFlag);
                    }
                } catch (Exception e) {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "saveGuid2Setting" + ""
                                + "  err=", e);
                    }
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil",
                                "saveGuid2Setting" + "  将guid写入系统设置DB中成功");
                    }
                }
            } else {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil",
                            "saveGuid2Setting  targetSdkVersion>=23,不进行setting的操作");
                }
            }
        } else {
            if (LogUtils.getEnabled()) {
                LogUtils.logError(
                        "LocalStorageUtil",
                        "saveGuid2Setting  将guid写入系统设置DB中失败,参数有不符合要求的：guid="
                                + guid);
            }
        }
        return isFlag;
    }

    /**
     * 将暂存的Guid进行写入盒子内置SD卡
     *
     * @param context 当前的上下文环境
     * @param guid    需要被保存的guid
     */
    private static boolean saveGuid2InnerSD(Context context, GUIDInfo guid) {
        // Writes only while SDCardUtil.isSdCardMounted reports true, and otherwise returns false
        // without trying the write.
        boolean isFlag = false;
        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGuid2InnerSD" + ""
                    + "  SDCardUtil.isSdCardMounted()="
                    + SDCardUtil.isSdCardMounted());
            LogUtils.logError("LocalStorageUtil", "saveGuid2InnerSD" + ""
                    + "  SDCardUtil.getGuidDir_inner(context)="
                    + SDCardUtil.getSdCardGuidPath(context));
        }

        if (SDCardUtil.isSdCardMounted()) {
            isFlag = saveGuidInfoToFile(
                    SDCardUtil.getSdCardGuidPath(context), guid);
        }

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGuid2InnerSD" + ""
                    + "  flag=" + isFlag);
            LogUtils.logError("LocalStorageUtil", "saveGuid2InnerSD" + ""
                    + "  将GUID写入内置SD卡"
                    + (isFlag ? "成功" : "失败"));
        }

        return isFlag;
    }

    /**
     * 将暂存的Guid进行写入盒子外置SD卡
     *
     * @param context 当前的上下文环境
     * @param guid    需要被保存的guid
     */
    private static boolean saveGuid2OuterSD(Context context, GUIDInfo guid) {
        boolean isFlag = false;

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil",
                    "saveGuid2OuterSD  SDCardUtil.getGuidDir_outer(context)="
                            + SDCardUtil.getExtSdCardGuidPath(context));
        }
        // Skips the write when the external path is empty or contains the text "null". String
        // concatenation with a null part produces that text, so such a path is rejected here. The
        // getter is called separately for each check and for the write.
        if (!TextUtils.isEmpty(SDCardUtil.getExtSdCardGuidPath(context))
                && !SDCardUtil.getExtSdCardGuidPath(context).contains("null")) {
            isFlag = saveGuidInfoToFile(
                    SDCardUtil.getExtSdCardGuidPath(context), guid);
        }

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "saveGuid2OuterSD" + ""
                    + "  flag=" + isFlag);
            LogUtils.logError("LocalStorageUtil", "saveGuid2OuterSD" + ""
                    + "  将GUID写入外置SD卡"
                    + (isFlag ? "成功" : "失败"));
        }

        return isFlag;
    }

    /**
     * key is the unhashed settings name and is hashed here with Md5Util.md5, so it must equal the
     * name saveGuidToSetting hashes. Unlike the writer and readCheckInfoFromSetting, this read is
     * not gated on targetSdkVersion.
     */
    protected static GUIDInfo readGuidFromSetting(Context context, String key) {
        GUIDInfo gui = null;
        String json_guid = null;
        if (LogUtils.getEnabled()) {
            LogUtils.logError(
                    "LocalStorageUtil",
                    "readGuidFromSetting  context.getApplicationInfo().targetSdkVersion="
                            + context.getApplicationInfo().targetSdkVersion);
        }
        try {
            // A read failure is logged and leaves json_guid null. The empty check below then
            // treats it the same as an absent key.
            json_guid = Settings.System.getString(context.getContentResolver(),
                    Md5Util.md5(key));
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil",
                        "readGuidFromSetting  json_guid=" + json_guid);
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "readGuidFromSetting err:", e);
            }
        }

        // The empty string that clearGuid writes counts as absent here, so a cleared setting
        // yields null rather than a record.
        if (!TextUtils.isEmpty(json_guid)) {
            try {
                // The record is created before parsing. Malformed JSON, or fewer than three
                // entries, therefore returns a non-null GUIDInfo holding only the fields parsed so
                // far, so callers cannot rely on null alone to mean failure.
                gui = new GUIDInfo();
                // Index 0 is guid, 1 is callerId and 2 is sign, matching saveGuidToSetting. A
                // callerId saved as null comes back as "", which signs the same way in saveGuid.
                JSONArray jArray = new JSONArray(json_guid);
                // guid
                gui.setGuid(jArray.getString(0));
                // callerId
                gui.setCallerId(jArray.getString(1));
                // sign
                gui.setMarparSign(jArray.getString(2));
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "readGuidFromSetting err2:", e);
                }
            }
        }
        if (gui == null) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "readGuidFromSetting"
                        + " 从系统setting获取guid失败");
            }
        } else {
            // The source prefix marks the settings table. A partially parsed record still reaches
            // this line, and its guid may be unset.
            saveGuidOrigin(context,
                    "readfromsetting_" + gui.getGuid(), false);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "readGuidFromSetting"
                        + " 从系统setting获取guid成功");
            }
        }
        return gui;
    }

    /*************************** guid校验部分 ******************************/

    /**
     * 得到当前的checkKey与checkGuid信息 1.先判断是否有Setting 2.没有setting。再判断SD_Inner
     * 3.SD inner没有。再判断SD outer 4.SD outer没有，再判断sp 5.sp没有，创建新的guid校验信息
     *
     * @param context
     * @return
     */
    public static CheckInfo getCheckInfo(Context context) {
        // Returns the first stored record that was marked as existing, in the order settings,
        // inner file, outer file, shared preferences. An exception at any step abandons the
        // remaining stores and falls through to a new CheckInfo. For example, a throwing path
        // getter hides a valid record in shared preferences.
        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "isCheckFileExist" + "  start");
        }
        try {
            // 1.先判断是否有Setting
            CheckInfo settingCheckInfo = GuidStorage
                    .readCheckInfoFromSetting(context);
            // Each reader calls setExist(true) only when both checkKey and guid are non-empty, so
            // a set flag here means a record with both values.
            if (settingCheckInfo.getExist()) {
                return settingCheckInfo;
            }

            // 2.再判断SD_Inner
            String SDInner_filePath = SDCardUtil.getSdCardGuidPath(context)
                    + File.separator + "check.cache";
            // The file name check.cache is shared with saveCheckFiles and clearGuidCheck. Changing
            // it in one place leaves records written by the others unread or uncleared.
            CheckInfo inner_checkInfo = GuidStorage
                    .readCheckInfoFromFile(SDInner_filePath);
            if (inner_checkInfo.getExist()) {
                return inner_checkInfo;
            }

            // 3.再判断SD outer
            String SDOuter_filePath = SDCardUtil.getExtSdCardGuidPath(context)
                    + File.separator + "check.cache";
            CheckInfo outer_checkInfo = GuidStorage
                    .readCheckInfoFromFile(SDOuter_filePath);
            if (outer_checkInfo.getExist()) {
                return outer_checkInfo;
            }
            // 4.SD outer没有，判断SP
            CheckInfo spCheckInfo = GuidStorage.readCheckInfoFromSp(context);
            if (spCheckInfo.getExist()) {
                return spCheckInfo;
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "isCheckFileExist" + "  err:", e);
            }
        }
        // 5.sp没有，创建新的guid校验信息
        return new CheckInfo();
    }

    /**
     * 保存Checkinfo值到 1.Setting中 2.SD卡inner 3.SD卡outer 4.SharedPreferences中
     *
     * @param context
     * @param checkInfo
     * @return
     */
    public static boolean saveCheckFiles(Context context, CheckInfo checkInfo) {
        // Writes the settings, inner and outer copies unconditionally, then shared preferences
        // only when all three failed, and returns true if any store succeeded. An exception after
        // some writes returns false even though those copies remain, for example a throwing path
        // lookup after a successful settings write.
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckFiles" + "  start"
                        + "--保存校验信息--" + "，checkInfo=" + checkInfo);
            }
            boolean saveCheckInfo2Setting = saveCheckInfoToSetting(context,
                    checkInfo);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckFiles"
                        + "  saveCheckInfo2Setting=" + saveCheckInfo2Setting);
            }

            String SDInner_filePath = SDCardUtil.getSdCardGuidPath(context)
                    + File.separator + "check.cache";
            boolean saveCheckInfo2Inner = saveCheckInfoToFile(
                    SDInner_filePath, checkInfo);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckFiles"
                        + "  saveCheckInfo2Inner=" + saveCheckInfo2Inner);
            }

            String SDOuter_filePath = SDCardUtil.getExtSdCardGuidPath(context)
                    + File.separator + "check.cache";
            boolean saveCheckInfo2Outer = saveCheckInfoToFile(
                    SDOuter_filePath, checkInfo);
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckFiles"
                        + "  saveCheckInfo2Outer=" + saveCheckInfo2Outer);
            }

            boolean saveCheckInfo2SP = false;
            // This is the same last-resort rule as saveGuid. A success elsewhere leaves any older
            // preference copy untouched, and getCheckInfo reads that copy only after the other
            // three miss.
            if (!saveCheckInfo2Setting && !saveCheckInfo2Inner
                    && !saveCheckInfo2Outer) {
                saveCheckInfo2SP = saveCheckInfoToSp(context, checkInfo);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "saveCheckFiles"
                            + "  saveCheckInfo2SP=" + saveCheckInfo2SP);
                }
            }

            if (saveCheckInfo2Setting || saveCheckInfo2Inner
                    || saveCheckInfo2Outer || saveCheckInfo2SP) {
                return true;
            }

        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckFiles" + "  err:", e);
            }
        }
        return false;
    }

    /**************************************************************************************************
     * ★★★ 读取checkinfo
     **************************************************************************************************/
    /**
     * 读取校验字段---SharedPreferences存储的方式
     *
     * @param context
     * @return CheckInfo对象
     */
    private static CheckInfo readCheckInfoFromSp(Context context) {
        // setExist(true) is called only when decoding and parsing succeed and both checkKey and
        // guid are non-empty, while createInfo may be empty. Any exception, including a JSON array
        // with fewer than three entries, returns the default record.
        CheckInfo checkInfo = new CheckInfo();
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "mapbar_guid", Context.MODE_PRIVATE);
            // The empty default and the "" that clearGuidCheck writes both take the no-record
            // branch.
            String json_arrayString = preferences.getString(
                    "mapbar_guid_checkKey", "");
            if (SDCardUtil.isEmptyOrNullString(json_arrayString)) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSP"
                            + "  SP中不存在校验信息");
                }
            } else {
                // Every check store holds the same payload: the JSON array XORed by DataUtils
                // with "101". Readers and writers must use the same key.
                String xorDecryptData = DataUtils.xorDecryptData(json_arrayString,
                        "101");
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSP"
                            + "  xorDecryptData=" + xorDecryptData);
                }

                // The array order is checkKey, guid, createInfo, the same order every check writer
                // uses.
                JSONArray jArray = new JSONArray(xorDecryptData);
                String checkKey = jArray.getString(0);
                String checkGuid = jArray.getString(1);
                String checkGuidCreateInfo = jArray.getString(2);

                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSP"
                            + "  get sp checkKey=" + checkKey + "  checkGuid="
                            + checkGuid + "  checkGuidCreateInfo="
                            + checkGuidCreateInfo);
                }
                if (!SDCardUtil.isEmptyOrNullString(checkKey)
                        && !SDCardUtil.isEmptyOrNullString(checkGuid)) {
                    checkInfo.setCheckKey(checkKey);
                    checkInfo.setGuid(checkGuid);
                    checkInfo.setGuidCreateInfo(checkGuidCreateInfo);
                    checkInfo.setExist(true);
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSP"
                                + "  有校验文件,并且获取值不为空");
                    }
                }
            }

        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSP" + "  err:", e);
            }
        }
        return checkInfo;
    }

    /**
     * 读取校验字段
     *
     * @param filePath 读取的校验文件的路径
     * @return CheckInfo
     */
    private static CheckInfo readCheckInfoFromFile(String filePath) {
        // Reads one check file by its full path. An invalid path, a missing file, empty content,
        // unparsable JSON, or an empty checkKey or guid each return the record without setExist
        // being called.
        CheckInfo checkInfo = new CheckInfo();

        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "isCheckFileExistInFilePath" + ""
                    + "  filePath=" + filePath);
        }

        String checkJSON = "";

        try {

            if (SDCardUtil.isInvalidString(filePath)
                    || !SDCardUtil.fileExists(filePath)) {

                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "isCheckFileExistInFilePath"
                            + "    filePath=" + filePath + "不存在校验文件");
                }

            } else {
                // 读取校验文件
                checkJSON = FileUtils.readTxtFile(filePath);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "isCheckFileExistInFilePath"
                            + "  checkJSON =" + checkJSON);
                }
                if (SDCardUtil.isEmptyOrNullString(checkJSON)) {// 文件内容为空
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "isCheckFileExistInFilePath"
                                + "    文件内容为空，filePath=" + filePath);
                    }
                } else {
                    // 对内容进行解密
                    String xorDecryptData = DataUtils.xorDecryptData(checkJSON, "101");
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "isCheckFileExistInFilePath"
                                + "  xorDecryptData=" + xorDecryptData);
                    }
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "isCheckFileExistInFilePath"
                                + "  有校验文件");
                    }
                    // getString(2) throws on a two-entry array, and the outer catch turns that
                    // into a not-found result.
                    JSONArray jArray = new JSONArray(xorDecryptData);
                    String checkKey = jArray.getString(0);
                    String guid = jArray.getString(1);
                    String checkGuidCreateInfo = jArray.getString(2);
                    // A record missing either required value is only logged and reported as
                    // absent, so getCheckInfo goes on to the next store.
                    if (SDCardUtil.isEmptyOrNullString(guid)
                            || SDCardUtil.isEmptyOrNullString(checkKey)) {
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError(
                                    "LocalStorageUtil",
                                    "isCheckFileExistInFilePath"
                                            + "  有校验文件，但是有值为空，checkKey="
                                            + checkKey + "  guid=" + guid
                                            + "  checkGuidCreateInfo="
                                            + checkGuidCreateInfo);
                        }
                    } else {
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSDInner"
                                    + "  有校验文件,并且获取值不为空");
                        }
                        checkInfo.setCheckKey(checkKey);
                        checkInfo.setGuid(guid);
                        checkInfo.setGuidCreateInfo(checkGuidCreateInfo);
                        checkInfo.setExist(true);
                    }
                }
            }

        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "isCheckFileExistInFilePath"
                        + "  err:", e);
            }
        }
        return checkInfo;
    }

    /**
     * 读取校验字段---setting表的方式
     *
     * @param context
     * @return CheckInfo对象
     */
    private static CheckInfo readCheckInfoFromSetting(Context context) {
        // Gated on targetSdkVersion below 23, like saveCheckInfoToSetting. Apps targeting 23 or
        // later therefore get no settings record, and getCheckInfo moves on to the files.
        CheckInfo checkInfo = new CheckInfo();
        if (LogUtils.getEnabled()) {
            LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting" + ""
                    + "  start");
            LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting"
                    + "  Md5Encrypt.md5(CHECK_KEY)="
                    + Md5Util.md5("mapbar_guid_checkKey"));
        }
        String checkJSON = "";
        try {
            if (context.getApplicationInfo().targetSdkVersion < 23) {
                // Looks up the MD5 of the same fixed name that saveCheckInfoToSetting writes and
                // clearGuidCheck blanks. Settings.System.getString returns null for a key that was
                // never set.
                checkJSON = Settings.System.getString(
                        context.getContentResolver(),
                        Md5Util.md5("mapbar_guid_checkKey"));
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting"
                            + "  checkJSON=" + checkJSON);
                }
                if (SDCardUtil.isEmptyOrNullString(checkJSON)) {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting"
                                + "  setting不存在校验文件");
                    }
                } else {
                    // 对内容进行解密
                    String xorDecryptData = DataUtils.xorDecryptData(checkJSON, "101");
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting"
                                + "  xorDecryptData=" + xorDecryptData);
                    }

                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting"
                                + "  setting有校验文件");
                    }
                    // The three indexes follow the writer's order of checkKey, guid, createInfo,
                    // and a short array throws into the catch below.
                    JSONArray jArray = new JSONArray(xorDecryptData);
                    String checkKey = jArray.getString(0);
                    String guid = jArray.getString(1);
                    String checkGuidCreateInfo = jArray.getString(2);
                    if (SDCardUtil.isEmptyOrNullString(guid)
                            || SDCardUtil.isEmptyOrNullString(checkKey)) {
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError(
                                    "LocalStorageUtil",
                                    "isCheckFileExistInSetting"
                                            + "  setting有校验文件，但是有值为空，checkKey="
                                            + checkKey + "  guid=" + guid
                                            + "  checkGuidCreateInfo="
                                            + checkGuidCreateInfo);
                        }
                    } else {
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("LocalStorageUtil",
                                    "isCheckFileExistInSetting"
                                            + "  setting有校验文件,并且获取值不为空");
                        }
                        checkInfo.setCheckKey(checkKey);
                        checkInfo.setGuid(guid);
                        checkInfo.setGuidCreateInfo(checkGuidCreateInfo);
                        checkInfo.setExist(true);
                    }
                }
            } else {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting"
                            + " targetSdkVersion >=23,setting不执行");
                }
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "isCheckFileExistInSetting"
                        + " err:", e);
            }
        }
        return checkInfo;
    }

    /**************************************************************************************************
     * ★★★ 保存checkinfo
     **************************************************************************************************/
    /**
     * 保存校验信息到setting表里
     *
     * @param context
     * @param checkInfo_modify
     * @return 是否成功
     */
    private static boolean saveCheckInfoToSetting(Context context,
                                                  CheckInfo checkInfo_modify) {
        // Returns true only when the record has a non-empty guid and checkKey, the target SDK is
        // below 23 and putString reports success. Every other path, including exceptions, ends at
        // the final return false.
        if (LogUtils.getEnabled()) {
            LogUtils.logError(
                    "LocalStorageUtil",
                    "saveCheckInfo2Setting"
                            + "  checkInfo=" + checkInfo_modify);
        }
        try {
            if (null != checkInfo_modify
                    && !SDCardUtil.isEmptyOrNullString(checkInfo_modify.getGuid())
                    && !SDCardUtil.isEmptyOrNullString(checkInfo_modify.getCheckKey())) {
                // The order checkKey, guid, createInfo must match all three check readers, which
                // read by index.
                JSONArray jArray = new JSONArray();
                // checkKey
                jArray.put(checkInfo_modify.getCheckKey());
                // guid
                jArray.put(checkInfo_modify.getGuid());
                // checkGuidCreateInfo
                jArray.put(checkInfo_modify.getGuidCreateInfo());
                if (LogUtils.getEnabled()) {
                    LogUtils.logError(
                            "LocalStorageUtil",
                            "saveCheckInfo2Setting"
                                    + "  targetSdkVersion="
                                    + context.getApplicationInfo().targetSdkVersion);
                }
                if (context.getApplicationInfo().targetSdkVersion < 23) {
                    String str = jArray.toString();
                    if (SDCardUtil.isEmptyOrNullString(str)) {
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("LocalStorageUtil",
                                    "saveCheckInfo2Setting"
                                            + "  Setting 保存数据为空");
                        }
                    } else {
                        // 进行数据加密
                        String out = DataUtils.xorEncryptData(str, "101");

                        // Overwrites any earlier value under the same key, so the settings table
                        // holds one check record at a time. The stored value is the encoded
                        // string, not the plain JSON.
                        boolean isSave = Settings.System.putString(
                                context.getContentResolver(),
                                Md5Util.md5("mapbar_guid_checkKey"), out);
                        if (LogUtils.getEnabled()) {
                            LogUtils.logError("LocalStorageUtil", "saveCheckInfo2Setting"
                                    + "  Setting save 是否成功=" + isSave);
                        }
                        return isSave;
                    }

                } else {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil",
                                "saveCheckInfo2Setting"
                                        + "  将guid写入系统设置DB中失败,targetSdkVersion>=23,不进行setting的操作");
                    }
                }
            } else {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil",
                            "saveCheckInfo2Setting"
                                    + "  将guid写入系统设置DB中失败,参数有空的情况 checkInfo="
                                    + checkInfo_modify);
                }
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckInfo2Setting"
                        + "  err=", e);
            }
        }
        return false;
    }

    /**
     * 将校验信息保存到SD卡存储的文件中
     *
     * @param filePath
     *            文件路径
     * @param modify_checkInfo
     *            校验信息
     * @return 还回是否保存成功
     */
    private static boolean saveCheckInfoToFile(String filePath,
                                               CheckInfo modify_checkInfo) {
        // Validates the path and the record first, then writes the encoded JSON through
        // FileUtils.writeTxtFile and returns its result. A failed validation or an exception
        // returns false.
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil",
                        "saveCheckInfo2FilePath  filePath=" + filePath);
                LogUtils.logError("LocalStorageUtil",
                        "saveCheckInfo2FilePath  checkInfo=" + modify_checkInfo);
            }
            // An empty createInfo is allowed. Only guid and checkKey are required, which matches
            // what the readers demand before they set exist.
            if (SDCardUtil.isInvalidString(filePath)
                    || null == modify_checkInfo
                    || SDCardUtil.isEmptyOrNullString(modify_checkInfo.getGuid())
                    || SDCardUtil.isEmptyOrNullString(modify_checkInfo.getCheckKey())) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil",
                            "saveCheckInfo2FilePath  将GUID校验文件写入文件中失败,文件路径或者参数有空的情况 checkInfo="
                                    + modify_checkInfo + "filePath=" + filePath);
                }
            } else {
                JSONArray jArray = new JSONArray();
                // checkKey
                jArray.put(modify_checkInfo.getCheckKey());
                // guid
                jArray.put(modify_checkInfo.getGuid());
                // checkGuidCreateInfo
                jArray.put(modify_checkInfo.getGuidCreateInfo());
                String jsonStr = jArray.toString();
                // 进行加密处理
                String encryptedStr = DataUtils.xorEncryptData(jsonStr, "101");
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil",
                            "saveCheckInfo2FilePath save jsonStr=" + jsonStr);
                }
                boolean save_status = FileUtils.writeTxtFile(filePath, encryptedStr,
                        false);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil",
                            "saveCheckInfo2FilePath  将GUID校验文件写入文件是否成功="
                                    + save_status);
                }
                return save_status;
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckInfo2FilePath  err:", e);
            }
        }
        return false;
    }

    /**
     * 保存校验字段---SharedPreferences存储的方式
     *
     * @param context
     * @return 是否成功
     */
    private static boolean saveCheckInfoToSp(Context context,
                                             CheckInfo modify_checkInfo) {
        // Requires a context and a non-empty checkKey and guid. It writes the encoded array under
        // the same preference key that readCheckInfoFromSp reads and clearGuidCheck blanks.
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckInfo2SP" + ""
                        + "    checkInfo=" + modify_checkInfo);
            }
            if (null != context && null != modify_checkInfo
                    && !SDCardUtil.isEmptyOrNullString(modify_checkInfo.getCheckKey())
                    && !SDCardUtil.isEmptyOrNullString(modify_checkInfo.getGuid())) {
                JSONArray jArray = new JSONArray();
                // checkKey
                jArray.put(modify_checkInfo.getCheckKey());
                // guid
                jArray.put(modify_checkInfo.getGuid());
                // checkGuidCreateInfo
                jArray.put(modify_checkInfo.getGuidCreateInfo());
                String jsonStr = jArray.toString();

                // 进行加密处理
                jsonStr = DataUtils.xorEncryptData(jsonStr, "101");
                SharedPreferences preferences = context.getSharedPreferences(
                        "mapbar_guid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The preference file is the one that also holds the GUID keys. Only this one key
                // is replaced, so the GUID entries stay.
                editor.putString("mapbar_guid_checkKey", jsonStr);
                editor.commit();

                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil",
                            "saveCheckInfo2SP    将校验字段保存到SharedPreference中");
                }
                return true;
            } else {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError(
                            "LocalStorageUtil",
                            "saveCheckInfo2SP"
                                    + "  SP保存失败，字段有空值 checkInfo="
                                    + modify_checkInfo);
                }
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "saveCheckInfo2SP  err:", e);
            }
        }
        return false;
    }

    /**
     * 清除掉GUID值，即清除 1.设置表中相关值 2.清除内置存储卡中的guid文件 3.清除外置存储卡中的guid文件
     * 4.清除sharedpreference中的guid值
     *
     * @param context
     */
    public static void clearGuid(Context context) {
        // Each of the four stores sits in its own try, so a failure in one, such as a refused
        // settings write, still lets the later stores be cleared. Check records and the origin log
        // are left in place, and clearGuidCheck handles the check records.
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "clearGuidFile" + "  start");
            }


            try {
                // Blanks the setting rather than removing it, and readGuidFromSetting treats the
                // empty value as absent. This write is not gated on targetSdkVersion, so on newer
                // targets it may throw and be caught below.
                boolean deleteFileSetting = Settings.System.putString(
                        context.getContentResolver(),
                        Md5Util.md5("com_ellaza_android_guid"), "");
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                            + "  deleteFileSetting=" + deleteFileSetting);
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                            + "  clear setting err:", e);
                }
            }

            try {
                // Only guid.cache is deleted. The directory and the check.cache file beside it
                // stay.
                String SDInner_filePath = SDCardUtil.getSdCardGuidPath(context)
                        + File.separator + "guid.cache";
                boolean deleteFileInner = SDCardUtil
                        .deleteFile(SDInner_filePath);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                            + "  deleteFileInner=" + deleteFileInner);
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                            + "  clear inner err:", e);
                }
            }

            try {
                String SDOuter_filePath = SDCardUtil.getExtSdCardGuidPath(context)
                        + File.separator + "guid.cache";
                boolean deleteFileOuter = SDCardUtil
                        .deleteFile(SDOuter_filePath);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                            + "  deleteFileOuter=" + deleteFileOuter);
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                            + "  clear outer err:", e);
                }
            }

            try {
                SharedPreferences preferences = context.getSharedPreferences(
                        "mapbar_guid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Writing empty strings instead of removing the keys is enough, because
                // readGuidFromSp returns null for an empty guid.
                editor.putString("guid", "");
                editor.putString("sign", "");
                editor.putString("callerId", "");
                editor.commit();

                // The value is read back only to log whether the blanking took effect. The result
                // does not change what the method does.
                String json_arrayString = preferences.getString("guid", "");
                if (!SDCardUtil.isEmptyOrNullString(json_arrayString)) {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                                + "  deleteFileSP=false");
                    }
                } else {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                                + "  deleteFileSP=true");
                    }
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidFile"
                            + "  clear sp err:", e);
                }
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "clearGuidFile" + "  err:", e);
            }
        }
    }

    /**
     * 功能：清除Guid校验值，即清除 1.设置表中相关值 2.清除内置存储卡中的check文件 3.清除外置存储卡中的check文件
     * 4.清除sharedpreference中的guid校验值
     *
     * @param context
     */
    public static void clearGuidCheck(Context context) {
        // Counterpart of clearGuid for check records: the setting key, both check.cache files and
        // the preference entry are blanked or deleted, each in its own try. GUID records and the
        // origin log are untouched.
        try {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile" + "  start");
            }

            try {
                // Unlike saveCheckInfoToSetting and readCheckInfoFromSetting, this write is not
                // gated on targetSdkVersion. A refusal is caught and logged, and the file deletes
                // still run.
                boolean deleteFileSetting = Settings.System.putString(
                        context.getContentResolver(),
                        Md5Util.md5("mapbar_guid_checkKey"), "");
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  deleteFileSetting=" + deleteFileSetting);
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  clear setting err:", e);
                }
            }

            try {
                // The path is built the same way as in saveCheckFiles and getCheckInfo, so this
                // deletes the file those methods write and read.
                String SDInner_filePath = SDCardUtil.getSdCardGuidPath(context)
                        + File.separator + "check.cache";
                boolean deleteFileInner = SDCardUtil
                        .deleteFile(SDInner_filePath);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  SDInner_filePath=" + SDInner_filePath);
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  deleteFileInner=" + deleteFileInner);
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  clear inner err:", e);
                }
            }

            try {
                String SDOuter_filePath = SDCardUtil.getExtSdCardGuidPath(context)
                        + File.separator + "check.cache";
                boolean deleteFileOuter = SDCardUtil
                        .deleteFile(SDOuter_filePath);
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  SDOuter_filePath=" + SDOuter_filePath);
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  deleteFileOuter=" + deleteFileOuter);
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  clear outer err:", e);
                }
            }

            try {
                SharedPreferences preferences = context.getSharedPreferences(
                        "mapbar_guid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The blank value is what readCheckInfoFromSp treats as no record. The key itself
                // remains in the preference file.
                editor.putString("mapbar_guid_checkKey", "");
                editor.commit();
                String json_arrayString = preferences.getString(
                        "mapbar_guid_checkKey", "");
                if (!SDCardUtil.isEmptyOrNullString(json_arrayString)) {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                                + "  deleteFileSP=false");
                    }
                } else {
                    if (LogUtils.getEnabled()) {
                        LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                                + "  deleteFileSP=true");
                    }
                }
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile"
                            + "  clear sp err:", e);
                }
            }
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("LocalStorageUtil", "clearGuidCheckFile" + "  err:", e);
            }
        }
    }

}
