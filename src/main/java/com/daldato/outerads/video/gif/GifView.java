/*
 * Plays an animated GIF through android.graphics.Movie inside an ImageView, and falls back to
 * plain ImageView drawing when no movie is loaded or the decoded one has zero duration. onMeasure
 * scales the movie to fit the measure spec while keeping its aspect ratio, and onLayout stores the
 * offsets that center it. onDraw picks the frame from elapsed uptime, draws it and asks for the
 * next frame while the view is visible. Playback ends after repeatCount loops through finish,
 * which notifies the listener; after that only the chosen last frame is redrawn.
 */
package com.daldato.outerads.video.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import lornevia.theme.Callback2;
import lornevia.theme.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {
    /**
     * Uptime in ms of the first drawn frame. 0 means not started yet, and the next updateFrame
     * sets it.
     */
    private long startTime;
    private int currentLoop;
    /**
     * Loops to play before finishing; -1 loops forever.
     */
    private int repeatCount = 0;
    private int gifResId;
    private Movie movie;
    private float scale;
    private float offsetX;
    private float offsetY;
    private int scaledWidth;
    private int scaledHeight;
    private boolean holdLastFrame = false;
    private Callback2 listener;
    private int currentTime;
    private volatile boolean finished;
    /**
     * Set by the layout, screen and visibility callbacks. While it is false, no further frame is
     * scheduled.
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
        this.initView(context, attrs, defStyle);
    }

    @SuppressLint({"NewApi"})
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so the Movie is drawn on a software canvas on
        // API 11 and later.
        if (Build.VERSION.SDK_INT >= 11) {
            byte layerType = 1;
            this.setLayerType(layerType, null);
        }

    }

    /**
     * The stream is closed in finally even if decoding throws. Unlike setGifPath, this keeps the
     * current finished flag and startTime.
     */
    public void setGifResource(int gifResId) {
        this.gifResId = gifResId;
        InputStream is = this.getResources().openRawResource(this.gifResId);
        try {
            this.movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        this.requestLayout();
    }

    public void setGifPath(String path) {
        this.finished = false;
        this.startTime = 0L;
        this.movie = SystemUtils.decodeMovie(path);
        // A null or zero-duration movie, such as a still image, is shown through setImageURI
        // instead. movie is cleared so measuring and drawing take the ImageView path.
        if(null == this.movie || this.movie.duration() == 0) {
            Uri imgUri= Uri.fromFile(new File(path));
            setImageURI(imgUri);
            this.movie = null;
        }
        this.requestLayout();
    }

    public int getGifResource() {
        return this.gifResId;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.movie != null) {
            int movieWidth = this.movie.width();
            int movieHeight = this.movie.height();
            this.scale = 1.0F;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Mode 0 is MeasureSpec.UNSPECIFIED. When both modes are unspecified, the movie keeps
            // its natural size with scale 1.
            if(widthMode != 0 || heightMode != 0) {
                int scaleH = MeasureSpec.getSize(widthMeasureSpec);
                int scaleW = MeasureSpec.getSize(heightMeasureSpec);
                float scaleH1 = (float)scaleH / (float)movieWidth;
                float scaleW1 = movieHeight * scaleH1;
                // Height decides when width is unspecified or when the width-fit height exceeds
                // the available height. Example: a 200x100 movie in a 400x150 spec fits width at
                // scale 2, giving height 200 > 150, so scale becomes 150/100 = 1.5 and the view
                // measures 300x150. In a 400x300 spec the width fit wins and the view measures
                // 400x200.
                if(heightMode != 0 && (widthMode == 0 || (float)scaleW < scaleW1)) {
                    this.scale = (float)scaleW / (float)movieHeight;
                } else {
                    this.scale = (float)scaleH / (float)movieWidth;
                }
            }

            // The measured size follows the movie, not the spec, so the view can end up smaller
            // than its slot; onLayout centers it.
            this.scaledWidth = (int)((float)movieWidth * this.scale);
            this.scaledHeight = (int)((float)movieHeight * this.scale);
            this.setMeasuredDimension(this.scaledWidth, this.scaledHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half the spare space goes on each side; for example, width 400 with scaledWidth 300
        // gives offsetX 50.
        this.offsetX = (float)(this.getWidth() - this.scaledWidth) / 2.0F;
        this.offsetY = (float)(this.getHeight() - this.scaledHeight) / 2.0F;
        this.visible = this.getVisibility() == 0;
    }

    protected void onDraw(Canvas canvas) {
        if(this.movie != null) {
            // Once finished, the frame at currentTime is redrawn without scheduling another one.
            if(!this.finished) {
                this.updateFrame();
                this.drawFrame(canvas);
                this.scheduleRedraw();
            } else {
                this.drawFrame(canvas);
            }
        } else {
            super.onDraw(canvas);
        }

    }

    @SuppressLint({"NewApi"})
    private void scheduleRedraw() {
        if(this.visible) {
            if(Build.VERSION.SDK_INT >= 16) {
                this.postInvalidateOnAnimation();
            } else {
                this.invalidate();
            }
        }

    }

    /**
     * Example: duration 1000 ms, 2500 ms since start and repeatCount 3 give loop 2 and frame time
     * 500. At 3000 ms loop 3 reaches the count, so the frame becomes 1000 or 0 and finish runs.
     */
    private void updateFrame() {
        long now = SystemClock.uptimeMillis();
        if(this.startTime == 0L) {
            this.startTime = now;
        }

        int dur = this.movie.duration();
        // A zero duration is replaced with 1000 so the division and modulo below stay defined.
        // setGifResource does not filter out such movies.
        if(dur == 0) {
            dur = 1000;
        }

        this.currentLoop = (int)((now - this.startTime) / (long)dur);
        if(this.repeatCount != -1 && this.currentLoop >= this.repeatCount) {
            if(this.holdLastFrame) {
                this.currentTime = dur;
            } else {
                this.currentTime = 0;
            }

            this.finish();
        } else {
            this.currentTime = (int)((now - this.startTime) % (long)dur);
        }

    }

    /**
     * Runs at most once per GIF. The finished flag is cleared only when a new GIF path is set, so
     * later draws keep the final frame.
     */
    public void finish() {
        if(!this.finished) {
            this.finished = true;
            this.invalidate();
            if(this.listener != null) {
                this.listener.onFinished();
            }
        }

    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    /**
     * repeatCount -1 plays forever. Once finished, holdLastFrame shows the end frame, otherwise
     * the first frame.
     */
    public void setPlayCount(int repeatCount, boolean holdLastFrame) {
        this.repeatCount = repeatCount;
        this.holdLastFrame = holdLastFrame;
    }

    private void drawFrame(Canvas canvas) {
        this.movie.setTime(this.currentTime);
        // Flag 1 saves the matrix, so restore undoes the scale for later drawing.
        canvas.save(1);
        canvas.scale(this.scale, this.scale);
        // The canvas scale also multiplies the draw position, so the offsets are divided by scale
        // to stay in view pixels.
        this.movie.draw(canvas, this.offsetX / this.scale, this.offsetY / this.scale);
        canvas.restore();
    }

    @SuppressLint({"NewApi"})
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen state 1 is View.SCREEN_STATE_ON.
        this.visible = screenState == 1;
        this.scheduleRedraw();
    }

    @SuppressLint({"NewApi"})
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires when an ancestor's visibility changes; visibility 0 is VISIBLE.
        this.visible = visibility == 0;
        this.scheduleRedraw();
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.visible = visibility == 0;
        this.scheduleRedraw();
    }
}
