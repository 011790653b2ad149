/*
 * Wraps android.util.Log with a level filter and automatic caller tagging. A call is logged only
 * when its level is at or below maxLogLevel. init sets that to Log.VERBOSE in development mode and
 * to 0 otherwise, so default-level calls print only in development. buildLogCallerObj walks the
 * stack to the first frame outside L. createTag then names the line after that frame's class, and
 * createMessage prefixes the method and line number.
 */
package dorraro.jordan.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class L {
	/**
	 * Stays 0 until init runs, so only calls with a level of 0 or below print before then.
	 */
	public static int maxLogLevel;
	public static String tag = "ctv";
	public static int DEFAULT_LOG_LEVEL = 1;

	public static void init(Context context, String defaultTag) {
		if (Util.isInDevelopmentMode(context)) {
			init(defaultTag, Log.VERBOSE);
		} else {
			init(defaultTag, 0);
		}
	}

	public static void d(String minimumTag, String message, Object... args) {
		// When minimumTag contains "%s", it is used as the format string and message becomes its
		// first argument. For example, minimumTag "got %s" with message "x" logs "got x", tagged
		// with the caller's class. Otherwise minimumTag is the tag.
		if ((minimumTag.contains("%s"))) {
			Object[] passedArgs = (args == null || args.length == 0) ? new String[]{message} : Util.prepend(args, message);
			L.d(null, DEFAULT_LOG_LEVEL, minimumTag, passedArgs);
		} else {
			L.d(minimumTag, DEFAULT_LOG_LEVEL, message, args);
		}
	}

	public static void d(String customTag, int maxLevel, String message, Object... args) {
		if (maxLevel <= maxLogLevel && message != null) {
			LogCaller caller = buildLogCallerObj(message);
			Log.d(createTag(customTag, caller), createMessage(caller, message, args));
		}
	}

	public static void d(int maxLevel, String message, Object... args) {
		d(null, maxLevel, message, args);
	}

	public static void d(String message, Object... args) {
		d(null, DEFAULT_LOG_LEVEL, message, args);
	}

	public static void w(String minimumTag, String message, Object... args) {
		// w and e test for any "%" where d tests for "%s", so a first argument like "%d items" is
		// also read as a format string here.
		if ((minimumTag.contains("%"))) {
			Object[] passedArgs = (args == null || args.length == 0) ? new String[]{message} : Util.prepend(args, message);
			L.w(null, DEFAULT_LOG_LEVEL, minimumTag, passedArgs);
		} else {
			L.w(minimumTag, DEFAULT_LOG_LEVEL, message, args);
		}
	}

	public static void w(String customTag, int maxLevel, String message, Object... args) {
		if (maxLevel <= maxLogLevel && message != null) {
			LogCaller caller = buildLogCallerObj(message);
			Log.w(createTag(customTag, caller), createMessage(caller, message, args));
		}
	}

	public static void w(int maxLevel, String message, Object... args) {
		w(null, maxLevel, message, args);
	}

	public static void w(String message, Object... args) {
		w(null, DEFAULT_LOG_LEVEL, message, args);
	}

	public static void e(String minimumTag, String message, Object... args) {
		if ((minimumTag.contains("%"))) {
			Object[] passedArgs = (args == null || args.length == 0) ? new String[]{message} : Util.prepend(args, message);
			L.e(null, DEFAULT_LOG_LEVEL, minimumTag, passedArgs);
		} else {
			L.e(minimumTag, DEFAULT_LOG_LEVEL, message, args);
		}
	}

	public static void e(String customTag, int maxLevel, String message, Object... args) {
		if (maxLevel <= maxLogLevel && message != null) {
			LogCaller caller = buildLogCallerObj(message);
			Log.e(createTag(customTag, caller), createMessage(caller, message, args));
		}
	}

	public static void e(int maxLevel, String message, Object... args) {
		e(null, maxLevel, message, args);
	}

	public static void e(String message, Object... args) {
		e(null, DEFAULT_LOG_LEVEL, message, args);
	}

	public static void i(String customTag, int maxLevel, String message, Object... args) {
		if (maxLevel <= maxLogLevel && message != null) {
			LogCaller caller = buildLogCallerObj(message);
			Log.i(createTag(customTag, caller), createMessage(caller, message, args));
		}
	}

	public static void i(int maxLevel, String message, Object... args) {
		i(null, maxLevel, message, args);
	}

	public static void i(String message, Object... args) {
		i(null, DEFAULT_LOG_LEVEL, message, args);
	}

	/**
	 * Two spaces per level beyond the first: depth 3 gives four spaces, and depth 1 or less gives
	 * an empty string.
	 */
	protected static String getSpacing(int depth) {
		String spacing = "";
		for (int index = 1; index < depth; index++) {
			spacing += "  ";
		}
		return spacing;
	}

	public static LogCaller buildLogCallerObj(String message) {
		return buildLogCallerObj(message, L.class);
	}

	public static LogCaller buildLogCallerObj(String message, Class targetCls) {
		String clsName = "<unknown>";
		String methodName = "<unkown>";
		int lineNumber = -1;
		// trace[0] is this method and trace[1] its direct caller, so the scan starts at index 2.
		// It then takes the first frame whose class name differs from targetCls, which skips the
		// wrapper methods of L or ExceptionLogger.
		StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
		for (int index = 2; index < trace.length; index++) {
			Class traceClass = trace[index].getClass();
			String traceClassName = trace[index].getClassName();
			if (!traceClass.equals(targetCls) && !traceClassName.equals(targetCls.getCanonicalName())) {
				// Keeps only the simple class name: "dorraro.jordan.ui.SlidingUpPanel" becomes
				// "SlidingUpPanel".
				clsName = traceClassName.substring(traceClassName.lastIndexOf('.') + 1);
				methodName = trace[index].getMethodName();
				lineNumber = trace[index].getLineNumber();
				break;

			}
		}
		return new LogCaller(clsName, methodName, lineNumber);
	}

	protected static String createTag(String customTag, LogCaller caller) {
		String logTag = customTag;
		if (customTag == null) {
			// caller.callingClass always has a value, at least "<unknown>", so a null customTag
			// always falls back to the caller's class and never to tag.
			if (customTag == null && caller.callingClass != null) {
				logTag = caller.callingClass;
			} else {
				logTag = tag;
			}
		}
		return logTag;
	}

	protected static String createMessage(LogCaller caller, String customTag, Object... args) {
		String customMessage = customTag;
		// Varargs callers pass an empty array rather than null, so the message goes through
		// String.format even without arguments.
		if (args != null) {
			customMessage = String.format(Locale.US, customTag, args);
		}
		String lineNumber = (caller.lineNumber > 0) ? ":" + caller.lineNumber : "";
		return String.format(Locale.US, "[%s%s] %s", caller.callingMethod, lineNumber, customMessage);
	}

	public static void init(String defaultTag, int logLevel) {
		tag = defaultTag;
		maxLogLevel = logLevel;
	}

	/**
	 * ExceptionLogger also reads these fields directly to build its Crashlytics breadcrumb.
	 */
	public static class LogCaller {
		public String callingClass, callingMethod;
		public int lineNumber;

		public LogCaller(String callingClass, String callingMethod, int lineNumber) {
			this.callingClass = callingClass;
			this.callingMethod = callingMethod;
			this.lineNumber = lineNumber;
		}
	}
}
