/*
 * Wraps Android's MediaRecorder as a script-runtime object that records microphone audio to an
 * AAC/MPEG-4 file and reports the outcome through script callbacks. The constructor takes the
 * target file entry and an optional option table holding onSuccess and onFailure. startRecording
 * checks the permission, requests audio focus, gives the file an .m4a name on first use, then
 * configures and starts the recorder. stopRecording, or a loss of focus, delivers the finished
 * file to the success callback and then resets the recorder. Every error path goes through
 * sendError, which resets the recorder before posting to the UI handler, and release must be the
 * last call.
 */
package app.tables;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioRecorder extends KonyJSObject implements MediaRecorder.OnErrorListener {

	private static final String RECORDER_TAG = "MediaRecorder";
	private static final String ERROR_TAG = "MediaRecorder-Error";

	private MediaRecorder recorder = null;
	private AudioFocusHelper focusHelper = null;

	private boolean isRecording = false;
	/**
	 * True once the recorder has been reset and focus abandoned; startRecording clears it so the
	 * next stop or error resets again, and no reset runs twice in a row.
	 */
	private boolean isReset = false;

	/**
	 * Set only on the first start; later starts record into the same path.
	 */
	private String outputPath = null;
	private File recordingFile = null;

	/**
	 * Filled from the option table; they stay null when no table is passed.
	 */
	public Object successCallback = null;
	public Object failureCallback = null;

	private boolean focusGranted = false;
	private AudioManager.OnAudioFocusChangeListener focusListener = null;
	/**
	 * params[0] must be a FileEntryObject; params[1] is optional.
	 */
	public AudioRecorder(Object params[], long jsid) {
		setJSObject(jsid);

		recorder = new MediaRecorder();
		recorder.setOnErrorListener(this);
		readCallbacks(params);
		recordingFile = ((FileEntryObject) params[0]).getFile();

		focusHelper = new AudioFocusHelper(KonyMain.getAppContext());
	}

	/**
	 * A duck loss only clears the flag and recording continues, while a full or transient loss
	 * stops recording, which sends the file to onSuccess.
	 */
	private void createFocusListener() {
		focusListener = new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
					switch (focusChange){

						case AudioManager.AUDIOFOCUS_GAIN:
							setFocusGranted(AudioRecorder.this, true);
							break;
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
							setFocusGranted(AudioRecorder.this, false);

							break;
						case AudioManager.AUDIOFOCUS_LOSS:
							setFocusGranted(AudioRecorder.this, false);
							stopRecording();
							break;
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							setFocusGranted(AudioRecorder.this, false);
							stopRecording();
							break;
						default:

							break;
					}
				}
		};
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
	String errorName = null;

		if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
			errorName = "MEDIA_ERROR_SERVER_DIED";
		}				
		// Any other code is ignored and recording is left running.
		if (what == 1) {
			errorName = "MEDIA_RECORDER_ERROR_UNKNOWN";
		}
		
		if (errorName != null) {
			isRecording = false;
			sendError(failureCallback, errorName);
		}
	}

	public void startRecording() {
		int permissionCode = 256;
		String message = "denied";

		// Any exception from the check reports PermissionDenied and leaves the recorder untouched.
		try {
			RuntimePermissions.ensurePermission(permissionCode, message);
		} catch (Exception e) {
			sendError(failureCallback, "PermissionDenied");
			return ;
		}

		// Calls made while already recording, or after release, do nothing and invoke no callback.
		if (recorder != null && !isRecording) {

			focusGranted = requestFocus();

			if (focusGranted) {
				try {
					if (outputPath == null) {
						outputPath = renameWithExtension(recordingFile, "m4a");
					}

					// MediaRecorder needs a reset before it is configured again, and the setters
					// must run in this order: source, format, file, encoder, prepare, start.
					recorder.reset();
					isReset = false;
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setOutputFile(outputPath);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.prepare();

					recorder.start();

					isRecording = true;

				} catch (FileNotFoundException fnfe) {
	                sendError(failureCallback, fnfe.getMessage());
				} catch (IOException ioe) {
					sendError(failureCallback, ioe.getMessage());
				} catch (IllegalStateException ise) {
					sendError(failureCallback, "Recorder started in Illegal State");
				}
			} else {
				sendError(failureCallback, "Record Focus not Granted");
			}
		}
	}
	/**
	 * Abandoning focus here means every stop, error or release also gives up audio focus.
	 */
	private void resetRecorder() {
		if (recorder != null && !isReset) {
			abandonFocus();
			recorder.reset();
			isReset = true;
		}
	}

	public void stopRecording() {
		if (recorder != null && isRecording) {
			try {
				// stop throws when no valid data was captured; sendError then performs the reset.
				recorder.stop();
			} catch (RuntimeException re) {
				isRecording = false;
				sendError(failureCallback, "Recording stopped before any data was captured");
				return;
			}
			FileEntryObject outFile = (FileEntryObject) KonyJSVM.createJSObject("kony.io.File", new Object[] {new File(outputPath)});
			// The result is posted before the reset, so the callback receives the path even though
			// the recorder is then cleared.
			sendResult(successCallback, outFile);
			isRecording = false;
			resetRecorder();
		}
	}

	private void readCallbacks(Object params[]) {
		// The instanceof test already rejects null.
		if (params.length > 1 && params[1] != null && params[1] instanceof LuaTable) {
			LuaTable recorderOptionElements = (LuaTable) params[1];
			successCallback = recorderOptionElements.getTable("onSuccess");
			failureCallback = recorderOptionElements.getTable("onFailure");
		}
	}

	/**
	 * Stopping first delivers any recording in progress; the null recorder then turns later start
	 * and stop calls into no-ops.
	 */
	public void release() {
		if (recorder != null) {
			if (isRecording) {
				stopRecording();
			}
			resetRecorder();
			recorder.release();
			focusListener = null;
			recorder = null;
			recordingFile = null;
		}
	}

	/**
	 * Posts a message with what=1, the callback as obj and the string under "key0"; the reset
	 * first means any error ends the session.
	 */
	private void sendError(Object callback, String errorString) {
		resetRecorder();
		if (callback != LuaNil.nil) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle bundle = new Bundle(0);
			bundle.putSerializable("key0", errorString);
			message.setData(bundle);
			KonyMain.getActContext();
			KonyMain.getUiHandler().sendMessage(message);
		}
	}

	/**
	 * Uses the same message shape as errors; only the payload differs.
	 */
	private void sendResult(Object callback, FileEntryObject myFile) {
		if (callback != LuaNil.nil) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle bundle = new Bundle(0);
			bundle.putSerializable("key0", myFile);
			message.setData(bundle);
			KonyMain.getActContext();
			KonyMain.getUiHandler().sendMessage(message);
		}
	}

	/**
	 * The listener is created once and reused, so abandonFocus unregisters the same instance.
	 */
	private boolean requestFocus() {
		if (focusListener == null) {
			createFocusListener();
		}
		focusGranted = focusHelper.requestAudioFocus(focusListener, 3, 1);
		return focusGranted;
	}

	private void abandonFocus() {
		if (focusListener != null ) {
			focusHelper.abandonAudioFocus(focusListener);
			focusGranted = false;
		}
	}

	// Renames the file so that it carries the given extension; returns the new path or null on failure.
	 private String renameWithExtension(File inputFile, String ext) {
		if (inputFile != null) {
			String from = inputFile.toString();
			String oldExtension = getExtension(from);
			// "/d/rec.3gp" gives extension "3gp" and becomes "/d/rec.m4a", while "/d/rec" becomes
			// "/d/rec.m4a"; quoting stops dots from acting as regex wildcards.
			String to = (oldExtension.equals("")) ? from + "." + ext : from.replaceFirst(Pattern.quote("." + oldExtension) + "$", Matcher.quoteReplacement("." + ext));
			return (inputFile.renameTo(new File(to))) ? to : null;
		}
		return null;
	 }

	private String getExtension(String path) {
		String extension = "";
		// For "/a.b/rec", idx is 2 and sep is 4, so the dot in the directory is ignored and the
		// result is "".
		int idx = path.lastIndexOf('.');
		int sep = path.lastIndexOf(File.separatorChar);
		// idx > sep + 1 keeps the dot within the file name and skips names that only start with a
		// dot, such as ".x". idx < length - 1 skips a trailing dot, so "rec." gives "".
		if (idx > sep + 1 && idx < (path.length() - 1)) {
			extension = path.substring(idx + 1);
		}
		return extension;
	}

	/**
	 * Static so the anonymous focus listener can set the flag on its enclosing instance.
	 */
	public static boolean setFocusGranted(AudioRecorder myinstance, boolean value) {
		myinstance.focusGranted = value;
		return value;
	}
}
