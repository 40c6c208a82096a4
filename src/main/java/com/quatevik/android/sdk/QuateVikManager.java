package com.quatevik.android.sdk;

import android.content.Context;

/**
 * SDK对外的实例获取类
 */
public final class QuateVikManager {
	private static final ServiceFactory	serviceFactory	= new ServiceFactory();

	/**
	 * Private constructor: access is only through the static method, so every call shares the
	 * single ServiceFactory below.
	 */
	private QuateVikManager() {
	}

	/**
	 * 获取SDK的服务。
	 * 
	 * @param context
	 *            Android {@link Context}
	 * @param serviceName
	 *            SDK中各功能对应的常量。
	 * @param params
	 *            可变了对象，主要是用来配置功能参数。
	 * @return 用户可以根据业务类型强制转换得到具体的业务对象。
	 */
	public static Object getQuateVikService(final Context context, final int serviceName, final Object... params) {
		return serviceFactory.getService(context, serviceName, params);
	}

}
