package lornevia.theme;

/**
 * A grid id is valid when it is set (positive).
 */
public class IdValidator {
    public static boolean isValid(int sid) {
        return sid > 0;
    }
}
