/*
 * An ImageView that shows one image taken from a remote http(s) URL, a bundled resource or asset
 * name, a file, content or resource Uri, a byte array, a stream or a Bitmap, and plays GIF content
 * by decoding it into an android.graphics.Movie that onDraw paints frame by frame. setImageUrl
 * stores the URL, checks whether it names a GIF, and calls loadImage either at once or later from
 * onAttachedToWindow; a remote URL is first looked up with getCachedDrawable and otherwise fetched
 * by a UrlLoadTask, whose result goes through onImageLoaded to applyLoadedImage. loadState is
 * ordered queued < loading < loaded < failed < shown, and several checks treat anything up to
 * STATE_LOADED as a load still in progress. The view sits inside its own LinearLayout container,
 * and the weight, margin, gravity and size setters edit that container's layout params. onMeasure
 * applies optional max sizes and, for a GIF, works out the scale and centering offsets that onDraw
 * uses.
 */
package app.tables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The static fields here (spinAnimation, instanceCount, activeTaskCount, pendingTasks) are shared
 * by every instance, so changes made through one widget affect all the others.
 */
public class ImageWidgetA extends ImageView implements Toggleable {
    public static final String TAG = "KonyImage";

    // Containing view:
    private LinearLayout container = null;
    /**
     * wrapParams are the container's params in its parent, and the weight, margin, gravity and
     * fill setters mutate this one object; matchParams make this view fill the container.
     */
    private LinearLayout.LayoutParams wrapParams = null;
    private LinearLayout.LayoutParams matchParams = null;

    // Layout / animation:
    private static final int ANIM_DURATION = 1000;  // millis

    // Gravity constants
    public static final int GRAVITY_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int GRAVITY_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int GRAVITY_LEFT_CENTER = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_RIGHT_CENTER = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

    // Movie:
    private long movieStart;
    /**
     * movieStart is the uptime when GIF playback began, with 0 meaning not started yet, and
     * movieTime is the position within one loop that updateMovieTime computes for onDraw.
     */
    private int movieTime = 0;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    /**
     * When both fitXy and matrixMode are false, onMeasure scales a GIF uniformly and centers it on
     * the longer axis.
     */
    private boolean fitXy = false;
    private boolean matrixMode = false;

    // Loading state:
    public static final int STATE_QUEUED = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_LOADED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_SHOWN = 5;
    /**
     * The numeric order of the states matters, because cancelPendingLoad, updateLoadingAnimation
     * and setImageUrl compare with <= STATE_LOADED to mean queued, loading or loaded.
     */
    private Integer loadState = STATE_QUEUED;

    // Image holders:
    private InputStream pendingStream = null;
    /**
     * pendingStream holds the raw or asset stream that checkMovieType opens for a local GIF, and
     * loadImage decodes the Movie from it and then closes it.
     */
    private byte[] pendingBytes = null;
    private String imageUrl = null;
    private int[] margins = new int[] {0, 0, 0, 0};
    /**
     * The base padding is kept here so that setLevel can scale it by a percentage without losing
     * the original values.
     */
    private Rect paddingRect = null;
    private Bitmap bitmap = null;
    private Drawable loadingDrawable = null;
    /**
     * The image to show once loading finishes; if it is null when applyLoadedImage runs, the error
     * image is shown instead.
     */
    private Drawable displayDrawable = null;
    /**
     * Raw GIF bytes from a remote load, decoded into movie by onImageLoaded.
     */
    private byte[] movieBytes = null;
    private Drawable errorDrawable = null;
    private Drawable pressedDrawable = null;
    private StateListDrawable stateDrawable;
    /**
     * The state list is used only when this flag is set and both a pressed image and a display
     * image exist.
     */
    private boolean stateListEnabled = false;
    private boolean isMovie = false;
    /**
     * Created by the first constructor and shared by all instances: a full turn around the view's
     * center every ANIM_DURATION ms, repeated forever.
     */
    public static RotateAnimation spinAnimation;
    private Drawable defaultLoadingDrawable;
    private Drawable defaultErrorDrawable;
    /**
     * These are offsets in view pixels, set in onMeasure, that center a GIF in onDraw.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    // Async loading:
    private int loadMode = 0;
    /**
     * The remote load currently in flight for this widget; cancelPendingLoad cancels it and sets
     * it back to null.
     */
    private UrlLoadTask urlTask;
    private static int instanceCount = 0;
    /**
     * activeTaskCount and pendingTasks limit concurrent remote loads to MAX_CONCURRENT_LOADS, but
     * only at platform level 3 or lower; at higher levels neither is used.
     */
    private static int activeTaskCount = 0;
    private static Queue<UrlLoadTask> pendingTasks = null;
    private final int MAX_CONCURRENT_LOADS = 20;
    /**
     * Set by onAttachedToWindow or setAttached; while it is true, setImageUrl starts the load
     * immediately.
     */
    private boolean attached;
    /**
     * The visibility last asked for through setVisibilityState; applyLoadedImage shows a hidden
     * container again only when this is true.
     */
    private boolean shouldShow = true;

    static {
        // The queue of waiting loads is only used on very old platform versions.
        if (KonyMain.sdkVersion <= 3) {
            pendingTasks = new LinkedList<UrlLoadTask>();
        }
    }

    private Movie movie;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    public boolean addedToContainer = false;

    /**
     * A value of -1 or any other negative value means no cap; otherwise the setters store the cap
     * in pixels, converted from dp.
     */
    private int maxHeight = -1;
    private int maxWidth = -1;
    private LoadListener loadListener;
    private boolean useWeight = false;

    // When set, a remote image is first looked up through SkinStyle.loadResource
    // before the loading indicator is shown.
    public boolean autoLoad = false;

    /*
     * Badge view support
     */
    private boolean hasOverlay = false;
    /**
     * Created lazily by setOverlayText and drawn over the image in onDraw while hasOverlay is
     * true.
     */
    private BadgeView overlay = null;

