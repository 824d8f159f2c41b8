/*
 * Image carousel built on ViewFlipper. Each image URL given to setLabels becomes an ImageCell
 * whose container is added as a flipper child, and clear() wraps the flipper once in an outer
 * LinearLayout exposed through getContentView. Touches go from the OnTouchListener into a
 * GestureDetector, whose listener steps one child per swipe distance while dragging, starts
 * automatic flipping on a fast fling and stops it on a tap. The forward flag, set by the last
 * swipe, decides whether showNext advances or goes back, and this includes automatic flips. Two
 * CellStyle configs give a normal and a pressed background, which are swapped during touches.
 */
package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.Vector;

/**
 * ViewFlipper-based carousel with swipe and automatic cycling.
 */
public class SimpleCell extends ViewFlipper implements ListControl {
    /**
     * Interval in milliseconds handed to setFlipInterval in clear() unless setFlipDelay replaces
     * it; the threshold below is compared with a fling's horizontal velocity in pixels per second.
     */
    private static final int DEFAULT_DELAY = 30;
    private static final int DEFAULT_THRESHOLD = 200;

    // Alignment constants (match Android Gravity values)
    public static final int GRAVITY_TOP_LEFT = android.view.Gravity.LEFT | android.view.Gravity.TOP;
    public static final int GRAVITY_TOP_CENTER = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP;
    public static final int GRAVITY_TOP_RIGHT = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
    public static final int GRAVITY_LEFT_CENTER = android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_CENTER = android.view.Gravity.CENTER;
    public static final int GRAVITY_RIGHT_CENTER = android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_BOTTOM_LEFT = android.view.Gravity.LEFT | android.view.Gravity.BOTTOM;
    public static final int GRAVITY_BOTTOM_CENTER = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.BOTTOM;
    public static final int GRAVITY_BOTTOM_RIGHT = android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM;

    private LinearLayout container;
    private LinearLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams viewParams;
    private int[] padding = new int[4]; // left, top, right, bottom
    /**
     * Set once clear() has put this flipper into container; later clear() calls then return early.
     */
    private boolean attached = false;

    private int flipInterval = DEFAULT_DELAY;
    private int flingThreshold = DEFAULT_THRESHOLD;
    /**
     * Horizontal drag in pixels needed for one step while scrolling; the constructor sets it to
     * 1.5 mm converted with the display metrics.
     */
    private float swipeDistance;

    private int itemWidth;
    private int itemHeight;
    /**
     * True makes showNext move forward and false makes it call showPrevious; swipes update it, so
     * automatic flipping continues in the last swipe direction.
     */
    private boolean forward = true;
    private int gravity = android.view.Gravity.CENTER;

    private CellStyle leftConfig = null;  // default background info
    private CellStyle rightConfig = null; // pressed background info
    private boolean rightSide = false;   // tracks which config is active

    /**
     * Read when each new ImageCell is built in createItemView, with topText as the placeholder
     * image and bottomText as the fallback; set them before adding items, because existing cells
     * are not updated.
     */
    private String topText;
    private String bottomText;

    private String viewName = "KonySlotView";

    /**
     * ImageCell objects made by createItemView, kept so show() can release them; the flipper's
     * children are their containers, not the cells themselves.
     */
    private Vector<ImageCell> items = new Vector<>();

    private GestureDetector gestureDetector;
    private OnTouchListener touchListener;

    public SimpleCell(Context context) {
        super(context);
        swipeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1.5f, context.getResources().getDisplayMetrics());

