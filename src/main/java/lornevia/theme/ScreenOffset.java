/*
 * Mutable pixel offset pair; TextureSwitchAnimator fills it with the texture view's on-screen
 * position.
 */
package lornevia.theme;

public class ScreenOffset {
    public int offsetX = 0;
    public int offsetY = 0;

    public ScreenOffset() {

    }
}
