package lornevia.theme;

/**
 * A zero-size line other widgets can be anchored to.
 */
public class GuidelineWidget extends ConstraintWidget {
}
