/*
 * Plays an animated GIF through android.graphics.Movie, loaded from a raw resource or a file path,
 * and falls back to plain ImageView drawing when no movie is set. onMeasure derives a scale and
 * size from the movie and the measure spec, and onLayout centres the scaled movie. onDraw advances
 * the frame time from uptime and re-invalidates while visible, which keeps the animation running.
 * The loop limit, pause and resume share elapsedTime and startTime, so resuming continues from the
 * held frame.
 */
package com.cyrilor.funnykeyboard.theme.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import lornevia.theme.ActionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {

	private boolean visible = true;

	private Movie movie;

	/**
	 * Set by pause and resume and read on every draw; volatile makes a write from another thread
	 * visible to the draw pass.
	 */
	private volatile boolean paused;

	/**
	 * Uptime in ms that frame positions are measured from. A value of 0 means not started, and
	 * updateFrame then sets it to now.
	 */
	private long startTime;

	private float scale;

	private int drawWidth;
	private int drawHeight;

	/**
	 * Offsets in view pixels that centre the full scaled movie. They are negative when the movie
	 * is larger than the view.
	 */
	private float offsetX;
	private float offsetY;

	private int gifResId;

	private String gifPath;

	/**
	 * Scaled movie size before clipping to the spec, kept for centring.
	 */
	private int fullWidth;
	private int fullHeight;

	private ActionListener listener;

	/**
	 * Position in ms within the current loop, passed to Movie.setTime.
	 */
	private int elapsedTime;

	// loop count. default is 0.
	private int loopCount = 0;

	// current loop count. default is 0.
	private int currentLoop = 0;

	// stop on the last frame instead of the first. default is false.
	private boolean playOnce = false;

	public GifView(Context context) {
		this(context, (AttributeSet) null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayerType(context, attrs, defStyleAttr);
	}

	@SuppressLint ("NewApi")
	private void initLayerType(Context context, AttributeSet attrs, int defStyleAttr) {
		// From Honeycomb on, views may be hardware accelerated, so the view is put on a software
		// layer for Movie drawing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setGifResource(int resId) {
		gifResId = resId;
		// The stream is closed in finally even if decoding throws.
		InputStream is = getResources().openRawResource(gifResId);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		requestLayout();
	}

	public void setGifPath(String gifPath) {
		if (!TextUtils.isEmpty(gifPath)) {
			// The same path is not decoded again, though layout is still requested. A file that
			// fails to decode or has zero duration is shown as a still image, and movie is cleared
			// so measuring and drawing fall back to ImageView.
			if (!gifPath.equals(this.gifPath)) {
				this.gifPath = gifPath;
				movie = Movie.decodeFile(gifPath);
				if (movie == null || movie.duration() == 0) {
					this.setImageURI(Uri.fromFile(new File(gifPath)));
					movie = null;
				}
			}
			requestLayout();
		}
	}

	public int getGifResource() {
		return gifResId;
	}

	public void resume() {
		if (paused) {
			paused = false;
			// Backdates startTime so the next frame lands where it paused. Example: paused at 300
			// ms and resumed at uptime 10000 gives startTime 9700.
			startTime = SystemClock.uptimeMillis() - elapsedTime;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();

			scale = 1f;

			int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
			int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);

			// Example: a 100×50 movie in a 200×200 spec gives scaleH 2 and height 100, which is
			// not over 200, so scale becomes scaleW 4. That yields 400×200, and drawWidth is then
			// clipped to 200.
			if (measureModeWidth != MeasureSpec.UNSPECIFIED || measureModeHeight != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				float scaleH = (float) maximumWidth / (float) movieWidth;
				float scaleW = (float) maximumHeight / (float) movieHeight;

				if (maximumHeight < movieHeight * scaleH) {
					scale = scaleH;
				} else {
					scale = scaleW;
				}

				drawWidth = (int) (movieWidth * scale);
				drawHeight = (int) (movieHeight * scale);

				fullWidth = drawWidth;
				fullHeight = drawHeight;

				if (measureModeWidth != MeasureSpec.UNSPECIFIED && drawWidth > maximumWidth) {
					drawWidth = maximumWidth;
				}
				if (measureModeHeight != MeasureSpec.UNSPECIFIED && drawHeight > maximumHeight) {
					drawHeight = maximumHeight;
				}
			}
			setMeasuredDimension(drawWidth, drawHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Continuing the example, a 400-wide movie in a 200-wide view gives offsetX -100, so the
		// overflow is cut equally on both sides.
		int paddingWidth = getWidth() - fullWidth;
		int paddingHeight = getHeight() - fullHeight;
		offsetX = paddingWidth / 2.0f;
		offsetY = paddingHeight / 2.0f;
		visible = getVisibility() == VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			// While playing, each draw computes a frame, draws it and schedules the next draw.
			// When paused, the held frame is redrawn without scheduling another.
			if (!paused) {
				updateFrame();
				drawFrame(canvas);
				invalidateIfVisible();
			} else {
				drawFrame(canvas);
			}
		} else {
			super.onDraw(canvas);
		}
	}

	@SuppressLint ("NewApi")
	private void invalidateIfVisible() {
		if (visible) {
			// postInvalidateOnAnimation times the redraw to the next display frame.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateFrame() {
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		int duration = movie.duration();
		// A zero duration counts as 1000 ms, which also keeps the division below from failing.
		if (duration == 0) {
			duration = 1000;
		}
		currentLoop = (int) ((now - startTime) / duration);
		// A loopCount of -1 loops forever; otherwise playback pauses once the whole-loop count
		// reaches the limit, so the default 0 pauses on the first frame. Example: with duration
		// 500 and loopCount 2, the view pauses at 1000 ms.
		if (loopCount != -1 && currentLoop >= loopCount) {
			if (playOnce) {
				elapsedTime = duration;
			} else {
				elapsedTime = 0;
			}
			pause();
		} else {
			elapsedTime = (int) ((now - startTime) % duration);
		}
	}

	public void pause() {
		if (!paused) {
			paused = true;
			// The listener fires once for each change into the paused state, including when
			// updateFrame reaches the loop limit.
			invalidate();
			if (listener != null) {
				listener.onAction();
			}
		}
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * set loop count and whether to stop on the last frame when the loops are done.
	 */
	public void setLoop(int loopCount, boolean playOnce) {
		this.loopCount = loopCount;
		this.playOnce = playOnce;
	}

	private void drawFrame(Canvas canvas) {
		movie.setTime(elapsedTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		// The canvas is already scaled, so the offsets are divided back into movie pixels.
		// Example: -100 at scale 4 becomes -25.
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	@Override
	@SuppressLint ("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Each of the three visibility callbacks overwrites visible, and the last one to fire
		// wins. Becoming visible restarts the redraw chain.
		visible = screenState == SCREEN_STATE_ON;
		invalidateIfVisible();
	}

	@SuppressLint ("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}

}
