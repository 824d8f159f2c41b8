/*
 * Builds a still or video camera preview and links its capture callback and button text to the
 * widget's properties. The constructor checks the needed permissions before anything else is set
 * up, and copies the layout and platform tables only when they are given. buildView makes the
 * preview, sets it to full width and 240 high, and shows the text; the video flag picks the view
 * class and how the text is shown. cleanup releases the camera before dropping the preview.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * The camera widget (the library's Camera, and VideoCamera for video): its view is a CameraPreview
 * (a VideoCameraView) with its capture (record and stop) button showing the property "text". What the
 * preview hands its capture callback, the picture's or the video's Uri in the media store (null
 * when it failed), goes to the Function of "onCapture" with the widget, through the UI handler.
 * It is made only with the permissions that the capture needs: the camera and storage, and for
 * video the microphone (RuntimePermissions asks for them; denied, the constructor fails with 2300).
 */
public class CameraWidget extends LuaWidget {

	/** The capture (record) button's text. */
	public static final String KEY_TEXT = "text";
	/** The capture callback. */
	public static final String KEY_ON_CAPTURE = "onCapture";

	/** Whether it records video (VideoCamera). */
	private final boolean video;
	/** The widget's view, built by getWidget. */
	private transient CameraPreview preview;

	/** A camera of the constructor's main, layout and platform tables (null when not given). */
	public CameraWidget(LuaTable main, LuaTable layoutTable, LuaTable platform, boolean video) {
		super(main, null);
		this.video = video;
		// Permissions are checked first, so a denied one stops construction before the widget is
		// set up further; the microphone is asked for only for video.
		RuntimePermissions.ensurePermission(RuntimePermissions.PERMISSION_CAMERA
				| RuntimePermissions.PERMISSION_WRITE_EXTERNAL_STORAGE
				| (video ? RuntimePermissions.PERMISSION_RECORD_AUDIO : 0), "denied");
		if (layoutTable != null) {
			layoutProperties = layoutTable;
			platformProperties = platform;
			copyCommonEntries(main, layoutTable, platform);
		}
	}

	@Override
	protected View buildView(Context context) {
		preview = video ? new VideoCameraView(context) : new CameraPreview(context);
		preview.setCaptureCallback(new ResultListener() {
			public void onResult(boolean status, Object result) {
				// The status flag is not passed on; only the result goes to onCapture.
				postEvent(getTable(KEY_ON_CAPTURE), result);
			}
		});
		preview.setupHolder();
		preview.setFullWidth(true);
		preview.buildLayout();
		preview.setHeight(240);
		showText();
		return preview.getContainer();
	}

	/** The camera's preview, or null until its view is built. */
	CameraPreview getPreview() {
		return preview;
	}

	private void showText() {
		String text = LabelWidget.textOf(super.getTable(KEY_TEXT));
		// A video widget's preview is always a VideoCameraView, since buildView makes one, so
		// these casts hold. The text goes to both the record text and the record label.
		if (video) {
			((VideoCameraView) preview).setRecordText(text);
			((VideoCameraView) preview).setRecordLabel(text);
		} else {
			preview.setControlsText(text);
		}
	}

	/** The value stored; a built camera shows a changed text. */
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// Only a text change reaches a built preview; other keys are only stored.
		if (preview != null && KEY_TEXT.equals(key)) {
			showText();
		}
	}

	@Override
	public String getType() {
		return video ? "VideoCamera" : "Camera";
	}

	@Override
	public void cleanup() {
		if (preview != null) {
			preview.releaseCamera();
			preview = null;
		}
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
