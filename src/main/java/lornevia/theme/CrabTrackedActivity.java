/*
 * Base activity that reports lifecycle and touch events to CrabSDK, so subclasses get this
 * reporting just by extending it. Each SDK call runs before the matching super call, and touch
 * events are recorded before normal dispatch.
 */
package lornevia.theme;

import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MotionEvent;

import com.baidu.crabsdk.CrabSDK;

public class CrabTrackedActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
  }

  @Override public void onStart() {
    if (Build.VERSION.SDK_INT < 14) {// 低于14的手机需要在每个Activity的onStart添加doActivityStart方法
      CrabSDK.doActivityStart(this);
    }
    super.onStart();
  }

  @Override protected void onResume() {
    CrabSDK.onResume(this);
    super.onResume();
  }

  @Override protected void onPause() {
    CrabSDK.onPause(this);
    super.onPause();
  }

  @Override protected void onStop() {
    if (Build.VERSION.SDK_INT < 14) {// 低于14的手机需要在每个Activity的onStop添加doActivityStop方法
      CrabSDK.doActivityStop(this);
    }
    super.onStop();
  }

  /**
   * Recording never consumes the event; the result is whatever normal dispatch returns.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    CrabSDK.behaviorRecordEvent(event, this);
    return super.dispatchTouchEvent(event);
  }

}
