/*
 * Writes tagged Android log lines filtered by a static level. Each line is prefixed with a running
 * sequence number and, in debug builds, the calling file, line and method. The public i, d and e
 * methods check the level and hand off to log, which formats the line in a per-thread buffer. The
 * Throwable variants append the text from stackTraceToString.
 */
package lornevia.theme;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger2 {
	private static final String TAG = "DXL";

	private static final int INFO = 0;
	private static final int DEBUG = 1;
	private static final int ERROR = 2;

	// -1 logs everything; otherwise only messages at or above this level
	public static int level = DebugFlags.VERBOSE ? -1 : ERROR;
	/**
	 * Shared across threads and only read and incremented under the class lock, so numbers are
	 * unique and increasing.
	 */
	private static int sequence = 0;

	static ThreadLocal<StringBuilder> threadBuilder = new ThreadLocal<StringBuilder>();

	private static void log(int type, String message) {

		Throwable throwable = null;
		if (DebugFlags.DEBUG) {
			throwable = new Throwable();
		}
		StackTraceElement[] trace = (throwable != null) ? throwable
				.getStackTrace() : null;

        // Frame 0 is log and frame 1 is the public i, d or e method, so frame 2 is the caller.
        // Calling log through any other path would shift this.
        String classFileName = (trace != null) ? trace[2].getFileName()
				: "N/A";
        int lineNumber = (trace != null) ? trace[2].getLineNumber() : -1;

        String methodName = (trace != null) ? trace[2].getMethodName() : "N/A";

        // Strips the ".java" suffix, so "NetworkUtils.java" becomes "NetworkUtils". "N/A" is too
        // short and is kept.
        if (classFileName.length() > 5) {
			classFileName = classFileName.substring(0,
					classFileName.length() - 5);
		}

		StringBuilder builder = threadBuilder.get();
		if (builder == null) {
			builder = new StringBuilder();
			threadBuilder.set(builder);
		}

		String msg = null;
		// Output looks like "[7][Foo:12.bar] hi", or "[7][N/A:-1.N/A] hi" when DebugFlags.DEBUG is
		// off.
		synchronized (Logger2.class) {
			builder.setLength(0);
			builder.append("[").append(sequence).append("][")
					.append(classFileName).append(':').append(lineNumber)
					.append('.').append(methodName).append("] ")
					.append(message);
			msg = builder.toString();
			sequence++;
		}

		switch (type) {
		case INFO:
			Log.i(TAG, msg);
			break;

		case DEBUG:
			Log.d(TAG, msg);
			break;

		case ERROR:
			Log.e(TAG, msg);
			break;
		}
	}

	public static void i(String message) {
		// The cases fall through. i logs only when level is -1 or INFO, and any level above ERROR
		// silences all three methods.
		switch (level) {
		case -1:
		case INFO:
			log(INFO, message);
			break;
		}
	}

	public static void d(String message) {
		switch (level) {
		case -1:
		case INFO:
		case DEBUG:
			log(DEBUG, message);
			break;
		}
	}

	public static void e(String message) {
		switch (level) {
		case -1:
		case INFO:
		case DEBUG:
		case ERROR:
			log(ERROR, message);
			break;
		}
	}

	public static void d(String message, Throwable t) {
		switch (level) {
		case -1:
		case INFO:
		case DEBUG:
			log(DEBUG, message + '\n' + stackTraceToString(t));
			break;
		}
	}

	public static void e(String message, Throwable t) {
		switch (level) {
		case -1:
		case INFO:
		case DEBUG:
		case ERROR:
			log(ERROR, message + '\n' + stackTraceToString(t));
			break;
		}
	}

	public static String stackTraceToString(Throwable e) {
		if (e == null) {
			return "";
		}

		Throwable parent = e;
		while (parent != null) {
			// Returns an empty trace if any cause in the chain is an UnknownHostException, so
			// lookup failures log only the message.
			if (parent instanceof UnknownHostException) {
				return "";
			}
			parent = parent.getCause();
		}

		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		return errors.toString();
	}
}
