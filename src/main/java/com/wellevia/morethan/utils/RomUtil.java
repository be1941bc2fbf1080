/*
 * Detects vendor Android builds: MIUI and EMUI by looking for marker keys in the system
 * build.prop, Flyme by probing Build for a hasSmartBar method through reflection. Each call
 * re-reads the file, and a failed read reports false.
 */
package com.wellevia.morethan.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RomUtil {
	public static boolean isMIUI() {
		try {
			final BuildProperties prop = BuildProperties.newInstance();
			// Any one of the three MIUI keys being present is enough for true.
			return (prop.getProperty("ro.miui.ui.version.code", null) == null
					&& prop.getProperty("ro.miui.ui.version.name", null) == null
					&& prop.getProperty("ro.miui.internal.storage", null) == null) ? false
					: true;
		} catch (final IOException e) {
			return false;
		}
	}

	public static boolean isEMUI() {
		try {
			final BuildProperties prop = BuildProperties.newInstance();
			return (prop.getProperty("ro.build.hw_emui_api_level", null) == null) ? false
					: true;
		} catch (final IOException e) {
			return false;
		}
	}

	public static boolean isFlyme() {
		try {
			Method method = Build.class.getMethod("hasSmartBar");
			// getMethod throws when the method is absent, so reaching here means it exists and the
			// result is true.
			return method != null;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Read-only view over build.prop, loaded once at construction; its methods delegate to the
	 * loaded Properties.
	 */
	public static class BuildProperties {
		// 获取当前设备的属性值
		private final Properties props;

		private BuildProperties() throws IOException {
			props = new Properties();
			// getRootDirectory is the system partition, so this reads system/build.prop; a missing
			// or unreadable file throws IOException out of newInstance.
			props.load(new FileInputStream(new File(Environment
					.getRootDirectory(), "build.prop")));
		}

		public boolean containsKey(final Object key) {
			return props.containsKey(key);
		}

		public boolean containsValue(final Object value) {
			return props.containsValue(value);
		}

		public Set<Map.Entry<Object, Object>> entrySet() {
			return props.entrySet();
		}

		public String getProperty(final String name) {
			return props.getProperty(name);
		}

		public String getProperty(final String name, final String defaultValue) {
			return props.getProperty(name, defaultValue);
		}

		public boolean isEmpty() {
			return props.isEmpty();
		}

		public Enumeration<Object> keys() {
			return props.keys();
		}

		public Set<Object> keySet() {
			return props.keySet();
		}

		public int size() {
			return props.size();
		}

		public Collection<Object> values() {
			return props.values();
		}

		public static BuildProperties newInstance() throws IOException {
			return new BuildProperties();
		}
	}
}
