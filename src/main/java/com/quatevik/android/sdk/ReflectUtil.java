package com.quatevik.android.sdk;

import com.ellaza.android.net.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a public static method or a public constructor whose parameter types accept the given
 * arguments. Null when there is none, or when the call fails.
 */
class ReflectUtil {

	static Object invokeMethod(final Class<?> clazz, final String name, final Object... params) {
		for (final Method method : clazz.getMethods()) {
			if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
					&& accepts(method.getParameterTypes(), params)) {
				try {
					return method.invoke(null, params);
				} catch (Exception e) {
					if (Logger.isEnabled()) {
						Logger.error("ReflectUtil", "invokeMethod err:", e);
					}
					return null;
				}
			}
		}
		return null;
	}

	static Object instantiate(final Class<?> clazz, final Object... params) {
		for (final Constructor<?> constructor : clazz.getConstructors()) {
			if (accepts(constructor.getParameterTypes(), params)) {
				try {
					return constructor.newInstance(params);
				} catch (Exception e) {
					if (Logger.isEnabled()) {
						Logger.error("ReflectUtil", "instantiate err:", e);
					}
					return null;
				}
			}
		}
		return null;
	}

	private static boolean accepts(final Class<?>[] types, final Object[] params) {
		if (types.length != params.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (type.isPrimitive()) {
				if (params[i] == null) {
					return false;
				}
				// The wrapper class of a primitive, e.g. Integer for int, read off a one-element
				// array of it.
				type = Array.get(Array.newInstance(type, 1), 0).getClass();
			}
			if (params[i] != null && !type.isInstance(params[i])) {
				return false;
			}
		}
		return true;
	}
}
