package lornevia.theme;

/**
 * Base of the pages that a FragmentHelper presenter drives (the apply page).
 */
public class ThemeFragment extends HandlerFragment {
}
