/*
 * Receives either a model that is ready or the VideoTaskException that explains why loading it
 * failed.
 */
package lornevia.theme;

import com.avocarrot.androidsdk.BaseModel;

public interface ModelCallback {
  void onModelReady(BaseModel model);
  void onModelError(VideoTaskException e);
}
