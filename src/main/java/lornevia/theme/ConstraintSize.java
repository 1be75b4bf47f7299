package lornevia.theme;

/**
 * How a widget's size along one axis is decided.
 */
public enum ConstraintSize {
    FIXED,
    WRAP_CONTENT,
    MATCH_CONSTRAINT
}
