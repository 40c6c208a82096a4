/*
 * Computes how many bytes may still be written under a directory while keeping a reserve. On API
 * 18 and above it uses StatFs byte counts; below that it multiplies block counts by block size.
 */
package com.quatevik.android.sdk;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.ellaza.android.net.Logger;

import java.math.BigDecimal;

public class StorageUtil {
	
	/**
	 * Read once, when the class loads.
	 */
	public final static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static long getAvailableStorage(String dirPath, int maxStoragePercent) {
		long availableSize = -1;
		long storageTotalSize = -1;
		long storageUsedSize = -1;
		long storageAvailableSize = -1;
		
		// 总存储大小
		StatFs statFs = new StatFs(dirPath);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			storageTotalSize = statFs.getTotalBytes();
		} else {
			// BigDecimal multiplies the int block count by the int block size without int overflow
			// before converting to long.
			storageTotalSize = new BigDecimal(statFs.getBlockCount()).multiply(new BigDecimal(statFs.getBlockSize()))
					.longValue(); // Byte
		}
		// 已被使用的大小
		statFs = new StatFs(dirPath);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			storageUsedSize = statFs.getTotalBytes() - statFs.getAvailableBytes();
		} else {
			// The used size only appears in the log and does not affect the result.
			storageUsedSize = new BigDecimal(statFs.getBlockCount() - statFs.getAvailableBlocks()).multiply(
					new BigDecimal(statFs.getBlockSize())).longValue();
		}
		// 可用大小
		statFs = new StatFs(dirPath);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			storageAvailableSize = statFs.getAvailableBytes();
		} else {
			storageAvailableSize = new BigDecimal(statFs.getAvailableBlocks()).multiply(
					new BigDecimal(statFs.getBlockSize())).longValue();
		}
		// Subtracts a reserve of (100 - maxStoragePercent)% of the total from free space. For
		// example, with 64 GB total, 10 GB free and 90%, the result is 10 - 6.4 = 3.6 GB. With 5
		// GB free it is -1.4 GB, so a negative value means the reserve is already in use.
		availableSize = storageAvailableSize - storageTotalSize * (100 - maxStoragePercent) / 100;
		if (Logger.isEnabled()) {
			Logger.debug("StorageUtil", "Android sdk version is " + android.os.Build.VERSION.SDK_INT + ", storageTotalSize="
					+ storageTotalSize + ", storageUsedSize=" + storageUsedSize + ", storageAvailableSize="
					+ storageAvailableSize + ", maxStoragePercent=" + maxStoragePercent + ", availableSize="
					+ availableSize);
		}
		return availableSize;
	}
	
}
