/*
 * Immutable pair of visibility thresholds: a minimum visible percentage and a minimum time.
 */
package lornevia.theme;

public class VisibilityConfig {

  private long minTime = 1000;
  private long minVisibilityPercentage = 100;

  /**
   * Takes the percentage first and the time second. The field defaults are always overwritten
   * here.
   */
  public VisibilityConfig(long minVisibility, long minTime) {
    this.minVisibilityPercentage = minVisibility;
    this.minTime = minTime;
  }

  public long getMinTime() {
    return minTime;
  }

  public long getMinVisibilityPercentage() {
    return minVisibilityPercentage;
  }

  public String toString() {
    return "MinTime: " + minTime + ", MinVisibilityPercentage: " + minVisibilityPercentage;
  }
}
