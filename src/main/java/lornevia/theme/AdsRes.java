/*
 * Empty final class that declares a type and nothing else.
 */
package lornevia.theme;

public final class AdsRes {}
