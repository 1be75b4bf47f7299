/*
 * Drives one PlayerBackend for one source at a time, identified by a source string.
 * playWithSurface and playWithHolder stop any current source, configure volume and listeners
 * through startPlayback, load the stream and call prepareAsync. The backend's prepared and
 * complete callbacks are moved onto the main thread and handled by handlePrepared and
 * handleCompletion. The started flag ties these together: it is set once preparation is requested,
 * consumed by handlePrepared, and cleared by pause and stop so a late prepare does not start
 * playback. Pause, resume and stop act only when given the current source.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class VideoPlayer
{
	/**
	 * Null until a constructor or setPlayer supplies it; the play, pause, resume and stop paths
	 * use it without a null check.
	 */
	private PlayerBackend player = null;

	/**
	 * handlePrepared ignores a prepare callback whose source no longer equals this.
	 */
	private String currentSource = null; // source currently bound to the player

    /**
     * When true, handleCompletion replays instead of reporting completion, unless ad serving is
     * disabled.
     */
    private boolean restartOnEnd = false;

    private Context context = null;

    private boolean muted = false;

    /**
     * Time of the previous handleCompletion call, used to report at most once per 1000 ms.
     */
    private long lastFrameTime = 0;

	/**
	 * True from prepareAsync until handlePrepared consumes it, and again after resumeSource;
	 * pauseSource and stopSource clear it.
	 */
	private boolean started = false;

    Handler mainHandler = null;

    /**
     * Starts as PAUSE, so isPaused is true before anything plays.
     */
    private Policy lastAction = Policy.PAUSE;

    /**
     * Each handler receives the duration once a source has been prepared.
     */
    private final java.util.List<IntHandler> updateHandlers = new java.util.ArrayList<IntHandler>();

	public VideoPlayer(Context context)
	{
		this.context = context;

        // Bound to the main looper so posted callbacks run on the main thread.
        mainHandler = new MainHandler(Looper.getMainLooper());
	}

    public VideoPlayer(Context context, PlayerBackend player)
    {
        this.context = context;
        this.player = player;

        mainHandler = new MainHandler(Looper.getMainLooper());
    }

    public void setPlayer(PlayerBackend player)
    {
        this.player = player;
    }

    /**
     * True for the native (MediaPlayer) player, which renders into a Surface; a VPAID page
     * player renders in its own WebView.
     */
    public synchronized boolean usesSurface()
    {
        return player instanceof VideoPlayerCallbacks;
    }

    /*
     *  returns true if the given source is the current one and is playing
     */

	public synchronized boolean isPlayingSource(String source)
	{
		if (currentSource == null || !currentSource.equals(source) || player == null)
		{
			return false;
		}

		return player.isPlaying();
	}

    public synchronized boolean isSource(String source)
    {
        if (currentSource == null || !currentSource.equals(source))
        {
            return false;
        }

        return true;
    }

    public synchronized void setSurface(Surface surface)
    {
		if (player == null)
		{
			return;
		}

		player.setSurface(surface);
    }

    // resets the video view by pausing and playing
    public synchronized void resetSurface(Surface surface)
	{
		if (player == null)
		{
			return;
		}

		// Pausing before swapping the surface and then playing resumes playback even if it was
		// paused before.
		player.pause();
        player.setSurface(surface);
        player.play();
    }

    public synchronized int getDuration()
    {
        if (player != null)
        {
            return player.getDuration();
        }

        return 0;
    }

	public synchronized int getCurrentPosition()
	{
        if (player != null)
        {
            return player.getProgress();
        }

        return 0;
	}

	public synchronized boolean isMuted()
	{
		return muted;
	}

    public synchronized void setMuted(boolean muted)
    {
        // Volume is 1 when unmuted and 0 when muted; the flag is stored even without a player.
        float vol = 0;

        if (muted == false)
        {
            vol = 1;
        }

        this.muted = muted;

		if (player != null)
		{
			player.setVolume(vol, vol);
		}
    }

	public synchronized void playWithSurface(final AdViewTracker tracker, final String source, final Surface surface, final float initialVolume, final String streamPath, final boolean restartOnEnd,
                                     final int startPosition, final OnPreparedListener listenerReady, final OnCompleteListener completionListener, 
                                             final OnErrorListener errorListener, final ProgressCallback progressCallback)
    {
		try
		{
            // The surface path passes doSeekTo true, so prepare seeks to startPosition and a
            // restart seeks to 0; the holder path passes false.
            if (startPlayback(tracker, source, initialVolume, restartOnEnd, startPosition, listenerReady, completionListener, errorListener, progressCallback, true))
            {
                player.setSurface(surface);

                player.setVideoPath(streamPath);
                player.prepareAsync();
                // Set only after prepareAsync returns; an exception is logged and leaves started
                // unchanged.
                started = true;
            }
        }
        catch (Exception ex)
        {
            Logger4.logError(ex);
        }
    }

    public synchronized void playWithHolder(final AdViewTracker tracker, final String source, final SurfaceHolder surfaceHolder, final float initialVolume, final String streamPath, final boolean restartOnEnd,
                                     final int startPosition, final OnPreparedListener listenerReady, final OnCompleteListener completionListener, 
                                     final OnErrorListener errorListener, final ProgressCallback progressCallback)
    {
		try
		{
            if (startPlayback(tracker, source, initialVolume, restartOnEnd, startPosition, listenerReady, completionListener, errorListener, progressCallback, false))
            {
                player.setSurfaceHolder(surfaceHolder);

                File videoFile = new File(streamPath);
                // A missing file throws here and is logged by the catch below, so no preparation
                // starts.
                FileInputStream fis = new FileInputStream(videoFile);

                if (fis == null)
                {
                    return;
                }

                FileDescriptor fd = fis.getFD();

                player.setFileDescriptor(fd);
                // The stream, and with it the descriptor, is closed as soon as setFileDescriptor
                // returns.
                fis.close();

                player.prepareAsync();

                started = true;
            }
		}
		catch (Exception ex)
		{
			Logger4.logError(ex);
		}
    }

    private boolean startPlayback(final AdViewTracker tracker, final String source, final float initialVolume, final boolean restartOnEnd,
                                     final int startPosition, final OnPreparedListener listenerReady, final OnCompleteListener completionListener, 
                                     final OnErrorListener errorListener, final ProgressCallback progressCallback, final boolean doSeekTo)
    {
        try
        {
			if (currentSource != null)
			{
				// Stops and releases whatever source is bound before the new one is configured.
				stopSource(currentSource);
			}

			// Any positive initialVolume counts as unmuted; 0 or less marks the player muted.
			if (initialVolume > 0)
			{
				muted = false;
			}
			else
			{
				muted = true;
			}

			currentSource = source;

            this.restartOnEnd = restartOnEnd;

			player.setVolume(initialVolume, initialVolume);
			// Autostart stays off so playback begins only in handlePrepared, after the source and
			// started checks.
			player.setAutoStart(false);

            player.setDisplayMode(3);

			player.setErrorListener(errorListener);

			// Completion is handled by handleCompletion, always on the main thread.
			player.setCompleteListener(new OnCompleteListener()
			{
				public void onComplete(final PlayerBackend player)
				{
					try
					{
    					if (ThreadUtils2.isMainThread() == true)
    					{
    						handleCompletion(progressCallback, player, completionListener, doSeekTo);
    						return;
    					}

						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								handleCompletion(progressCallback, player, completionListener, doSeekTo);
							}
						});
					}
					catch (Exception ex)
					{
						Logger4.logError(ex);
					}
				}
            });

			// Preparation is handled by handlePrepared, always on the main thread.
			player.setPreparedListener(new OnPreparedListener()
			{
				public void onPrepared(final PlayerBackend player)
				{
					try
					{
	                    if (ThreadUtils2.isMainThread() == true)
						{
							handlePrepared(source, tracker, player,
								                 startPosition, doSeekTo, listenerReady);
							return;
						}

						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								handlePrepared(source, tracker, player,
														 startPosition, doSeekTo, listenerReady);
							}
						});
					}
					catch (Exception ex)
					{
						Logger4.logError(ex);
					}
				}
            });

            return true;
        }
        catch (Exception ex)
        {
            Logger4.logError(ex);
        }

        return false;
    }

    /**
     * Throttles by time between calls: progress and completion are reported only when at least
     * 1000 ms have passed since the previous call, and every call updates lastFrameTime. Example:
     * calls at 5000 and 5400 ms report only on the first. With restartOnEnd and ad serving enabled
     * it replays, seeking to 0 only on the surface path; otherwise it reports completion when the
     * throttle allows.
     */
    final void handleCompletion(ProgressCallback progressCallback, PlayerBackend player, OnCompleteListener completionListener, boolean doSeekTo)
    {
        try
        {
            long now = System.currentTimeMillis();
            long diff = Math.abs(now - lastFrameTime);
            boolean updateUI = false;

            if (diff >= 1000)
            {
                updateUI = true;
            }

            lastFrameTime = now;

            if (updateUI && progressCallback != null)
            {
                progressCallback.onProgress(player.getProgress());
            }

            if (restartOnEnd == true)
            {
                if (AdManager.getInstance(context).isAdServingDisabled())
                {
                    if (updateUI && completionListener != null)
                    {
                        completionListener.onComplete(player);
                    }
                }
                else
                {
                    if (doSeekTo)
                    {
                        player.seekTo(0);
                    }

                    player.play();
                }
            }
            else
            {
                if (updateUI && completionListener != null)
                {
                    completionListener.onComplete(player);
                }
            }
        }
        catch (Throwable ex)
        {
            Logger4.logError(ex);
        }
    }

    final void handlePrepared(final String source, final AdViewTracker tracker, PlayerBackend player, int startPosition,
                                boolean doSeekTo, OnPreparedListener listenerReady)
    {
        try
        {
            if (isSource(source) == false)
            {
                return;
            }

            // A pause or stop before preparation finished clears started, so playback does not
            // begin; clearing it below also makes a repeated callback a no-op.
            if (started == false)
            {
                return;
            }

            started = false;

            if (tracker != null)
            {
                tracker.setDuration(player.getDuration());

                // A muted start is reported through reportVolume, an unmuted one through
                // reportVolumeChange.
                if (this.muted == true)
                {
                    tracker.reportVolume();
                }
                else
                {
                    tracker.reportVolumeChange();
                }

                tracker.notifyVideoLoaded();
            }

            if (doSeekTo)
            {
                player.seekTo(startPosition);
            }

            player.play();
            lastAction = Policy.PLAY;

            for (IntHandler handler : updateHandlers)
            {
                handler.handleValue(player.getDuration());
            }

            // notifySeek depends on startPosition alone, so it is sent even on the holder path
            // where no seek was made.
            if (tracker != null && startPosition > 0)
            {
                tracker.notifySeek();
            }

            if (listenerReady != null)
            {
                listenerReady.onPrepared(player);
            }
        }
        catch (Throwable ex)
        {
            Logger4.logError(ex);
        }
    }

    public synchronized void pauseSource(String stream)
    {
		if (currentSource == null || currentSource.equals(stream) == false)
		{
			return;
		}

        // Clearing started stops a pending prepare from starting playback.
        started = false;
        lastAction = Policy.PAUSE;

		if (player.isPlaying() == true)
		{
			player.pause();
		}
    }

    public synchronized void resumeSource(String stream)
    {
		if (currentSource == null || currentSource.equals(stream) == false)
		{
			return;
		}

        started = true;
        lastAction = Policy.PLAY;

		// Plays only when not already playing; setting started also lets a pending prepare start
		// playback.
		if (player.isPlaying() == false)
		{
			player.play();
		}
    }

    public synchronized void stopSource(String stream)
    {
		if (currentSource == null || currentSource.equals(stream) == false)
		{
			return;
		}

        started = false;

        // Errors from stop or release are ignored so the destroyed check below still runs.
        try
        {
            if (player.isPlaying() == true)
            {
                player.stop();
            }
            
            player.release();
        }
        catch (Throwable ex)
        {

        }

		// Only a destroyed player unbinds the source and drops its listeners; otherwise
		// currentSource stays set.
		if (player.isDestroyed() == true)
		{
			currentSource = null;

			player.setPreparedListener(null);
			player.setErrorListener(null);
			player.setCompleteListener(null);
		}
    }

    /**
     * The surface a native player draws into after a view switch; this player keeps drawing into
     * the current one.
     */
    public synchronized Surface createSurface(Surface current, android.graphics.Bitmap frame, boolean create)
    {
        return current;
    }

    public synchronized void showSurface(Surface surface)
    {
        setSurface(surface);
    }

    public synchronized void releaseSurface(Surface surface)
    {
        if (surface != null)
        {
            // The surface is released for good; callers must not draw into it afterwards.
            surface.release();
        }
    }

    public synchronized void seekTo(int position)
    {
        if (player != null)
        {
            player.seekTo(position);
        }
    }

    /** A source is bound and prepared, and neither playing nor preparing. */
    public synchronized boolean isReadyToPlay()
    {
        return currentSource != null && player != null && !started && !player.isPlaying();
    }

    public synchronized boolean hasPlayedTo(int position)
    {
        // Without a player the position is 0, so hasPlayedTo(0) is true and any positive position
        // is false.
        return getCurrentPosition() >= position;
    }

    public synchronized boolean isLastAction(Policy action)
    {
        return lastAction == action;
    }

    public synchronized boolean isPaused()
    {
        return lastAction == Policy.PAUSE;
    }

    /** Preparing: asked to play but not yet playing. */
    public synchronized boolean isBuffering()
    {
        return started && player != null && !player.isPlaying();
    }

    /** A paused source keeps its position. */
    public boolean noDataLoss()
    {
        return true;
    }

    public synchronized void addOnUpdateHandler(IntHandler handler)
    {
        updateHandlers.add(handler);
    }

	public boolean isFinished()
	{
		if (player == null)
		{
			return false;
		}

		// Not synchronized; reports the backend's destroyed state, and false without a player.
		return player.isDestroyed();
	}
}
