/*
 * Returns the current process id, which SystemMonitor uses to build the /proc/<pid>/stat path.
 */
package lornevia.theme;

public class ProcessUtils2 {
	public static int getPid() {
		return android.os.Process.myPid();
	}
}