    /**
     * Passed to getCachedDrawable and captured by each UrlLoadTask when that task is constructed.
     */
    private Boolean animationOn = true;
    /*
     * Padding scale in percent
     */
    private int paddingPercent;

    /**
     * A flag read and written only through setEnabled2 and isEnabled2, separate from View's own
     * enabled state.
     */
    private boolean enabled = false;

    /**
     * Builds the container and both params objects, loads the default loading and error icons, and
     * shows the loading icon right away so the view is never blank while it waits for a URL.
     */
    public ImageWidgetA(Context context) {
        super(context);
        container = new LinearLayout(context);
        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        defaultLoadingDrawable = CellStyle.loadDrawable("ic_image_loading_icon.png");
        defaultErrorDrawable = CellStyle.loadDrawable("ic_image_error_icon.png");
        setImageDrawable(defaultLoadingDrawable);
        if (spinAnimation == null) {
            spinAnimation = new RotateAnimation(0, 360,
                   Animation.RELATIVE_TO_SELF, 0.5f,
                   Animation.RELATIVE_TO_SELF, 0.5f);
            // A repeat count of -1 is Animation.INFINITE, so the spinner keeps turning until
            // setAnimation(null) removes it.
            spinAnimation.setRepeatCount(-1);
            spinAnimation.setDuration(ANIM_DURATION);
        }
        // Start with auto adjust view bounds.
        setAdjustViewBounds(true);
        // Counts live widgets; releaseResources decrements it, so it stays accurate only if that
        // method runs once per widget.
        instanceCount++;
    }

    /**
     * Mode 1 makes setImageUrl load at once; mode 0 lets onAttachedToWindow load a queued URL;
     * with any other value a load starts only when setImageUrl runs on an already attached view.
     */
    public void setLoadMode(int i) {
        loadMode = i;
    }

    /**
     * Replaces the spinner with a still image during loads; a bitmap drawable gets anti-aliasing
     * so it draws smoothly when scaled.
     */
    public void setLoadingImage(String url) {
        Drawable d = (Drawable)CellStyle.loadDrawable(url);
        if (d instanceof BitmapDrawable)
            ((BitmapDrawable)d).setAntiAlias(true);
        loadingDrawable = d;
    }

    public void setErrorImage(String url) {
    	Drawable d = (Drawable)CellStyle.loadDrawable(url);
		if (d instanceof BitmapDrawable)
			((BitmapDrawable)d).setAntiAlias(true);
		errorDrawable = d;
    }

    /**
     * Setting the same URL again, compared without case, does nothing, so "A.png" followed by
     * "a.png" keeps the current image; a blank string is treated as null, which hides the view.
     */
    public void setImageUrl(String url) {
        if (imageUrl != null && imageUrl.equalsIgnoreCase(url))
            return;
        if (url != null) {
            if (url.trim().equals("")) { // Empty url handling
                url = null;
            }
        }
        // An earlier remote load that has not been shown or failed yet is cancelled, so its result
        // cannot arrive after the new URL has taken over.
        if ((imageUrl != null)
                && ((imageUrl.trim().toLowerCase().startsWith("http")) || (imageUrl.trim().toLowerCase().startsWith("https")))
                && (getLoadState() <= STATE_LOADED)) {
            cancelPendingLoad();
        }

        clearBitmap();
        imageUrl = url;

        // Check for movie:
        checkMovieType();

        // With no URL, both the view and the container are hidden and the background is cleared.
        if (url == null) {
            setBackgroundDrawable(null);
            setShown(false);
        } else {
            setShown(true);
            setLoadState(STATE_QUEUED);
            // Otherwise the load waits for onAttachedToWindow, which runs it only in load mode 0.
            if (loadMode == 1 || attached)
            	loadImage();

        }
    }

    public void setLoadState(int state) {
        synchronized (loadState) {
            loadState = state;
        }
    }

