/*
 * Resolves and caches filesystem paths for a primary storage root and a secondary external card,
 * then builds guid directory paths under each. Each getter fills its static cache field on first
 * call and returns the cached string afterwards, until resetPaths clears the caches. On API 19 and
 * above, the primary root comes from the first app external files directory, cut back to its
 * volume root when that root is writable. The secondary card is taken from the StorageManager
 * volume list, then a fixed list of mount points. It is the first writable entry that differs from
 * the primary root by name and by StatFs size, free space and canonical path.
 */
package com.ellaza.android.guid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * <strong>SD卡相关路径设置</strong>
 */

public class SDCardUtil {
	/** (内置sd card)卡路径 */
	private static String sdCardPath;
	/** 外置sd card路径 */
	private static String extSdCardPath;
	/** (内置sd card)卡上的guid目录路径，例如：/mnt/sdcard/mapbar/guid */
	private static String sdCardGuidPath;
	/** 外置sd卡上guid目录路径，例如：/mnt/sdcard2/mapbar/guid */
	private static String extSdCardGuidPath;
	
	/**
	 * Holds the volume paths followed by the fixed mount points, and is replaced on each external
	 * lookup; its order decides which card wins, because the first match is kept.
	 */
	private static List<String> candidatePaths = new LinkedList<String>();
	/** 原始资料路径 */
	private static String originPath;

	/**
	 * 初始化sd卡路径
	 */
	private static void initSdCardPath(Context context) {
		if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","initSDCardPath------sdCardPath=" + sdCardPath);
		// Runs only while the cache is empty, so later calls keep the first resolved root until
		// resetPaths forces a new lookup.
		if (TextUtils.isEmpty(sdCardPath)) {
			/**API 19（4.4）以下*/
			if (Build.VERSION.SDK_INT < 19) {
				/**sd出于挂载状态*/
				if (isSdCardMounted()) {
					sdCardPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
				}
			}else{/**API 19（4.4）以上*/
				try{
					/**获取文件路径*/
					File[] files = context.getExternalFilesDirs(null);
					if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","initSDCardPath files=" + files);
					// Index 0 is the primary shared storage entry; an empty array or a null first
					// entry leaves sdCardPath unset.
					if (files != null && files.length > 0 && files[0] != null) {
						// For example, /storage/emulated/0/Android/data/com.example/files becomes
						// /storage/emulated/0 if that root is writable; otherwise the full app
						// directory is kept.
						String path = files[0].getAbsolutePath();
						
						/**如果根目录可写入则为SD Card目录*/
						sdCardPath = resetPath(path,context);
						if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","initSDCardPath sdCardPath=" + sdCardPath);
					}
				}catch(Exception e){
					// If getExternalFilesDirs throws, the legacy external storage directory is
					// used when storage is mounted or not removable.
					if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","initSDCardPath err:", e);
					/**sd出于挂载状态*/
					if (isSdCardMounted()) {
						sdCardPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath();
					}
				}
			}
		}
		if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","initSDCardPath 内置卡 init finished，sdCardPath=" + sdCardPath);
	}


	/**
	 * 获取两个sd卡的路径
	 *
	 */
	@SuppressLint("InlinedApi")
	private static List<String> getStorageVolumePaths(Context context) {

		List<String> pathList = new LinkedList<String>();
		// 获取sdcard的路径：外置和内置
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {//API 13
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			try {
				// Reflection reaches getVolumeList and getPath; any failure is logged and whatever
				// was gathered so far, possibly nothing, is returned.
				Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
				Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
				Method getPath = storageVolumeClazz.getMethod("getPath");
				Object[] invoke = (Object[]) getVolumeList.invoke(storageManager);
				
				if(invoke != null && invoke.length > 0){
		            for(int i=0;i<invoke.length;i++){
		                // Volumes are added in reported order without checking mount state;
		                // writability is checked later by the caller.
		                String path = (String) getPath.invoke(invoke[i]);
		                pathList.add(path);
		            }
				}	
				
			} catch (Exception e) {
				if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","getSdcard2Paths err:", e);
				
			}
		}

		return pathList;
		 

	}
	
