/*
 * Three process-wide mutable static int fields that start at zero.
 */
package lornevia.theme;

public class AdsFrequency {
    public static int fsFrequency;
    public static int noFrequency;
    public static int spFrequency;
}