    public int getLoadState() {
        synchronized (loadState) {
            return loadState;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * When hidden, the view becomes GONE but the container only INVISIBLE, and applyLoadedImage
     * tests for that INVISIBLE state to decide whether to show it again.
     */
    public void setShown(boolean shown) {
        setVisibility(shown ? View.VISIBLE : View.GONE);
        container.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With state -1, any value other than VISIBLE hides the view as GONE; otherwise setValue is
     * applied as given, and the container always receives setValue unchanged.
     */
    public void setVisibilityState(int state, int setValue) {
        shouldShow = (setValue == View.VISIBLE) ? true : false;
        if (state == -1) {
        	setVisibility((setValue == View.VISIBLE) ? View.VISIBLE : View.GONE);
        } else {
            setVisibility(setValue);
        }
        container.setVisibility(setValue);
    }

    /**
     * A width of 0 together with a weight lets the parent LinearLayout share out the space, and
     * this only works because the container holds this same params object.
     */
    public void setWeight(float weight) {
        useWeight = true;
        wrapParams.width = 0;
        wrapParams.weight = weight;
        requestLayout();
    }

    public void setLayoutHeight(int height) {
    	wrapParams.height = height;
    	container.setLayoutParams(wrapParams);
    }

    /**
     * The shared params object is mutated without requesting a layout, so the change shows up the
     * next time the container is laid out.
     */
    public void setFillSize(boolean fill_width, boolean fill_height) {
        wrapParams.width = fill_width ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        wrapParams.height = fill_height ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setLayoutGravity(int gravity) {
        wrapParams.gravity = gravity;
        container.setGravity(gravity);
    }

    /**
     * Copies exactly four entries, so an array shorter than four throws
     * ArrayIndexOutOfBoundsException, and any entries past the fourth are ignored.
     */
    public void setLayoutMargins(int[] newMargins) {
        for (int i = 0; i < margins.length; i++) {
            margins[i] = newMargins[i];
        }
        InsetsHelper.applyInsets(margins, container, wrapParams);
        container.setLayoutParams(wrapParams);
    }

    /**
     * The entries are taken in the order left, top, right, bottom and also stored in paddingRect,
     * so setLevel can scale them later.
     */
    public void setPaddingValues (int[] paddingValues) {
        paddingRect = new Rect();
        paddingRect.left = paddingValues[0];
        paddingRect.top = paddingValues[1];
        paddingRect.right = paddingValues[2];
        paddingRect.bottom = paddingValues[3];
        setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
    }

    /**
     * Runs only once per widget, placing this view inside the container at full size and starting
     * the loading indicator.
     */
    public void attachToContainer() {
        if (addedToContainer)
            return;
        container.setLayoutParams(wrapParams);
        container.addView(this, matchParams);
        updateLoadingAnimation();
        addedToContainer = true;
    }

    public View getContainerView() {
        return container;
    }

    /**
     * A custom loading image is shown without animation, while the default path spins the view as
     * long as the load is not yet shown or failed.
     */
    public void updateLoadingAnimation() {
        if (loadingDrawable != null) {
            if (loadingDrawable != null) {
                setAnimation(null);
                if (getLoadState() <= STATE_LOADED) {
                    setImageDrawable(loadingDrawable);
                }
            }
        } else if (getLoadState() <= STATE_LOADED){
            setAnimation(spinAnimation);
            spinAnimation.start();
        }
    }

    /**
     * Settles the final display: a pressed/normal state list when one is configured, else the
     * plain drawable marked STATE_SHOWN, else the error image marked STATE_FAILED.
     */
    private void applyLoadedImage() {
        setAnimation(null);
        isMovie = false;
        // applyStateDrawable does not change loadState, so this branch leaves the state wherever
        // it was.
        if (stateListEnabled && pressedDrawable != null && displayDrawable != null) {
            applyStateDrawable();
        } else if (displayDrawable != null) {
            if (displayDrawable instanceof BitmapDrawable)
                ((BitmapDrawable)displayDrawable).setAntiAlias(true);
            setImageDrawable(displayDrawable);
            setLoadState(STATE_SHOWN);
        } else {
            resetToError();
        }
        // Shows the container again if setShown(false) hid it earlier, unless setVisibilityState
        // asked for it to stay hidden.
        if (container.getVisibility() == View.INVISIBLE && shouldShow)
            setShown(true);
    }

    /**
     * Clears imageUrl so that setting the same URL again is not skipped by the early return in
     * setImageUrl, and lets the caller retry.
     */
    public void resetToError() {
        imageUrl = null;
        bitmap = null;
        displayDrawable = null;
        setAnimation(null);
        if (errorDrawable != null)
            setImageDrawable(errorDrawable);
        else
        	setImageDrawable(defaultErrorDrawable);
        setLoadState(STATE_FAILED);
    }

    /**
     * Does nothing at platform level 3 or lower; a null text makes the view unfocusable and gives
     * it an empty description.
     */
    public void setAccessibilityText(String text) {
        if (KonyMain.sdkVersion > 3)
        {
            if(text != null)
            {
            	setFocusable(true);
                setContentDescription(text);
            }
            else
            {
            	setFocusable(false);
                setContentDescription("");
            }
        }
    }

    public void clearAccessibilityText() {
    	setFocusable(false);
        setContentDescription(null);
    }

    // Utility functions.
    public void loadFromPath(String path) {
        setAnimation(null);
        imageUrl = null;
        try {
            byte[] bytes = ByteCodec.readBytes(path);
            clearBitmap();
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            Bitmap bmp = BitmapFactory.decodeStream(stream);
            // EXIF rotation is applied only at Honeycomb or later and only to a bitmap that
            // decoded successfully.
            if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && bmp != null) {
                bmp = MediaUtil.applyExifRotation(bytes, bmp);
            }
            bitmap = bmp;
            displayDrawable = bitmap != null ? new BitmapHolderDrawable(bitmap) : null;
            stream.close();
        } catch (IOException e) {
        }
        applyLoadedImage();
    }

    /**
     * content and file URIs are decoded through MediaUtil, an android.resource URI takes its last
     * path segment as a numeric resource id, and any other scheme is read as a file path.
     */
    public void setImageUri(Uri uri) {
        setAnimation(null);
        imageUrl = null;
        clearBitmap();
        
        if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
            Bitmap bitmap = MediaUtil.loadBitmap(uri, null);
            if (bitmap != null) {
                // URIs containing "contacts" skip EXIF rotation.
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && !uri.toString().contains("contacts")) {
                    bitmap = MediaUtil.applyExifRotation(uri, bitmap);
                }
                displayDrawable = new BitmapHolderDrawable(bitmap);
            } else {
                displayDrawable = null;
            }
        } else {
        	if(uri.getScheme().equals("android.resource")){
        		displayDrawable = KonyMain.getActContext().getResources().getDrawable(Integer.parseInt(uri.getLastPathSegment()));
        	} else{ 
        		displayDrawable = Drawable.createFromPath(uri.toString());
        	}
        }
        applyLoadedImage();
    }

    /**
     * A null stream is ignored and the current image stays; otherwise decoding runs on a
     * background thread through StreamLoadTask.
     */
    public void setImageStream(InputStream stream) {
        if (stream == null)
            return;
        setAnimation(null);
        imageUrl = null;
        clearBitmap();
        new StreamLoadTask().execute(stream);
    }

    private void clearBitmap() {
        bitmap = null;
    }

    /**
     * Decodes with maxWidth and maxHeight as sampling limits, where -1 means no limit, and then
     * applies EXIF rotation at Honeycomb or later.
     */
    public void setImageBytes(byte[] bytes) {
        setAnimation(null);
        clearBitmap();
        int maxWidth = this.maxWidth;
        int maxHeight = this.maxHeight;
        Bitmap bitmap = MediaUtil.decodeSampledBytes(bytes, maxWidth, maxHeight);
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && bitmap != null) {
            bitmap = MediaUtil.applyExifRotation(bytes, bitmap);
        }
        this.bitmap = bitmap;
        if (bitmap != null) {
            displayDrawable = new BitmapHolderDrawable(bitmap);
        }
        applyLoadedImage();
    }

