/*
 * Shows one image inside a LinearLayout container that it creates and adds itself to, taking the
 * image from a URL string, a local file path, a Uri, raw bytes or a Bitmap. Plain names resolve at
 * once through CellStyle.loadDrawable, while http(s) URLs and local paths go to an ImageLoadTask.
 * That task fills currentDrawable on a worker thread, and applyCurrentDrawable then shows it or a
 * fallback on the UI thread. loadState moves from IDLE to LOADING to PROCESSING and ends at BITMAP
 * or DEFAULT. Loading starts as soon as a source is set when loadMode is 1, otherwise once the
 * view is attached to a window. When sdkVersion is at most 3, static counters cap concurrent tasks
 * and queue the rest.
 */
package app.tables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

public class ImageCell extends ImageView {
	public static final String TAG = "KonyImage";
	private Context context = null;

	private LinearLayout container = null;

	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams childParams = null;
	public static final int GRAVITY_TOP_LEFT = 51;
	public static final int GRAVITY_TOP_CENTER = 49;
	public static final int GRAVITY_TOP_RIGHT = 53;
	public static final int GRAVITY_CENTER_VERTICAL_LEFT = 19;
	public static final int GRAVITY_CENTER = 17;
	public static final int GRAVITY_CENTER_VERTICAL_RIGHT = 21;
	public static final int GRAVITY_BOTTOM_LEFT = 83;
	public static final int GRAVITY_BOTTOM_CENTER = 81;
	public static final int GRAVITY_BOTTOM_RIGHT = 85;

	public static final int STATE_NONE = 0;
	public static final int STATE_IDLE = 1;
	public static final int STATE_CLEARED = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_PROCESSING = 3;
	public static final int STATE_DEFAULT = 4;
	public static final int STATE_BITMAP = 5;
	/**
	 * Holds one of the STATE_ values. Checks of the form getLoadState() <= STATE_PROCESSING treat
	 * IDLE, LOADING and PROCESSING as an unfinished load.
	 */
	private Integer loadState = STATE_IDLE;
	private String imageUrl = null;
	/**
	 * Copy of the last array passed to setPaddingArray, always four entries. updateMinimumHeight
	 * subtracts it from a height.
	 */
	private int[] padding = new int[] { 0, 0, 0, 0 };

	/**
	 * Bitmap owned by this view. recycleBitmap recycles it before each new source replaces it.
	 */
	private Bitmap bitmap = null;
	private Drawable placeholderDrawable = null;
	/**
	 * Result of the latest load. applyCurrentDrawable shows it, or shows the fallback or error
	 * icon when it is null.
	 */
	private Drawable currentDrawable = null;
	private Drawable fallbackDrawable = null;

	private boolean matchParentWidth = false;
	private boolean matchParentHeight = false;
	private float layoutWeight = 0.0f;

	/**
	 * Shared by every instance: an endless one-second full turn about the view's centre, built by
	 * the first constructor call.
	 */
	public static android.view.animation.RotateAnimation loadingAnimation;
	private Drawable loadingDrawable;

	private Drawable errorDrawable;
	/**
	 * With 1, setImageUrl and setLocalImagePath load at once. Otherwise they wait for attachment,
	 * and onAttachedToWindow loads only when this is 0.
	 */
	private int loadMode = 0;
	private static Hashtable<String, SoftReference<Bitmap>> bitmapCache = new Hashtable<String, SoftReference<Bitmap>>();
	private ImageLoadTask loadTask;
	/**
	 * Raised in the constructor and lowered in release.
	 */
	private static int instanceCount = 0;
	/**
	 * Number of tasks executing in the sdkVersion <= 3 mode. loadImage raises it, and
	 * onPostExecute or cancelPendingLoad lower it.
	 */
	private static int runningTaskCount = 0;

	/**
	 * The queue exists only when KonyMain.sdkVersion is at most 3; in that mode, loads
	 * beyond MAX_CONCURRENT_TASKS wait here, and every other access is guarded by the same check.
	 */
	private static Queue<ImageLoadTask> pendingTasks = KonyMain.sdkVersion <= 3 ? new LinkedList<ImageLoadTask>() : null;

	private final int MAX_CONCURRENT_TASKS = 20;

	public boolean containerAdded = false;

	private int intrinsicHeight;

	private int intrinsicWidth;

	private String sourcePath;
	private boolean localSource = false;

	private ImageStateListener listener;

	private boolean attachedToWindow = false;

	private boolean useIntrinsicSize = false;

