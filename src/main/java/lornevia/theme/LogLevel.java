/*
 * Log levels whose declaration order sets the thresholds: compareTo ranks DEBUG lowest, then ALL,
 * INFO, WARN and ERROR.
 */
package lornevia.theme;

public enum  LogLevel{
    DEBUG("DEBUG"), ALL("ALL"), INFO("INFO"), WARN("WARN"), ERROR("ERROR");

    private String label;
    private LogLevel(String value) {
        label = value;
    }
}
