package lornevia.theme;

/**
 * Finds, in a stack trace, the app code that made a request.
 */
public class StackTraceInspector {
    private static final StackTraceInspector INSTANCE = new StackTraceInspector();

    public static StackTraceInspector getInstance() {
        return INSTANCE;
    }

    /**
     * The class and method of the innermost frame in the app's package, or null when there is
     * none.
     */
    public String resolveCaller(StackTraceElement[] trace, String packageName) {
        if (trace == null || packageName == null) {
            return null;
        }
        for (StackTraceElement frame : trace) {
            if (frame.getClassName().startsWith(packageName + ".")) {
                return frame.getClassName() + "." + frame.getMethodName();
            }
        }
        return null;
    }
}