	private boolean hasOverlayText = false;

	private BadgeView textOverlay = null;

	public static interface ImageStateListener {
		public void onImageStateChanged(boolean hasDrawable);
	}

	public void setLoadMode(int loadMode) {
		this.loadMode = loadMode;
	}

	/**
	 * The loading icon is shown until a source is set and loaded.
	 */
	public ImageCell(Context context) {
		super(context);
		this.context = context;

		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		loadingDrawable = CellStyle.loadDrawable("ic_image_loading_icon.png");
		errorDrawable = CellStyle.loadDrawable("ic_image_error_icon.png");
		setImageDrawable(loadingDrawable);
		if (loadingAnimation == null) {
			loadingAnimation = new android.view.animation.RotateAnimation(0.0f, 360.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
			loadingAnimation.setRepeatCount(android.view.animation.Animation.INFINITE);
			loadingAnimation.setDuration(1000);
		}
		setAdjustViewBounds(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		instanceCount++;
	}

	public void setPlaceholderImage(String drawableName) {
		Drawable drawable = CellStyle.loadDrawable(drawableName);
		if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
			((android.graphics.drawable.BitmapDrawable) drawable).setAntiAlias(true);
		}
		placeholderDrawable = drawable;
	}

	public void setFallbackImage(String drawableName) {
		Drawable drawable = CellStyle.loadDrawable(drawableName);
		if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
			((android.graphics.drawable.BitmapDrawable) drawable).setAntiAlias(true);
		}

		fallbackDrawable = drawable;
	}

	/**
	 * URLs are compared ignoring case, so "A.PNG" after "a.png" does nothing. Blank input is
	 * treated as null and hides the cell.
	 */
	public void setImageUrl(String url) {
		if (imageUrl != null && imageUrl.equalsIgnoreCase(url)) {
			// invocation with same URL, skip reload
			return;
		}

		if (url != null && url.trim().equals("")) {
			url = null;
		}

		if (imageUrl != null) {
			String loadSourcePath = imageUrl.trim().toLowerCase();
			if ((loadSourcePath.startsWith("http") || loadSourcePath.startsWith("https")) && getLoadState() <= STATE_PROCESSING) {
				cancelPendingLoad();
			}
		} else if (localSource) {
			cancelPendingLoad();
		}
		recycleBitmap();
		imageUrl = url;
		if (imageUrl == null) {
			setBackgroundDrawable(null);
			setContainerVisible(false);
		} else {
			setContainerVisible(true);
			setLoadState(STATE_IDLE);
			localSource = false;
			// When not loading here, onAttachedToWindow picks the URL up later because the state
			// was just set to IDLE.
			if (loadMode == 1 || attachedToWindow) {
				loadImage();
			}
		}
	}

	public void setLoadState(int state) {
		synchronized (loadState) {
			loadState = Integer.valueOf(state);
		}
	}

