/*
 * Callbacks for playback events of a video model: start, progress, pause and resume, mute changes,
 * click, completion, and errors that supply a CompanionAd.
 */
package lornevia.theme;

import com.avocarrot.androidsdk.VideoModel;
import com.avocarrot.vastparser.model.CompanionAd;

public interface VideoEventListener {

  void onStart(VideoModel videoModel);

  void onProgress(VideoModel videoModel, int time);

  void onDurationProgress(VideoModel videoModel, int currentDuration, int totalDuration);

  void onError(VideoModel videoModel, CompanionAd companionAd);

  void onComplete(VideoModel videoModel);

  void onPause(VideoModel videoModel);

  void onResume(VideoModel videoModel);

  void onMute(VideoModel videoModel);

  void onUnmute(VideoModel videoModel);

  void onClick(VideoModel videoModel);

}