    /**
     * Returns the most recently decoded bitmap, which is null after a URL load, a Uri resource
     * load or clearBitmap.
     */
    public Bitmap getBitmap2() {
        return bitmap;
    }

    /**
     * Decodes on a background thread and closes the stream there; onPostExecute runs on the UI
     * thread, applies the size caps and then shows the result.
     */
    public class StreamLoadTask extends AsyncTask<InputStream, Integer, Bitmap> {
        public Bitmap doInBackground(InputStream... streams) {
            Bitmap bitmap = null;
            if (streams[0] == null)
                return null;
            InputStream is = streams[0];
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute (Bitmap result) {
            // A stream that fails to decode leaves the view unchanged, without switching to the
            // error image.
            if (result == null)
                return;
            result = MediaUtil.scaleBitmap(result, maxWidth, maxHeight);
            bitmap = result;
            if (bitmap != null) {
                displayDrawable = new BitmapHolderDrawable(bitmap);
            } else {
                displayDrawable = null;
            }
            applyLoadedImage();
        }
    }

    /**
     * Expects imageUrl to be non-null, because it is trimmed here; every caller checks that first.
     */
    private void cancelPendingLoad() {
        if (getLoadState() <= STATE_LOADED) {
            String tmUrl = imageUrl.trim().toLowerCase();
            if (tmUrl.startsWith("http://") || tmUrl.startsWith("https://"))
            {
                if (urlTask != null && !urlTask.isCancelled())
                {
                    urlTask.cancel(true);
                    if (KonyMain.sdkVersion <= 3) {
                        // At level 3 or lower, a task that could not be removed from the waiting
                        // queue was already running, so it gives up its slot in the active count.
                        if (pendingTasks != null && !pendingTasks.remove(urlTask))
                            activeTaskCount--;
                    }
                    urlTask = null;
                }
            }
            // Going back to STATE_QUEUED lets onAttachedToWindow start the load again later.
            setLoadState(STATE_QUEUED);
        }
    }

    /**
     * Drops the default icons and detaches their callbacks so they no longer refer to this view;
     * after this call, resetToError and loadImage have no default image to show.
     */
    public void releaseResources()
    {
    	if(defaultLoadingDrawable != null) defaultLoadingDrawable.setCallback(null);
    	defaultLoadingDrawable = null;    	
        if(defaultErrorDrawable != null) defaultErrorDrawable.setCallback(null);
        defaultErrorDrawable = null;
        
        clearImage();
        instanceCount--;        
    }
    
    /**
     * Cancels any pending remote load and detaches the state-list, loading and error drawables, so
     * later loads fall back to the default icons.
     */
    public void clearImage()
    {
    	String tmpImageurl ="";
    	if (imageUrl != null) {
    		tmpImageurl = imageUrl.trim().toLowerCase();
            cancelPendingLoad();
        }
    	if (stateDrawable!=null) stateDrawable.setCallback(null);
    	stateDrawable = null;
    	imageUrl = null;
        clearBitmap();
        if (loadingDrawable!=null) loadingDrawable.setCallback(null);
        loadingDrawable = null;
        if (errorDrawable!=null) errorDrawable.setCallback(null);
        errorDrawable = null;
        setImageDrawable(null);
    }
    
    public static void warmUp() {
    }

    /**
     * At Jelly Bean or later the redraw is timed to the next animation frame rather than queued at
     * once.
     */
    private void invalidateView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            this.postInvalidateOnAnimation();
        else
            this.invalidate();
    }

