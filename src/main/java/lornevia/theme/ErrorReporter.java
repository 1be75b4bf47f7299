/*
 * Turns a caught throwable into an SDK_ERROR event bundle for an EventDispatcher, followed by an
 * SDK_SHUT_DOWN event when it is an Error. The bundle holds the throwable's text, one class,
 * method and line from the current thread's stack, and the throwable's frames down to the first
 * inside this code's own two-segment package prefix. Failures while reporting are logged and never
 * propagate.
 */
package lornevia.theme;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * SDK错误上报
 */
public class ErrorReporter {

    public static void report(EventDispatcher listener, Throwable exception) {
        try {
            if (AppSettings.debugMode)
                Logger4.log(exception);
            // 是否是致命错误
            boolean isError = (exception instanceof Error);

            // 运行所在的包名（取类名的前两段）
            String appPackage = "com.example";
            // The prefix is the first two segments of this class's name, e.g. "lornevia.theme".
            String packageName = ErrorReporter.class.getCanonicalName();
            // Without at least two segments the prefix stays at its default.
            if (packageName != null) {
                String[] packages = packageName.split("\\.");
                if (packages != null && packages.length > 1) {
                    appPackage = packages[0] + "." + packages[1];
                }
            }

            // 上报调用所在的位置
            StackTraceElement[] currTrace = Thread.currentThread().getStackTrace();
            // Takes frame 3 of the current thread's trace, a frame above report itself, or the
            // last frame when there are fewer than three.
            StackTraceElement currElement = currTrace[currTrace.length < 3 ? currTrace.length - 1 : 3];
            StringBuilder errorPoint = new StringBuilder();
            errorPoint.append(currElement.getClassName() + ":" + currElement.getMethodName() + ":" + currElement.getLineNumber())
                    .append(";");

            StackTraceElement[] stackTraceElements = exception.getStackTrace();

            ArrayList<String> errorStack = new ArrayList<>();
            // Frames are copied from the top down, and copying stops after the first frame whose
            // text starts with the prefix, so that frame is kept as the last entry.
            for (int i = 0; i < stackTraceElements.length; i++) {
                String stack = stackTraceElements[i].toString();
                errorStack.add(stack);
                // 到应用程序包退出
                if (stack.startsWith(appPackage))
                    break;
            }

            // With no listener nothing is dispatched, though debug logging above has still
            // happened.
            if (listener != null) {
                Bundle args = new Bundle();
                // The type travels as the enum ordinal, so reordering EventType changes the
                // numbers receivers see.
                args.putInt("type", EventType.SDK_ERROR.ordinal());
                args.putString("error_reason", exception.toString());
                args.putString("error_message", errorPoint.toString());
                args.putStringArrayList("error_stack", errorStack);
                listener.dispatch(args);
                if (isError) {
                    Bundle args2 = new Bundle();
                    args2.putInt("type", EventType.SDK_SHUT_DOWN.ordinal());
                    listener.dispatch(args2);
                }
            }

        } catch (Throwable t) {
            Logger4.log(t);
        }
    }
}
