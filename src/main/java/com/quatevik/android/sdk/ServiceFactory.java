/*
 * Maps integer service codes to class names and builds the service by reflection. A static
 * getInstance is tried first, then a constructor, and both receive the caller's params.
 */
package com.quatevik.android.sdk;

import android.content.Context;

import java.util.HashMap;

public class ServiceFactory {
	private static final HashMap<Integer, String>	serviceClasses	= new HashMap<Integer, String>();
	static {
		serviceClasses.put(0, "com.ellaza.android.location.LocationClient");
	}
	
	private ScApiLauncher initializer = new ScApiLauncher();
	
	public final Object getService(final Context context, final int serviceName, final Object... params) {
		// Runs on every request, even for codes that are not registered.
		initializer.start(context);
		Object result = null;
		// Codes that are not registered return null; only code 0 is registered.
		if (serviceClasses.containsKey(serviceName)) {
			result = instantiate(serviceClasses.get(serviceName), params);
		}
		return result;
	}

	private static Object instantiate(final String className, final Object... params) {
		Object result = null;
		try {
			final Class<?> clazz = Class.forName(className);
			result = ReflectUtil.invokeMethod(clazz, "getInstance", params);
			if (result == null) {
				result = ReflectUtil.instantiate(clazz, params);
			}
		} catch (final ClassNotFoundException e) {
			// Only ClassNotFoundException is caught here; the stack trace is printed and null is
			// returned.
			e.printStackTrace();
		}
		return result;
	}

}
