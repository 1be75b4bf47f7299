/*
 * Shows a looping GIF while a splash ad loads, then leaves for MainActivity. On the first resume
 * it either waits a fixed three seconds when splash is switched off, or registers as the
 * OuterAdsManager listener and posts the timeout runnable. onError records the status that
 * runnable checks, and onFinish moves on. A pause stops ads and clears the posted callbacks, and
 * the next resume goes straight to MainActivity.
 */
package com.cyrilor.funnykeyboard.theme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.cyrilor.funnykeyboard.theme.widget.GifView;

import lornevia.theme.OuterAdsConfig;
import lornevia.theme.BaseActivity;
import lornevia.theme.DataPipeConfig;
import lornevia.theme.Logger;
import lornevia.theme.OuterAdsManager;
import lornevia.theme.SplashAdListener;
import lornevia.theme.goldenchristmas.R;

public class SplashActivity
  extends BaseActivity
  implements SplashAdListener
{
  static final String tag = SplashActivity.class.getName();
  /**
   * Stays -1 until onError reports a code; the timeout runnable opens the ad screen only when it
   * is 1.
   */
  int adStatusCode = -1;
  private GifView gifView;
  private Handler handler = new Handler();
  private boolean paused = false;
  /**
   * Makes startMainActivity act once, since the timeout, onFinish, a re-entry resume and the
   * switch-off delay can each reach it.
   */
  private boolean mainStarted = false;
  OuterAdsManager splashAdLoader = OuterAdsManager.getInstance();
  private Runnable adTimeoutRunnable = new SplashActivity$1(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    this.gifView = ((GifView)findViewById(R.id.gif));
    this.gifView.setGifResource(R.raw.loading_anim);
    this.gifView.setLoop(-1, false);
    this.gifView.resume();
  }
  
  final void startMainActivity()
  {
    if (!this.mainStarted)
    {
      Logger.debugTagged(tag, "Splash start main activity");
      this.mainStarted = true;
      if (this.gifView != null) {
        this.gifView.pause();
      }
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // paused is set by onPause and never reset, so resuming after any pause skips the ad flow.
    if (this.paused)
    {
      Logger.debugTagged(tag, "Re-enter detected.");
      startMainActivity();
    }
    else
    {
      OuterAdsManager.getInstance();
      if (!OuterAdsConfig.isSplashEnabled(this))
      {
        Logger.debugTagged(tag, "Splash switch off");
        this.handler.postDelayed(new SplashActivity$2(this), 3000L);
      }
      else
      {
        if (!DataPipeConfig.isProd) {
          AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        }
        this.splashAdLoader.registerListener(this, null);
        // Removing before posting keeps at most one timeout pending across resumes.
        this.handler.removeCallbacks(this.adTimeoutRunnable);
        this.handler.postDelayed(this.adTimeoutRunnable, OuterAdsConfig.getSplashTimeout(this));
      }
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    this.paused = true;
    Logger.debugTagged(tag, "Stop loading splash ads");
    this.splashAdLoader.stopAds();
    // Clearing all callbacks drops both the timeout and the three-second runnable, so the re-entry
    // branch in onResume has to start MainActivity itself.
    this.handler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public void onError(int code)
  {
    Logger.debugTagged(tag, "Splash updates callback code:" + code);
    // Only records the code; navigation waits for onFinish or the timeout.
    this.adStatusCode = code;
  }
  
  @Override
  public void onFinish(boolean finished)
  {
    startMainActivity();
  }
  
  @Override
  public void onBackPressed()
  {
    Logger.debugTagged(tag, "Back pressing ignored");
    // Leaves the splash by finishing without starting MainActivity.
    finish();
  }
}