	/** 是否是一个可写的路径 */
	public static boolean isWritablePath(String path) {
		File file = new File(path);
		// Both existence and write permission are required, so a missing path gives false.
		if (file.exists() && file.canWrite()) {
			return true;
		}
		return false;
	}
	/** 判断是否是空字符串 */
	private static boolean isEmptyString(String str) {
		// Whitespace-only strings count as empty, unlike TextUtils.isEmpty.
		if (str == null || "".equals(str.trim())) {
			return true;
		}
		return false;
	}
	/**
	 * 判断  sdcard1  sdcard2  是否为同一个sdcard
	 *
	 * @param sdcard1
	 * @param sdcard2
	 * @return
	 */
	private static boolean isSameSdcard(String sdcard1, String sdcard2) {
		try {
			if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","isSameSdcard   sdcard1=" + sdcard1 + ",sdcard2=" + sdcard2);
			// Cheap StatFs comparisons come first: for example, totals of 32 GB and 64 GB return
			// false at once.
			if (getSdcardSize(sdcard1) != getSdcardSize(sdcard2)) return false;
			if (getSdcardAvailableSize(sdcard1) != getSdcardAvailableSize(sdcard2)) return false;
			File file1 = new File(sdcard1);
			File file2 = new File(sdcard2);
			// Equal sizes alone do not decide it, so both paths must exist and resolve to the same
			// canonical path.
			if (!file1.exists() || !file2.exists()) return false;
			if (!file1.getCanonicalPath().equals(file2.getCanonicalPath())) return false;
			return true;
		} catch (Exception e) {
			if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","isSameSdcard   err:", e);
			// Any exception, including a StatFs failure in getSdcardAvailableSize, counts as the
			// same card, so the caller skips that candidate.
			return true;
		}
	}

	/**
	 * 获取sdcard的大小
	 *
	 * @param path
	 * @return
	 */
	private static long getSdcardSize(String path) {
		long sizeBytes = 0;
		try {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes; an exception
			// leaves 0.
			sizeBytes = totalBlocks * blockSize;

		} catch (Exception e) {
			if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","getSdcardSize err:", e);
		}

		return sizeBytes;
	}

	/**
	 * 获取sdcard的可获空间
	 *
	 * @param path
	 * @return
	 */
	private static long getSdcardAvailableSize(String path) {
		// There is no try block here, so a StatFs failure propagates to isSameSdcard.
		StatFs stat = new StatFs(path);
		long availableBlocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		return availableBlocks * blockSize;
	}

	/**获取原始资料所在路径*/
	protected static String getOriginPath(Context context) {
		if(TextUtils.isEmpty(originPath)){
			if(TextUtils.isEmpty(sdCardPath)){
				initSdCardPath(context);
			}
			// Cached separately until resetPaths clears it.
			// If sdCardPath is still null, the text "null" is concatenated.
			originPath = sdCardPath + "/guid/origin";
		}
		return originPath;
	}
	
	/**获取内置sdcard上guid所在目录*/
	protected static String getSdCardGuidPath(Context context) {
		if(TextUtils.isEmpty(sdCardGuidPath)){
			// This call is unconditional, but initSdCardPath does nothing once sdCardPath is set.
			initSdCardPath(context);
			sdCardGuidPath = sdCardPath + "/mapbar/guid";
		}
		return sdCardGuidPath;
	}

