package com.quatevik.android.sdk;

import android.text.TextUtils;

import com.ellaza.android.net.Logger;

public class StringUtils {
	
	/**
	 * 获取文件后缀名，过滤掉特殊字符
	 * 
	 * @return 后缀名
	 */
	public static String getFileSuffix(String fileURL) {
		try {
			if (TextUtils.isEmpty(fileURL)) {
				return null;
			}			
			// A bare "/" splits to an empty array, so the index throws and null is returned.
			String[] f = fileURL.split("/");
			String suffix = f[f.length - 1];
			suffix = suffix.replaceAll("[?|:|;|&|>|<|,|'|\"|*|]", "");
			// Keeps the tail, which holds any extension.
			if (suffix.length() > 40) {
				suffix = suffix.substring(suffix.length() - 40, suffix.length());
			}
			return suffix;
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.debug("StringUtils", "getSuffix,err=" + e);
			}
		}
		return null;
	}
	
}
