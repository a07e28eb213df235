package common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide logging. The flags are the build's debug switches, read as fields all over the app
 * (debug builds skip the SRK exchange, use the development relay server and log packets). The app
 * is built as a release build: every flag is off.
 * Output goes to the Android log and, when enabled, to a log file under the app's files folder.
 */
public class Logger {
	/** Debug build (off: release build). Every debug flag below follows it. */
	public static boolean DEBUG = false;
	public static boolean isDebug = DEBUG;
	public static boolean debug = DEBUG;
	public static boolean debugEnabled = DEBUG;
	public static boolean DEBUG_ENABLED = DEBUG;
	public static boolean sIsDebugMode = DEBUG;
	public static boolean LIVE = DEBUG;
	public static boolean enabled = DEBUG;
	public static boolean isEnabled = DEBUG;
	public static boolean ENABLED = DEBUG;
	public static boolean LOGGING = DEBUG;
	public static boolean LOG = DEBUG;
	/** Test mode: screens that check it trace their animation steps. */
	public static boolean isTestMode = false;
	/** Default of the "Android log" setting. */
	public static boolean defaultAndroidLogUse = true;

	private static boolean androidLogUse = defaultAndroidLogUse;
	private static boolean fileLogUse = false;
	private static String logPath;

	public static void init(Context context) {
		if (context != null && context.getFilesDir() != null)
			logPath = new File(context.getFilesDir(), "tstock.log").getAbsolutePath();
	}

	/** Path of the log file, or null before {@link #init(Context)}. */
	public static String getLogPath() {
		return logPath;
	}

	public static void setLogFlags(boolean androidLog, boolean fileLog) {
		androidLogUse = androidLog;
		fileLogUse = fileLog;
	}

	private static void write(int level, String tag, String msg, Throwable t) {
		if (androidLogUse) {
			String text = t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t);
			Log.println(level, String.valueOf(tag), text);
		}
		if (fileLogUse && logPath != null) {
			synchronized (Logger.class) {
				try (PrintWriter out = new PrintWriter(new FileWriter(logPath, true))) {
					out.println(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + tag + ": " + msg);
					if (t != null) t.printStackTrace(out);
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static void v(String tag, String msg) { write(Log.VERBOSE, tag, msg, null); }
	public static void verbose(String tag, String msg) { write(Log.VERBOSE, tag, msg, null); }

	public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
	public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
	public static void debug(String tag, String msg, Throwable t) { write(Log.DEBUG, tag, msg, t); }
	public static void log(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
	public static void log(String tag, String msg, Throwable t) { write(Log.DEBUG, tag, msg, t); }
	public static void logDebug(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
	public static void print(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
	public static void debugException(String tag, String msg, Throwable t) { write(Log.DEBUG, tag, msg, t); }

	public static void i(String tag, String msg) { write(Log.INFO, tag, msg, null); }
	public static void info(String tag, String msg) { write(Log.INFO, tag, msg, null); }
	public static void info(String tag, String msg, Throwable t) { write(Log.INFO, tag, msg, t); }

	public static void w(String tag, String msg) { write(Log.WARN, tag, msg, null); }
	public static void w(String tag, String msg, Throwable t) { write(Log.WARN, tag, msg, t); }
	public static void warn(String tag, String msg) { write(Log.WARN, tag, msg, null); }
	public static void warn(String tag, String msg, Throwable t) { write(Log.WARN, tag, msg, t); }
	public static void warning(String tag, String msg) { write(Log.WARN, tag, msg, null); }
	public static void warning(String tag, String msg, Throwable t) { write(Log.WARN, tag, msg, t); }
	public static void logWarning(String tag, String msg) { write(Log.WARN, tag, msg, null); }

	public static void e(String tag, String msg) { write(Log.ERROR, tag, msg, null); }
	public static void e(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
	public static void error(String tag, String msg) { write(Log.ERROR, tag, msg, null); }
	public static void error(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
	public static void errorWithCause(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
	public static void exception(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
	public static void logException(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
	public static void logError(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }
	public static void logFailure(String tag, String msg) { write(Log.ERROR, tag, msg, null); }
}
