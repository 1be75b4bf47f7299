/*
 * Static logger that writes formatted messages to the Android log under one shared tag. Debug
 * output passes only when debugEnabled is set, and every level is gated on loggingEnabled.
 */
package lornevia.theme;

import android.util.Log;

public final class Logger5 {
	private static volatile boolean debugEnabled = false;
	private static volatile boolean loggingEnabled = true;

	
	public static void setDebugEnabled(boolean debugEnabled) {
		Logger5.debugEnabled = debugEnabled;
	}

	public static void debug(String message, Object... args) {
		if (debugEnabled) {
			log(3, (Throwable) null, message, args);
		}

	}

	public static void info(String message, Object... arg) {
		log(4, (Throwable) null, message, arg);
	}

	public static void warn(String message, Object... arg) {
		log(5, (Throwable) null, message, arg);
	}

	public static void error(Throwable ex) {
		log(6, ex, (String) null, new Object[0]);
	}

	public static void error(String message, Object... arg) {
		log(6, (Throwable) null, message, arg);
	}

	private static void log(int logLevel, Throwable ex, String message, Object... args) {
		if (loggingEnabled) {
			String msg;
			// Formatting only when arguments are given lets a message containing % be logged
			// unchanged when there are none.
			if (args.length > 0) {
				msg = String.format(message, args);
			} else {
				msg = message;
			}

			if (ex != null) {
				// For error(Throwable) the message is null, so the exception's own message is used
				// before its stack trace is appended.
				if (msg == null) {
					msg = ex.getMessage();
				}

				msg = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(ex));
			}

			Log.println(logLevel, LogTags.TAG, msg);
		}

	}
}
