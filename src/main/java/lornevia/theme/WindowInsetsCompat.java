package lornevia.theme;

/**
 * The support library's window insets, under the name CoordinatorBehavior uses.
 */
public class WindowInsetsCompat extends android.support.v4.view.WindowInsetsCompat {
	public WindowInsetsCompat(android.support.v4.view.WindowInsetsCompat src) {
		super(src);
	}
}
