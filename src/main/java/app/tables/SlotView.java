/*
 * Shows a set of images one at a time in an Android ViewFlipper and wraps the flipper in a
 * LinearLayout that callers place in their layout. Setters store sizes, padding, gravity, labels
 * and backgrounds in fields and layout params. clear() applies them once, adding the flipper to
 * the wrapper, and collapse() makes it run again. Items are built by createItemView and kept in a
 * vector so show() can release them. Touches go through a GestureDetector: a drag past a pixel
 * threshold moves one item, a fast fling starts automatic flipping, a tap stops it, and pressing
 * and releasing swap the focused and unfocused backgrounds.
 */
package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.Vector;

public class SlotView extends ViewFlipper implements ListControl {

    public static final int GRAVITY_TOP_LEFT = Gravity.LEFT | Gravity.TOP;
    public static final int GRAVITY_TOP_CENTER = Gravity.CENTER_HORIZONTAL
            | Gravity.TOP;
    public static final int GRAVITY_TOP_RIGHT = Gravity.RIGHT | Gravity.TOP;
    public static final int GRAVITY_CENTER_LEFT = Gravity.LEFT
            | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_CENTER_RIGHT = Gravity.RIGHT
            | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_BOTTOM_LEFT = Gravity.LEFT
            | Gravity.BOTTOM;
    public static final int GRAVITY_BOTTOM_CENTER = Gravity.CENTER_HORIZONTAL
            | Gravity.BOTTOM;
    public static final int GRAVITY_BOTTOM_RIGHT = Gravity.RIGHT
            | Gravity.BOTTOM;
    /**
     * Set by each scroll step and read by showNext, so automatic flipping keeps going the way the
     * last drag went.
     */
    private boolean forwardDirection = true;
    /**
     * Milliseconds between automatic flips. Only clear() passes it to the flipper, so a later
     * setFlipDelay takes effect at the next collapse().
     */
    private int flipInterval = DEFAULT_FLIP_INTERVAL;
    /**
     * Pixel distance a drag must pass before one item step. The default of 1.5 mm is about 1.5 ×
     * 320 / 25.4 ≈ 18.9 px on a screen with 320 dpi horizontally.
     */
    private float scrollThreshold;
    private static final int DEFAULT_FLING_VELOCITY = 200;
    /**
     * Horizontal fling speed, in pixels per second, that onFling must exceed to start flipping.
     */
    private int flingVelocity = DEFAULT_FLING_VELOCITY;
    /**
     * Left, top, right and bottom padding, copied onto each item created afterwards. Items that
     * already exist keep their padding.
     */
    private int[] padding = new int[4];
    /**
     * When not null, each new item gets firstLabel as its loading image and secondLabel as its
     * error image.
     */
    private String firstLabel;
    private String secondLabel;
    /**
     * Pixel sizes converted from dp by setPadding3 and setMargin. Zero means unset and decides
     * which branch clear() takes.
     */
    private int minWidthPx;
    private int minHeightPx;
    private LinearLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout container;
    /**
     * Makes clear() apply the layout only once; collapse() resets it.
     */
    private boolean built = false;
    private int gravity = Gravity.CENTER;
    private String tagName = "KonySlotView";
    /**
     * Holds every item built by createItemView so that show() can release each one.
     */
    private Vector<ImageWidgetA> items = new Vector<ImageWidgetA>();
    private CellStyle unfocusedBackground = null;
    private CellStyle focusedBackground = null;
    /**
     * Records which background was applied last; setScrollable checks it.
     */
    private boolean focused = false;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;
    /**
     * Sets image scaling in createItemView: MODE_FIRST and MODE_THIRD call different scale
     * setters, and MODE_SECOND keeps the widget default.
     */
    private int displayMode = MODE_SECOND;
    private static final int DEFAULT_FLIP_INTERVAL = 30;

    public SlotView(final Context context) {
        super(context);

        scrollThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                1.5f, context.getResources().getDisplayMetrics());

        gestureDetector = new GestureDetector(new SwipeListener());

