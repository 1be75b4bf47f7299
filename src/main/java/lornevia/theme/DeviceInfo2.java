/*
 * Static ABI name strings, the byte size of the buffer used when copying libraries, and the
 * device's primary ABI read from Build.CPU_ABI.
 */
package lornevia.theme;

import android.os.Build;

public class DeviceInfo2 {
	public static int bufferSize = 1024;
	public static String abiArmeabi = "armeabi";
	public static String abiArmeabiV7a = "armeabi-v7a";
	public static String abiX86 = "x86";

	@SuppressWarnings("deprecation")
	public static String getCpuAbi()
    {
    	return Build.CPU_ABI;
    }
}
