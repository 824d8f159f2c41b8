/*
 * Wraps an Android MediaPlayer as a script object that plays one file or URL source. It exposes
 * playing state, volume, data and duration through getTable and setTable, and posts progress,
 * completion and error events to script callbacks on the UI handler. The constructor sets the data
 * source and starts asynchronous preparation; play() either starts a prepared player or, while
 * preparation runs, sets startOnPrepare so that onPrepared starts it. Boolean flags shared by
 * play, pause, stop, reset and the listeners track the lifecycle, while audio focus changes, a
 * noisy-audio receiver and a once-per-second timer react to playback. stop() returns to an
 * unprepared state that play() can re-prepare, and release() discards the player so the methods
 * guarded on it do nothing.
 */
package app.tables;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaServerPlayer extends KonyJSObject implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "MediaServer";
	private static final String TAG_ON_PREPARED = "MediaServer-onPrepared";
	private static final String TAG_ON_COMPLETE = "MediaServer-onComplete";
	private static final String TAG_ON_ERROR = "MediaServer-OnError";

	/**
	 * Values of sourceType: parseSource picks one from the runtime type of args[0], and NO_SOURCE
	 * means neither a FileEntryObject nor a String was given, so loadSource refuses to load.
	 */
	private static final int SOURCE_FILE = 1;
	private static final int SOURCE_URL = 2;
	private static int NO_SOURCE = -1;

	private MediaPlayer mediaPlayer = null;
	private AudioFocusHelper focusHelper = null;
	/**
	 * Static, so shared by every instance; each constructor that loads a source overwrites it, and
	 * the noisy receiver is registered and unregistered through it.
	 */
	private static Context appContext = null;

	/**
	 * Lifecycle flags: preparing runs from prepareAsync to onPrepared, prepared from onPrepared
	 * until reset, idle from reset until the next onPrepared, wasPaused from a pause until the
	 * next start, and startOnPrepare asks for playback as soon as preparation ends.
	 */
	private boolean prepared = false;
	private boolean wasPaused = false;
	private boolean startOnPrepare = false;
	private boolean preparing = false;
	private boolean idle = false;
	/**
	 * Focus bookkeeping for the focus listener: volumeDucked marks a mute on a duckable loss, and
	 * resumeOnFocus with pausedByFocusLoss decide on regain whether a transient loss should resume
	 * playback.
	 */
	private boolean volumeDucked = false;
	private boolean resumeOnFocus = false;
	private boolean pausedByFocusLoss = false;

	// Sources
	private FileEntryObject fileSource = null;
	private String sourceUrl = null;
	/**
	 * Chooses which of fileSource and sourceUrl getTable("data") returns; release sets it back to
	 * NO_SOURCE.
	 */
	private int sourceType = NO_SOURCE;

	// Settings
	private int loopCount = 1;
	/**
	 * Last requested volume as stored by setVolume2, before clamping; getTable reports it and
	 * focus regain restores it.
	 */
	private float volume = 1.0f;

	// Callbacks
	public Object progressCallback = null;
	public Object completionCallback = null;
	public Object errorCallback = null;

	/**
	 * Replaced by startPositionTimer and cancelled by stopPositionTimer.
	 */
	private Timer positionTimer = null;

	private boolean focusGranted = false;
	private AudioManager.OnAudioFocusChangeListener focusListener = null;
	/**
	 * Created on first registration and kept until release, so the same receiver and filter are
	 * registered again on each fresh start.
	 */
	private MusicIntentReceiver noisyReceiver = null;
	private IntentFilter noisyFilter = null;

	/**
	 * 
	 * @param args
	 *            : Objects Array whose first element is the source: a file
	 *            object or a URL string
	 * @param componentID
	 *            : The JS object ID of the widget
	 * 
	 **/
	public MediaServerPlayer(Object[] args, long componentID) {
		// The player exists before the source is parsed so loadSource can set its data source; the
		// three listeners route preparation, completion and error events back to this object.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);

		// When loading fails these steps are skipped and prepared never becomes true, so play,
		// pause, stop and seekTo do nothing.
		if (parseSource(args)) {
			setJSObject(componentID);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Applies the default volume of 1.0 to the new player.
			setVolume2(volume);
			appContext = KonyMain.getAppContext();
			focusHelper = new AudioFocusHelper(appContext);
		}
	}

	/**
	 * Both checks look at args[0]; any other type leaves sourceType at NO_SOURCE and the load
	 * fails. An empty array throws ArrayIndexOutOfBoundsException here.
	 */
	private boolean parseSource(Object[] args) {
		if (args[0] instanceof FileEntryObject) {
			sourceType = SOURCE_FILE;
			fileSource = (FileEntryObject) args[0];
		}
		if (args[0] instanceof String) {
			sourceType = SOURCE_URL;
			sourceUrl = (String) args[0];
		}
		return loadSource(sourceType);
	}

	/**
	 * Returns true once prepareAsync has been issued; a missing file, invalid URL, wrong player
	 * state or I/O failure returns false and sends no callback.
	 */
	private boolean loadSource(int sourceType) {
		if (mediaPlayer != null && sourceType != NO_SOURCE) {
			FileInputStream is = null;
			try {
				if (sourceType == SOURCE_FILE) {
					File file = fileSource.getFile();
					is = new FileInputStream(file);
					// The player takes the file through its descriptor, and Android allows the
					// caller to close that descriptor once setDataSource returns, which the
					// finally block does.
					mediaPlayer.setDataSource(is.getFD());
					prepare();
					return true;

				} else if (sourceType == SOURCE_URL) {
					mediaPlayer.setDataSource(sourceUrl);
					prepare();
					return true;
				} else {
					return false;
				}
			} catch (FileNotFoundException e) {
				return false;
			} catch (IllegalStateException e) {
				String msg = "MediaPlayer-started in an Illegal State";
				return false;
			} catch (IllegalArgumentException e) {
				String msg = "Illegal Argument Passed to create,File/URL is not "
						+ " valid";
				return false;
			} catch (IOException e) {
				return false;
			} finally {
				CommonUtil.closeQuietly(is);
			}
		}
		return false;
	}

	/**
	 * The completion callback fires after every pass, then loopCount decides on a replay: -1
	 * repeats forever and values above 1 count down. With loopCount 3 the source plays three
	 * times: completions leave 2, then 1, and at 1 no restart follows.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		sendCompletion(completionCallback);

		if (loopCount == -1) { // Loop Indefinitely
			restart(-1);
		} else if (loopCount > 1) { // Should Loop More
			loopCount--;
			restart(loopCount);
		}
	}

	/**
	 * Marks the player ready and, if play was called during preparation or after stop, starts
	 * playback now; an IllegalStateException is rethrown.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) throws IllegalStateException {
		prepared = true;
		preparing = false;
		idle = false;
		try {
			if (startOnPrepare) {
				startOnPrepare = false;
				startPlayback();
			}
		} catch (IllegalStateException e) {
			String msg = "MediaPlayer-started in an Illegal State";
			throw e;
		}
	}

	/**
	 * Matches what against the MediaPlayer error constants; an unmatched code leaves msg null,
	 * which is passed on as is. Returning true tells MediaPlayer the error was handled, so it does
	 * not go on to call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		String msg = null;
		if (what == MediaPlayer.MEDIA_ERROR_IO)
			msg = "MEDIA_ERROR_IO";

		if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
			msg = "MEDIA_ERROR_TIMED_OUT";

		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
			msg = "MEDIA_ERROR_SERVER_DIED";

		if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
			msg = "MEDIA_ERROR_UNSUPPORTED";

		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
			msg = "MEDIA_ERROR_UNKNOWN";

		if (what == MediaPlayer.MEDIA_ERROR_MALFORMED)
			msg = "MEDIA_ERROR_MALFORMED";

		sendError(errorCallback, msg);
		return true;
	}

	/**
	 * Creates the listener that reacts to audio focus changes.
	 */
	private void createFocusListener() {
		// The listener reaches private state through the static accessors below, and its pause
		// calls act on the enclosing player.
		focusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				// Regain acts only on a prepared player: playback interrupted by a transient loss
				// is resumed, and a ducked volume is restored to the stored value.
				case AudioManager.AUDIOFOCUS_GAIN:
					focusGranted = true;
					if (isPrepared(MediaServerPlayer.this)) {
						if (isResumeOnFocus(MediaServerPlayer.this)) {
							if (isPausedByFocusLoss(MediaServerPlayer.this)) {
								resumePlayback(MediaServerPlayer.this);
							}
							setResumeOnFocus(MediaServerPlayer.this, false);
						}
						if (isVolumeDucked(MediaServerPlayer.this)) {
							getMediaPlayer(MediaServerPlayer.this).setVolume(
									getVolumeValue(MediaServerPlayer.this),
									getVolumeValue(MediaServerPlayer.this));
							setVolumeDucked(MediaServerPlayer.this, false);
						}
					}
					break;

				case AudioManager.AUDIOFOCUS_LOSS:
					// Lost focus for an unbounded amount of time: pause
					focusGranted = false;
					pause();
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus temporarily: remember whether playback was
					// running, resume it on regain and pause for now
					focusGranted = false;
					setPausedByFocusLoss(MediaServerPlayer.this, getMediaPlayer(
							MediaServerPlayer.this).isPlaying());
					setResumeOnFocus(MediaServerPlayer.this, true);
					pause();
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// lost focus but can duck: mute
					focusGranted = false;
					setVolumeDucked(MediaServerPlayer.this, true);
					getMediaPlayer(MediaServerPlayer.this).setVolume(0, 0);
					break;
				}
			}
		};
	}

	@Override
	public void setTable(Object pProperty, Object pValue) {

		// intern() makes the == comparison with the constant valid, since string literals are
		// interned. Only volume is writable: a non-Double value throws ClassCastException, and
		// other keys are ignored without reaching the superclass.
		if (((String) pProperty).intern() == PROP_VOLUME
				&& pValue != LuaNil.nil) {
			Double double1 = (Double) pValue;
			double d = double1.doubleValue();
			float f = (float)d;
			this.setVolume2(Float.valueOf(f));
		} 

	}

	@Override
	public Object getTable(Object pKey) {
		// isPlaying and duration query the player, volume returns the stored value, data returns
		// the source object or URL, and unknown keys fall through to the superclass.
		String property = ((String) pKey).intern();

		if (property == PROP_IS_PLAYING) {
			return this.isPlaying2();
		}
		if (property == PROP_VOLUME) {
			return getVolume();
		}
		if (property == PROP_DATA) {
			if (sourceType == SOURCE_FILE) {
				return fileSource;
			} else if (sourceType == SOURCE_URL) {
				return sourceUrl;
			}
			return null;
		}
		if (property == PROP_DURATION) {
			return getDuration();
		}
		return super.getTable(pKey);

	}

	/**
	 * False once release has cleared the player.
	 */
	private boolean isPlaying2() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * Reports 0 after release; otherwise the stored volume, which can lie outside 0..1 because
	 * setVolume2 stores it unclamped.
	 */
	private Double getVolume() {
		double vol = 0;
		if (mediaPlayer != null) {
			vol = volume;
		}
		return new Double(vol);
	}

	/**
	 * Rewinds to the beginning and plays again
	 * 
	 * @param loopNum
	 *            : Remaining loop count
	 **/
	private void restart(int loopNum) {
		// Rewinds so the next pass starts at the beginning; play then starts it because the
		// finished player is still prepared and not playing.
		if (mediaPlayer != null && prepared == true) {
			mediaPlayer.seekTo(0);
			play(loopNum);
		}
	}

	/**
	 * Position in seconds via CommonUtil.millisToSeconds; 0 while unprepared.
	 */
	private int getPosition() {
		int currentPosition = 0;
		if (mediaPlayer != null && prepared == true) {
			currentPosition = mediaPlayer.getCurrentPosition();
		}
		return CommonUtil.millisToSeconds(currentPosition);
	}

	/**
	 * Duration converted from milliseconds to seconds and boxed as a Double for scripts; 0 before
	 * preparation completes.
	 */
	private Double getDuration() {
		int totalDuration = 0;
		if (mediaPlayer != null && prepared == true) {
			totalDuration = mediaPlayer.getDuration();
		}
		totalDuration = CommonUtil.millisToSeconds(totalDuration);
		Double retDouble = new Double(totalDuration);
		return retDouble;
	}

	/**
	 * The player gets v, clamped to 0..1, while the field keeps the raw argument: 1.5 plays at 1.0
	 * but is stored and reported as 1.5. Nothing is stored after release.
	 */
	private void setVolume2(float volume) {
		float v = volume;

		if (volume > 1.000) {
			v = (float) 1.000;
		}
		if (volume < 0) {
			v = (float) 0.00;
		}
		if (mediaPlayer != null) {
			this.volume = volume;
			mediaPlayer.setVolume(v, v);
		}
	}

	/**
	 * Starts asynchronous preparation of the data source.
	 * 
	 * @throws IllegalStateException
	 **/
	private void prepare() throws IllegalStateException {
		try {
			// prepareAsync returns at once and onPrepared follows later; preparing is set only if
			// the call did not throw, so play defers only while preparation really runs.
			mediaPlayer.prepareAsync();
			preparing = true;
		} catch (IllegalStateException e) {
			String msg = "MediaPlayer-Prepared in an Illegal State";
			throw e;
		}
	}

	/**
	 * Begin playing the file
	 * 
	 * @throws IllegalStateException
	 **/
	private void startPlayback() throws IllegalStateException {

		// Focus must be granted first; when it is refused, nothing starts and no callback is sent.
		// The noisy receiver and progress timer start only on a fresh start, since after a pause
		// they are still active.
		if (mediaPlayer != null && prepared == true) {
			try {
				focusGranted = requestAudioFocus();
				if (focusGranted) {
					if (!wasPaused) {
						registerNoisyReceiver();
						startPositionTimer();
					}
					// A loop count of 0 plays nothing, so the player is stopped and reset instead.
					if (loopCount == 0) { // Play Nothing
						stop();
					} else { // Play
						mediaPlayer.start();
						wasPaused = false;
					}
				}
			} catch (IllegalStateException e) {
				String msg = "MediaPlayer-Prepared in an Illegal State";
				throw e;
			}
		}
	}

	/**
	 * Start Playback
	 **/
	public void play(int loopNum) {
		// While preparing, a call is remembered and playback starts once prepared. Unprepared
		// playback restarts preparation only after stop() set startOnPrepare, but startOnPrepare
		// stays true, so no playback follows by itself.
		if (mediaPlayer != null && preparing == false) {
			try {
				// After stop, prepared is false and startOnPrepare is true, so this re-prepares,
				// and onPrepared then starts playback because the flag is still set.
				if (!prepared && startOnPrepare == true) {
					loopCount = loopNum;
					prepare();
				} else if (prepared == true && !mediaPlayer.isPlaying()) {
					loopCount = loopNum;
					startPlayback();
				}

			} catch (IllegalStateException e) {
				// sendError also resets the internal state.
				sendError(errorCallback, "MediaPlayer Started in IllegalState");
			}
		} else if (mediaPlayer != null) {
			loopCount = loopNum;
			startOnPrepare = true;
		}
	}

	/**
	 * Requires appContext, which the constructor sets only after a successful load.
	 */
	private void registerNoisyReceiver() {
		if (noisyReceiver == null) {
			noisyReceiver = new MusicIntentReceiver();
			noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		}
		appContext.registerReceiver(noisyReceiver, noisyFilter);
	}

	/**
	 * The focus listener is created once and reused, so abandonAudioFocus receives the same
	 * instance that requested focus.
	 */
	private boolean requestAudioFocus() {
		if (focusListener == null) {
			createFocusListener();
		}

		focusGranted = focusHelper.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		return focusGranted;
	}

	private void unregisterNoisyReceiver() {
		try {
			if (noisyReceiver != null) {
				appContext.unregisterReceiver(noisyReceiver);
			}
		} catch (Exception e) {
			// ignored, e.g. when the receiver is not registered
		}
	}

	private void releaseAudioFocus() {
		// Without a listener focus was never requested, so there is nothing to abandon.
		if (focusListener != null) {
			focusHelper.abandonAudioFocus(focusListener);
			focusGranted = false;
			volumeDucked = false;
		}
	}

	private void startPositionTimer() {
		// Cancelling first keeps one timer per player.
		stopPositionTimer();
		positionTimer = new Timer();

		class PositionTask extends TimerTask {
			public int lastPosition = 0;
			/**
			 * Holds the duration in seconds, read once when the timer starts, and is compared with
			 * positions in seconds.
			 */
			public int durationMs = getDurationValue(MediaServerPlayer.this).intValue();

			@Override
			public void run() {
				if (getMediaPlayer(MediaServerPlayer.this) != null) {
					if (getMediaPlayer(MediaServerPlayer.this).isPlaying() == true) {
						if (lastPosition < durationMs) {
							lastPosition = getPositionValue(MediaServerPlayer.this);
							sendProgress(progressCallback, lastPosition);
						}
					}
				}
			}
		}

		PositionTask position = new PositionTask();
		positionTimer.schedule(position, 0, 1000);
	}

	private void stopPositionTimer() {
		if (positionTimer != null) {
			positionTimer.cancel();
		}
		positionTimer = null;
	}

	/**
	 * Pause Playback
	 **/
	public void pause() {
		// Only a prepared, playing player pauses; wasPaused lets startPlayback resume without
		// re-registering the receiver or restarting the timer.
		if (mediaPlayer != null && prepared == true) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				wasPaused = true;
			}
		}
	}

	/**
	 * 
	 * Stop Playback
	 **/
	public void stop() {
		// An unprepared player is not stopped. startOnPrepare is set so the next play re-prepares
		// and then starts by itself.
		if (mediaPlayer != null && prepared == true) {
			mediaPlayer.stop();
			startOnPrepare = true;
			reset();
		}
	}

	/**
	 * Releases internal State
	 **/
	public void reset() {
		// idle makes reset run once per preparation; repeat calls do nothing until onPrepared
		// clears it. The MediaPlayer object is left untouched; only the flags, timer, focus and
		// receiver are released, and loopCount returns to 1.
		if (mediaPlayer != null && idle != true) {
			prepared = false;
			preparing = false;
			wasPaused = false;
			idle = true;
			loopCount = 1; // Default
			stopPositionTimer();
			releaseAudioFocus();
			unregisterNoisyReceiver();
		}
	}

	/**
	 * Releases Memory,Destoys MediaPlayer
	 **/
	public void release() {
		// Afterwards the player field is null, so every method guarded on it does nothing and
		// getVolume reports 0.
		if (mediaPlayer != null) {
			reset();
			mediaPlayer.release();
			sourceType = NO_SOURCE;
			fileSource = null;
			sourceUrl = null;
			focusListener = null;
			noisyReceiver = null;
			noisyFilter = null;
			mediaPlayer = null;
		}
	}

	/**
	 * Seeks to the given position
	 * 
	 * @param position
	 *            : Transport Position , SECONDS
	 **/
	public void seekTo(int position) {
		if (mediaPlayer != null && prepared == true) {
			// Converts the script's seconds to the milliseconds MediaPlayer expects.
			int millis = CommonUtil.secondsToMillis(position);
			mediaPlayer.seekTo(millis);
		}
	}

	/**
	 * Set Callback Methods for the JS Widget to handle Async Calls
	 **/
	public void setCallbacks(Object progressCallback,
			Object completionCallback, Object errorCallback) {
		// Ignored once the player has been released.
		if (mediaPlayer != null) {
			this.progressCallback = progressCallback;
			this.completionCallback = completionCallback;
			this.errorCallback = errorCallback;
		}
	}

	/**
	 * Posts to the activity's UI handler with what 1, the callback as obj and the position in
	 * seconds under key0. Only LuaNil.nil suppresses the message; a Java null callback is still
	 * posted.
	 */
	private void sendProgress(Object callback, int position) {
		if (callback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle bundle = new Bundle(2);
			bundle.putSerializable("key0", position);
			bundle.putSerializable("hideProgress", true);
			msg.setData(bundle);
			KonyMain ctx = KonyMain.getActContext();
			ctx.getUiHandler().sendMessage(msg);
		}
	}

	/**
	 * Same message shape as progress, without a bundle.
	 */
	private void sendCompletion(Object callback) {
		if (callback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;

			KonyMain ctx = KonyMain.getActContext();
			ctx.getUiHandler().sendMessage(msg);
		}
	}

	/**
	 * Resets first, so every reported error also drops the prepared state, timer, focus and
	 * receiver, even with no callback set; the text under key0 can be null.
	 */
	private void sendError(Object callback, String Error) {
		reset();
		if (callback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle bundle = new Bundle(0);
			bundle.putSerializable("key0", Error);
			msg.setData(bundle);

			KonyMain ctx = KonyMain.getActContext();
			ctx.getUiHandler().sendMessage(msg);
		}
	}

	/**
	 * Pauses on ACTION_AUDIO_BECOMING_NOISY, which the system sends when audio output is about to
	 * change, such as headphones being unplugged.
	 */
	private class MusicIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			ContextHolder.initAppContext(ctx);
			if (intent.getAction().equals(
					android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				pause();
			}
		}
	}

	/**
	 * These static accessors give the focus listener and the timer task access to private state;
	 * each setter returns the value it was given.
	 */
	public static boolean setFocusGranted(MediaServerPlayer obj, boolean focusGranted) {
		obj.focusGranted = focusGranted;
		return focusGranted;
	}

	public static boolean isPrepared(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.prepared;
	}

	public static boolean isResumeOnFocus(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.resumeOnFocus;
	}

	public static boolean isPausedByFocusLoss(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.pausedByFocusLoss;
	}

	/**
	 * Goes through startPlayback, which requests focus again before starting.
	 */
	public static void resumePlayback(MediaServerPlayer mediaServerPlayer)
			throws IllegalStateException {
		mediaServerPlayer.startPlayback();
	}

	public static boolean setResumeOnFocus(MediaServerPlayer mediaServerPlayer,
			boolean resumeOnFocus) {
		mediaServerPlayer.resumeOnFocus = resumeOnFocus;
		return resumeOnFocus;
	}

	public static boolean isVolumeDucked(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.volumeDucked;
	}

	public static float getVolumeValue(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.volume;
	}

	public static MediaPlayer getMediaPlayer(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.mediaPlayer;
	}

	public static boolean setVolumeDucked(MediaServerPlayer mediaServerPlayer,
			boolean volumeDucked) {
		mediaServerPlayer.volumeDucked = volumeDucked;
		return volumeDucked;
	}

	public static boolean setPausedByFocusLoss(MediaServerPlayer mediaServerPlayer,
			boolean pausedByFocusLoss) {
		mediaServerPlayer.pausedByFocusLoss = pausedByFocusLoss;
		return pausedByFocusLoss;
	}

	public static Double getDurationValue(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.getDuration();
	}

	public static int getPositionValue(MediaServerPlayer mediaServerPlayer) {
		return mediaServerPlayer.getPosition();
	}

	public static void sendProgress(MediaServerPlayer mediaServerPlayer, Object callback,
			int positionValue) {
		mediaServerPlayer.sendProgress(callback, positionValue);
	}

	/**
	 * Literals are interned, so getTable and setTable can compare interned keys with ==.
	 */
	private static final String PROP_IS_PLAYING = "isPlaying";
	private static final String PROP_VOLUME = "volume";
	private static final String PROP_DATA = "data";
	private static final String PROP_DURATION = "duration";

}