        // Returns true only when the detector consumed the event, which here is during scrolls.
        // Otherwise the event falls through to onTouchEvent, which claims it so the rest of the
        // gesture still arrives.
        touchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (getGestureDetector(SlotView.this).onTouchEvent(event))
                    return true;
                return false;
            }
        };

        container = new LinearLayout(getContext());
        containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setOnTouchListener(touchListener);
        setFocusable(true);
    }

    /**
     * Turns gestures into item steps, flipping and background swaps. It reads the outer instance's
     * private fields through the static accessors at the end of the class.
     */
    public class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * -1000 means no position recorded yet; onDown normally replaces it before any scroll.
         */
        public float lastX = -1000;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (e2.getAction() == MotionEvent.ACTION_UP) {
                applyBackgroundFor(SlotView.this,
                        getUnfocusedBackground(SlotView.this), false);
            }
            // Only horizontal speed counts. With the default of 200, a fling at -350 px/s starts
            // flipping and one at 150 px/s does not. Flipping continues until a tap or selectItem
            // stops it.
            if (Math.abs(velocityX) > getFlingVelocity(SlotView.this)) {
                startFlipping();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                applyBackgroundFor(SlotView.this,
                        getUnfocusedBackground(SlotView.this), false);
            }
            stopFlipping();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {

            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                applyBackgroundFor(SlotView.this,
                        getFocusedBackground(SlotView.this), true);
            }
            if (lastX == -1000) {
                lastX = e2.getX();
            }
            // Example: lastX 100 and current x 80 give distance 20, which is above an 18.9 px
            // threshold, so the view steps forward. Current x 120 gives -20 and steps back.
            int distance = (int) (lastX - e2.getX());
            if ((distance < 0)
                    && (-distance > getScrollThreshold(SlotView.this))) {
                setForward(false);
                showPrevious();
                // Resetting lastX after each step makes a long drag move one item per threshold
                // length instead of once for the whole drag.
                lastX = e2.getX();
            } else if (distance > getScrollThreshold(SlotView.this)) {
                setForward(true);
                showNext();
                lastX = e2.getX();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records where the drag starts, so the first onScroll measures from the press point.
            lastX = e.getX();
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                applyBackgroundFor(SlotView.this,
                        getFocusedBackground(SlotView.this), true);
            }
            return super.onDown(e);
        }
    }

    private GestureDetector gestureDetector;
    private OnTouchListener touchListener;

    /**
     * Needs at least four entries, or the index reads throw. The array goes to
     * InsetsHelper.applyInsets together with the wrapper and its params.
     */
    public void setColors(int[] colors) {
        int insetLeft = colors[0], insetRight = colors[1], insetTop = colors[2], insetBottom = colors[3];
        InsetsHelper.applyInsets(colors, container, containerParams);
    }

    /**
     * A zero width with a weight lets a parent LinearLayout share spare horizontal space by
     * weight. It takes effect when clear() next applies containerParams.
     */
    public void setWeight(float weight) {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    /**
     * Switches both widths between MATCH_PARENT and WRAP_CONTENT. clear() may still overwrite
     * itemParams.width when minimum sizes are set.
     */
    public void setClickable2(boolean clickable) {
        itemParams.width = clickable ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        containerParams.width = clickable ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setVisibleFlag(boolean visible) {
        itemParams.height = visible ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The stored gravity is used for items created later; existing items keep theirs.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        containerParams.gravity = gravity;
        itemParams.gravity = gravity;
        container.setGravity(gravity);

    }

    /**
     * Only the first argument is read; it builds one item that is appended at the end.
     */
    public void setLabels(String first, String second) {
        View view = createItemView(first);
        addView(view);
    }

    /**
     * index must be between 0 and the current child count, or ViewGroup.addView throws.
     */
    @Override
    public void addItem(String imageUrl, int index, String tag) {
        View view = createItemView(imageUrl);
        addView(view, index);
    }

    private View createItemView(String url) {
        ImageWidgetA imageView = new ImageWidgetA(getContext());
        imageView.setImageUrl(url);
        if (firstLabel != null)
            imageView.setLoadingImage(firstLabel);
        if (secondLabel != null)
            imageView.setErrorImage(secondLabel);
        imageView.setPadding(padding[0], padding[1], padding[2], padding[3]);

        imageView.setLayoutGravity(gravity);
        imageView.attachToContainer();
        imageView.setFillSize(true, true);

        if (displayMode == MODE_FIRST) {
            imageView.setMatrixScale();
        } else if (displayMode == MODE_THIRD) {
            imageView.setFitXY();
        }
        items.add(imageView);
        // The flipper holds the item's container view as its child, not the widget itself.
        return imageView.getContainerView();
    }

    /**
     * Stops flipping, removes every child and releases each tracked item. Flip settings and params
     * are kept, so items can be added again.
     */
    @Override
    public void show() {
        stopFlipping();
        removeAllViews();
        for (ImageWidgetA item : items) {
            item.releaseResources();
        }
        items.clear();
    }

    public void clear() {
        if (built) {
            return;
        }
        container.setLayoutParams(containerParams);
        // Example: setPadding3(100) and setMargin(50) at density 2 give a fixed 200 × 100 px.
        // Width 0 with a height set keeps the width wrapping. Any other combination leaves
        // itemParams as setClickable2 and setVisibleFlag set them.
        if (minWidthPx > 0 && minHeightPx > 0) {
            itemParams.width = minWidthPx;
            itemParams.height = minHeightPx;
            setMinimumWidth(minWidthPx);
            setMinimumHeight(minHeightPx);
        } else if (minWidthPx == 0 && minHeightPx > 0) {
            itemParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemParams.height = minHeightPx;
            setMinimumHeight(minHeightPx);
        }
        // On a rebuild the flipper is already inside the wrapper, so only its params are updated.
        // Adding a view that already has a parent would throw IllegalStateException.
        if (container.indexOfChild(this) == -1) {
            container.addView(this, itemParams);
        } else {
            container.updateViewLayout(this, itemParams);
        }
        setFlipInterval(flipInterval);
        built = true;

    }

    /**
     * Callers add this wrapper, not the flipper, to their layout.
     */
    @Override
    public View getContentView() {
        return container;
    }

    public void setFlipDelay(int delay) {
        flipInterval = delay;
    }

    /**
     * Converts the millimetres to pixels for this screen, as the constructor does for its default,
     * since onScroll compares the threshold with pixel distances.
     */
    public void setScrollThreshold(int millimeters) {
        scrollThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                millimeters, getContext().getResources().getDisplayMetrics());
    }

    public void setFlingVelocity(int velocity) {
        flingVelocity = velocity;
    }

    public int getMinWidth() {
        return minWidthPx;
    }

    /**
     * Sets the minimum width, not padding. Example: 48 dp at density 1.5 is 72.5, which becomes 72
     * px; the added 0.5 rounds positive values to the nearest pixel.
     */
    public void setPadding3(int value) {
        int dp = value;
        final float scale = getContext().getResources().getDisplayMetrics().density;
        minWidthPx = (int) (dp * scale + 0.5f);
    }

    public int getMinHeight() {
        return minHeightPx;
    }

    /**
     * Sets the minimum height with the same dp-to-pixel rounding as setPadding3.
     */
    public void setMargin(int value) {
        int dp = value;
        final float scale = getContext().getResources().getDisplayMetrics().density;
        minHeightPx = (int) (dp * scale + 0.5f);
    }

    public void setTitle3(String label) {
        secondLabel = label;
    }

    public void setSubtitle(String label) {
        firstLabel = label;
    }

    /**
     * Needs at least four entries, in setPadding order: left, top, right, bottom.
     */
    public void setSizes(int[] sizes) {
        padding[0] = sizes[0];
        padding[1] = sizes[1];
        padding[2] = sizes[2];
        padding[3] = sizes[3];
    }

    public void setEnabledState(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedIndex(int element) {
        int curIndex = element;
        container.setVisibility(curIndex);
    }

    public void setAdapter2(CellStyle style) {
        unfocusedBackground = style;
    }

    public void addAdapter(CellStyle style) {
        focusedBackground = style;
    }

    public void setForward(boolean forward) {
        forwardDirection = forward;
    }

    /**
     * Automatic flipping moves through showNext, so the direction of the last drag decides which
     * way it goes.
     */
    @Override
    public void showNext() {
        if (forwardDirection) {
            super.showNext();
        } else {
            super.showPrevious();
        }
    }

    /**
     * Claims every touch that reaches it, so after a DOWN the view also gets the MOVE and UP
     * events the detector needs.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        return true;
    }
   

    /**
     * Ignores the current index and any position outside 0 to childCount - 1. This keeps
     * animateToIndex from looping forever.
     */
    public void selectItem(int position) {
        if (position == getDisplayedChild() || position > getChildCount() - 1
                || position < 0) {
            return;
        }
        animateToIndex(position);
    }

    /**
     * Steps one child at a time through the superclass methods, skipping the direction override.
     * Example: from 1 to 4 it calls showNext three times, and from 4 to 1 it calls showPrevious
     * three times. It leaves flipping stopped.
     */
    private void animateToIndex(int index) {
        stopFlipping();
        boolean shouldGoBack = false;
        boolean onANewTab = true;
        if (index < getDisplayedChild())
            shouldGoBack = true;
        while (onANewTab) {
            // transition in correct order
            if (index == getDisplayedChild()) {
                onANewTab = false;
            } else if (shouldGoBack) {
                super.showPrevious();
            } else {
                super.showNext();
            }
        }
        stopFlipping();
    }

    /**
     * A null URL is ignored. The child at index must be a LinearLayout whose first child is an
     * ImageCell, or the casts throw.
     */
    @Override
    public void insertItem(String URL, int index) {

        if (URL == null)
            return;
        LinearLayout container = (LinearLayout) this.getChildAt(index);
        ImageCell image = (ImageCell) container.getChildAt(0);
        image.setImageUrl(URL);
    }

    @Override
    public void setLayoutRes(int index) {
        removeViewAt(index);
    }

    @Override
    public void refresh() {
       
    }
   

    @Override
    public void setSpacing(int s) {
        
    }

    @Override
    public void setOnItemClickListener2(OnClickListener listener) {
        
    }

    @Override
    public void setMaxRotation(int rotation) {
       
    }

    @Override
    public void setZDepth(int depth) {
       
    }

    /**
     * Sets the display mode used for items created afterwards.
     */
    @Override
    public void setElevation(int mode) {
        this.displayMode = mode;
    }

    /**
     * Forces the one-time layout in clear() to run again with the current params.
     */
    @Override
    public void collapse() {
        built = false;
        clear();
    }

    @Override
    public void hide() {
        show();
    }

    /**
     * Takes pixels or a LayoutParams constant. It reaches the wrapper the next time clear() runs.
     */
    @Override
    public void setHeight(int value) {
        containerParams.height = value;
    }

    @Override
    public void setWidth(int value) {
        containerParams.width = value;
    }

    @Override
    public void setHint2(String hint) {
    
    }

    /**
     * Returns the index of the child currently shown by the flipper.
     */
    @Override
    public int getSelectedIndex() {
        return getDisplayedChild();
    }

    /**
     * Only re-applies the current state's background: focused with true, or unfocused with false.
     * A mismatch does nothing.
     */
    @Override
    public void setScrollable(boolean flag) {

        if (focused && flag) {
            applyBackground(focusedBackground, true);
        } else if (!focused && !flag) {
            applyBackground(unfocusedBackground, false);
        }

    }

    /**
     * Records focus even when style is null, so setScrollable stays in step with the last request.
     */
    private void applyBackground(CellStyle style, boolean focus) {
        focused = focus;
        if (style == null) {
            return;
        }
        Drawable primaryDrawable = style.createPrimaryDrawable();
        Drawable strokeDrawable = style.createBorderDrawable();
        // The border drawable is the bottom layer, and the primary layer is inset by the border
        // width on every side. A width of 2 leaves a 2 px frame visible around the fill.
        if (strokeDrawable != null && primaryDrawable != null) {
            Drawable[] layers = new Drawable[] { strokeDrawable,
                    primaryDrawable };
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInset(1, style.getBorderWidth(),
                    style.getBorderWidth(), style.getBorderWidth(),
                    style.getBorderWidth());
            primaryDrawable = layerDrawable;
        }
        setBackgroundDrawable(primaryDrawable);
    }

    @Override
    public void setDecoration(final PropertyCallback callback) {
    
    }

    /**
     * Turns on focusable-in-touch-mode just long enough for requestFocus to succeed while the
     * device is in touch mode, then turns it off again.
     */
    @Override
    public void reset() {
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * The static accessors from here on let SwipeListener read fields and call applyBackground on
     * a given instance.
     */
    public static GestureDetector getGestureDetector(SlotView obj) {
    	return obj.gestureDetector;
    }

    public static CellStyle getUnfocusedBackground(SlotView obj) {
    	return obj.unfocusedBackground;
    }
    public static void applyBackgroundFor(SlotView obj, CellStyle style, boolean focus) {
    	obj.applyBackground(style, focus);
    }

    public static int getFlingVelocity(SlotView obj) {
    	return obj.flingVelocity;
    }
    public static CellStyle getFocusedBackground(SlotView obj) {
    	return obj.focusedBackground;
    }
    public static float getScrollThreshold(SlotView obj) {
    	return obj.scrollThreshold;
    }
    
}
