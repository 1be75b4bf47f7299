/*
 * Serializable holder for one battery reading: raw level and scale, a percent, plug type and
 * charging status, plus a private reported percent that is reachable only through the two static
 * accessors.
 */
package lornevia.theme;

import java.io.Serializable;

public class BatteryStatus implements Serializable {
	public int level;
	public int scale;
	public int percent;
	private int reportedPercent;
	public int plugType;
	public int status;

	public static int getReportedPercent(BatteryStatus paramBatteryStatus) {
		return paramBatteryStatus.reportedPercent;
	}

	/**
	 * Returns the value it just stored, so a caller can assign and use it in one expression.
	 */
	public static int setReportedPercent(BatteryStatus paramBatteryStatus, int paramInt) {
		paramBatteryStatus.reportedPercent = paramInt;
		return paramInt;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("level=").append(this.level);
		sb.append(", scale=").append(this.scale);
		sb.append(", reportedPercent=").append(this.reportedPercent);
		sb.append(", percent=").append(this.percent);
		sb.append(", plugType=").append(this.plugType);
		sb.append(", status=").append(this.status);
		return sb.toString();
	}
}
