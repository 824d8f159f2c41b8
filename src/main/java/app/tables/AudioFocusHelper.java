package app.tables;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the device's AudioManager for audio focus and gives it back, for the media player
 * (MediaServerPlayer) and the recorder (AudioRecorder).
 */
public class AudioFocusHelper {

	private AudioManager audioManager = null;

	public AudioFocusHelper(Context context) {
		if (context != null) {
			// Without a context there is no AudioManager, and both methods then return false.
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	/**
	 * Requests focus for the given stream (e.g. AudioManager.STREAM_MUSIC) and duration hint
	 * (e.g. AudioManager.AUDIOFOCUS_GAIN); the listener hears later focus changes.
	 * 
	 * @return true when the focus is granted.
	 */
	public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener,
			int streamType, int durationHint) {
		if (audioManager == null) {
			return false;
		}
		// Only a granted request counts; any other result, such as a failed request, gives false.
		return audioManager.requestAudioFocus(listener, streamType, durationHint)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Gives back the focus that was requested with this listener.
	 * 
	 * @return true when the focus was abandoned.
	 */
	public boolean abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
		if (audioManager == null) {
			return false;
		}
		// abandonAudioFocus reports success with the same GRANTED code.
		return audioManager.abandonAudioFocus(listener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
}
