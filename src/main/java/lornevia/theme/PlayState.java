/*
 * Four playback states: idle, prepare, playing and pause.
 */
package lornevia.theme;

public enum PlayState {

    idle,
    prepare,
    playing,
    pause

}
