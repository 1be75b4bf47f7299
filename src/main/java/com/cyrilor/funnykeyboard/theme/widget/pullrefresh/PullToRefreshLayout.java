package com.cyrilor.funnykeyboard.theme.widget.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import lornevia.theme.PullCapability;
import lornevia.theme.PullRefreshListener;
import lornevia.theme.PullRefreshTimer;

/**
 * Holds one content view that implements PullCapability. Pulling it down past a threshold while it
 * allows refreshing asks the listener to refresh; pulling it up while it allows loading asks for
 * more. The content stays pulled until setRefreshing reports the request done, then springs back.
 */
public class PullToRefreshLayout extends FrameLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final int touchSlop;
    private final float threshold;
    private PullRefreshListener listener;
    private View content;
    private float downY;
    private float offset;
    private int state = IDLE;

    /** Moves the content a step back towards its place on each tick of the timer. */
    private final Handler backHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            offset = Math.abs(offset) < 2 ? 0 : offset / 2;
            if (offset == 0) {
                timer.stopTimer();
            }
            applyOffset();
        }
    };
    private final PullRefreshTimer timer = new PullRefreshTimer(this, backHandler);

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the refresh or load in progress (success or not) and lets the content spring back.
     */
    public void setRefreshing(boolean done) {
        state = IDLE;
        if (offset != 0) {
            timer.startTimer(10);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    private PullCapability capability() {
        return content instanceof PullCapability ? (PullCapability) content : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        PullCapability c = capability();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE && c != null) {
            float dy = ev.getY() - downY;
            return (dy > touchSlop && c.isRefreshable()) || (dy < -touchSlop && c.isLoadable());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    timer.stopTimer();
                    offset = (ev.getY() - downY) / 2;
                    applyOffset();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == IDLE) {
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        PullCapability c = capability();
        if (offset >= threshold && c != null && c.isRefreshable()) {
            state = REFRESHING;
            offset = threshold;
            applyOffset();
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (offset <= -threshold && c != null && c.isLoadable()) {
            state = LOADING;
            offset = -threshold;
            applyOffset();
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            setRefreshing(false);
        }
    }

    private void applyOffset() {
        if (content != null) {
            content.setTranslationY(offset);
        }
    }
}
