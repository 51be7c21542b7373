package com.solmevo.r01f.util;

/**
 * Versión de la JVM en curso: lee "1.8.0_x" como 8 y "17" como 17.
 */
public class JavaVersionUtils {
	public static int getJavaVersion() {
		String version = System.getProperty("java.specification.version","1.0");
		if (version.startsWith("1.")) version = version.substring(2);
		int dot = version.indexOf('.');
		if (dot > 0) version = version.substring(0,dot);
		return Integer.parseInt(version);
	}
	public static boolean isEqualOrHigherThan(final int version) {
		return getJavaVersion() >= version;
	}
}
