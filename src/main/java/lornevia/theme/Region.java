/*
 * Lists two regions, CHINA and OVERSEA, as a fixed enum.
 */
package lornevia.theme;

public enum Region {
    CHINA,
    OVERSEA
}
