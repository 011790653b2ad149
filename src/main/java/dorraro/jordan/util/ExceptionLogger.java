package dorraro.jordan.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Sends exceptions and breadcrumb logs to Crashlytics, or to logcat in development mode, and
 * counts repeats of each throw site.
 */
public class ExceptionLogger {
	public static final String TAG = "ExceptionLogger";

	/**
	 * Per-site cap used in log(Throwable); MAX_NUM_EXCEPTIONS is not read in this class.
	 */
	public static final int MAX_NUM_EXCEPTIONS_PER_TYPE = 5;
	public static final int MAX_NUM_EXCEPTIONS = 100;
	protected static int exceptionCount;
	protected static Map<String, Integer> exceptionCountMap;
	protected static boolean disabled;
	protected static boolean devMode;

	/**
	 * Must run before logging; until then devMode is false and exceptions go to Crashlytics.
	 */
	public static void init(Context context) {
		devMode = Util.isInDevelopmentMode(context);
	}

	public static void log(Throwable exception) {
		if (exception != null) {
			if (devMode) {
				Log.e(TAG, "*** Exception ***", exception);
			}
			try {
				if (exceptionCountMap == null) {
					exceptionCountMap = new HashMap<>();
				}
				if (exception.getStackTrace() != null && exception.getStackTrace().length > 0) {
					// The key is the top stack frame, so every exception thrown from the same line
					// shares one counter whatever its type.
					String eId = exception.getStackTrace()[0].toString();
					int currentFrequency = 0;
					if (exceptionCountMap.containsKey(eId)) {
						currentFrequency = exceptionCountMap.get(eId);
					}
					currentFrequency++;
					exceptionCount++;
					exceptionCountMap.put(eId, currentFrequency);
					// From the fifth occurrence of a site onwards, the method returns before the
					// caller breadcrumb and the recording.
					if (currentFrequency >= MAX_NUM_EXCEPTIONS_PER_TYPE) {
						L.e("Max number of exceptions reached for: " + eId);
						return;
					}
				}
			} catch (Exception e) {
				// If the counting itself fails, the exception is still recorded before carrying
				// on.
				FirebaseCrashlytics.getInstance().recordException(exception);
			}
			// Outside dev mode an uncapped exception reaches Crashlytics here, after the caller
			// breadcrumb.
			if (disabled) return;
			if (!devMode) {
				// Skips ExceptionLogger's own frames so the breadcrumb names the code that called
				// log.
				L.LogCaller caller = L.buildLogCallerObj("", ExceptionLogger.class);
				FirebaseCrashlytics.getInstance().log(caller.callingClass + "." + caller.callingMethod + "#" + caller.lineNumber);
				FirebaseCrashlytics.getInstance().recordException(exception);
			}
		} else {
			L.e("tried to log null exception");
		}
	}

	public static void log(Request request) {
		if (disabled) return;
		if (request == null) return;
		try {
			StringBuilder mes = new StringBuilder();
			mes.append("Url :");
			// Without its query, which carries the session token.
			mes.append(request.url().newBuilder().query(null).build().toString());
			mes.append("\n");
			mes.append("Method :");
			mes.append(request.method());
			mes.append("\n");
			if (request.body() != null) {
				// Only the body's size: its form fields carry the password and the token.
				mes.append("Body :");
				mes.append(request.body().contentLength()).append(" bytes");
				mes.append("\n");
			}
			if (request.headers() != null && request.headers().toString().length() > 0) {
				// Only the headers' names, as their values may carry credentials.
				mes.append("Headers :");
				mes.append(request.headers().names().toString());
				mes.append("\n");
			}
			log(mes.toString());
		} catch (Exception e) {
			log(e);
		}
	}

	public static void log(String log) {
		if (disabled) return;
		FirebaseCrashlytics.getInstance().log(log);
	}

	public static void log(String key, String value) {
		if (disabled) return;
		FirebaseCrashlytics.getInstance().setCustomKey(key, value);
	}

	public static void log(String key, int value) {
		if (disabled) return;
		FirebaseCrashlytics.getInstance().setCustomKey(key, value);
	}
}
