/*
 * Passes tag and message straight to android.util.Log at debug, warning and info level; there is
 * no error-level method.
 */
package etc.cgutech.bluetoothboxapi;

import android.util.Log;

/**
 * The library's log lines, on Android's log.
 */
public class LogHelper {
	public static void LogD(String tag, String message) {
		Log.d(tag, message);
	}

	public static void LogW(String tag, String message) {
		Log.w(tag, message);
	}

	public static void LogI(String tag, String message) {
		Log.i(tag, message);
	}
}
