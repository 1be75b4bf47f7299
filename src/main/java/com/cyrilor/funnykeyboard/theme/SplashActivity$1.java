/*
 * Runnable that SplashActivity posts as its ad timeout: it stops splash ad loading, then opens
 * SplashScreenAdActivity if the last reported ad status code is 1, and otherwise moves on to
 * MainActivity.
 */
package com.cyrilor.funnykeyboard.theme;

import android.content.Intent;

import com.daldato.outerads.ad.splash.SplashScreenAdActivity;

import lornevia.theme.Logger;

class SplashActivity$1
  implements Runnable
{
  final SplashActivity activity;
  
  SplashActivity$1(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    Logger.debugTagged(SplashActivity.tag, "Stop load splash with ad code " + this.activity.adStatusCode);
    this.activity.splashAdLoader.stopAds();
    if (this.activity.adStatusCode == 1)
    {
      Logger.debugTagged(SplashActivity.tag, "to Splash Activity");
      this.activity.startActivity(new Intent(this.activity, SplashScreenAdActivity.class));
      return;
    }
    this.activity.startMainActivity();
  }
}
