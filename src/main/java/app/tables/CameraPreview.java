/*
 * Shows a live Android camera preview on this SurfaceView and takes one JPEG picture per capture.
 * The preview sits in a container next to a capture button bar. The holder callbacks drive the
 * camera's lifecycle: surfaceCreated opens a camera picked by facing preference; surfaceChanged
 * sets picture size, focus, flash, preview size and display rotation and then starts the preview;
 * surfaceDestroyed releases the camera. A capture comes from the button, a tap or requestCapture.
 * It sets capturing, focuses unless continuous focus is active, then takes the picture. The
 * picture callback either crops the JPEG to an overlay view's screen area or hands it on in the
 * form outputType selects, through captureCallback. The capturing flag stops reconfiguring,
 * restarting and second captures until the picture arrives, while pinch zoom and an orientation
 * listener change the live camera parameters.
 */
package app.tables;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvavo.android.KonyMain;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public Context context;
    public CellStyle topFrame = null;
    public CellStyle bottomFrame = null;
    private int[] margins = {0, 0, 0, 0};
    /**
     * Held in left, top, right, bottom order, because setPaddingValues passes the entries straight
     * to View.setPadding in that order.
     */
    private int[] padding = {0, 0, 0, 0};
    public LinearLayout container;
    public FrameLayout previewFrame;
    /**
     * outerParams places the container in its parent, previewParams places previewFrame inside the
     * container, and fullParams makes this surface fill previewFrame.
     */
    public LinearLayout.LayoutParams outerParams, previewParams, fullParams;
    public static final int GRAVITY_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int GRAVITY_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int GRAVITY_CENTER_VERTICAL_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_CENTER_VERTICAL_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
    public static final String TAG = "KonyCamera";
    public static final int FLASH_AUTO = 0, FLASH_ON = 1, FLASH_OFF = 2, FLASH_TORCH = 3, FLASH_CUSTOM = 4;
    private int height = 240;
    private int width;
    public KonyButton controls;
    public GestureDetector tapDetector;
    public OnTouchListener touchListener;
    /**
     * previewing becomes true after each startPreview call. capturing is set when a capture starts
     * and is cleared by the picture callback or releaseCamera; most entry points check it to avoid
     * a second capture or a reconfigure while a picture is pending.
     */
    public boolean previewing = false, capturing = false;
    /**
     * -1 means unset. The picture callback uses this value as a sampling factor, and treats both
     * -1 and 1 as full size. setExactPictureWidth and setPreferredPictureWidth each reset the
     * other field to -1, so at most one of the two is set at a time.
     */
    private int preferredPictureWidth = -1;
    /**
     * When set, configureCamera picks the supported picture size with exactly this width or,
     * failing that, the widest size below it.
     */
    private int exactPictureWidth = -1;
    /**
     * -1 leaves the camera's flash setting untouched. Any of the FLASH_ constants is applied by
     * applyFlashMode on the first configure.
     */
    public int flashMode = -1;
    public boolean controlsHidden = false;
    public OrientationListener orientationListener = null;

    public LinearLayout controlBar;
    private LinearLayout.LayoutParams controlBarParams;
    public Camera.Parameters cameraParams;
    public int cameraId;
    public Drawable backgroundDrawable;
    /**
     * Display rotation seen by the last getDisplayOrientation call. -1 forces the preview
     * orientation to be recomputed on the next configure or orientation event.
     */
    public int displayRotation = -1;
    /**
     * Degrees last passed to Camera.Parameters.setRotation. -1 makes the next orientation event
     * write a rotation.
     */
    private int pictureRotation = -1;

    public ScaleGestureDetector scaleDetector;
    /**
     * zoomTarget is a pixel span kept between zoomMin and zoomRange. It maps linearly onto the
     * camera zoom index range from zoomOffset to zoomMax, in configureCamera and
     * ZoomScaleListener.onScale.
     */
    public int zoomLevel, zoomOffset, zoomTarget;
    public float zoomMin, zoomRange;
    public int zoomMax;
    public boolean zoomSupported, scaleEnabled, tapEnabled;

    public static final int MODE_DEFAULT = 0, MODE_ALTERNATE = 1;
    public int autoFocusMode = CameraPreview.MODE_DEFAULT;

    /**
     * 6 lays the preview and controls side by side, 7 stacks them, and 2 follows the current
     * configuration (see setOrientationMode). Modes 6 and 7 also limit the picture rotation in
     * OrientationListener.
     */
    public int orientationMode = -1;
    // 1 stores the picture in the media store, 3 hands back the image data itself
    public int outputType = 1;
    public StateListener stateListener;
    public int facingPreference = 0;

    private int outputScale = 1;
    private int jpegQuality = 50;
    private int usageCount;
    public String pendingLabel;
    /**
     * buildLayout sets this once it has added its views, and returns early when it is already set,
     * so the views are added only once.
     */
    public boolean flashStored = false;

    private SurfaceHolder surfaceHolder;
    public Camera camera;
    private String savePath;

    public ResultListener captureCallback;
    public View previewView;
    private ImageView overlayView;

    private Rect previewRect = new Rect();
    private Rect overlayRect = new Rect();

    /**
     * Static, so the first flash mode read from any camera in the process is kept across
     * instances. FLASH_CUSTOM writes this value back.
     */
    public static String savedFlashModeValue = null;

    /**
     * Dimensions from the last surfaceChanged. configureCamera uses them for the preview size
     * choice and the zoom range.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    /**
     * Must run before the surface is created, so that surfaceCreated, surfaceChanged and
     * surfaceDestroyed reach this object. The constructor does not call it. The push-buffers type
     * is what older platform versions require for a camera preview surface.
     */
    public void setupHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setSizeFromLayout();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 0 prefers the back camera and falls back to a front one, 1 takes only a back camera, and 2
     * takes only a front one (see openCamera). An open camera is restarted only on API 9 or later
     * and not during a capture. Otherwise the new preference takes effect at the next open.
     */
    public void setFacingPreference(int facing) {
        if (facingPreference == facing) {
            return;
        }
        facingPreference = facing;
        if (camera != null && KonyMain.apiLevel >= 9) {
            if (!capturing) {
                restartCamera();
            }
        }
    }

    public void setTopFrame(CellStyle frame) {
        topFrame = frame;
    }

    public CellStyle getTopFrame() {
        return topFrame;
    }

    public void setBottomFrame(CellStyle frame) {
        bottomFrame = frame;
    }

    public CellStyle getBottomFrame() {
        return bottomFrame;
    }

    /**
     * Copies the first four entries into the field's own array, so values must hold at least four
     * ints. It then reapplies them to the container through outerParams.
     */
    public void setMargins(int[] values) {
        for (int i = 0; i < 4; i++) {
            margins[i] = values[i];
        }
        InsetsHelper.applyInsets(margins, container, outerParams);
    }

    public void setPaddingValues(int[] values) {
        for (int i = 0; i < 4; i++) {
            padding[i] = values[i];
        }
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Empty hook. buildLayout calls it with topFrame after setting the preview margins.
     */
    public void onFrameChanged(CellStyle frame) {
    }

    public void setContainerShown(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public void setPreviewWeight(float weight) {
        // A zero width with a weight makes the parent LinearLayout share out its horizontal space
        // by weight, not by measured width.
        outerParams.width = 0;
        outerParams.weight = weight;
    }

    public void setFullWidth(boolean fullWidth) {
        outerParams.width = fullWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        previewParams.width = fullWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
    }

    public void setFullHeight(boolean fullHeight) {
        previewParams.height = fullHeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
    }

    public void setWidth(int width) {
        this.width = width;
        previewParams.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
        previewParams.height = height;
    }

    /**
     * Landscape gives preview and control bar zero widths in a horizontal container, so their
     * weights (0.9 and 0.1 from buildLayout) split the width. Portrait does the same with heights
     * in a vertical container. controlBarParams is set only by buildLayout, which must have run
     * first.
     */
    public void applyOrientationLayout() {
        Configuration config = KonyMain.getAppContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewParams.width = 0;
            controlBarParams.width = 0;
            previewParams.height = LayoutParams.MATCH_PARENT;
            controlBarParams.height = LayoutParams.MATCH_PARENT;
            container.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            previewParams.height = 0;
            controlBarParams.height = 0;
            previewParams.width = LayoutParams.MATCH_PARENT;
            controlBarParams.width = LayoutParams.MATCH_PARENT;
            container.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Runs once; flashStored guards against a second run. The preview margin is the larger border
     * width of the two frames, or the width of the only frame present, or 0. Example: top border 4
     * and bottom border 6 give a margin of 6 on all four sides.
     */
    public void buildLayout() {
        if (flashStored) {
            return;
        }
        int inset = 0;
        if (topFrame != null && bottomFrame != null) {
            if (topFrame.getBorderWidth() > bottomFrame.getBorderWidth()) {
                inset = topFrame.getBorderWidth();
            } else {
                inset = bottomFrame.getBorderWidth();
            }
        } else if (topFrame != null) {
            inset = topFrame.getBorderWidth();
        } else if (bottomFrame != null) {
            inset = bottomFrame.getBorderWidth();
        }
        previewParams.setMargins(inset, inset, inset, inset);
        onFrameChanged(topFrame);
        // This surface is added to previewFrame before any other view. FrameLayout draws later
        // children on top, so the border or preview view covers the camera image.
        previewFrame.addView(this, fullParams);
        if (savePath != null) {
            View border = new View(context);
            // A plain view whose background CellStyle.loadDrawable builds from savePath is stacked
            // over the surface instead of previewView.
            Drawable frameDrawable = CellStyle.loadDrawable(savePath);
            border.setBackgroundDrawable(frameDrawable);
            previewFrame.addView(border);
        } else if (previewView != null) {
            outerParams.width = LayoutParams.MATCH_PARENT;
            previewParams.width = LayoutParams.WRAP_CONTENT;
            previewParams.height = LayoutParams.MATCH_PARENT;
            // A View can have only one parent, and addView throws if the view is still attached
            // elsewhere, so it is detached first.
            ViewGroup parent = (ViewGroup) previewView.getParent();
            if (parent != null) {
                parent.removeView(previewView);
            }
            previewFrame.addView(previewView);
        }
        // The preview frame takes weight 0.9 and the control bar 0.1. In a horizontal container
        // this gives the preview 90 percent of the width.
        previewParams.width = 0;
        previewParams.weight = 0.9f;
        controls.setWeight(0.1f);
        controls.setContainerGravity(Gravity.CENTER);
        controls.attachToContainer();
        controls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks while a picture is pending are ignored, so one capture runs at a time.
                if (!capturing) {
                    startFocusAndCapture();
                }
            }
        });
        controlBar = (LinearLayout) controls.getContainer();
        // Read after attachToContainer. applyOrientationLayout and setOrientationMode later edit
        // these params to swap between horizontal and vertical layouts.
        controlBarParams = (LinearLayout.LayoutParams) controlBar.getLayoutParams();
        container.setLayoutParams(outerParams);
        container.addView(previewFrame, previewParams);
        container.addView(controls.getContainer());
        flashStored = true;
    }

    public View getContainer() {
        return container;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public void setOverlayTarget(ImageCell cell) {
        overlayView = cell;
    }

    /**
     * When a preview view was already set, its image bitmaps are cleared, it is detached from
     * previewFrame, and the new view is added in its place. On the first call the view is only
     * stored, and buildLayout adds it later. Enable tap or scale before calling, because the touch
     * listener is installed only when one of them is on.
     */
    public void setPreviewView(View view) {
        if (previewView != null) {
            releaseOverlayBitmap();
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                previewFrame.addView(view);
            }
        }
        previewView = view;
        if (previewView != null && (tapEnabled || scaleEnabled)) {
            installTouchListener();
            if (touchListener != null) {
                if (previewView instanceof RelativeLayout) {
                    // For a RelativeLayout the listener is also put on its child with
                    // FormLayout.scrollLayoutId, when that child exists.
                    View scroll = previewView.findViewById(FormLayout.scrollLayoutId);
                    if (scroll != null) {
                        scroll.setOnTouchListener(touchListener);
                    }
                    previewView.setOnTouchListener(touchListener);
                } else {
                    previewView.setOnTouchListener(touchListener);
                }
            }
        }
    }

    /**
     * Adds getLeft and getTop up the parent chain, giving the view's position relative to the root
     * view, with scroll offsets not counted. Example: left 10 inside a parent at left 30 inside a
     * root at 0 gives 40.
     */
    private int[] getViewOffset(View view) {
        int[] offset = new int[2];
        offset[0] = view.getLeft();
        offset[1] = view.getTop();
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) {
            int[] parentOffset = getViewOffset((View) parent);
            offset[0] += parentOffset[0];
            offset[1] += parentOffset[1];
        }
        return offset;
    }

    /**
     * Relies on cameraParams loaded by configureCamera. In continuous-picture focus mode the lens
     * is already focusing, so capture starts at once. Otherwise the picture is taken in the
     * autofocus callback whether or not focusing succeeded.
     */
    public void startFocusAndCapture() {
        if (camera == null) {
            return;
        }
        capturing = true;
        String focusMode = cameraParams.getFocusMode();
        if (focusMode.equals("continuous-picture")) {
            capturePicture();
        } else {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera cam) {
                    capturePicture();
                }
            });
        }
    }

    public void setControlsText(String text) {
        controls.setStyledText(text);
    }

    public void setControlsFrame(CellStyle frame) {
        if (frame != null) {
            controls.setFocusedStyle(frame);
            controls.setBackgroundDrawable(frame.createPrimaryDrawable());
        }
    }

    /**
     * Picks the widest size no wider than this view. A tie goes to the later entry because of the
     * >= test. If nothing fits, the first entry is used. Example: widths 320, 640 and 1280 with a
     * 700 pixel view give 640.
     */
    public Size chooseSizeWithinWidth(List<Size> sizes) {
        Size selected = camera.new Size(0, 0);
        for (Size size : sizes) {
            if (size.width <= getWidth() && size.width >= selected.width) {
                selected = size;
            }
        }
        if (selected.width == 0) {
            selected = sizes.get(0);
        }
        return selected;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The dimensions are stored before configureCamera, which reads them for preview size and
        // zoom.
        surfaceWidth = width;
        surfaceHeight = height;
        configureCamera();
    }

    public void configureCamera() {
        // Nothing changes without a camera or while a picture is pending. Changing parameters then
        // could disturb the capture in progress.
        if (camera == null || capturing) {
            return;
        }
        cameraParams = camera.getParameters();
        // Picture size, JPEG settings, focus and flash are set only before the first preview
        // starts. Later calls refresh only preview size, zoom, display orientation and the preview
        // itself.
        if (!previewing) {
            List<Size> pictureSizes = cameraParams.getSupportedPictureSizes();
            Size bestSize = null;
            Size backupSize = null;
            if (pictureSizes != null && pictureSizes.size() > 0) {
                // Takes a size equal to exactPictureWidth, or else the widest size below it.
                // backupSize tracks the narrowest size seen before any break. Example: widths
                // 2048, 1600, 1280 and 640 with an exact width of 1500 give 1280. An exact width
                // of 100 finds nothing below it, so the narrowest size, 640, is used.
                if (exactPictureWidth != -1) {
                    for (Size size : pictureSizes) {
                        if (backupSize == null) {
                            backupSize = size;
                        } else if (size.width < backupSize.width) {
                            backupSize = size;
                        }
                        if (size.width == exactPictureWidth) {
                            bestSize = size;
                            break;
                        } else if (size.width < exactPictureWidth) {
                            if (bestSize == null) {
                                bestSize = size;
                            } else if (size.width >= bestSize.width) {
                                bestSize = size;
                            }
                        }
                    }
                } else {
                    // take the first size between 1200 and 1600 pixels wide
                    for (Size size : pictureSizes) {
                        if (backupSize == null) {
                            backupSize = size;
                        } else if (size.width < backupSize.width) {
                            backupSize = size;
                        }
                        // The bounds 1199 and 1601 make the range 1200 to 1600 inclusive. When no
                        // size falls in it, the narrowest size seen becomes the picture size.
                        if (size.width > 1199 && size.width < 1601) {
                            bestSize = size;
                            break;
                        }
                    }
                }
            }
            if (bestSize != null) {
                cameraParams.setPictureSize(bestSize.width, bestSize.height);
            } else if (backupSize != null) {
                cameraParams.setPictureSize(backupSize.width, backupSize.height);
            }
            cameraParams.setJpegQuality(jpegQuality);
            cameraParams.setPictureFormat(ImageFormat.JPEG);
            // The raw focus-mode-values parameter is a comma-separated list, and contains is a
            // plain substring test. The continuous-picture focus mode exists only from API 14.
            String supportedFocus = cameraParams.get("focus-mode-values");
            if (supportedFocus != null) {
                if (autoFocusMode == CameraPreview.MODE_ALTERNATE && KonyMain.apiLevel >= 14 && supportedFocus.contains("continuous-picture")) {
                    cameraParams.setFocusMode("continuous-picture");
                } else if (supportedFocus.contains("auto")) {
                    cameraParams.setFocusMode("auto");
                }
            }
            // Captured once, before any flash change is applied, so that FLASH_CUSTOM can put the
            // first read mode back.
            if (savedFlashModeValue == null) {
                savedFlashModeValue = cameraParams.getFlashMode();
            }
            if (flashMode != -1) {
                applyFlashMode(cameraParams);
            }
        }
        // The preview size is chosen after the picture size, because it is matched to the
        // picture's aspect ratio.
        updatePreviewSize(surfaceWidth, surfaceHeight);
        if (scaleEnabled && zoomSupported) {
            // zoomRange is half of what remains of the shorter surface side after zoomMin.
            // zoomTarget places the current zoom index on that pixel scale. Example: a 720x1280
            // surface with zoomMin 96 gives a range of (720-96)/2 = 312. Zoom index 10 of a
            // maximum of 30 then gives a target of 96 + 10*216/30 = 168.
            zoomRange = Math.min(surfaceWidth, surfaceHeight);
            zoomRange = (zoomRange - zoomMin) / 2.0f;
            zoomTarget = (int) (zoomMin + (zoomLevel * (zoomRange - zoomMin) / (zoomMax - zoomOffset)));
        }
        if (previewing) {
            // The preview is stopped so the new parameters and display orientation apply to a
            // fresh startPreview below.
            camera.stopPreview();
        }
        if (KonyMain.apiLevel >= 9) {
            KonyMain activity = KonyMain.getActContext();
            if (activity != null) {
                int currentRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // getDisplayOrientation updates displayRotation, so the preview orientation is
                // recomputed only when the screen has turned since the last check.
                if (currentRotation != displayRotation) {
                    int rotation = getDisplayOrientation();
                    if (rotation != -1) {
                        camera.setDisplayOrientation(rotation);
                    }
                }
            }
        }
        camera.setParameters(cameraParams);
        camera.startPreview();
        previewing = true;
        // Re-enables the controls that capturePicture disabled.
        controls.setEnabled(true);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Does nothing when camera is null. Resets the flags and both rotation caches, so the next
     * open and configure start fresh and set every setting again.
     */
    public void releaseCamera() {
        if (camera != null) {
            if (orientationListener != null) {
                orientationListener.disable();
            }
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
            previewing = false;
            capturing = false;
            camera = null;
            displayRotation = -1;
            pictureRotation = -1;
        }
    }

    public void setCaptureCallback(ResultListener callback) {
        captureCallback = callback;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setJpegQuality(int quality) {
        jpegQuality = quality;
    }

    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
        // Disabling leaves any earlier detector in place. resetControls is what clears it.
        if (tapEnabled) {
            tapDetector = new GestureDetector(new TapGestureListener());
        }
    }

    /**
     * Created once and reused. Each event goes to both detectors, with the scale detector used
     * only when zoom is supported. The event counts as consumed when either detector handles it.
     */
    private void installTouchListener() {
        if (touchListener == null) {
            touchListener = new OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    boolean tap = false;
                    boolean scale = false;
                    if (tapDetector != null) {
                        tap = tapDetector.onTouchEvent(event);
                    }
                    if (zoomSupported && scaleDetector != null) {
                        scale = scaleDetector.onTouchEvent(event);
                    }
                    return tap || scale;
                }
            };
        }
    }

    public void setOutputType(int type) {
        outputType = type;
    }

    public void setOutputScale(int scale) {
        outputScale = scale;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        if (scaleEnabled) {
            scaleDetector = new ScaleGestureDetector(KonyMain.getActContext(), new ZoomScaleListener());
        }
    }

    /**
     * Detaches previewView, clears the bitmaps of its direct ImageView children, and removes its
     * touch listener. Nested children are not searched. The cast assumes previewView is a
     * ViewGroup.
     */
    public void releaseOverlayBitmap() {
        if (previewView != null) {
            previewFrame.removeView(previewView);
            ViewGroup viewGroup = (ViewGroup) previewView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageBitmap(null);
                }
            }
            previewView.setOnTouchListener(null);
        }
    }

    public void incrementUsage() {
        usageCount++;
    }

    /**
     * Returns the count before the decrement. Example: with a count of 1 it returns 1 and leaves
     * 0.
     */
    public int decrementUsage() {
        int result = usageCount--;
        return result;
    }

    public void setExactPictureWidth(int width) {
        preferredPictureWidth = -1;
        exactPictureWidth = width;
    }

    public void setPreferredPictureWidth(int width) {
        exactPictureWidth = -1;
        preferredPictureWidth = width;
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
    }

    public void setAutoFocusMode(int mode) {
        autoFocusMode = mode;
    }

    /**
     * A mode is set only when the camera lists it. Otherwise the current flash mode is left as it
     * is. FLASH_CUSTOM writes savedFlashModeValue back without that check.
     */
    public void applyFlashMode(Camera.Parameters params) {
        List<String> supportedModes = params.getSupportedFlashModes();
        if (supportedModes != null) {
            if (flashMode == FLASH_AUTO && supportedModes.contains("auto")) {
                params.setFlashMode("auto");
            } else if (flashMode == FLASH_ON && supportedModes.contains("on")) {
                params.setFlashMode("on");
            } else if (flashMode == FLASH_OFF && supportedModes.contains("off")) {
                params.setFlashMode("off");
            } else if (flashMode == FLASH_TORCH && supportedModes.contains("torch")) {
                params.setFlashMode("torch");
            } else if (flashMode == FLASH_CUSTOM) {
                params.setFlashMode(savedFlashModeValue);
            }
        }
    }

    public void setControlsHidden(boolean hidden) {
        // Visibility is touched only when the hidden state actually changes.
        if (controlsHidden != hidden) {
            controlsHidden = hidden;
            controls.getContainer().setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
        }
    }

    public void requestCapture() {
        if (!capturing) {
            startFocusAndCapture();
        }
    }

    /**
     * The camera is reopened by the current facingPreference. configureCamera runs only if the
     * open succeeded, and reportOpenFailure has already handled a failure.
     */
    public void restartCamera() {
        releaseCamera();
        if (openCamera()) {
            configureCamera();
        }
    }

    public boolean openCamera() {
        try {
            // Before API 9 there is no camera enumeration, so the default camera is opened.
            if (KonyMain.apiLevel < 9) {
                camera = Camera.open();
            } else {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo info = new Camera.CameraInfo();
                int selectedId = -1;
                if (facingPreference == 0) {
                    // prefer the back camera, else fall back to the last front one
                    for (int i = 0; i < numberOfCameras; i++) {
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            selectedId = i;
                            break;
                        }
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            selectedId = i;
                        }
                    }
                } else if (facingPreference == 1) {
                    for (int i = 0; i < numberOfCameras; i++) {
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            selectedId = i;
                            break;
                        }
                    }
                } else if (facingPreference == 2) {
                    for (int i = 0; i < numberOfCameras; i++) {
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            selectedId = i;
                            break;
                        }
                    }
                }
                // When no camera matches, camera stays null and the method still returns true.
                // configureCamera then returns at its null check.
                if (selectedId != -1) {
                    camera = Camera.open(selectedId);
                    cameraId = selectedId;
                }
            }
            if (camera != null) {
                // Binds the preview to this surface. An IOException here is caught below like any
                // open failure.
                camera.setPreviewDisplay(getHolder());
                if (KonyMain.apiLevel >= 9 && orientationListener != null) {
                    orientationListener.enable();
                }
                // Zoom queries exist from API 8. zoomMin is 48 dp in pixels; for example, 96 at a
                // density of 2.
                if (KonyMain.apiLevel >= 8) {
                    Camera.Parameters parameters = camera.getParameters();
                    zoomSupported = parameters.isZoomSupported();
                    if (zoomSupported) {
                        zoomMin = CellStyle.dpToPx(48);
                        zoomLevel = parameters.getZoom();
                        zoomMax = parameters.getMaxZoom();
                        zoomOffset = 0;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            reportOpenFailure();
            return false;
        }
    }

    /**
     * With a state listener, it sends 3. Otherwise it shows the string resource named camera_error
     * as a toast when that resource exists and reports (false, null) to captureCallback. Either
     * way the camera is released.
     */
    public void reportOpenFailure() {
        if (stateListener != null) {
            stateListener.onStateChanged(3);
        } else {
            KonyMain activity = KonyMain.getActContext();
            if (activity != null) {
                Context appContext = KonyMain.getAppContext();
                int resId = appContext.getResources().getIdentifier("camera_error", "string", appContext.getPackageName());
                if (resId > 0) {
                    String message = KonyMain.getAppContext().getResources().getString(resId);
                    Toast.makeText(KonyMain.getAppContext(), message, Toast.LENGTH_LONG).show();
                }
            }
            if (captureCallback != null) {
                captureCallback.onResult(false, null);
            }
        }
        releaseCamera();
    }

    /**
     * With a state listener, it sends 4. Otherwise captureCallback receives (false, null), so it
     * must be set on that path. The camera is then released.
     */
    private void reportCaptureFailure() {
        if (stateListener != null) {
            stateListener.onStateChanged(4);
        } else {
            captureCallback.onResult(false, null);
        }
        releaseCamera();
    }

    public void requestRotationLock() {
        if (camera == null) {
            return;
        }
        KonyMain activity = KonyMain.getActContext();
        if (activity != null) {
            activity.lockRotation();
        }
    }

    /**
     * Both modes stretch the container to fill its parent. Mode 6 splits the width and mode 7 the
     * height, and mode 2 defers to the current configuration. controlBarParams comes from
     * buildLayout, so that must have run.
     */
    public void setOrientationMode(int mode) {
        orientationMode = mode;
        outerParams.width = LayoutParams.MATCH_PARENT;
        outerParams.height = LayoutParams.MATCH_PARENT;
        if (mode == 6) {
            previewParams.width = 0;
            controlBarParams.width = 0;
            previewParams.height = LayoutParams.MATCH_PARENT;
            controlBarParams.height = LayoutParams.MATCH_PARENT;
            container.setOrientation(LinearLayout.HORIZONTAL);
        } else if (mode == 7) {
            previewParams.height = 0;
            controlBarParams.height = 0;
            previewParams.width = LayoutParams.MATCH_PARENT;
            controlBarParams.width = LayoutParams.MATCH_PARENT;
            container.setOrientation(LinearLayout.VERTICAL);
        }
        if (mode == 2) {
            applyOrientationLayout();
        }
        container.invalidate();
    }

    /**
     * Also stores the current display rotation in displayRotation. A front camera's image is
     * mirrored, so its sensor angle and the display angle are added and then negated. A back
     * camera's display angle is subtracted. Example: a back sensor at 90 with the display at 90
     * gives 0. A front sensor at 270 with the display at 0 gives 90. Returns -1 with no activity.
     */
    public int getDisplayOrientation() {
        KonyMain activity = KonyMain.getActContext();
        if (activity == null) {
            return -1;
        }
        int degrees = 0;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (camInfo.orientation + degrees) % 360) % 360;
        } else {
            result = (camInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public void refreshLayout() {
        applyOrientationLayout();
        container.invalidate();
    }

    /**
     * Puts the configurable settings back to their defaults for reuse. flashMode becomes
     * FLASH_CUSTOM rather than -1, so the next first configure writes savedFlashModeValue back.
     */
    public void resetControls() {
        container.setVisibility(View.VISIBLE);
        overlayView = null;
        jpegQuality = 50;
        controls.setBaseBackground(backgroundDrawable);
        if (backgroundDrawable != null) {
            controls.setBackgroundDrawable(backgroundDrawable);
        }
        outputType = 1;
        flashMode = FLASH_CUSTOM;
        setControlsHidden(false);
        preferredPictureWidth = -1;
        exactPictureWidth = -1;
        displayRotation = -1;
        pictureRotation = -1;
        orientationMode = -1;
        scaleEnabled = false;
        touchListener = null;
        tapDetector = null;
        scaleDetector = null;
        tapEnabled = false;
        autoFocusMode = CameraPreview.MODE_DEFAULT;
        stateListener = null;
        facingPreference = 0;
        controls.setAccessibilityLabel(null);
    }

    /**
     * The preview takes the picture's aspect ratio; for example, a 1600x1200 picture gives a
     * target of 1.333. With no picture size, the target stays 0.
     */
    public void updatePreviewSize(int surfaceWidth, int surfaceHeight) {
        if (cameraParams == null) {
            return;
        }
        List<Size> previewSizes = cameraParams.getSupportedPreviewSizes();
        Size pictureSize = cameraParams.getPictureSize();
        double targetAspectRatio = 0.0;
        if (pictureSize != null) {
            targetAspectRatio = (double) pictureSize.width / pictureSize.height;
        }
        Size optimalPreviewSize = chooseOptimalSize(previewSizes, targetAspectRatio, surfaceWidth, surfaceHeight);
        if (optimalPreviewSize != null) {
            cameraParams.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        }
    }

    /**
     * First pass: among sizes within 0.001 of targetRatio, pick the one whose height is closest to
     * the shorter surface side; a tie keeps the earlier size. When none match, including a target
     * of 0, the second pass ignores the ratio. Example: a 720x1280 surface with target 1.333 and
     * sizes 1280x960, 960x720 and 1280x720 gives 960x720. A null list gives null.
     */
    public Size chooseOptimalSize(List<Size> sizes, double targetRatio, int w, int h) {
        if (sizes == null) {
            return null;
        }
        int targetHeight = Math.min(w, h);
        Size optimized = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.001) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimized = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimized == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimized = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimized;
    }

    public void capturePicture() {
        // With an overlay, the root-relative rectangles of this surface and the overlay are
        // recorded here, while both are laid out. processAndDeliver later scales them to image
        // pixels.
        if (overlayView != null) {
            previewRect = new Rect();
            int[] offset = new int[2];
            offset = getViewOffset(this);
            previewRect.left = offset[0];
            previewRect.top = offset[1];
            previewRect.right = previewRect.left + getWidth();
            previewRect.bottom = previewRect.top + getHeight();
            int overlayWidth = 0;
            int overlayHeight = 0;
            overlayRect = new Rect();
            if (overlayView instanceof ImageCell) {
                offset = getViewOffset(overlayView);
                overlayWidth = overlayView.getWidth();
                overlayHeight = overlayView.getHeight();
            } else if (overlayView instanceof ImageCell) {
                offset = getViewOffset(overlayView);
                overlayWidth = overlayView.getWidth();
                overlayHeight = overlayView.getHeight();
            }
            overlayRect.left = offset[0];
            overlayRect.top = offset[1];
            overlayRect.right = overlayRect.left + overlayWidth;
            overlayRect.bottom = overlayRect.top + overlayHeight;
        }
        // The JPEG reaches pictureCallback. The controls stay disabled until configureCamera runs
        // again.
        camera.takePicture(shutterCallback, null, pictureCallback);
        controls.setEnabled(false);
    }

    public void setControlsHint(String hint) {
        controls.setAccessibilityLabel(hint);
    }

    public void releaseBackgroundDrawable() {
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
            backgroundDrawable = null;
        }
    }

    /**
     * Static accessors that expose private state to the inner handler classes, which pass
     * CameraPreview.this.
     */
    public static ImageView getOverlayView(CameraPreview preview) {
        return preview.overlayView;
    }

    public static int getPreferredPictureWidth(CameraPreview preview) {
        return preview.preferredPictureWidth;
    }

    public static void triggerCaptureFailure(CameraPreview preview) {
        preview.reportCaptureFailure();
    }

    public static Rect getPreviewRect(CameraPreview preview) {
        return preview.previewRect;
    }

    public static Rect getOverlayRect(CameraPreview preview) {
        return preview.overlayRect;
    }

    public static int getOutputScale(CameraPreview preview) {
        return preview.outputScale;
    }

    public static int getJpegQuality(CameraPreview preview) {
        return preview.jpegQuality;
    }

    public static int getPictureRotation(CameraPreview preview) {
        return preview.pictureRotation;
    }

    /**
     * Returns the value it stored.
     */
    public static int setPictureRotation(CameraPreview preview, int rotation) {
        preview.pictureRotation = rotation;
        return rotation;
    }

    /**
     * openCamera enables it, and releaseCamera and the picture callback disable it. It keeps the
     * preview orientation and the saved picture rotation in step with the device.
     */
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        public void onOrientationChanged(int rotation) {
            // The platform reports unknown when it cannot tell the orientation, for example with
            // the device lying flat.
            if (rotation == ORIENTATION_UNKNOWN) {
                return;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives 360,
            // which the modulo below turns into 0.
            rotation = (rotation + 45) / 90 * 90;
            int degrees = 0;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras turn opposite to back ones. Example: a back sensor at 90 with the
                // device at 90 gives 180; a front sensor at 270 with the device at 90 gives 180.
                degrees = (info.orientation - rotation + 360) % 360;
            } else {
                degrees = (info.orientation + rotation) % 360;
            }
            // Checked after the math, so nothing is written without a camera and loaded
            // parameters, or while a capture is pending.
            if (camera == null || cameraParams == null || capturing) {
                return;
            }
            KonyMain activity = KonyMain.getActContext();
            if (activity != null) {
                int currentRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // The preview orientation is redone only when the screen rotation has changed,
                // restarting the preview around the call.
                if (currentRotation != displayRotation) {
                    int orientation = getDisplayOrientation();
                    if (orientation != -1) {
                        if (previewing) {
                            camera.stopPreview();
                        }
                        camera.setDisplayOrientation(orientation);
                        camera.startPreview();
                        previewing = true;
                    }
                }
            }
            if (getPictureRotation(CameraPreview.this) != degrees) {
                // In mode 6, angles of 90 and 270 are stored as 0. In mode 7, angles of 0 and 180
                // are stored as 0. The parameters are written only when the angle differs from the
                // last stored one.
                if (orientationMode == 6) {
                    if (degrees == 90 || degrees == 270) {
                        degrees = 0;
                    }
                } else if (orientationMode == 7 && (degrees == 0 || degrees == 180)) {
                    degrees = 0;
                }
                cameraParams.setRotation(degrees);
                camera.setParameters(cameraParams);
                setPictureRotation(CameraPreview.this, degrees);
            }
        }
    }

    /**
     * Builds the container and frame but leaves the holder setup to setupHolder. The background of
     * a fresh button is kept so resetControls can give the controls that default back.
     */
    public CameraPreview(Context context) {
        super(context);
        this.context = context;
        previewFrame = new FrameLayout(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        outerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        previewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fullParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        outerParams.gravity = GRAVITY_CENTER;
        if (KonyMain.apiLevel >= 9) {
            orientationListener = new OrientationListener(context);
        }
        controls = new KonyButton(context, 0);
        KonyButton temp = new KonyButton(context);
        backgroundDrawable = temp.getBackground();
    }

    /**
     * Does nothing. An instance is still passed to takePicture.
     */
    private class ShutterHandler implements Camera.ShutterCallback {
        public void onShutter() {
        }
    }

    /**
     * Detects taps on the preview view for a capture. A tap while a picture is pending is ignored.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (!capturing) {
                startFocusAndCapture();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }

    private Camera.ShutterCallback shutterCallback = new ShutterHandler();

    private class PictureHandler implements Camera.PictureCallback {
        public void onPictureTaken(byte[] data, Camera cam) {
            // Cleared first, so a later configure or capture is no longer blocked.
            capturing = false;
            if (KonyMain.apiLevel >= 9 && orientationListener != null) {
                orientationListener.disable();
            }
            // With no captureCallback the picture is dropped and the camera stays open.
            if (captureCallback != null) {
                if (data != null) {
                    ImageView overlay = getOverlayView(CameraPreview.this);
                    if (overlay != null) {
                        processAndDeliver(data);
                    } else {
                        Object result = null;
                        switch (outputType) {
                            case 1:
                                // A preferred width of -1 or 1 both mean no sampling. Other values
                                // go to MediaUtil's sampled variants.
                                if (getPreferredPictureWidth(CameraPreview.this) != -1 && getPreferredPictureWidth(CameraPreview.this) != 1) {
                                    result = MediaUtil.insertSampledBytesToMediaStore(data, getPreferredPictureWidth(CameraPreview.this));
                                } else {
                                    result = MediaUtil.insertBytesToMediaStore(data);
                                }
                                break;
                            case 2:
                                if (getPreferredPictureWidth(CameraPreview.this) != -1 && getPreferredPictureWidth(CameraPreview.this) != 1) {
                                    result = MediaUtil.writeSampledBytesToCache(data, getPreferredPictureWidth(CameraPreview.this));
                                } else {
                                    result = MediaUtil.writeBytesToCache(data);
                                }
                                break;
                            case 3:
                                if (getPreferredPictureWidth(CameraPreview.this) != -1 && getPreferredPictureWidth(CameraPreview.this) != 1) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // The decoder shrinks by this factor, rounding down to a power
                                    // of two. For example, 4 turns a 4000 pixel wide JPEG into a
                                    // 1000 pixel wide bitmap.
                                    options.inSampleSize = getPreferredPictureWidth(CameraPreview.this);
                                    Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                    if (decoded != null) {
                                        if (KonyMain.apiLevel >= 11) {
                                            // From API 11 the bitmap is turned to match the JPEG's
                                            // EXIF orientation.
                                            decoded = MediaUtil.applyExifRotation(data, decoded);
                                        }
                                        result = decoded;
                                    }
                                } else {
                                    result = data;
                                }
                                break;
                        }
                        // A null result goes to the capture-failure path, which releases the
                        // camera. Success delivers the result first and then releases.
                        if (result == null) {
                            triggerCaptureFailure(CameraPreview.this);
                        } else {
                            captureCallback.onResult(true, result);
                            releaseCamera();
                        }
                    }
                } else {
                    triggerCaptureFailure(CameraPreview.this);
                }
            }
        }

        /**
         * Decodes the JPEG, crops it to the overlay's area scaled from preview pixels to image
         * pixels, and delivers the result in the form outputType selects. A failed decode returns
         * without calling captureCallback.
         */
        private void processAndDeliver(byte[] data) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            Bitmap capture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (capture == null) {
                return;
            }
            if (KonyMain.apiLevel >= 11) {
                capture = MediaUtil.applyExifRotation(data, capture);
            }
            Bitmap cropped = capture;
            int imgWidth = capture.getWidth();
            int imgHeight = capture.getHeight();
            int previewWidth = getPreviewRect(CameraPreview.this).width();
            int previewHeight = getPreviewRect(CameraPreview.this).height();
            // The left and top edges are taken relative to the preview's left and top. For a
            // 720-wide preview and a 1440-wide image, an overlay 100 pixels from the preview's
            // left starts at pixel 200.
            int cropX = Math.round((getOverlayRect(CameraPreview.this).left - getPreviewRect(CameraPreview.this).left) * imgWidth / previewWidth);
            int cropY = Math.round((getOverlayRect(CameraPreview.this).top - getPreviewRect(CameraPreview.this).top) * imgHeight / previewHeight);
            // The size scales by the same image-to-preview ratio. For example, a 200 pixel wide
            // overlay over a 720 wide preview of a 1440 wide image gives 400. The math runs in
            // ints before Math.round.
            int cropW = Math.round(getOverlayView(CameraPreview.this).getWidth() * imgWidth / previewWidth);
            int cropH = Math.round(getOverlayView(CameraPreview.this).getHeight() * imgHeight / previewHeight);
            // Trims the crop to the bitmap's edge. Example: an origin of 1300 with a width of 400
            // in a 1440 wide image leaves 140.
            if ((cropX + cropW) > imgWidth) {
                cropW = imgWidth - cropX;
            }
            if ((cropY + cropH) > imgHeight) {
                cropH = imgHeight - cropY;
            }
            // A negative origin or an empty size skips the crop and delivers the whole image.
            if (cropX >= 0 && cropY >= 0 && cropW > 0 && cropH > 0) {
                cropped = Bitmap.createBitmap(capture, cropX, cropY, cropW, cropH);
            }
            // The source is recycled only when createBitmap returned a new bitmap, since it can
            // return the source itself for a full-size region.
            if (cropped != capture) {
                capture.recycle();
            }
            if (cropped != null) {
                Object result = null;
                // 2 goes to MediaUtil.saveBitmapToCache with the output scale and JPEG quality, 1
                // goes to the media store, and 3 delivers the bitmap itself. Any other value
                // reports success with a null result.
                if (outputType == 2) {
                    result = MediaUtil.saveBitmapToCache(cropped, getOutputScale(CameraPreview.this), getJpegQuality(CameraPreview.this));
                } else if (outputType == 1) {
                    result = saveToMediaStore(cropped);
                } else if (outputType == 3) {
                    result = cropped;
                }
                captureCallback.onResult(true, result);
            } else {
                captureCallback.onResult(false, null);
            }
        }

        /**
         * Inserts a media store row with title, description and MIME type, then writes the bitmap
         * as a JPEG at quality 100 to that row's stream. The bitmap is recycled in the finally
         * block, so the caller must not use it afterwards. Stream errors return null.
         */
        private Uri saveToMediaStore(Bitmap image) {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.ImageColumns.TITLE, "App captured");
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Captured via application");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
            Uri mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream stream = resolver.openOutputStream(mediaUri);
                try {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                } finally {
                    stream.close();
                    image.recycle();
                }
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
            ContentUris.parseId(mediaUri);
            return mediaUri;
        }
    }

    private Camera.PictureCallback pictureCallback = new PictureHandler();

    private class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private ZoomScaleListener() {
        }

        /**
         * The scale factor is squared, so a pinch changes zoom faster than finger spread. The
         * result is truncated and clamped to zoomMin through zoomRange, then mapped to a zoom
         * index. Example: zoomMin 96, range 312, zoomMax 30 and target 168 with a factor of 1.1
         * give 203, then index (203-96)*30/216 = 14.86, stored as 14.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float scaled = (int) (zoomTarget * factor * factor);
            float bounded = Math.max(zoomMin, scaled);
            float clamped = Math.min(zoomRange, bounded);
            if (clamped != zoomTarget) {
                zoomTarget = (int) clamped;
                int zoom = zoomOffset + (int) ((zoomTarget - zoomMin) * (zoomMax - zoomOffset) / (zoomRange - zoomMin));
                cameraParams.setZoom(zoom);
                camera.setParameters(cameraParams);
            }
            return true;
        }

        /**
         * Returning true lets the detector go on to deliver onScale events for this gesture.
         */
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Receives 3 when opening the camera fails and 4 when a capture fails. Setting a listener
     * replaces the toast and captureCallback failure reports.
     */
    public interface StateListener {
        void onStateChanged(int state);
    }
}
