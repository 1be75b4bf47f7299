/*
 * ListView that tells the pull-refresh framework, through PullCapability, that pull-down refresh
 * is never possible. Pull-up loading is allowed only when enabled and the list is empty or its
 * last item is fully shown.
 */
package com.cyrilor.funnykeyboard.theme.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import lornevia.theme.PullCapability;

public class PullListView extends ListView implements PullCapability {

	private boolean pullDownEnabled = true;

	private boolean pullUpEnabled = true;

	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isRefreshable() {
		return false;
	}

	@Override
	public boolean isLoadable() {
		boolean flag = false;
		if (pullUpEnabled) {
			if (getCount() == 0) {
				// empty
				flag = true;
			} else if (getLastVisiblePosition() == getCount() - 1) {
				// Child indexes count only visible rows, so the last item's view sits at
				// lastVisible minus firstVisible. A bottom at or within the measured height means
				// that item is fully on screen.
				View childAt = getChildAt(getLastVisiblePosition()
						- getFirstVisiblePosition());
				if (childAt != null && childAt.getBottom() <= getMeasuredHeight()) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public void setPullDownEnable(boolean enable) {
		this.pullDownEnabled = enable;
	}

	public void setPullUpEnable(boolean enable) {
		this.pullUpEnabled = enable;
	}
}
