/*
 * States of a video player, with a separate state for each reason playback was paused.
 */
package lornevia.theme;

enum PlayerState {
  Loading,
  Playing,
  Paused,
  PausedAsNotVisible,
  PausedFromEvent,
  Finish,
  Undefined,
  Error
}
