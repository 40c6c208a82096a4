/*
 * Finds a public static method or public constructor whose parameters fit the runtime arguments
 * and calls the first match.
 */
package com.quatevik.android.sdk;

import com.ellaza.android.net.Logger;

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
			// The first accepting method in getMethods order wins; that order is not fixed, so
			// among overloads that all accept the arguments any may be chosen.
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
			// A null argument fits any parameter type, and a primitive parameter never fits a
			// non-null one, since isInstance on a primitive class is false: ("x", null) fits
			// f(String, Integer) but not f(String).
			if (params[i] != null && !types[i].isInstance(params[i])) {
				return false;
			}
		}
		return true;
	}
}
