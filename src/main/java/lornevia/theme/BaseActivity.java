package lornevia.theme;

/**
 * Base of the theme's activities.
 */
public class BaseActivity extends ActivityHost {
}