	/** 获取外置sd卡上guid所在目录 */
	protected static String getExtSdCardGuidPath(Context context) {
		if(TextUtils.isEmpty(extSdCardGuidPath)){
			/** 遍历sd卡 */
			candidatePaths = getStorageVolumePaths(context);
			// Fixed mount points follow the reported volumes, so those volumes are tried first;
			// duplicates only cost an extra check, because the first match ends the loop.
			candidatePaths.add("/mnt/emmc");
			
			candidatePaths.add("/mnt/extsdcard");
			candidatePaths.add("/mnt/ext_sdcard");
			candidatePaths.add("/sdcard-ext");
			candidatePaths.add("/mnt/sdcard-ext");
			candidatePaths.add("/sdcard2");
			candidatePaths.add("/sdcard");
			candidatePaths.add("/mnt/sdcard2");
			candidatePaths.add("/mnt/sdcard");
			candidatePaths.add("/sdcard/sd");
			candidatePaths.add("/sdcard/external");
			candidatePaths.add("/flash");
			candidatePaths.add("/mnt/flash");
			candidatePaths.add("/mnt/sdcard/external_sd");
			candidatePaths.add("/mnt/external1");
			candidatePaths.add("/mnt/sdcard/extra_sd");
			candidatePaths.add("/mnt/sdcard/_ExternalSD");
			candidatePaths.add("/mnt/extrasd_bin");
			candidatePaths.add("/storage/extSdCard");
			candidatePaths.add("/storage/sdcard0");
			candidatePaths.add("/storage/sdcard1");
			
			try {
				int len = candidatePaths.size();
				String subDir = "/Android/data/" + context.getPackageName() + "/files";//SD Card/Android/data/你的应用软件包名/
				// Every comparison below needs the primary root, so it is resolved before the
				// loop.
				initSdCardPath(context);
				for (int i = 0; i < len; i++) {
					// sdCardPath is set up above. While it is still empty, every candidate is
					// skipped and extSdCardPath stays null.
					String sdCardPathCopy = sdCardPath;
					String candidateCopy = candidatePaths.get(i);
					boolean b = isEmptyString(sdCardPathCopy)|| isEmptyString(candidateCopy);
					if (b)  continue;
					// Candidates naming the primary root are skipped, case-insensitively, allowing
					// a /mnt prefix on either side; for example, a primary of /sdcard excludes
					// /SDCARD and /mnt/sdcard.
					boolean samePath = sdCardPathCopy.trim().toLowerCase().equals(candidateCopy.trim().toLowerCase());
					boolean candidateUnderMnt = candidateCopy.trim().toLowerCase().equals(("/mnt"+sdCardPathCopy).trim().toLowerCase());
					boolean primaryUnderMnt = sdCardPathCopy.trim().toLowerCase().equals(("/mnt"+candidateCopy).trim().toLowerCase());
					if (!(samePath||candidateUnderMnt||primaryUnderMnt)) {
						boolean isMountAndReadable = isWritablePath(candidatePaths.get(i));
						// The first writable candidate that isSameSdcard reports as a different
						// device is kept.
						if (isMountAndReadable && !isSameSdcard(sdCardPath, candidatePaths.get(i))) {
							extSdCardPath = candidatePaths.get(i);
							break;
						}
					}

				}
				if (!TextUtils.isEmpty(extSdCardPath)) {
					File file = new File(extSdCardPath);
					// 根目录不可写时尝试应用私有目录
					boolean rootNotWritable = !file.canWrite();
					// When the card root is not writable, the app files directory on that card is
					// used instead, but only if it is writable; otherwise the root is kept.
					if (rootNotWritable) {
						file = new File(extSdCardPath + subDir);
						boolean isWritable = file.canWrite();
						if (isWritable) {
							extSdCardPath = extSdCardPath + subDir;
						}
					}
				}
			} catch (Exception e) {
				if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","initSdcard2 err:", e);
			}
			
			if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","initExtSdCardPath 外置卡 init finished，extSdCardPath=" + extSdCardPath);
			
			// The result is cached even when no card was found, because the concatenation is never
			// empty, so no new search runs until resetPaths.
			extSdCardGuidPath = extSdCardPath +"/mapbar/guid";
		}
		return extSdCardGuidPath;
	}
	
	/**
	 * <strong>判断SD卡是否存在</strong><br>
	 * @return true:已安装,false:未安装
	 */
	@TargetApi(9) 
	protected static boolean isSdCardMounted() {
	 	// 判断SD卡是否存在：已安装或不可移除
	 	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
 			!Environment.isExternalStorageRemovable()) {
			// Non-removable storage counts as present even when its state is not MEDIA_MOUNTED.
			return true; // 已安装
		}
		return false; // 未安装
	}
	

	/**
	 * <strong>判断字符串是否为空或为"null"</strong>
	 * @param s 待检查字符串
	 * @return boolean 返回的布尔值
	 */
	public static boolean isEmptyOrNullString(String s) {
		if (TextUtils.isEmpty(s) || "null".equals(s)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stricter than isEmptyOrNullString: any string containing null, such as a path built from a
	 * null root, is rejected.
	 */
	public static boolean isInvalidString(String s) {
		if (TextUtils.isEmpty(s) || "null".equals(s) || s.contains("null")) {
			return true;
		}
		return false;
	}
	/**
	 * <strong>删除文件</strong><br>
	 * @param url
	 * @return 是否删除成功
	 */
	public static boolean deleteFile(String url) {
		if(TextUtils.isEmpty(url)){
			return false;
		}
		File file = new File(url);
		if(file.exists()){
			// Returns the result of delete, so a non-empty directory or a permission failure gives
			// false, as does a missing file.
			return file.delete();
		}
		return false;
	}

	/** 文件是否存在 */
	public static boolean fileExists(String url) {
		return !TextUtils.isEmpty(url) && new File(url).exists();
	}
	
	/**
	 * Clears all five cached paths so the next getter call resolves them again; candidatePaths is
	 * left in place and rebuilt on the next external lookup.
	 */
	public static void resetPaths(){
		sdCardPath = null;
		extSdCardPath = null;
		sdCardGuidPath = null;
		extSdCardGuidPath = null;
		originPath = null;
	}
	
	/**
	 * Removes the app files suffix from a getExternalFilesDirs path and returns the root only if
	 * it is writable; without the suffix, the path comes back unchanged.
	 */
	private static String resetPath(String path,Context ctx){
		
		if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","resetPath ----path=" + path);
		
		/**获取根目录*/
		String rootPath = path.replace("/Android/data/"+ ctx.getPackageName() +"/files", "");
		/**判断是否可写入*/
		boolean b = new File(rootPath).canWrite();
		if(LogUtils.getEnabled()) LogUtils.logError("SDCardUtil","resetPath---tempPath=" + rootPath + ",b=" + b);
		return b ? rootPath : path;
	}
}
