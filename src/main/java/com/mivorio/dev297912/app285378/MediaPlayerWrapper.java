/*
 * Wraps one android.media.MediaPlayer and keeps a volatile PlayerState copy of its lifecycle, so
 * each operation first asks PlayerAction.isAllowedIn about that state and throws
 * IllegalStateException rather than calling the platform player at the wrong time. The wrapper's
 * own methods move the state for source setting, prepare, start, pause, reset and release.
 * PreparedListener, CompletionListener and ErrorListener move it from platform callbacks, then
 * forward to the user listeners in package fields. For http, https and rtsp paths it also counts
 * playback time itself, so getCurrentPosition can answer while the platform still reports 0.
 */
package com.mivorio.dev297912.app285378;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

// Wrapper around the standard MediaPlayer class that tracks the player's internal state and checks
// operations against it.
public final class MediaPlayerWrapper {

	/**
	 * Milliseconds of playback counted for a tracked source up to the last pause or seek; the
	 * running stretch since playStartTime is added on top.
	 */
	private long accumulatedPosition;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private PlayerListener playerListener;
	/**
	 * Wall-clock milliseconds at which the current STARTED stretch began, or 0 while the clock is
	 * stopped, so 0 also means not running.
	 */
	long playStartTime;
	private StateListener stateListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    /**
     * True while the position is counted here rather than read from the platform; set by
     * setDataSource(String) for remote paths and cleared once the platform reports a nonzero
     * position.
     */
    boolean trackingPosition;
    PlayerRef wrapperRef;

    /**
     * User listeners: completion, error and prepared are called by the internal listeners after
     * the state update, while info and seek-complete are put straight on the platform player by
     * recreatePlayer.
     */
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    MediaPlayer mediaPlayer;
    /**
     * dataSource stays empty for file descriptors; for paths it is the text isRemoteSource tests.
     */
    DataSourceType dataSourceType;
    String dataSource;

    /**
     * volatile so that a write made from a callback thread is seen by other threads.
     */
    volatile PlayerState state;
    /**
     * Last action stored by setPendingAction; actions whose shouldRecord() is false never replace
     * it.
     */
    volatile PlayerAction pendingAction;

    /**
     * Created once and attached to every new platform player, so state tracking survives
     * recreatePlayer.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;

    /**
     * Builds the platform player at once with the three internal listeners and starts in IDLE with
     * no source.
     */
    MediaPlayerWrapper() {
		this.dataSourceType = DataSourceType.NONE;
		this.dataSource = "";

        internalPreparedListener = new PreparedListener(this);
        internalCompletionListener = new CompletionListener(this);
        internalErrorListener = new ErrorListener(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);

        state = PlayerState.IDLE;
		pendingAction = PlayerAction.NONE;
	}

    private boolean isPreparing() {
		return state == PlayerState.PREPARING;
	}

    /**
     * Throws away the current platform player and starts again in IDLE with no source and a
     * stopped clock; unlike release, the wrapper stays usable afterwards.
     */
    public final void recreatePlayer() {
        if (isPreparing()) {
            // a player that is still preparing is released on a separate background thread
            new Thread(new MediaReleaser(mediaPlayer)).start();
        } else {
            // mediaPlayer is null after release(), so this check lets recreatePlayer bring a
            // released wrapper back.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

        mediaPlayer = new MediaPlayer();
        setState(PlayerState.IDLE);
        pendingAction = PlayerAction.NONE;
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        accumulatedPosition = playStartTime = 0;

        // A new MediaPlayer has no listeners, so the internal ones are attached again; without
        // them the state would stop following callbacks.
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);

        // Optional listeners are carried over only when set.
        if (bufferingUpdateListener != null)
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

        if (infoListener != null)
            mediaPlayer.setOnInfoListener(infoListener);

        if (seekCompleteListener != null)
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

        if (videoSizeChangedListener != null)
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
	}


    public final void setVolume(float v1, float v2) {
        // Recorded before the state check, so a rejected call still leaves its action in
        // pendingAction; the other operations follow the same order.
        setPendingAction(PlayerAction.SET_VOLUME);
        if (!canPerform(PlayerAction.SET_VOLUME))
            throw new IllegalStateException();

        mediaPlayer.setVolume(v1, v2);
    }

    public final void seekTo(int i) {
        setPendingAction(PlayerAction.SEEK_TO);
        if (!canPerform(PlayerAction.SEEK_TO))
            throw new IllegalStateException();

        mediaPlayer.seekTo(i);
        // The clock is rebased on the target: seekTo(30000) while STARTED sets accumulatedPosition
        // to 30000 and restarts playStartTime now, while in any other state the clock stays
        // stopped at 0.
        if (trackingPosition) {
            accumulatedPosition = i;
            playStartTime = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
        }
    }

	final void setPendingAction(PlayerAction action) {
		if (action.shouldRecord()) {
			pendingAction = action;
		}
	}

    final void setState(PlayerState state) {
        if (state != this.state) {
            this.state = state;
        }
    }

    /**
     * Allowed only in IDLE, tested directly rather than through canPerform; any exception from the
     * platform moves the state to ERROR and is rethrown unchanged.
     */
    public final void setDataSource(String path) throws IOException {
        setPendingAction(PlayerAction.SET_DATA_SOURCE);
        if (state != PlayerState.IDLE)
            throw new IllegalStateException();

        try {
            mediaPlayer.setDataSource(path);
            dataSourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            setState(PlayerState.INITIALIZED);

            // Must follow setState(INITIALIZED): isRemoteSource requires isActive(), which is
            // false in IDLE.
            trackingPosition = isRemoteSource();

        } catch (IllegalArgumentException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IllegalStateException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IOException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        }
    }