	public int getLoadState() {
		synchronized (loadState) {
			return loadState.intValue();
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Hiding makes the view GONE but the container only INVISIBLE, so the container keeps its
	 * space in its parent. The setters check for INVISIBLE to know when to show it again.
	 */
	public void setContainerVisible(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
		container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A state of -1 maps every visibility other than VISIBLE to GONE for the image view. The
	 * container always takes the value as given.
	 */
	public void setVisibilityForState(int state, int visibility) {
		if (state == -1) {
			setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
		} else {
			setVisibility(visibility);
		}
		container.setVisibility(visibility);
	}

	/**
	 * A width of 0 lets a LinearLayout parent size the container from the weight alone.
	 */
	public void setLayoutWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	/**
	 * Changes only the container params and leaves the matchParent flags unchanged, unlike
	 * setMatchParentWidth and setMatchParentHeight.
	 */
	public void setMatchParentSize(boolean matchParentWidth, boolean matchParentHeight) {
		containerParams.width = matchParentWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		containerParams.height = matchParentHeight ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	public void setMatchParentWidth(boolean matchParentWidth) {
		containerParams.width = matchParentWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		childParams.width = matchParentWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		this.matchParentWidth = matchParentWidth;
	}

	public void setMatchParentHeight(boolean matchParentHeight) {
		childParams.height = matchParentHeight ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		this.matchParentHeight = matchParentHeight;
	}

	public void setGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	/**
	 * Reads exactly four entries, so a shorter array throws ArrayIndexOutOfBoundsException before
	 * any insets are applied.
	 */
	public void setPaddingArray(int[] padding) {
		for (int index = 0; index < 4; index++) {
			this.padding[index] = padding[index];
		}
		InsetsHelper.applyInsets(padding, container, containerParams);
	}

	public void applyPaddingArray(int[] padding) {
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Acts only when the height matches the parent, and skips the relayout when the measured
	 * height already equals the inset-reduced value.
	 */
	public void updateMinimumHeight(int height) {
		if (!matchParentHeight) {
			return;
		}

		int minHeight = InsetsHelper.subtractInsets(height, padding);
		if (getMeasuredHeight() == minHeight) {
			return;
		}
		container.setMinimumHeight(minHeight);
		container.requestLayout();
	}

	/**
	 * Runs once per instance. It puts this view into the container and, while a load is
	 * unfinished, shows the spinning icon or the placeholder.
	 */
	public void attachToContainer() {
		if (containerAdded) {
			return;
		}
		container.setLayoutParams(containerParams);
		container.addView(this, childParams);

		if (placeholderDrawable == null) {
			if (getLoadState() <= STATE_PROCESSING) {
				setAnimation(loadingAnimation);
				loadingAnimation.start();
			}
		} else if (placeholderDrawable != null) {
			setAnimation(null);
			if (getLoadState() <= STATE_PROCESSING) {
				setImageDrawable(placeholderDrawable);
			}
			if (useIntrinsicSize) {
				intrinsicHeight = placeholderDrawable.getIntrinsicHeight();
				intrinsicWidth = placeholderDrawable.getIntrinsicWidth();
			}
		}
		containerAdded = true;
	}

	public View getContainer() {
		return container;
	}

	/**
	 * Example: with useIntrinsicSize, a 40x40 placeholder and a loaded 200x100 image, childParams
	 * become 40x40 when neither side matches the parent. FIT_XY then stretches the image into that
	 * 40x40 box.
	 */
	private void applyCurrentDrawable() {
		setAnimation(null);
		if (currentDrawable != null) {

			if (useIntrinsicSize) {
				if (placeholderDrawable != null) {
					intrinsicWidth = placeholderDrawable.getIntrinsicWidth();
					intrinsicHeight = placeholderDrawable.getIntrinsicHeight();
				} else {
					intrinsicWidth = currentDrawable.getIntrinsicWidth();
					intrinsicHeight = currentDrawable.getIntrinsicHeight();
				}
				if (!matchParentWidth) {
					childParams.width = intrinsicWidth;
				}
				if (!matchParentHeight) {
					childParams.height = intrinsicHeight;
				}

			}
			if (matchParentWidth || matchParentHeight || useIntrinsicSize) {
				setAdjustViewBounds(false);
				setScaleType(ScaleType.FIT_XY);
			}
			if (currentDrawable instanceof android.graphics.drawable.BitmapDrawable) {
				((android.graphics.drawable.BitmapDrawable) currentDrawable).setAntiAlias(true);
			}

			setImageDrawable(currentDrawable);
			setLoadState(STATE_BITMAP);
		} else {

			// A null result shows the fallback if one was set, otherwise the error icon unscaled,
			// and leaves the state at DEFAULT.
			if (fallbackDrawable != null) {
				setImageDrawable(fallbackDrawable);
			} else {
				setScaleType(ScaleType.CENTER);
				setImageDrawable(errorDrawable);
			}

			setLoadState(STATE_DEFAULT);
		}
	}

	/**
	 * Only a non-null path cancels an unfinished load. The new path is read later by
	 * ImageLoadTask, because localSource routes loadImage to the task.
	 */
	public void setLocalImagePath(String path) {
		setAnimation(null);

		if (path != null) {

			if (getLoadState() <= STATE_PROCESSING) {
				cancelPendingLoad();
			}
		}
		imageUrl = null;
		sourcePath = path;
		localSource = true;
		recycleBitmap();
		if (container.getVisibility() == View.INVISIBLE) {
			setContainerVisible(true);
		}
		if (loadMode == 1 || attachedToWindow) {
			loadImage();
		}
	}

	/**
	 * Loads synchronously on the calling thread. content and file schemes are decoded through
	 * MediaUtil, and any other scheme is passed as a path string to Drawable.createFromPath.
	 */
	public void setImageUri(Uri uri) {
		setAnimation(null);
		imageUrl = null;

		recycleBitmap();

		if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {

			Bitmap bitmap = MediaUtil.loadBitmap(uri, null);
			if (bitmap != null) {
				currentDrawable = new BitmapHolderDrawable(bitmap);
			} else {
				currentDrawable = null;
			}
		} else {
			currentDrawable = Drawable.createFromPath(uri.toString());
		}
		applyCurrentDrawable();
		if (container.getVisibility() == View.INVISIBLE) {
			setContainerVisible(true);
		}
		localSource = false;
	}

	private void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void setImageBytes(byte[] data) {
		setAnimation(null);
		recycleBitmap();
		bitmap = MediaUtil.decodeSampledBytes(data, -1, -1);

		currentDrawable = new BitmapHolderDrawable(bitmap);
		applyCurrentDrawable();

		if (container.getVisibility() == View.INVISIBLE) {
			setContainerVisible(true);
		}
		localSource = false;
	}

	/**
	 * Stores the bitmap and builds currentDrawable but does not display it. It only tells the
	 * listener whether a bitmap is present.
	 */
	public void setBitmapImage(Bitmap bitmap) {
		recycleBitmap();
		this.bitmap = bitmap;
		currentDrawable = bitmap != null ? new android.graphics.drawable.BitmapDrawable(bitmap) : null;
		if (listener != null) {
			listener.onImageStateChanged(bitmap != null);
		}
		localSource = false;
	}

	public Bitmap getLoadedBitmap() {
		return bitmap;
	}

	/**
	 * Does something only for an unfinished load. Resetting to IDLE lets a later attach or
	 * loadImage start over.
	 */
	private void cancelPendingLoad() {
		if (getLoadState() <= STATE_PROCESSING) {
			String path = "";
			if (imageUrl != null) {
				path = imageUrl.trim().toLowerCase();
			}
			if ((path.startsWith("http://") || path.startsWith("https://") || localSource) && loadTask != null && !loadTask.isCancelled()) {
				loadTask.cancel(true);
				// A task still in the queue never ran, so removing it is enough. If removal fails
				// the task was running, so its slot is freed by lowering runningTaskCount.
				if (KonyMain.sdkVersion <= 3) {
					if (pendingTasks != null) {
						if (!pendingTasks.remove(loadTask)) {
							runningTaskCount--;
						}
					}
				}
				loadTask = null;
			}
			setLoadState(STATE_IDLE);
		}
	}

	/**
	 * Cancels only when a URL is set, then drops every drawable's callback so none keeps a
	 * reference to this view.
	 */
	public void release() {
		String path = "";
		if (imageUrl != null) {
			path = imageUrl.trim().toLowerCase();
			cancelPendingLoad();
		}
		recycleBitmap();
		if (placeholderDrawable != null) {
			placeholderDrawable.setCallback(null);
			placeholderDrawable = null;
		}
		if (fallbackDrawable != null) {
			fallbackDrawable.setCallback(null);
			fallbackDrawable = null;
		}
		if (loadingDrawable != null) {
			loadingDrawable.setCallback(null);
			loadingDrawable = null;
		}
		if (errorDrawable != null) {
			errorDrawable.setCallback(null);
			errorDrawable = null;
		}
		setImageDrawable(null);
		instanceCount--;
	}

	// No-op.
	public static void clearImageCache() {
	}

	// No-op.
	public static void trimImageCache() {
	}

	@Override
	public void onDraw(android.graphics.Canvas canvas) {
		Drawable drawable = getDrawable();
		// Skips drawing a BitmapDrawable whose bitmap is null or recycled, since Canvas rejects
		// recycled bitmaps with an exception. The overlay text is then skipped too.
		if (drawable != null && (drawable instanceof android.graphics.drawable.BitmapDrawable)) {
			Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
		if (hasOverlayText) {
			textOverlay.draw(canvas);
		}
	}

	@Override
	public void onAttachedToWindow() {
		attachedToWindow = true;
		// Loading only from IDLE keeps a re-attached cell from reloading an image it already shows
		// or is fetching.
		if (loadMode == 0 && getLoadState() == STATE_IDLE) {
			loadImage();
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		// A local image is recycled and set back to IDLE, so the next attach reads the file again.
		// Remote images stay in place.
		if (localSource) {
			recycleBitmap();
			setLoadState(STATE_IDLE);
		}
		super.onDetachedFromWindow();
	}

	public void loadImage() {
		if (imageUrl == null && !localSource) {
			recycleBitmap();
			setContainerVisible(false);
		} else {
			setLoadState(STATE_LOADING);
			if (placeholderDrawable != null) {
				setImageDrawable(placeholderDrawable);
				setAnimation(null);
			} else {
				setImageDrawable(loadingDrawable);
				setAnimation(loadingAnimation);
				loadingAnimation.start();
			}
			String path = "";
			if (imageUrl != null) {
				path = imageUrl.trim().toLowerCase();
			}
			if (!path.startsWith("http://") && !path.startsWith("https://") && !localSource) {
				setLoadState(STATE_PROCESSING);
				currentDrawable = CellStyle.loadDrawable(imageUrl);
				applyCurrentDrawable();
			} else {
				loadTask = new ImageLoadTask();
				if (KonyMain.sdkVersion > 3) {
					loadTask.execute(new String[0]);
				} else {
					// Floors the counter at zero before comparing it with the cap.
					if (runningTaskCount < 0) {
						runningTaskCount = 0;
					}
					// Example: with 20 tasks running, the 21st is queued. When one finishes,
					// onPostExecute starts the queued task without lowering the count, so it stays
					// at 20.
					if (runningTaskCount < MAX_CONCURRENT_TASKS) {
						loadTask.execute(new String[0]);
						runningTaskCount++;
					} else {
						pendingTasks.offer(loadTask);
					}
				}
			}
		}
	}

	/**
	 * Inner class that writes the outer view's fields. doInBackground sets bitmap and
	 * currentDrawable off the UI thread, and onPostExecute applies them on it. A cancelled task
	 * gets onCancelled instead, which resets the state to IDLE.
	 */
	public class ImageLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		public void onCancelled() {
			super.onCancelled();
			setLoadState(STATE_IDLE);
		}

		@Override
		public void onPostExecute(Void result) {
			applyCurrentDrawable();
			if (KonyMain.sdkVersion <= 3) {
				ImageLoadTask loadTask = pendingTasks.poll();
				if (loadTask != null) {
					loadTask.execute(new String[0]);
				} else {
					runningTaskCount--;
				}
			}
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute() {
			// Moves only LOADING to PROCESSING, so a state set in the meantime is not overwritten.
			if (getLoadState() == STATE_LOADING) {
				setLoadState(STATE_PROCESSING);
			}
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(String... params) {

			// If reading the file throws IOException, currentDrawable keeps its earlier value, and
			// onPostExecute shows that value or the fallback.
			if (ImageCell.this.localSource) {
				try {
					byte[] buffer = ByteCodec.readBytes(ImageCell.this.sourcePath);
					ImageCell.this.recycleBitmap();
					ImageCell.this.bitmap = MediaUtil.decodeSampledBytes(buffer, -1, -1);
					ImageCell.this.currentDrawable = new BitmapHolderDrawable(ImageCell.this.bitmap);
				} catch (IOException e) {
				}
			} else {
				// The cache lookup runs between beginImageLoad and endImageLoad. Any result that
				// is not a BitmapDrawable leaves currentDrawable unchanged.
				KonyMain.getActContext().beginImageLoad();
				Object ret = CellStyle.getCachedImage(getImageUrl());
				if (ret != null && (ret instanceof android.graphics.drawable.BitmapDrawable)) {
					ImageCell.this.currentDrawable = (BitmapHolderDrawable) ret;
				}
				KonyMain.getActContext().endImageLoad();
			}
			return null;
		}
	}

	public void setStateListener(ImageStateListener listener) {
		this.listener = listener;
	}

	public void setUseIntrinsicSize(boolean useSize) {
		this.useIntrinsicSize = useSize;
	}

	/** Draws the image unscaled through the image matrix. */
	public void setMatrixScale() {
		setAdjustViewBounds(false);
		setScaleType(ScaleType.MATRIX);
	}

	/** Stretches the image to the view's bounds. */
	public void setFitXY() {
		setAdjustViewBounds(false);
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Blank text hides the overlay but keeps the BadgeView for reuse. A null style leaves the
	 * previous style in place, and postInvalidate redraws from any thread.
	 */
	public void setOverlayText(String text, CellStyle style) {
		if (text == null || text.trim().length() <= 0) {
			if (textOverlay != null) {
				textOverlay.setText("");
			}
			hasOverlayText = false;
		} else {
			if (textOverlay == null) {
				textOverlay = new BadgeView(this);
			}
			textOverlay.setText(text);
			if (style != null) {
				textOverlay.setStyle(style);
			}
			hasOverlayText = true;
		}
		postInvalidate();
	}

	/**
	 * Has no effect when sdkVersion is at most 3.
	 */
	public void setAccessibilityLabel(String label) {
		if (KonyMain.sdkVersion > 3) {
			ImageCell.this.setFocusable(true);
			ImageCell.this.setContentDescription(label);
		}
	}

}
