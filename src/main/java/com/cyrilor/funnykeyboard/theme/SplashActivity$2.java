/*
 * Delayed Runnable that moves SplashActivity on to MainActivity when splash ads are switched off.
 */
package com.cyrilor.funnykeyboard.theme;

class SplashActivity$2
  implements Runnable
{
  final SplashActivity activity;
  
  SplashActivity$2(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.startMainActivity();
  }
}
