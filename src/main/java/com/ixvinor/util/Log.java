/*
 * Sends each log call to android.util.Log and, while debug is true, also appends a timestamped
 * copy to a single text file in the app's external files folder. The e, w and i methods always
 * reach the platform log and then write. The s methods reach neither log unless debug is on. write
 * is synchronized so that lines from several threads do not interleave. It reopens the file in
 * append mode on every call and reports I/O failures only to the platform log. The file helpers
 * rebuild the same File each time from ApplicationExt.context and debugFilename, so they always
 * agree on where the file is.
 */
package com.ixvinor.util;

import android.net.Uri;
import android.os.Build;

import com.ixvinor.platform.ApplicationExt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs through android.util.Log. While debug is on, every line is also appended to the debug
 * file (debugFilename in the app's external files folder), prefixed with organizationTag, so
 * that it can be e-mailed from the preferences screen.
 */
public final class Log {
	/** Switched by the "debug" preference */
	public static boolean debug = false;
	/**
	 * Only the file name can change; getDebugFile always puts the file in the external files
	 * folder, so a new name starts a new file there and leaves the old one in place.
	 */
	public static String debugFilename = "WW-debug.txt";
	/**
	 * Written first on each file line with no separator, so the empty default gives lines such as
	 * "<time> E/Tag: message".
	 */
	public static String organizationTag = "";

	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
		write("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
		write("E", tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
		write("W", tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
		write("W", tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
		write("I", tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		android.util.Log.i(tag, msg, tr);
		write("I", tag, msg, tr);
	}

	/** Debug-only statement: logged, and written to the debug file, only while debug is on */
	public static void s(String tag, String msg) {
		s(tag, msg, null);
	}

	public static void s(String tag, String msg, Throwable tr) {
		if (debug) {
			android.util.Log.d(tag, msg, tr);
			write("S", tag, msg, tr);
		}
	}

	public static File getDebugFile() {
		// ApplicationExt.context must be set before any file helper or any write while debug is
		// on, because each one calls this method.
		return new File(ApplicationExt.context.getExternalFilesDir(null), debugFilename);
	}

	public static String getDebugFilePath() {
		return getDebugFile().getAbsolutePath();
	}

	public static Uri getDebugFileUri() {
		return Uri.fromFile(getDebugFile());
	}

	public static boolean debugFileExist() {
		return getDebugFile().exists();
	}

	public static boolean deleteDebugLog() {
		// Returns false when the file is absent or cannot be removed; the next write while debug
		// is on creates it again.
		return getDebugFile().delete();
	}

	/**
	 * Gives one line of the form "Device : <maker> <model> (<device>), Android <release> SDK
	 * <level>, " with details appended unchanged.
	 */
	public static String getDeviceDetails(String details) {
		return "Device : " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")"
				+ ", Android " + Build.VERSION.RELEASE + " SDK " + Build.VERSION.SDK_INT
				+ ", " + details;
	}

	private static synchronized void write(String level, String tag, String msg, Throwable tr) {
		// The same check as in s, so e, w and i reach the file only while debug is on.
		if (!debug) {
			return;
		}
		// The true argument appends instead of truncating, and try-with-resources closes and
		// flushes the writer even when println throws.
		try (PrintWriter out = new PrintWriter(new FileWriter(getDebugFile(), true))) {
			// A new formatter is made on each call, and Locale.US keeps the digits and layout of
			// the timestamp the same whatever the device locale is.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			out.println(organizationTag + time + " " + level + "/" + tag + ": " + msg);
			if (tr != null) {
				tr.printStackTrace(out);
			}
		} catch (IOException e) {
			android.util.Log.w("Log", "debug file not written", e);
		}
	}
}