    /**
     * Allowed only in IDLE, like setDataSource(String); used for asset files, which are never
     * remote.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        setPendingAction(PlayerAction.SET_DATA_SOURCE);
        if (state != PlayerState.IDLE)
            throw new IllegalStateException();

        try {
            // Only IOException is caught, so an IllegalArgumentException or IllegalStateException
            // from the platform propagates with the state still IDLE.
            mediaPlayer.setDataSource(fd, offset, length);
        } catch (IOException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        }
        dataSourceType = DataSourceType.FILE_DESCRIPTOR;
        dataSource = "";
        trackingPosition = false;
        setState(PlayerState.INITIALIZED);
    }

    /**
     * PREPARING is set before the call, so a prepared callback that runs at once is not undone.
     */
    public final void prepareAsync() {
        setPendingAction(PlayerAction.PREPARE_ASYNC);
        if (!canPerform(PlayerAction.PREPARE_ASYNC))
            throw new IllegalStateException();

        setState(PlayerState.PREPARING);
        mediaPlayer.prepareAsync();
    }

    /**
     * Starts the counting clock for a remote source, which runs only while STARTED.
     */
    public final void start() {
        setPendingAction(PlayerAction.START);
        if (!canPerform(PlayerAction.START))
            throw new IllegalStateException();

        mediaPlayer.start();
        // A nonzero playStartTime means the clock is already running, so it is not restarted.
        if (trackingPosition && playStartTime == 0) {
            playStartTime = System.currentTimeMillis();
        }
        // Set only after the platform start returns, so a start that throws leaves the state
        // unchanged.
        setState(PlayerState.STARTED);
    }

    public final void setLooping(boolean b) {
        setPendingAction(PlayerAction.SET_LOOPING);
        if (!canPerform(PlayerAction.SET_LOOPING))
            throw new IllegalStateException();

        mediaPlayer.setLooping(b);
    }

	public final boolean isActive() {
		// STARTED counts only when the platform reports playing, and isPlaying() may also
		// overwrite pendingAction; IDLE, ERROR, STOPPED, RELEASING and RELEASED give false.
		return isPlaying() ||
				isPaused() ||
                state == PlayerState.INITIALIZED ||
                state == PlayerState.PREPARING ||
                state == PlayerState.PREPARED ||
                state == PlayerState.PLAYBACK_COMPLETED;
	}

    public final boolean canPerform(PlayerAction action) {
        return action.isAllowedIn(state);
    }

    /**
     * Case-insensitive prefix test, and only in an active state; the length guards keep substring
     * from throwing, so "http" (4 characters) fails the guard before substring(0, 5) runs.
     */
    public final boolean isRemoteSource() {
        String path = this.dataSource;
        return isActive() &&
                this.dataSourceType == DataSourceType.PATH_OR_URL &&
                path != null &&
                ((path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))) ||
                        (path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))) ||
                        (path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5))));
    }

    /**
     * Returns false instead of throwing when the action is not allowed.
     */
    public final boolean isPlaying() {
        setPendingAction(PlayerAction.IS_PLAYING);
        return canPerform(PlayerAction.IS_PLAYING) ? mediaPlayer.isPlaying() : false;
    }

	public final boolean isPaused() {
		return state == PlayerState.PAUSED;
	}

    /**
     * Folds the running stretch into the count: 5000 accumulated, started at t=1000 and paused at
     * t=4000 gives 8000, and the clock stops.
     */
    public final void pause() {
        setPendingAction(PlayerAction.PAUSE);
        if (!canPerform(PlayerAction.PAUSE))
            throw new IllegalStateException();

        mediaPlayer.pause();
        if (trackingPosition && playStartTime > 0) {
            accumulatedPosition += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
        setState(PlayerState.PAUSED);
    }

    /**
     * No canPerform check; reset is attempted in any state, and trackingPosition keeps its value.
     */
    public final void reset() {
        setPendingAction(PlayerAction.RESET);
        mediaPlayer.reset();
        if (trackingPosition) {
            accumulatedPosition = playStartTime = 0;

        }
        setState(PlayerState.IDLE);
    }

    /**
     * Reads isPreparing() before RELEASING is set, because that write would hide PREPARING and
     * pick the wrong release path. Afterwards mediaPlayer is null; recreatePlayer checks for that
     * and builds a new one.
     */
    public final synchronized void release() {
        boolean preparing = isPreparing();
        setPendingAction(PlayerAction.RELEASE);
        setState(PlayerState.RELEASING);

        if (preparing) {
            // a player that is still preparing is released on a separate background thread
            new Thread(new MediaReleaser(mediaPlayer)).start();
        } else {
            mediaPlayer.release();
        }

        setState(PlayerState.RELEASED);
        mediaPlayer = null;
    }

    /**
     * Returns 0 when the action is not allowed. For a tracked source a platform value of 0 is
     * replaced by the local clock, so 8000 accumulated with playStartTime 2000 ms ago gives 10000.
     * The first nonzero platform value is returned and switches counting off until the next
     * setDataSource(String).
     */
    public final int getCurrentPosition() {
        int pos = 0;
        setPendingAction(PlayerAction.GET_CURRENT_POSITION);
        if (canPerform(PlayerAction.GET_CURRENT_POSITION)) {
            if (trackingPosition) {
                pos = mediaPlayer.getCurrentPosition();
                if (pos == 0) {
                    if (accumulatedPosition > 0 || playStartTime > 0) {
                        pos = (int) (accumulatedPosition +
                                ((playStartTime > 0) ? System.currentTimeMillis() - playStartTime : 0));
                    }
                } else {
                    accumulatedPosition = playStartTime = 0;
                    trackingPosition = false;
                }
            } else {
                pos = mediaPlayer.getCurrentPosition();
            }
        }

        return pos;
    }
}