        gestureDetector = new GestureDetector(new GestureListener());
        // Passes every touch to the gesture detector and reports it consumed only when the
        // detector does; otherwise onTouchEvent below runs.
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                return false;
            }
        };

        container = new LinearLayout(getContext());
        containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setOnTouchListener(touchListener);
        setFocusable(true);
    }

    public void setColors(int[] edgeInsets) {
        int left = edgeInsets[0];
        int right = edgeInsets[1];
        int top = edgeInsets[2];
        int bottom = edgeInsets[3];

        // The array goes unchanged to InsetsHelper along with the outer container and its params;
        // entries 0 to 3 are read first, so it needs at least four.
        InsetsHelper.applyInsets(edgeInsets, container, containerParams);
    }

    public void setWeight(float weight) {
        // A zero width with a weight lets a parent LinearLayout size the container from its
        // leftover space.
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    public void setClickable2(boolean terminated) {
        // True stretches both this flipper and its container to the parent's width, and false
        // returns both to wrap content.
        viewParams.width = terminated ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        containerParams.width = terminated ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setVisibleFlag(boolean visible) {
        viewParams.height = visible ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        containerParams.gravity = gravity;
        viewParams.gravity = gravity;
        container.setGravity(gravity);
    }

    public void setLabels(String text2, String background2name) {
        // The first argument is the new item's image URL; the resulting child is appended to the
        // end of the flipper.
        View itemView = createItemView(text2);
        addView(itemView);
    }

    public void addItem(String url, int padding, String label) {
    }

    private View createItemView(String imgUrl) {
        ImageCell itemView = new ImageCell(getContext());
        itemView.setImageUrl(imgUrl);
        if (topText != null)
            itemView.setPlaceholderImage(topText);

        if (bottomText != null)
            itemView.setFallbackImage(bottomText);

        // Padding order comes from setSizes: left, top, right, bottom.
        itemView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        itemView.setGravity(gravity);
        itemView.attachToContainer();
        itemView.setMatchParentSize(true, true);

        items.add(itemView);

        return itemView.getContainer();
    }

    public void show() {
        // Stops automatic flipping, drops every child, releases each ImageCell and empties the
        // list; hide() does the same.
        stopFlipping();
        removeAllViews();
        for (ImageCell item : items) {
            item.release();
        }
        items.clear();
    }

    public void clear() {
        if (attached) {
            return;
        }

        container.setLayoutParams(containerParams);

        // Both item sizes positive gives a fixed size plus minimums; width zero with a positive
        // height wraps the width; any other mix keeps what setClickable2 and setVisibleFlag put in
        // viewParams, so size setters must run before this call.
        if (itemWidth > 0 && itemHeight > 0) {
            viewParams.width = itemWidth;
            viewParams.height = itemHeight;
            setMinimumWidth(itemWidth);
            setMinimumHeight(itemHeight);
        } else if (itemWidth == 0 && itemHeight > 0) {
            viewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewParams.height = itemHeight;
            setMinimumHeight(itemHeight);
        }

        container.addView(this, viewParams);

        // setFlipDelay only stores its value, and this is the one place it is read.
        setFlipInterval(flipInterval);
        attached = true;
    }

    public View getContentView() {
        return container;
    }

    public void setFlipDelay(int delay) {
        flipInterval = delay;
    }

    public void setSwipeDistance(int dist) {
        swipeDistance = dist;
    }

    public void setFlingThreshold(int thld) {
        flingThreshold = thld;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setPadding3(int width) {
        // Converts dp to pixels with rounding: width 100 at density 1.5 gives 150.5, stored as
        // 150; width 15 gives 22.5 + 0.5, stored as 23.
        itemWidth = (int) (width * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setMargin(int height) {
        // Same dp-to-pixel rounding as setPadding3, stored as the item height.
        itemHeight = (int) (height * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle3(String t) {
        bottomText = t;
    }

    public void setSubtitle(String t) {
        topText = t;
    }

    public void setSizes(int[] pad) {
        padding[0] = pad[0];
        padding[1] = pad[1];
        padding[2] = pad[2];
        padding[3] = pad[3];
    }

    public void setEnabledState(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectedIndex(int state) {
        // The value is passed straight through as a View visibility constant such as VISIBLE or
        // GONE.
        container.setVisibility(state);
    }
    
    public void setAdapter2(CellStyle config) {
        leftConfig = config;
    }

    public void addAdapter(CellStyle config) {
        rightConfig = config;
    }

    public void setRightSide(boolean rightSide) {
        forward = rightSide;
    }

    @Override
    public void showNext() {
        // ViewFlipper's automatic flipping also calls this, so the forward flag sets the cycling
        // direction.
        if (forward)
            super.showNext();
        else
            super.showPrevious();
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public float lastX = -1000; // sentinel: no previous position yet

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that ends with the finger lifting restores the normal background.
            if (e2.getAction() == android.view.MotionEvent.ACTION_UP) {
                SimpleCell.applyConfig(SimpleCell.this, leftConfig, false);
            }

            // Only horizontal speed above flingThreshold starts automatic flipping; vertical speed
            // is ignored.
            if (Math.abs(velocityX) > flingThreshold) {
                startFlipping();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                SimpleCell.applyConfig(SimpleCell.this, leftConfig, false);
            }

            // A tap stops automatic flipping.
            stopFlipping();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While dragging, the pressed background stays applied.
            if (e2.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                SimpleCell.applyConfig(SimpleCell.this, rightConfig, true);
            }

            // Seeds the position if no onDown has recorded one.
            if (lastX == -1000) {
                lastX = e2.getX();
            }

            // A positive diff means the finger moved left. With swipeDistance 20 and lastX 300, a
            // current x of 250 gives diff 50, shows the next child and resets lastX to 250; a move
            // to 330 gives -30 and shows the previous child. Shorter drags add up until they pass
            // swipeDistance.
            int diff = (int)(lastX - e2.getX());
            if ((diff < 0) && (-diff > swipeDistance)) {
                setRightSide(false);
                SimpleCell.this.showPrevious();
                lastX = e2.getX();
            } else if (diff > swipeDistance){
                setRightSide(true);
                SimpleCell.this.showNext();
                lastX = e2.getX();
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Each gesture measures from its touch-down position.
            lastX = event.getX();

            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                // Show the pressed background on touch down
                SimpleCell.applyConfig(SimpleCell.this, rightConfig, true);
            }
            
            return super.onDown(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch the listener did not take, so the view keeps getting the move and
        // up events the gesture detector needs.
        return true;
    }

    public void insertItem(String strVal, int index) {
        // A null URL leaves the item unchanged.
        if (strVal == null)
            return;

        // The child at index must be a LinearLayout whose first child is an ImageCell, as the
        // casts require; that cell's URL is replaced in place.
        LinearLayout v = (LinearLayout) getChildAt(index);
        ImageCell Bitmaplink = (ImageCell) v.getChildAt(0);
        Bitmaplink.setImageUrl(strVal);
    }

    public void setLayoutRes(int index) {
        // Removes the flipper child at that position; its ImageCell stays in items until show()
        // releases it.
        removeViewAt(index);
    }

    public void hide() {
        show();
    }

    public int getSelectedIndex() {
        return getDisplayedChild();
    }

    public void selectItem(int index) {
        // Rejecting the current index and anything outside 0 to childCount - 1 keeps the loop in
        // moveToIndex from looking for a child that does not exist.
        if (index == getDisplayedChild() || index > getChildCount() - 1 || index < 0) {
            return;
        }

        moveToIndex(index);
    }

    /**
     * Steps one child at a time with the superclass showNext or showPrevious, bypassing the
     * forward flag, until the target shows: from child 1 to 3 it calls showNext twice, and from 3
     * to 0 it calls showPrevious three times.
     */
    private void moveToIndex(int index) {
        boolean backwards = false;
        int currentPage = getDisplayedChild() ;

        // Stopping first keeps the flip timer from moving the display during the walk.
        stopFlipping();
        if (index < currentPage) {
            backwards = true;
        }

        boolean next = true;
        while (next) {
            if(index == getDisplayedChild()) {
                next = false;
            } else if (backwards) {
                super.showPrevious();
            } else {
                super.showNext();
            }
        }
        stopFlipping();
    }

    public void reset() {
        // In touch mode, focus can be requested only while the view is focusable in touch mode, so
        // that flag is turned on just for the request and then cleared.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    // Apply the background config to the SimpleCell
    public static void applyConfig(SimpleCell caller, CellStyle config, boolean left) {
        caller.applyBackground(config, left);
    }

    public void setScrollable(boolean scrollable) {
        // Reapplies a background only when the argument matches the side last applied, true with
        // the pressed side or false with the normal side; other combinations do nothing.
        if (rightSide && scrollable) {
            applyBackground(rightConfig, true);
        } else if (!rightSide && !scrollable) {
            applyBackground(leftConfig, false);
        }
    }

    private void applyBackground(CellStyle config, boolean right) {
        // The side is recorded before the null check, so setScrollable sees it even when no config
        // exists.
        rightSide = right;

        if (config == null)
            return;

        // If both drawables exist, layer the primary over the border drawable with an inset
        Drawable primary = config.createPrimaryDrawable();
        Drawable border = config.createBorderDrawable();
        // The border is the bottom layer and the primary is inset by the border width on every
        // side, so the border shows as a frame; if either is missing, the primary is used alone,
        // and a null primary clears the background.
        if (border != null && primary != null) {
            LayerDrawable ld = new LayerDrawable(new Drawable[] { border, primary });
            ld.setLayerInset(1, config.getBorderWidth(), config.getBorderWidth(), config.getBorderWidth(), config.getBorderWidth());

            primary = ld;
        }

        setBackgroundDrawable(primary);
    }

    // No-op stubs
    public void refresh() {}
    public void setSpacing(int sp) {};
    public void setOnItemClickListener2(final OnClickListener listener) {};
    public void setMaxRotation(int mr) {};
    public void setZDepth(int size) {};
    public void setElevation(int e) {};
    public void collapse() {};
    public void setHeight(int h) {};
    public void setWidth(int w) {};
    public void setHint2(String h) {};
    public void setDecoration(PropertyCallback decoHint) {}

    /**
     * These static accessors give code outside the instance the cell's private gesture and style
     * state.
     */
    public static GestureDetector getGestureDetector(SimpleCell caller) {
        return caller.gestureDetector;
    }

    public static CellStyle getLeftConfig(SimpleCell caller) {
        return caller.leftConfig;
    }

    public static int getFlingThreshold(SimpleCell caller) {
        return caller.flingThreshold;
    }

    public static CellStyle getRightConfig(SimpleCell caller) {
        return caller.rightConfig;
    }

    public static float getSwipeDistance(SimpleCell caller) {
        return caller.swipeDistance;
    }
}
