/*
 * Final public class that declares no members.
 */
package lornevia.theme;

public final class DownloadConstants {
}
