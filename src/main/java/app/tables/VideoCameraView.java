/*
 * Records video from the device camera into a file, showing a live preview with a record/stop
 * button and an elapsed-time label beside or below it. configureCamera picks a preview size that
 * matches the camcorder profile for the chosen quality, then sets focus, flash, zoom and
 * stabilization, restarts the preview and enables the button. The button toggles between
 * beginRecording and endRecording. beginRecording prepares a MediaRecorder on the unlocked camera
 * and starts a one-second timer; endRecording stops it, hands the file to the capture callback and
 * releases the recorder and camera. An orientation listener keeps an orientation hint current, and
 * that hint is applied when the next recording is prepared. Errors report state 6 to the state
 * listener and tear everything down.
 */
package app.tables;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCameraView extends CameraPreview
{
	public static final String TAG2 = "KonyVideoCamera";
	public static final String MIME_MP4 = "video/mp4";
	public static final String MIME_3GP = "video/3gp";
	public static final String INITIAL_TIME = "00:00:00";

	/**
	 * Created fresh for each recording in prepareRecorder; releaseRecorder sets it back to null
	 * and relocks the camera.
	 */
	private MediaRecorder recorder;
	/**
	 * File of the latest recording; publishVideo treats a missing or zero-length file as an error.
	 */
	private File outputFile;
	private Drawable defaultBackground;
	/**
	 * Stored in the media-store entry. It switches to the 3GP type when the profile's format is
	 * THREE_GPP, and only resetControls sets it back to MP4.
	 */
	private String mimeType = MIME_MP4;
	private StyledLabel timerView;
	private CellStyle recordImage;
	private CellStyle stopImage;
	private CellStyle timerImage;
	private String recordLabel;
	private String startLabel;
	private LinearLayout buttonLayout;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams recordButtonParams;
	private LinearLayout.LayoutParams timerParams;
	private KonyButton recordButton;
	private OrientationListener orientationSensor;
	private CamcorderProfile profile;
	private LuaTable accessibilityTable;
	private Timer timer;
	/**
	 * Passed with cameraId to CamcorderProfile.get to pick the recording profile.
	 */
	private int quality = MediaUtil.ORIENTATION_NORMAL;
	/**
	 * Value for MediaRecorder.setMaxDuration; zero or negative, as with the default -1, leaves the
	 * recording unlimited.
	 */
	private int maxDuration = -1;
	private int labelColor = Color.YELLOW;
	/**
	 * Last rotation bucket seen by the listener: 0, 90, 180, 270 or 360. A value of -1 forces the
	 * next sensor event to recompute orientationHint.
	 */
	private int lastOrientation = -1;
	/**
	 * Degrees given to setOrientationHint when a recording is prepared.
	 */
	private int orientationHint = 0;
	private int labelStyle = 1;
	/**
	 * True only from a successful recorder start until endRecording or stopAndRelease;
	 * configureCamera and requestRotationLock check it.
	 */
	private boolean recording;
	private boolean videoStabilization;

	public VideoCameraView(Context mainContext) {
		super(mainContext);
		orientationListener = null;
		buttonLayout = new LinearLayout(mainContext);
		containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		recordButton = new KonyButton(mainContext, 0);
		timerView = new StyledLabel(mainContext);
		timerView.setText(VideoCameraView.INITIAL_TIME);
		defaultBackground = createColorDrawable(labelColor);
		timerView.setBackgroundDrawable(defaultBackground);
		// The sensor exists only from API level 9, so each later use checks it for null.
		if(KonyMain.sdkVersion >= 9)
			orientationSensor = new OrientationListener(mainContext);
	}
	
	private Drawable createColorDrawable(int color)
	{
		return new PaintDrawable(color);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
		Activity currContext = KonyMain.getActContext();
		// A value of -1 means no orientation was requested, which is what resetControls sets.
		if (currContext != null && orientationMode != -1)
			currContext.setRequestedOrientation(orientationMode);
		// Tracking runs while previewing. prepareRecorder disables it, so the hint cannot change
		// during a recording.
		if(orientationSensor != null)
			orientationSensor.enable();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Recording is ended first so the file is finalized and published before the recorder and
		// camera are freed.
		stopRecording();
		stopAndRelease();
	}

	@Override
	public void setFacingPreference(int pref) {
		super.setFacingPreference(pref);
		// The newly chosen camera may be mounted at a different angle, so clearing the bucket
		// makes the next sensor event recompute the hint.
		lastOrientation = -1;
	}
	
	@Override
	public void configureCamera() {
		// Skipped during recording so the recorder keeps the preview and parameters it started
		// with.
		if(camera != null && !recording) {
			cameraParams = camera.getParameters();
			chooseVideoPreviewSize();
			// chooseVideoPreviewSize releases the camera when the profile can't be read, leaving
			// camera null here.
			if(camera == null) return;
			String focusModes = cameraParams.get("focus-mode-values");
			if(focusModes != null) {
				// Continuous-video focus is used when autoFocusMode is 1, the API level is 9 or
				// more and the mode is listed. Otherwise plain auto focus is used if offered; if
				// neither applies, focus is left unchanged.
				if((KonyMain.sdkVersion >= 9) && (autoFocusMode == 1) && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
					cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// Captures the camera's flash mode once, before any change is applied.
			if(savedFlashModeValue == null)
				savedFlashModeValue = cameraParams.getFlashMode();
			if(flashMode != -1)
				applyFlashMode(cameraParams);
			if(scaleEnabled && zoomSupported) {
				// zoomRange is half the gap between zoomMin and the shorter surface side. With a
				// short side of 1080, zoomMin 0, zoomLevel 2, zoomMax 10 and zoomOffset 0:
				// zoomRange is 540 and zoomTarget is 2*540/10 = 108.
				zoomRange = Math.min(surfaceWidth, surfaceHeight);
				zoomRange = (zoomRange-zoomMin)/2.0f;
				zoomTarget = (int)((zoomMin + (zoomLevel * (zoomRange - zoomMin))
						/ (zoomMax - zoomOffset)));
			}
			if(KonyMain.sdkVersion >= 15 && cameraParams.isVideoStabilizationSupported())
				cameraParams.setVideoStabilization(videoStabilization);
			// The preview is stopped so the new preview size and display orientation can be
			// applied; it is restarted below.
			if(previewing) camera.stopPreview();
			if(KonyMain.sdkVersion >= 9) {
				KonyMain currContext = KonyMain.getActContext();
				// The display orientation is recomputed only when the screen rotation differs from
				// displayRotation. A result of -1 leaves it unchanged.
				if(currContext != null && currContext.getWindowManager().getDefaultDisplay().getRotation() != displayRotation) {
					int displayOrientation = getDisplayOrientation();
					if(displayOrientation != -1)
						camera.setDisplayOrientation(displayOrientation);
				}
			}
			camera.setParameters(cameraParams);
			camera.startPreview();
			previewing = true;
			// The button is usable only once a preview is running; stopAndRelease disables it
			// again.
			recordButton.setEnabled(true);
		}
	}

	private void chooseVideoPreviewSize() {
		// This list is filtered in place below.
		List<Size> supportedSizes = cameraParams.getSupportedPreviewSizes();
		try {
			// If the profile for this camera and quality can't be read, the camera is released.
			// configureCamera checks camera again and stops, so camera must not be assumed to be
			// non-null after this call.
			profile = CamcorderProfile.get(cameraId, quality);
		} catch(Exception e) {
			reportOpenFailure();
			stopAndRelease();
			return;
		}
		Size optimalSize = null;
		// From API level 11, preview sizes larger in area than the preferred video preview size
		// are dropped before matching aspect ratio. For example, a preferred size of 1280x720
		// removes 1920x1080.
		if(KonyMain.sdkVersion >= 11) {
			// request video size if possible
			Size prefVideoSize = cameraParams.getPreferredPreviewSizeForVideo();
			if(prefVideoSize != null) {
				int videoArea = prefVideoSize.width * prefVideoSize.height;
				Iterator<Size> sizes = supportedSizes.iterator();
				while(sizes.hasNext()) {
					Size size = sizes.next();
					if((size.width * size.height) > videoArea)
						sizes.remove();
				}
				// The profile's frame ratio wins when a profile exists (for example 1920/1080 =
				// 1.78); otherwise the preferred size's ratio is used.
				if(profile != null)
					optimalSize = chooseOptimalSize(supportedSizes,
							(double)profile.videoFrameWidth/profile.videoFrameHeight,
							surfaceWidth, surfaceHeight);
				else
					optimalSize = chooseOptimalSize(supportedSizes,
							(double)prefVideoSize.width/prefVideoSize.height,
							surfaceWidth, surfaceHeight);
			} else {
				if(profile != null)
					optimalSize = chooseOptimalSize(supportedSizes,
							(double)profile.videoFrameWidth/profile.videoFrameHeight,
							surfaceWidth, surfaceHeight);
			}
		} else {
			// use videoFrame size for aspect ratio
			if(profile != null)
				optimalSize = chooseOptimalSize(supportedSizes,
						(double)profile.videoFrameWidth/profile.videoFrameHeight,
						surfaceWidth, surfaceHeight);
		}
		// With no match, the camera keeps its current preview size.
		if(optimalSize != null)
			cameraParams.setPreviewSize(optimalSize.width, optimalSize.height);
	}; 

	@Override
	public void buildLayout() {
		// flashStored works as a built-once flag here and is set at the end of this method.
		if(flashStored)
			return;
		// The margin is the thicker of the top and bottom frame borders, or zero when there are no
		// frames.
		int borderWidth = 0;
		if(topFrame != null && bottomFrame != null) {
			if(topFrame.getBorderWidth() > bottomFrame.getBorderWidth())
				borderWidth = topFrame.getBorderWidth();
			else
				borderWidth = bottomFrame.getBorderWidth();
		} else if(topFrame != null)
			borderWidth = topFrame.getBorderWidth();
		else if(bottomFrame != null)
			borderWidth = bottomFrame.getBorderWidth();
		previewParams.setMargins(borderWidth, borderWidth, borderWidth, borderWidth);
		onFrameChanged(topFrame);
		previewFrame.addView(this, fullParams);
		if(previewView != null) {
			// A view can have only one parent, so previewView is detached from any earlier one
			// before it is added.
			if(previewView.getParent() != null)
				((ViewGroup)previewView.getParent()).removeView(previewView);
			previewFrame.addView(previewView);
		}
		// Space is split 85/15 between the preview and the control strip; the button and timer
		// then share the strip equally.
		previewParams.weight = 0.85f;
		containerParams.weight = 0.15f;
		recordButton.setWeight(0.5f);
		recordButton.setContainerGravity(Gravity.CENTER);
		recordButton.attachToContainer();
		if(recordImage == null)
			recordButton.setBackgroundDrawable(backgroundDrawable);
		// These params are kept so setOrientationMode can resize both controls, which means
		// buildLayout must run before it.
		recordButtonParams = (LinearLayout.LayoutParams)recordButton.getContainer().getLayoutParams();
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleRecording();
			}
		});
		timerView.setWeight(0.5f);
		timerView.setContainerGravity(Gravity.CENTER);
		timerView.addToContainer();
		if(timerImage == null)
			timerView.setBackgroundDrawable(defaultBackground);
		timerParams = (LinearLayout.LayoutParams)timerView.getContainer().getLayoutParams();
		buttonLayout.addView(recordButton.getContainer());
		buttonLayout.addView(timerView.getContainer());
		container.setLayoutParams(outerParams);
		container.addView(previewFrame, previewParams);
		container.addView(buttonLayout, containerParams);
		flashStored = true;
	}

	@Override
	public void refreshLayout() {
		// The layout stays fixed after buildLayout; orientation changes go through
		// setOrientationMode instead.
		return;
	}
	
	@Override
	public void setOrientationMode(int mode) {
		outerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		outerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// Modes other than 2, 6 and 7 change only the outer size. The orientationMode values 0 and
		// 1 are later passed to setRequestedOrientation as landscape and portrait.
		switch (mode) {
		// landscape: controls beside the preview
		case 2:
		case 6:
			orientationMode = 0;
			// A zero size along the container's axis lets the layout weights divide the space.
			previewParams.width = 0;
			containerParams.width = 0;
			previewParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
			recordButtonParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			timerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			recordButtonParams.height = 0;
			timerParams.height = 0;
			container.setOrientation(LinearLayout.HORIZONTAL);
			break;
		// portrait: controls below the preview
		case 7:
			orientationMode = 1;
			previewParams.height = 0;
			containerParams.height = 0;
			previewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			recordButtonParams.width = 0;
			timerParams.width = 0;
			recordButtonParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			timerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			container.setOrientation(LinearLayout.VERTICAL);
			break;		
		}
		container.invalidate();
	}

	private void toggleRecording() {
		if(recording) endRecording();
		else beginRecording();
	}

	private boolean prepareRecorder() {
		if(camera == null) return false;
		try {
			recorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
			// it again. The setters follow the recorder's required order: sources, then profile,
			// then output, then prepare.
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(profile);
			if(profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP)
				mimeType = MIME_3GP;
			// Where the file goes depends on the profile's format and on outputType.
			outputFile = MediaUtil.getVideoOutputFile(profile.fileFormat, outputType);
			recorder.setOutputFile(outputFile.toString());
			recorder.setPreviewDisplay(getHolder().getSurface());
			if(maxDuration > 0)
				recorder.setMaxDuration(maxDuration);
			recorder.setOrientationHint(orientationHint);
			// The hint was already applied above, so sensor updates are stopped for the rest of
			// the recording.
			if(orientationSensor != null) orientationSensor.disable();
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder recorder, int i, int j) {
					handleError();
				}
			});
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder recorder, int what, int extra) {
					// Reaching the limit ends the recording the same way the stop button does,
					// including publishing the file.
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopTimer();
						endRecording();
					}
				}
			});
			recorder.prepare();
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	private void stopAndRelease() {
		// The recorder is released first so the camera is relocked before releaseCamera runs.
		recording = false;
		recordButton.setEnabled(false);
		releaseRecorder();
		releaseCamera();
		if(orientationSensor != null) orientationSensor.disable();
	}

	private void startTimer() {
		timer = new Timer();
		// The first tick comes after one second, then one every second on the timer's own thread.
		// The counters live in the task, so each recording starts at zero, and the count wraps
		// after 24 hours. After 3725 ticks the label shows 01:02:05 and the hint is
		// "1hours2minutes5seconds".
		timer.schedule(new TimerTask() {
			public int hours = 0;
			public int minutes = 0;
			public int seconds = 0;
			public void run() {
				seconds++;
				if(seconds == 60) {
					seconds = 0;
					minutes++;
					if(minutes == 60) {
						minutes = 0;
						hours++;
						if(hours == 24)
							hours = 0;
					}
				}
				final String time = String.format("%02d", hours) + ":" +
						String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
				StringBuilder a11yHint = new StringBuilder();
				if(hours > 0)
					a11yHint.append("" + hours + "hours");
				if(minutes > 0)
					a11yHint.append("" + minutes + "minutes");
				a11yHint.append("" + seconds + "seconds");
				// With a table, buildAccessibilityLabel wraps the hint and may return null when
				// the label is hidden.
				final String label = (accessibilityTable != null) ?
						buildAccessibilityLabel(accessibilityTable, a11yHint.toString()) :
							a11yHint.toString();
				// The view is updated on the UI thread because run executes on the timer thread.
				KonyMain.postToUi(new Runnable() {
					@Override
					public void run() {
						timerView.setText(time);
						timerView.setAccessibilityInfo(label, labelStyle);
					}
				});
			}
		}, 1000, 1000);
	}

	private void stopTimer() {
		if(timer != null) timer.cancel();
		timer = null;
	}

	private void releaseRecorder() {
		if(recorder != null) {
			// reset comes before release, and the camera is relocked so preview or release can use
			// it again.
			recorder.reset();
			recorder.release();
			recorder = null;
			if(camera != null) camera.lock();
		}
	}

	private void publishVideo() {
		// With outputType 2 the result is a file URI; with 1 it is the URI of a new media-store
		// row. Any other type still reports success, but with a null URI.
		if(outputFile != null && outputFile.length() >= 1) {
			Uri uri = null;
			switch(outputType) {
			case 2:
				uri = Uri.fromFile(outputFile);
				break;
			case 1:
				ContentValues values = new ContentValues(5);
				values.put(MediaStore.Video.VideoColumns.TITLE, "App Recorded Video");
				values.put(MediaStore.Video.VideoColumns.DESCRIPTION, "Recorded via application");
				values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
				values.put(MediaStore.MediaColumns.DATA, outputFile.toString());
				// The resolution is stored as width x height, for example "1920x1080".
				values.put(MediaStore.Video.VideoColumns.RESOLUTION, 
						Integer.toString(profile.videoFrameWidth) + "x"
								+ Integer.toString(profile.videoFrameHeight));
				uri = KonyMain.getAppContext().getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				break;
			}
			captureCallback.onResult(true, uri);
		} else
			handleError();
	}
	
	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	public void setVideoStabilization(boolean stabilize) {
		this.videoStabilization = stabilize;
	}
	
	public void setMaxDuration(int duration) {
		this.maxDuration = duration;
	}

	public void startRecording() {
		if(!recording) beginRecording();
	}

	public void stopRecording() { if(recording) endRecording(); }

	private void beginRecording() {
		if(prepareRecorder()) {
			try {
				// The button switches to its stop appearance before the recorder starts. recording
				// is set only after start and the timer succeed, so a failure leaves it false.
				recordButton.setStyledText(recordLabel);
				recordButton.setAccessibilityLabel(startLabel);
				if(stopImage != null) {
					recordButton.setFocusedStyle(stopImage);
					recordButton.setBackgroundDrawable(stopImage.createPrimaryDrawable());
				} else
					recordButton.setBackgroundDrawable(backgroundDrawable);
				recorder.start();
				startTimer();
				recording = true;
			} catch (Exception e) { handleError(); }
		} else
			handleError();
	}

	private void endRecording() {
		try {
			// stop finalizes the file, so it must come before publishVideo.
			if(recorder != null) recorder.stop();
			stopTimer();
			recordButton.setEnabled(false);
			publishVideo();
			stopAndRelease();
			recording = false;
		} catch (Exception e) {
			// MediaRecorder.stop throws when no valid data was recorded. In that case the timer is
			// still cancelled and the error path releases the recorder and camera.
			stopTimer();
			handleError();
		}
	}
	
	public void setRecordImage(CellStyle recordImage) {
		this.recordImage = recordImage;
		// Applied at once. A null image keeps the current background, and buildLayout then falls
		// back to backgroundDrawable.
		if(recordImage != null) {
			recordButton.setFocusedStyle(recordImage);
			recordButton.setBackgroundDrawable(recordImage.createPrimaryDrawable());
		}
	}

	public void setRecordText(String recordText) {
		recordButton.setStyledText(recordText);
	}

	public void setStopImage(CellStyle stopImage) {
		this.stopImage = stopImage;
	}

	public void setRecordLabel(String recordLabel) {
		this.recordLabel = recordLabel;
	}

	public void setTimerImage(CellStyle timerImage) {
		this.timerImage = timerImage;
		// A null image leaves the default colored background that buildLayout applies.
		if(timerImage != null) {
			timerView.setSkin(timerImage);
			timerView.setBackgroundDrawable(timerImage.createPrimaryDrawable());
		}
	}

	@Override
	public void setControlsHidden(boolean hide) {
		// Only a change of state touches the view. GONE also gives the strip's space back to the
		// rest of the layout.
		if(controlsHidden != hide) {
			controlsHidden = hide;
			buttonLayout.setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void requestRotationLock() {
		// The rotation lock is not requested while a recording is running.
		if(!recording)
			super.requestRotationLock();
	}

	@Override
	public void setControlsHint(String hint) {
		recordButton.setAccessibilityLabel(hint);
	}

	public void setStartLabel(String startLabel) {
		this.startLabel = startLabel;
	}

	public void setAccessibility(LuaTable table, String timerLabel, int trait) {
		accessibilityTable = table;
		labelStyle = trait;
		timerView.setAccessibilityInfo(timerLabel, trait);
	}

	@Override
	public void resetControls() {
		// Restores recording settings, button and timer styles, accessibility data and listeners
		// to their starting values so the view can be reused. It does not release the camera.
		container.setVisibility(View.VISIBLE);
		flashMode = 4;
		setControlsHidden(false);
		displayRotation = -1;
		orientationMode = -1;
		scaleEnabled = false;
		scaleDetector = null;
		touchListener = null;
		stateListener = null;
		recordButton.setFocusedStyle(null);
		if(backgroundDrawable != null)
			recordButton.setBackgroundDrawable(backgroundDrawable);
		stopImage = null;
		stopTimer();
		timerView.setText(VideoCameraView.INITIAL_TIME);
		stopImage = null;
		timerView.setBackgroundDrawable(defaultBackground);
		autoFocusMode = 1;
		quality = MediaUtil.ORIENTATION_NORMAL;
		videoStabilization = false;
		maxDuration = -1;
		mimeType = MIME_MP4;
		lastOrientation = -1;
		orientationHint = 0;
		profile = null;
		recording = false;
		recordButton.setAccessibilityLabel(null);
		startLabel = null;
		timerView.setAccessibilityInfo(null, 1);
		accessibilityTable = null;
		labelStyle = 1;
	}

	public boolean isRecording() { return recording; }
	
	private void handleError() {
		// State 6 is reported before teardown, so the listener hears about the failure before the
		// camera goes away.
		if(stateListener != null)
			stateListener.onStateChanged(6);
		stopAndRelease();
	}

	private String buildAccessibilityLabel(LuaTable table, String a11yHint) {
		// Returns "" for a null table and null when a11yHidden is true. Otherwise it joins the
		// label, the timer hint and the table's hint with no separator, so a label "Elapsed " with
		// hint "5seconds" gives "Elapsed 5seconds".
		String a11yLabel = "";
		if(table == null)
			return a11yLabel;
		Object isHidden = table.getTable("a11yHidden");
		if ((isHidden != LuaNil.nil) && (Boolean)isHidden)
			return null;
		Object label = table.getTable("a11yLabel");
		if(label != LuaNil.nil)
			a11yLabel += (String)label;
		if(a11yHint != null)
			a11yLabel += a11yHint;
		Object hint = table.getTable("a11yHint");
		if(hint != LuaNil.nil)
			a11yLabel += (String)hint;
		return a11yLabel;
	}
	
	@Override
	public void releaseOverlayBitmap() {
		super.releaseOverlayBitmap();
		if(defaultBackground != null) {
			// Clearing the callback drops the drawable's reference to the view it was attached to.
			defaultBackground.setCallback(null);
			defaultBackground = null;
		}
	}

	/**
	 * Turns raw sensor angles into a recording orientation hint, taking into account whether the
	 * current camera faces front or back and the angle at which it is mounted.
	 */
	public class OrientationListener extends OrientationEventListener {

		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
			// Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90 and 350 gives 360. The
			// later %360 treats 360 the same as 0.
			int tmp = (orientation + 45)/90;
			int newOrientation = tmp * 90;
			if(newOrientation != lastOrientation) {
				lastOrientation = newOrientation;
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, cameraInfo);
				// A front camera subtracts the device angle and a back camera adds it. A back
				// camera mounted at 90 with the device at 270 gives 0; a front camera at 270 with
				// the device at 90 gives 180.
				if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					orientationHint = (cameraInfo.orientation - newOrientation + 360)%360;
				else
					orientationHint = (cameraInfo.orientation + newOrientation)%360;
			}
		}
	};
}
