/*
 * Builds one image view from the stored properties and re-applies the source and scale mode when
 * the script changes them after the build. buildView sets the loading and failure images and the
 * scale mode before it sets the source. showProperty acts only while the view exists, and cleanup
 * releases the view and marks the widget unbuilt. ImageListWidget also uses textOf and
 * applyScaleMode.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The image widget (the library's Image): its view is an ImageWidgetA in its container, showing the
 * image that the property "src" names: a drawable of the app, an image of its assets, or an http(s)
 * URL, which the view loads through CellStyle's cache and HttpConnection. "imageWhileDownloading"
 * and "imageWhenFailed" name the images shown meanwhile and on failure, and "imageScaleMode" how
 * the image fills the view.
 */
public class ImageWidget extends LuaWidget {

	public static final String KEY_SRC = "src";
	public static final String KEY_LOADING_IMAGE = "imageWhileDownloading";
	public static final String KEY_FAILED_IMAGE = "imageWhenFailed";
	public static final String KEY_SCALE_MODE = "imageScaleMode";

	/** Scale modes, as the image views number them: unscaled, fitted inside (the default), stretched. */
	public static final int SCALE_MATRIX = 1;
	public static final int SCALE_FIT_XY = 3;

	/** The image's view, built by getWidget. */
	private transient ImageWidgetA image;

	/** An image of the constructor's one table. */
	public ImageWidget(LuaTable main) {
		super(main, null);
	}

	/** An image of the constructor's main, layout and platform tables. */
	public ImageWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	protected View buildView(Context context) {
		image = new ImageWidgetA(context);
		String loading = textOf(super.getTable(KEY_LOADING_IMAGE));
		// An unset placeholder is not passed, so the view keeps its own default for it.
		if (loading != null) {
			image.setLoadingImage(loading);
		}
		String failed = textOf(super.getTable(KEY_FAILED_IMAGE));
		if (failed != null) {
			image.setErrorImage(failed);
		}
		applyScaleMode(image, super.getTable(KEY_SCALE_MODE));
		// An unset src passes a null URL.
		image.setImageUrl(textOf(super.getTable(KEY_SRC)));
		image.attachToContainer();
		return image.getContainerView();
	}

	/** Sets the view's scale mode by the number given: 1 unscaled, 3 stretched, else fitted inside. */
	static void applyScaleMode(ImageWidgetA view, Object mode) {
		Object number = CommonUtil.coerceValue(mode, CommonUtil.TYPE_NUMBER);
		// Anything that does not coerce to a number counts as 0. Example: nil, "abc" or 2 all give
		// the fitted-inside default, while 3 stretches.
		int value = number instanceof Double ? ((Double) number).intValue() : 0;
		if (value == SCALE_MATRIX) {
			view.setMatrixScale();
		} else if (value == SCALE_FIT_XY) {
			view.setFitXY();
		} else {
			view.setCenterInside();
		}
	}

	/** The text of a property, or null when it is not set. */
	static String textOf(Object value) {
		// Java null and LuaNil.nil both count as unset and give null, where LabelWidget.textOf
		// gives an empty string.
		return value == null || value == LuaNil.nil ? null : value.toString();
	}

	/** The value stored; a built image shows a changed source or scale mode. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// With no view there is nothing to update; the stored value is read when the view is
		// built.
		if (image == null || !(key instanceof String)) {
			return;
		}
		String name = ((String) key).intern();
		if (name == KEY_SRC) {
			image.setImageUrl(textOf(value));
		} else if (name == KEY_SCALE_MODE) {
			applyScaleMode(image, value);
		} else {
			// Loading and failure images changed after the build go, with all other keys, to
			// LuaWidget's handling.
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return "Image";
	}

	@Override
	public void cleanup() {
		if (image != null) {
			// The view's resources are released only if a view was built; the reference and state
			// are reset either way.
			image.releaseResources();
		}
		image = null;
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
