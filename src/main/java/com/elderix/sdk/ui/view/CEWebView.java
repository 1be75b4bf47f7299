/*
 * WebView whose scrolling can be switched off per axis through the three-argument constructor,
 * while the XML constructors keep both axes on. onTouchEvent always returns false without calling
 * super, so the view does not handle touches itself.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CEWebView
  extends WebView
{
  private boolean verticalScrollEnabled = true;
  private boolean horizontalScrollEnabled = true;
  
  public CEWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public CEWebView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  public CEWebView(Context context, boolean verticalScrollEnabled, boolean horizontalScrollEnabled)
  {
    super(context);
    this.verticalScrollEnabled = verticalScrollEnabled;
    this.horizontalScrollEnabled = horizontalScrollEnabled;
  }
  
  @Override
  public boolean canScrollVertically(int direction)
  {
    // With an axis switched off, it reports that it cannot scroll in either direction on that
    // axis, whatever the content size.
    if (this.verticalScrollEnabled) {
      return super.canScrollVertically(direction);
    }
    return false;
  }
  
  @Override
  public boolean canScrollHorizontally(int direction)
  {
    if (this.horizontalScrollEnabled) {
      return super.canScrollHorizontally(direction);
    }
    return false;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return false;
  }
}
