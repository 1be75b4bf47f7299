/*
 * Single-method callback interface; onDestroy takes no arguments and returns nothing.
 */
package lornevia.theme;

public interface DestroyCallback {
    void onDestroy();
}
