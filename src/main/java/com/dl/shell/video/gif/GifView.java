/*
 * Plays an animated GIF with android.graphics.Movie, drawn by hand in onDraw, and falls back to
 * plain ImageView drawing whenever no movie is decoded. A resource id or file path sets the movie.
 * onMeasure scales it to the measure spec, and onLayout centres it. Each onDraw turns elapsed
 * uptime into a frame time, draws that frame and posts another redraw while the view is visible.
 * loopCount and holdLastFrame end playback through pause(), which freezes the frame and calls the
 * DestroyCallback listener. resume() continues from the frozen frame.
 */
package com.dl.shell.video.gif;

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

import lornevia.theme.DestroyCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {
    private Movie movie;
    private String gifPath;
    private int resourceId;
    /**
     * Set by pause() and resume(); while true, onDraw redraws the frozen frameTime and schedules
     * no further frames.
     */
    private volatile boolean paused;
    /**
     * Number of whole plays before stopping, with -1 meaning endless; at the default 0 the first
     * updateFrame already has currentLoop 0 >= 0 and pauses.
     */
    private int loopCount = 0;
    private int currentLoop = 0;
    private boolean holdLastFrame = false;
    private DestroyCallback listener;
    /**
     * Uptime in ms that playback is measured from; 0 means not started, and the next updateFrame
     * sets it to the current uptime.
     */
    private long startTime;
    /**
     * Position in ms inside the movie that drawFrame renders, from 0 up to the movie duration.
     */
    private int frameTime;
    /**
     * Factor from movie pixels to view pixels, chosen in onMeasure and applied to the canvas in
     * drawFrame.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Gates scheduleRedraw; the layout and visibility callbacks overwrite it, and whichever ran
     * last decides whether the animation keeps running.
     */
    private boolean visible = true;

    public GifView(Context context) {
        this(context, null);
    }


    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayer(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void initLayer(Context context, AttributeSet attrs, int defStyle) {
        //在java中强制view使用software rendering
        if (Build.VERSION.SDK_INT >= 11) {
            // setLayerType exists only from API 11, so older devices skip the call.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * 播放本地gif资源
     *
     * @param resId
     */
    public void setGifResource(int resId) {
        this.resourceId = resId;
        // The stream is closed in finally even if decoding throws; if decodeStream yields null,
        // onMeasure and onDraw fall back to ImageView behaviour.
        InputStream is = getResources().openRawResource(resourceId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        // The movie size drives onMeasure, so a new layout pass is needed.
        requestLayout();
    }

    /**
     * 从本地文件播放gif
     *
     * @param path
     */
    public void setGifPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The same path is not decoded twice, but layout is still requested below.
        if (!path.equals(this.gifPath)) {
            this.gifPath = path;
            movie = Movie.decodeFile(path);

            // Clearing movie after setImageURI makes onMeasure and onDraw use the ImageView image
            // instead.
            if (movie == null || movie.duration() == 0) { /*如果不是gif图，当成普通图片处理*/
                setImageURI(Uri.fromFile(new File(path)));
                movie = null;
            }
        }
        requestLayout();
    }

    public int getGifResource() {
        return this.resourceId;
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Shifts the start so elapsed time equals the frozen frameTime: paused at 400 ms and
            // resumed at uptime 10000 gives startTime 9600, so the next frame is 400. Loop
            // counting restarts from this new start.
            startTime = SystemClock.uptimeMillis() - frameTime;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            scale = 1f;
            // These hold MeasureSpec modes, not sizes; mode 0 is UNSPECIFIED, so with both
            // unconstrained scale stays 1.
            int maximumWidth = MeasureSpec.getMode(widthMeasureSpec);
            int maximumHeight = MeasureSpec.getMode(heightMeasureSpec);
            if (maximumWidth != 0 || maximumHeight != 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);

                // Fits to height when height is constrained and either width is free or fitting
                // the width would overflow the height. Example: movie 200x100 in a 400x150 spec;
                // fitting the width gives height 200 > 150, so scale = 150/100 = 1.5 and the
                // result is 300x150.
                if (maximumHeight != 0 && (maximumWidth == 0 || height < movieHeight * ((float) width / movieWidth))) {
                    scale = (float) height / (float) movieHeight;
                } else {
                    scale = (float) width / (float) movieWidth;
                }
            }
            scaledWidth = (int) (movieWidth * scale);
            scaledHeight = (int) (movieHeight * scale);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie in the real bounds: a 400 px wide view holding a 300 px movie
        // gets offsetX 50.
        offsetX = (getWidth() - scaledWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateFrame();
                drawFrame(canvas);

                // The scheduleRedraw() method is called to force View.onDraw() to
                // be called again. This animation loop only keeps running while
                // this View is visible.
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        // When hidden, the redraw loop stops here; the visibility callbacks below call this again
        // to restart it.
        if (visible) {
            // postInvalidateOnAnimation (API 16+) ties the next redraw to the display frame; older
            // versions invalidate at once.
            if (Build.VERSION.SDK_INT >= 16) {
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
        // A zero duration is treated as one second so the divisions below never divide by zero.
        if (duration == 0) {
            duration = 1000;
        }
        // Example: duration 500 ms, elapsed 1200 ms gives currentLoop 2; with loopCount 2 playback
        // stops, while elapsed 700 ms would give frameTime 200.
        currentLoop = (int) ((now - startTime) / duration);
        if (loopCount != -1 && currentLoop >= loopCount) {
            // Set the frame time to the duration if the gif should stay in the last frame,
            // or 0 otherwise. pause() is called in either case.
            if (holdLastFrame) {
                frameTime = duration;
            } else {
                frameTime = 0;
            }
            pause();

        } else {
            frameTime = (int) ((now - startTime) % duration);
        }
    }

    public void pause() {
        if (!paused) {
            // pause() acts only on the change from playing to paused, so the listener fires once
            // per stop, whether the stop comes from the loop limit or from a direct call.
            paused = true;

            // Redraws so the frozen frame is shown once without scheduling more frames.
            invalidate();
            if (listener != null) {
                listener.onDestroy();
            }
        }
    }

    /**
     * 播放完后通知外部
     *
     * @param listener
     */
    public void setListener(DestroyCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置播放次数，-1为无限循环播放，holdLastFrame表示是否停留在最后一帧
     *
     * @param loopCount
     */
    public void setLoop(int loopCount, boolean holdLastFrame) {
        this.loopCount = loopCount;
        this.holdLastFrame = holdLastFrame;
    }


    private void drawFrame(Canvas canvas) {
        // Movie picks the frame for this time in ms.
        movie.setTime(frameTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        // The canvas is scaled, so the offsets are divided back into movie units: offsetX 50 at
        // scale 1.5 becomes 33.3, which the canvas maps back to 50 px.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off counts as hidden; screen on restarts the redraw loop through scheduleRedraw.
        visible = screenState == View.SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }


}
