/*
 * Reads CPU, memory and battery figures from /proc files and from the sticky battery broadcast.
 * getCpuUsage samples the jiffy counters twice, 500 ms apart, on the calling thread, so the caller
 * is blocked for that long.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

public class SystemMonitor {
	/*
	 * get cpu total time.
	 */
	public static long getCpuTotalTime() {
		long cpuTotalTime = 0;
		// The first line of /proc/stat is the aggregate cpu line: token 0 is its label, and tokens
		// 1 to 7 are the user, nice, system, idle, iowait, irq and softirq times.
		String cpuStatInfoStr = FileUtils.readFirstLine("/proc/stat");
		if(!TextUtils.isEmpty(cpuStatInfoStr))
		{
			String[] items = cpuStatInfoStr.split("\\s+");//"\\s+" Is regularity Matching a whitespace
			if(items != null && items.length >= 8)
			{
				// For the line "cpu 100 0 50 800 10 0 5" the sum is 965; a token that is not a
				// number throws NumberFormatException to the caller.
				for(int i = 1; i < 8; i ++)
				{
					cpuTotalTime = cpuTotalTime + Long.parseLong(items[i]);
				}
			}
		}
		return cpuTotalTime;
	}

    /*
     * get cpu idle time.
     */
	public static long getCpuIdleTime() {
		long cpuIdleTime = 0;
		String cpuStatInfoStr = FileUtils.readFirstLine("/proc/stat");
		if(!TextUtils.isEmpty(cpuStatInfoStr))
		{
			String[] items = cpuStatInfoStr.split("\\s+");//"\\s+" Is regularity Matching a whitespace
			if(items != null && items.length >= 8)
			{
				// Token 4 is the idle column, so it is 800 in the line above.
				cpuIdleTime = Long.parseLong(items[4]);
			}
		}
		return cpuIdleTime;
	}

	/*
     * get process relate cpu time.
     */
	public static long getProcessCpuTime(int pid) {
		long cpuProcessTime = 0;
		// In /proc/<pid>/stat, zero-based tokens 13 to 16 are utime, stime, cutime and cstime.
		String cpuProcessTimeInfoStr = FileUtils.readFirstLine("/proc/" + pid + "/stat");
		if(!TextUtils.isEmpty(cpuProcessTimeInfoStr))
		{
			String[] items = cpuProcessTimeInfoStr.split("\\s+");//"\\s+" Is regularity Matching a whitespace
			if(items != null && items.length >= 17)
			{
				// Includes the times of waited-for children as well as the process's own.
				cpuProcessTime = Long.parseLong(items[13]) + Long.parseLong(items[14]) + Long.parseLong(items[15]) + Long.parseLong(items[16]);
			}
		}
		return cpuProcessTime;
	}
	
	/**
	 * get the cpu usage of everything but this process, from 0-1. the calculation time span is 500ms.
	 */
	public static double getCpuUsage() {
		final long beginCpuTotalTime = getCpuTotalTime();
		final long beginCpuIdleTime = getCpuIdleTime();
		final long beginCpuProcessTime = getProcessCpuTime(ProcessUtils2.getPid());
		
		try {
			final long timeSlot = 500;
			Thread.sleep(timeSlot);//500ms
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final long endCpuTotalTime = getCpuTotalTime();
		final long endCpuIdleTime = getCpuIdleTime();
		final long endCpuProcessTime = getProcessCpuTime(ProcessUtils2.getPid());
		// If no jiffies elapsed, the division below would be by zero, so the method returns 0
		// instead.
		if (endCpuTotalTime - beginCpuTotalTime == 0) {
			return 0;
		}
		
		// Busy time is the total delta minus the idle delta, minus this process's delta; total
		// 1000, idle 600 and process 100 give (1000 - 600 - 100) / 1000 = 0.3.
		return ((double)((endCpuTotalTime - beginCpuTotalTime) - (endCpuIdleTime - beginCpuIdleTime)) - (endCpuProcessTime - beginCpuProcessTime)) / (endCpuTotalTime - beginCpuTotalTime);
	}

	/**
     * total memory value in kB.
    */
	public static long getTotalMemory() {
		String memInfoStr = FileUtils.readFirstLine("/proc/meminfo");
		if(TextUtils.isEmpty(memInfoStr))
		{
			return 0;
		}
		
		// The first meminfo line, such as "MemTotal: 3900000 kB", is cut between ':' and the first
		// 'k', trimmed and parsed, giving 3900000.
		return Long.parseLong(memInfoStr.substring(memInfoStr.indexOf(':')+1,memInfoStr.indexOf('k')).trim());
	}
	
	public static double getBatteryTemperature(Context context)
	{
		if(context == null)
		{
			return 0;
		}
		final int defaultTemperature = 340;
		// A null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering
		// anything.
		final Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		final int batteryTemperature = batteryInfoIntent != null ? batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, defaultTemperature) : defaultTemperature;
		// The extra is in tenths of a degree Celsius, so 315 gives 31.5; a missing intent, a
		// missing extra or a reading of 0 falls back to 340, which is 34.0.
		return (batteryTemperature != 0 ? batteryTemperature : defaultTemperature) / 10.0;
	}
}