    /**
     * Playback position is the elapsed time modulo the GIF duration: started at 10000 ms, now at
     * 12500 ms, with a 1000 ms duration, gives 500.
     */
    private void updateMovieTime() {
        long cur = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = cur;
        }
        int dur = movie.duration();
        // A reported duration of 0 is treated as 1000 ms so that the modulo never divides by zero.
        if (dur == 0) {
            dur = 1000;
        }
        movieTime = (int) ((cur - movieStart) % dur);
    }

    /**
     * A GIF is drawn directly onto the canvas at the computed scale and offset; any other image is
     * drawn by ImageView, with the badge painted on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Drawable myImage = getDrawable();
        if (isMovie && movie != null) {
            super.onDraw(canvas);
            movie.setTime(movieTime);

            // We need to clear the image if we are displaying this because it
            // will stay in the view:
            if (myImage != null)
                setImageDrawable(null);

            // Saves the canvas matrix so that restore removes the scale before the next draw.
            canvas.save(1);
            // canvas.scale() uses pre-concat for its matrix... we have to offset
            // our translation WRT the scale factor to make this work:
            updateMovieTime();
            canvas.scale(scaleX, scaleY);
            movie.draw(canvas, offsetX / scaleX, offsetY / scaleX);
            canvas.restore();
            
            // Invalidating on every draw keeps the GIF animating for as long as it is showing.
            this.invalidate();
        } else {
            // A recycled bitmap cannot be drawn, so in that case the whole draw, badge included,
            // is skipped.
            if (myImage != null && myImage instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable)myImage).getBitmap();
                if (b == null || b.isRecycled())
                    return;
            }
            super.onDraw(canvas);
            if (hasOverlay)
                overlay.draw(canvas);
        }
    }
    
    public void setAttached(boolean isAttached) {
    	attached = isAttached;
    }
    
    /**
     * The deferred load runs only in load mode 0 and only if the URL is still queued, not already
     * loading or done.
     */
    @Override
    public void onAttachedToWindow() {
    	attached = true;
        if (loadMode == 0 && getLoadState() == STATE_QUEUED) {
            loadImage();
        }
        super.onAttachedToWindow();
    }
    
    public void setAutoLoad(boolean b)
    {
    	autoLoad =b;
    }
    
    /**
     * Routes imageUrl to a cached image, a background fetch, a bundled GIF or a bundled still
     * image; any exception is swallowed and leaves the view as far as it had got.
     */
    public void loadImage() {
        if (imageUrl != null) {            
	            try{
		            // Marking the load as started before anything else stops the attach path from
		            // starting it a second time.
		            setLoadState(STATE_LOADING);
		 
		            // With autoLoad, a cached remote image is shown before any loading indicator
		            // appears, which avoids a flash of the spinner.
		            if (autoLoad) {
		                String tmUrl = imageUrl.trim().toLowerCase();
		                if ((tmUrl.startsWith("http://")) || (tmUrl.startsWith("https://")))
		                {
		                	Object o = CellStyle.getCachedDrawable(imageUrl, animationOn);
		                	
		                	// A cached BitmapDrawable is shown as a still image, and cached bytes
		                	// are treated as a GIF.
		                	if (o != null) {	                		
		                		if (o instanceof BitmapDrawable) {	                			
		                        	displayDrawable = (BitmapDrawable)o;
		                            setImageDrawable(displayDrawable);
		                            setLoadState(STATE_LOADED);
		                            applyLoadedImage();
		                            return;
		                		} else if (o instanceof byte[]) {	                			                			
		                			decodeMovieBytes((byte[])o);		                		
		        	                return;
		                		}		                	
		                	}
		                }
		            }
	                
		            // A custom loading image is shown still, while the default one spins.
		            if (loadingDrawable != null) {
                        setImageDrawable(loadingDrawable);
                        setAnimation(null);
		            } else {
                        setImageDrawable(defaultLoadingDrawable);
                        setAnimation(spinAnimation);
                        spinAnimation.start();
		            }
		            String tmUrl = imageUrl.trim().toLowerCase();
		            
		            if ((tmUrl.startsWith("http://")) || (tmUrl.startsWith("https://")))
		            {
		            	Object o = CellStyle.getCachedDrawable(imageUrl, animationOn);
		            	
		            	// A cache hit skips the fetch entirely, but is still shown through
		            	// onImageLoaded so that the listener is called.
		            	if (o != null) {		                		
	                		if (o instanceof BitmapDrawable) {
	                			isMovie = false;
	                			displayDrawable = (BitmapDrawable)o;	                			                		
	                		} else if (o instanceof byte[]) {	                			                			
	                			decodeMovieBytes((byte[])o);		                		
	        	                return;
	                		}
	                		Runnable r = new Runnable() {
	                		    public void run() {
	                		    	onImageLoaded();				    	
	                		    }
	                		  };
	                		// Posting to the UI thread makes the listener run after loadImage has
	                		// returned, the same way a fetched result would.
	                		KonyMain.postToUi(r);
		                	return;		                	 
		            	}
		            	
		            	// The task captures the URL and the animation flag when it is constructed,
		            	// so later changes do not affect this load.
		            	urlTask = new UrlLoadTask();
		            	if (KonyMain.sdkVersion > 3) {
		                    // Above level 10, the thread-pool executor lets many images load in
		                    // parallel instead of one after another.
		                    if (KonyMain.sdkVersion > 10) {
		                        // Allow multiple loads.
		                        urlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                    } else {
		                        urlTask.execute();
		                    }
		                } else {
		                	// The count is clamped to 0 in case more cancels than starts pushed it
		                	// negative.
		                	if (activeTaskCount < 0)
		                         activeTaskCount = 0;
		                    if (activeTaskCount < MAX_CONCURRENT_LOADS) {
		                        urlTask.execute();
		                        activeTaskCount++;
		                    } else {
		                        // Once 20 loads are running, new tasks wait here until a running
		                        // task finishes and starts the next one from the queue.
		                        pendingTasks.offer(urlTask);
		                    }
		                }
		            } else {
		                // A local URL resolves synchronously, so it goes straight to STATE_LOADED.
		                setLoadState(STATE_LOADED);
		                checkMovieType();
		                // checkMovieType runs again here because setImageUrl already consumed its
		                // stream, and it reopens the asset for the GIF decode.
		                if (isMovie) {
							KonyMain.getActContext();

                            // Movie frames are drawn with a software layer from Honeycomb onward,
                            // the same as in decodeMovieBytes and onImageLoaded.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }

		                    // The stream opened by checkMovieType is decoded directly when there
		                    // is one; for app type 3, which checkMovieType does not probe, bytes
		                    // come from the lookup or the asset instead.
		                    if (pendingStream != null) {
		                    	movie = Movie.decodeStream(pendingStream);
                            } else if(KonyMain.getAppType()==3)
                            {
                            	// Bytes found by the lookup are decoded directly; otherwise the
                            	// asset is read in full, decoded, and its bytes stored with
                            	// putCachedBytes for the next request.
                            	Object o = CellStyle.getCachedDrawable(imageUrl, true);
                            	if(o!=null && (o instanceof byte[]) && ((byte[])o).length >0){
                            		movie = Movie.decodeByteArray((byte[])o, 0, ((byte[])o).length);	                            	                
                            	}
                            	else{
                            	pendingStream = KonyMain.getActContext().openRawOrAsset(imageUrl);
                            	if (pendingStream == null) {
	                            	// File not found in assets
	                            	displayDrawable = null;
	                            	applyLoadedImage();
	                            }
	                            movieBytes = CellStyle.readAllBytes(pendingStream);
	                            movie = Movie.decodeByteArray(movieBytes, 0, movieBytes.length);   
	                            // Store the movie bytes in cache.
	                            CellStyle.putCachedBytes(imageUrl, movieBytes, true);
                            	}
		                    } else {
		                        // Without an open stream, the name is resolved as a drawable
		                        // resource id, and an id of 0 or less leaves movie unset.
		                        int resourceId = KonyMain.getActivityContext().getDrawableId(imageUrl);

		                        if (resourceId > 0) {
		                            pendingStream = getResources().openRawResource(resourceId);                                    
		                            if (pendingStream != null) {
		                            	movie = Movie.decodeStream(pendingStream);
		                            } else {
		                            	displayDrawable = null;
		                            	applyLoadedImage();
		                            }		                            
		                        }
		                    }
		                    // The stream is closed after decoding whichever path produced it;
		                    // requestLayout then lets onMeasure size the view to the GIF.
		                    CommonUtil.closeQuietly(pendingStream);
	                        setAnimation(null);
		                    requestLayout();
		                } else {
		                	
		                	displayDrawable = CellStyle.loadDrawable(imageUrl);                	
		                    applyLoadedImage();
		                    
		                }
		            }
	            }catch(Exception e){
	            }
        } else { // null Url
            // A null URL hides the view and clears the bitmap instead of showing the error image.
            clearBitmap();
            setAnimation(null);
            setShown(false);
        }
    }

    /**
     * Decides whether imageUrl is a GIF, first by its last dotted suffix and then, for a name
     * without a suffix, by sniffing the content type of the opened raw or asset stream.
     */
    private void checkMovieType() {
        pendingStream = null;
        pendingBytes = null;
        if (imageUrl == null) {
            isMovie = false;
            return;
        }
        int i = imageUrl.lastIndexOf(".");
        String sImageExt = null;
        if (i > 0)
        {
            sImageExt = imageUrl.substring(i);
        }
        // i > 0 ignores a dot in the first position, so ".gif" alone has no suffix and falls
        // through to sniffing.
        if (!TextUtils.isEmpty(sImageExt)) {
            if (sImageExt.toLowerCase().contains("gif")){
                isMovie = true;
                return;
            } else { // If url contains any extension other than gif
                isMovie = false;
                return;
            }
        }
        // Without an activity context, or for app type 3, isMovie keeps its earlier value and no
        // stream is opened.
        KonyMain actContext = KonyMain.getActivityContext();
        if (actContext == null)
            return;
        
        if(KonyMain.getAppType()==3)
        	return;

        // The stream stays open when a GIF is found, so loadImage can decode it without reopening
        // it.
        pendingStream = actContext.openRawOrAsset(imageUrl);
        
        try {
            if (pendingStream == null)
                return;
            // A stream that is not a GIF is closed here, but it is still referenced by
            // pendingStream.
            String mimeType = URLConnection.guessContentTypeFromStream(pendingStream);
            if (mimeType != null && mimeType.contains("gif")) {
                isMovie = true;
            } else {
                isMovie = false;
                CommonUtil.closeQuietly(pendingStream);
            }
        } catch (IOException e) {
            CommonUtil.closeQuietly(pendingStream);
            return;
        }
    }
    
    /**
     * Marks the view as a GIF, switches to a software layer at Honeycomb or later, decodes the
     * movie and requests a layout so onMeasure can size the view to it.
     */
    private void decodeMovieBytes(byte[] data)
    {
    	isMovie = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        movie = Movie.decodeByteArray(data, 0, data.length);
        setAnimation(null);
        requestLayout();
    }

    /**
     * Fetches a remote image on a background thread and hands the result to onImageLoaded on the
     * UI thread.
     */
    public class UrlLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * These fields are set when the task is constructed, in loadImage on the caller's thread,
         * so the task keeps using the URL it was created for.
         */
        private final String taskUrl = getImageUrl();
        private final Boolean taskAnimationOn = animationOn;
        private Object loaded;

        public Void doInBackground(String... url) {

        	// beginImageLoad and endImageLoad bracket each fetch on the activity context.
        	KonyMain.getActContext().beginImageLoad();
        	
        	loaded = CellStyle.loadImage(taskUrl, taskAnimationOn);
        	
        	KonyMain.getActContext().endImageLoad();
        	return null;
        }

        @Override
        public void onPostExecute(Void result) {            
        	Object o = loaded;
        	if (o!= null) {
        		// A byte[] result is GIF data decoded later by onImageLoaded, while a bitmap
        		// result becomes the display drawable; a null result leaves both unchanged, so the
        		// error image appears.
        		if (o instanceof byte[]) {
        			isMovie = true;
        			movieBytes = (byte[])o;
        		} else if (o instanceof BitmapDrawable){
        			displayDrawable = (BitmapHolderDrawable) o;
        		}
        	} 
            // onImageLoaded touches views, so when this code is not on the main thread it is
            // posted there instead.
            if (Thread.currentThread() == Looper.getMainLooper().getThread())
			    onImageLoaded();
			else {
				Runnable r = new Runnable() {
				    public void run() {
				    	onImageLoaded();				    	
				    }
				  };
				KonyMain.postToUi(r);
			}
            
            // At level 3 or lower, finishing a task passes its slot to the next queued task, or
            // frees the slot if the queue is empty.
            if (KonyMain.sdkVersion <= 3) {
                UrlLoadTask task = pendingTasks.poll();
                if (task != null)
                    task.execute();
                else
                    activeTaskCount--;
            }
            super.onPostExecute(result);
        }

        /**
         * Going back to queued lets a later attach or setImageUrl start a new load.
         */
        @Override
        public void onCancelled() {            
            super.onCancelled();
            setLoadState(STATE_QUEUED);
        }
        
        /**
         * The state moves from loading to loaded before the fetch begins, which still counts as in
         * progress for cancelPendingLoad.
         */
        @Override
        public void onPreExecute() {
            if (getLoadState() == STATE_LOADING)
                setLoadState(STATE_LOADED);
            super.onPreExecute();
        }
    }

    /**
     * A null URL removes the pressed image; the state list is rebuilt only if a display image is
     * also present.
     */
    public void setPressedImage(String url) {
        if (url != null)
            pressedDrawable = (Drawable)CellStyle.loadDrawable(url);
        else
            pressedDrawable = null;
        applyStateDrawable();
    }

    /**
     * Duplicating the parent's state lets a press on an enclosing row drive the pressed image, and
     * setting the same flag on the container passes that state down to this view.
     */
    public void setStateListEnabled(boolean enabled) {
        stateListEnabled = enabled;
        container.setDuplicateParentStateEnabled(enabled);
        setDuplicateParentStateEnabled(enabled);
        applyStateDrawable();
    }

    /**
     * Builds a fresh StateListDrawable whenever both images exist; if either one is missing, the
     * current drawable is left as it is.
     */
    private void applyStateDrawable() {
        if (stateListEnabled && pressedDrawable != null && displayDrawable != null) {
            setImageDrawable(null);
            stateDrawable = new StateListDrawable();
            // StateListDrawable picks the first entry that matches, so the pressed and focused
            // entries must come before the plain ENABLED entry.
            stateDrawable.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, pressedDrawable);
            stateDrawable.addState(FOCUSED_STATE_SET, pressedDrawable);
            stateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
            stateDrawable.addState(ENABLED_STATE_SET, displayDrawable);
            // Constant size makes the list report one fixed size across states, so switching
            // between the pressed and normal images does not resize the view.
            setImageDrawable(stateDrawable);
            ((DrawableContainer.DrawableContainerState)stateDrawable.getConstantState()).setConstantSize(true);
        }
    }

    public void setLoadListener(LoadListener who) {
        loadListener = who;
    }

    /**
     * Finishes a remote or cached load on the UI thread and reports it to the listener.
     */
    public void onImageLoaded() {
        // A GIF counts as success whenever bytes arrived, even if the Movie could not be decoded
        // from them.
        if (isMovie && movieBytes != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            movie = Movie.decodeByteArray(movieBytes, 0, movieBytes.length);

            setAnimation(null);

            invalidate();

            if (loadListener != null)
                 loadListener.onUrlLoaded(imageUrl, true);
        } else {
            // Success for a still image means a display drawable exists; otherwise
            // applyLoadedImage has already switched to the error image.
            applyLoadedImage();
            if (loadListener != null)
                loadListener.onUrlLoaded(imageUrl, displayDrawable != null);
        }
    }
    
    public interface LoadListener {
        public void onUrlLoaded(String url, boolean success);
    }

    public static void prepareStatics() {
    }

    /**
     * Each scale mode sets both the ImageView scale type and the flags onMeasure uses for GIFs;
     * center-inside also brings back adjustViewBounds.
     */
    public void setCenterInside() {
        fitXy = false;
        matrixMode = false;
        setAdjustViewBounds(true);
        setScaleType(ScaleType.CENTER_INSIDE);
    }
    
    /**
     * FIT_XY stretches on both axes, so adjustViewBounds is turned off to stop it from forcing the
     * aspect ratio.
     */
    public void setFitXY() {
    	fitXy = true;
    	matrixMode = false;
    	setAdjustViewBounds(false);
    	setScaleType(ScaleType.FIT_XY);
    }
    
    /**
     * In MATRIX mode, onLayout centers a smaller drawable, and onMeasure draws a GIF at scale 1.
     */
    public void setMatrixScale() {
        matrixMode = true;
    	fitXy = false;
    	setAdjustViewBounds(false);
    	setScaleType(ScaleType.MATRIX);
    }
    
    /**
     * A non-negative value is taken as dp and converted to pixels, while a negative value removes
     * the cap.
     */
    public void setMaxImageWidth(int maxWidth) {
        if (maxWidth >= 0) {
            this.maxWidth = CellStyle.dpToPx(maxWidth);
        } else
            this.maxWidth = maxWidth;
        requestLayout();
    }
    
    public void setMaxImageHeight(int maxHeight) {
        if (maxHeight >= 0) {
            this.maxHeight = CellStyle.dpToPx(maxHeight);
        } else
            this.maxHeight = maxHeight;
        requestLayout();
    }

    /**
     * Unlike setLoadingImage, the drawable is stored as given, without turning on anti-aliasing.
     */
    public void setLoadingDrawable(Drawable drawable) {
        loadingDrawable = drawable;
    }

    /**
     * Caps each dimension at its maximum, bounds an unspecified dimension by the image's natural
     * size, and for a GIF works out the scale and offsets that onDraw uses.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpec = widthMeasureSpec, hSpec = heightMeasureSpec;
        // With a 200 px cap: UNSPECIFIED becomes EXACTLY 200, AT_MOST 500 becomes EXACTLY 200, and
        // EXACTLY 150 stays EXACTLY 150.
        if (maxWidth >= 0) {
            int specMode = MeasureSpec.getMode(widthMeasureSpec);
            int specSize = MeasureSpec.getSize(widthMeasureSpec);
            switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                specSize = maxWidth;
                specMode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.EXACTLY:
                specSize = Math.min(specSize, maxWidth);
                break;
            case MeasureSpec.AT_MOST:
                specSize = Math.min(specSize, maxWidth);
                specMode = MeasureSpec.EXACTLY;
                break;
            }
            wSpec = MeasureSpec.makeMeasureSpec(specSize, specMode);
        }
        if (maxHeight >= 0) {
            int specMode = MeasureSpec.getMode(heightMeasureSpec);
            int specSize = MeasureSpec.getSize(heightMeasureSpec);
            switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                specSize = maxHeight;
                specMode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.EXACTLY:
                specSize = Math.min(specSize, maxHeight);
                break;
            case MeasureSpec.AT_MOST:
                specSize = Math.min(specSize, maxHeight);
                specMode = MeasureSpec.EXACTLY;
                break;
            }
            hSpec = MeasureSpec.makeMeasureSpec(specSize, specMode);
        }

        // This bound applies only above the stated platform levels.
        if (KonyMain.sdkVersion > 17 && KonyMain.sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // With adjustViewBounds, an unspecified dimension becomes AT_MOST the drawable's
            // intrinsic size, so the view is not measured at 0.
            if (getAdjustViewBounds()) {
                // Bound an unspecified dimension by the drawable's intrinsic size.
                Drawable d = getDrawable();
                if (d != null) {
                    int dWidth = d.getIntrinsicWidth();
                    int dHeight = d.getIntrinsicHeight();
                    int hspecMode = MeasureSpec.getMode(hSpec);
                    if (MeasureSpec.getMode(wSpec) == MeasureSpec.UNSPECIFIED) {
                        wSpec = MeasureSpec.makeMeasureSpec(dWidth, MeasureSpec.AT_MOST);
                    }
                    if (hspecMode == MeasureSpec.UNSPECIFIED)
                        hSpec = MeasureSpec.makeMeasureSpec(dHeight, MeasureSpec.AT_MOST);
                }
            }
        }
        
        // Scales are computed from the spec sizes after capping, before the natural-size fallback
        // below changes the specs.
        if (isMovie && movie != null) {
            // Resize to desired aspect ratio:
            int width = movie.width();
            int height = movie.height();
            
            int widthSize = MeasureSpec.getSize(wSpec);
            int heightSize = MeasureSpec.getSize(hSpec);
            int hSpecMode = MeasureSpec.getMode(hSpec);
            int wSpecMode = MeasureSpec.getMode(wSpec);
           
            // FIT_XY stretches a GIF independently on each axis, while MATRIX keeps it at its
            // natural size.
            if (fitXy) {
                scaleX = widthSize / (float)width;
                scaleY = heightSize / (float)height;
            } else if (matrixMode) {
            	scaleX = 1.0f;
                scaleY = 1.0f;
            } else {
                // Fits the GIF to the shorter side and centers it on the longer one: a 100×100 GIF
                // in a 300×600 box gets scale 3, a height of 300 and offsetY = (600 - 300) / 2 =
                // 150.
                if (widthSize < heightSize) {
                    scaleX = widthSize / (float)width;
                    scaleY = scaleX;
                    float scaledHeight = scaleY * height;
                    offsetX = 0.0f;
                    offsetY = Math.max((heightSize - scaledHeight) / 2.0f, 0.0f);
                } else {
                    scaleY = heightSize / (float)height;
                    scaleX = scaleY;
                    float scaledWidth = scaleX * width;
                    offsetX = Math.max((widthSize - scaledWidth) / 2.0f, 0.0f);
                    offsetY = 0.0f;
                }
            }           
            // An axis that is still unspecified is capped at the GIF's natural size.
            if (wSpecMode == MeasureSpec.UNSPECIFIED) {
                wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            }
            if (hSpecMode == MeasureSpec.UNSPECIFIED) {
                hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
        }

        super.onMeasure(wSpec, hSpec);
    }
    
    /**
     * In MATRIX mode, centers a drawable that is smaller than the content area; an axis where the
     * drawable is larger stays pinned to offset 0.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        final Drawable drawable = super.getDrawable();
        
        if (drawable != null && getScaleType() == ScaleType.MATRIX) {
            int pwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int pheight = getHeight() - getPaddingTop() - getPaddingBottom();
            
            int dwidth = drawable.getIntrinsicWidth();
            int dheight = drawable.getIntrinsicHeight();
            
            float dx = 0;
            float dy = 0;
            
            // With a 200×100 content area and an 80×80 drawable: dx = (int)(120 × 0.5 + 0.5) = 60
            // and dy = (int)(20 × 0.5 + 0.5) = 10.
            if (dwidth < pwidth || dheight < pheight) {
                dx = (int) ((pwidth - dwidth) * 0.5f + 0.5f);
                if (dx < 0) dx = 0;
                dy = (int) ((pheight - dheight) * 0.5f + 0.5f);
                if (dy < 0) dy = 0;
            }
            
            Matrix matrix = new Matrix();
            matrix.setTranslate(dx, dy);
            setImageMatrix(matrix);               
        }
    }
    
    /**
     * Null or whitespace text turns the badge off without discarding it; any other text creates
     * the badge if needed and applies the style when one is given.
     */
    public void setOverlayText(String text, CellStyle skinObj) {
        if (text == null || text.trim().length() <= 0) {
            if (overlay != null)
                overlay.setText("");
            hasOverlay = false;
        } else {
            // The badge is created once and reused, so a style set earlier stays in effect until
            // another one is passed.
            if (overlay == null)
                overlay = new BadgeView(this);
            overlay.setText(text);
            if (skinObj != null)
                overlay.setStyle(skinObj);
            hasOverlay = true;
        }
        postInvalidate();
    }

    /**
     * Goes through the widget's own path rather than plain ImageView behavior, so a null bitmap
     * shows the error image and the state list still applies.
     */
    @Override
    public void setImageBitmap (Bitmap bmp) {
        imageUrl = null;
        clearBitmap();
        // The bitmap is scaled to the current maximum width and height, where -1 means no limit.
        bitmap = MediaUtil.scaleBitmap(bmp, maxWidth, maxHeight);
        if (bitmap != null) {
            displayDrawable = new BitmapHolderDrawable(bitmap);
        } else {
            displayDrawable = null;
        }
        applyLoadedImage();
    }
    
    /**
     * Clears all GIF playback state so the next draw takes the plain ImageView path and playback
     * restarts from time 0; pendingStream is dropped here without being closed.
     */
    public void resetMovie() {
        isMovie = false;
        movie = null;
        offsetX = 0.0f;
        offsetY = 0.0f;
        movieBytes = null;
        movieTime = 0;
        movieStart = 0;
        pendingBytes = null;
        pendingStream = null;
    }
    
    public void setAnimationOn(Boolean b){
    	animationOn = !b;
    }
    
    /**
     * Applies the last stored percentage to the base padding again.
     */
    public void reset(){
   		setLevel(paddingPercent);
    }
    
    // Scales the stored padding by the given percentage.
    public void setLevel(int percent){
	  // The percentage is stored even when no padding was set, so a later reset can still apply
	  // it.
	  paddingPercent = percent;
	  if (paddingRect != null) {
 		  int paddingLeft = paddingRect.left;
		  int paddingTop = paddingRect.top;
	      int paddingRight = paddingRect.right;
	      int paddingBottom = paddingRect.bottom;
	      // Integer division truncates, so a left padding of 15 at 50% becomes 7, and 100 keeps
	      // the original padding.
	      setPadding( (paddingLeft*percent)/100, (paddingTop*percent)/100, (paddingRight*percent)/100, (paddingBottom*percent)/100);
	  }
    }

    /**
     * Only records the flag for isEnabled2; the View's enabled state and drawable states stay as
     * they were.
     */
    public void setEnabled2(boolean isEnabled) {
        enabled = isEnabled;
    }

    public boolean isEnabled2() {
        return enabled;
    }
}
