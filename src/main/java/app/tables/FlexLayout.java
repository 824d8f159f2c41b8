/*
 * A ViewGroup that places each child at the rectangle stored in the child's FlexLayoutParams
 * bounds, and sizes itself from packed flex values resolved against its parent's size. Before the
 * children are placed, onMeasure sizes this view (directly, or through the wrapping
 * ScrollContainer in scroll mode), regroups the drawing order, has a MeasureStrategy picked by
 * layoutMode fill in child bounds, and in scroll mode computes the scrollable content size.
 * onLayout then only copies those bounds into child.layout. Scroll requests are stored as a
 * pending action that a pre-draw listener replays once the view is about to draw. Settings such as
 * paging, scroll bars, fading edges, background, visibility and accessibility text are kept in
 * fields, pushed to the container if it already exists, and copied into it when getScrollContainer
 * creates it.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The layout runs in one of two modes, chosen with setUseScrollContainer. In plain mode it
 * measures itself and draws its own background and clip. In scroll mode the ScrollContainer that
 * wraps it does both, and this view is sized to its content. getScrollContainer reads
 * useScrollContainer when it routes the background and the accessibility text, so the mode should
 * be set before the container is first created.
 */
public class FlexLayout extends ViewGroup
        implements LayoutContainer, ViewContainer, ScrollBase, Measurable2 {

    /**
     * GRAVITY_CENTER and GRAVITY_FILL also serve as scroll-direction codes 3 and 4.
     * applyScrollEdge compares against them, and setScrollable assigns GRAVITY_FILL as the
     * direction used while scrolling is turned off.
     */
    public static final int GRAVITY_START = 1;
    public static final int GRAVITY_END = 2;
    public static final int GRAVITY_CENTER = 3;
    public static final int GRAVITY_FILL = 4;

    public static final int ALIGN_START = 1;
    public static final int ALIGN_END = 2;
    public static final int ALIGN_STRETCH = 0;
    public static final int ALIGN_CENTER = 3;
    public static final int ALIGN_BASELINE = 4;

    /**
     * These two values are the defaults for both layoutMode and scrollDirection.
     * computeContentSize also handles layoutMode 3 and scroll directions 3 and 4, which have no
     * named constant for that use.
     */
    public static final int DIRECTION_ROW = 1;
    public static final int DIRECTION_COLUMN = 2;


    /**
     * Given to the ScrollContainer as its view id when getScrollContainer creates it.
     */
    private static final int CONTAINER_ID = 333;
    public static final String LOG_TAG = "KonyFlexLayout";

    public boolean backgroundApplied = false;
    public CellStyle cellStyle = null;
    public CellStyle focusStyle = null;
    public Drawable backgroundDrawable;
    public Drawable focusDrawable;
    public Rect paddingRect = null;
    /**
     * Passed to MeasureStrategy.createStrategy on every measure, and used by computeContentSize to
     * decide whether child extents are summed or maximised along an axis.
     */
    public int layoutMode = DIRECTION_ROW;
    public FlexLayoutParams ownParams;
    /**
     * -1 means no maximum. Any other value becomes the basis that explicit height percentages
     * resolve against, in measureSelf and in ScrollContainer.onMeasure.
     */
    private int maxHeight = -1;
    public boolean matchWidth;
    public boolean matchHeight;
    private boolean measureFromContent = false;
    /**
     * While true, and the layout also measures from content or wraps, measureSelf asks the
     * MeasureStrategy for a content height when no explicit height is given.
     */
    private boolean contentHeightPending = false;
    private boolean wrapWidth = false;
    private boolean wrapHeight = false;
    public boolean childOrderDirty;
    /**
     * Maps an order-group key to the child indices in that group, in child order.
     * getChildDrawingOrder flattens it in ascending key order. It is emptied and rebuilt on the
     * next measure whenever childOrderDirty is set.
     */
    public SparseArray<SparseIntArray> childOrderGroups = new SparseArray();
    private String contentDescription;
    /**
     * The unit applied to flex values that carry UNIT_NONE. It is copied from the static
     * FlexValue.defaultUnit when the layout is built, so later changes to that static do not reach
     * existing layouts.
     */
    private long defaultUnit = FlexValue.defaultUnit;
    private ScrollContainer pageContainer = null;
    private boolean pagingEnabled = false;
    private boolean topInline = false;
    private boolean bottomInline = false;
    private int scrollDirection = DIRECTION_ROW;
    /**
     * Holds the direction that setScrollable(false) replaced, so that setScrollable(true) can
     * restore it.
     */
    private int savedScrollDirection = DIRECTION_ROW;
    private boolean clipEnabled = true;
    private boolean scrollable = true;
    private View scrollTarget;
    private long targetX;
    /**
     * targetX and targetY are flex values, not pixels. They are kept so the pre-draw listener can
     * replay animate with the same arguments.
     */
    private long targetY;
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;
    private boolean edgeEffectEnabled = false;
    /**
     * 0 means nothing pending, 1 scrollToPosition, 2 scrollToIndex, 3 scrollToView and 4 animate.
     * pendingScrollValue is the argument for codes 1 and 2.
     */
    private int pendingScrollAction;
    private int pendingScrollValue;
    private boolean fadingEdgeEnabled = true;
    /**
     * The default is 12 dp in pixels. getScrollContainer only applies the length once
     * fadingEdgeLengthSet is true, so a container that was never given a length keeps its own.
     */
    private int fadingEdgeLength = CellStyle.dpToPx(12);
    private boolean fadingEdgeLengthSet = false;
    private int pendingState;
    /**
     * Cleared by the first onLayout. Until then the pre-draw listener may stay installed, if
     * KonyMain.replayScrollOnDraw allows it, and keep replaying the pending scroll on each draw.
     */
    private boolean needsLayout = true;
    /**
     * Layout params for the ScrollContainer, set to wrap content at first. In scroll mode,
     * setWeight and setMarginsArray write into them instead of into this view's own params.
     */
    private LinearLayout.LayoutParams containerParams;
    private boolean useScrollContainer = false;
    private PropertyCallback propertyCallback;
    private TouchListener dayDecorator;
    private StateListDrawable stateDrawable;
    private BackgroundProvider backgroundProvider;
    private LayoutListener scrollListener;
    private boolean touchActive;
    private boolean smoothScroll;
    /**
     * scrollInProgress is true from the first scroll change until the idle message fires.
     * scrollStarted is true from a scroll change until the touch is released or a new touch
     * starts. These flags decide whether the start and release callbacks fire.
     */
    private boolean scrollInProgress;
    private boolean scrollStarted = false;
    private Handler handler;
    private ScrollChangeListener scrollChangeListener;
    private int[] margins;
    private int visibility = View.VISIBLE;
    private float scaleX;
    private float scaleY;
    private int layerType;
    /**
     * Gesture key maps to an inner array of sequence key to detector. Every detector in every
     * group receives each intercepted event; see addGestureDetector for how sequence keys are
     * given out.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray();
    private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray();
    private boolean importantAccessibility = false;
    /**
     * False until the first pre-draw replay finishes, and set false again during each replay.
     * While false, scroll requests act on the container at once; while true, they are posted to
     * the container's queue and run after the current frame's work.
     */
    private boolean deferScroll = false;

    public FlexLayout(Context context) {
        super(context);
        // Installed before anything is attached, so a scroll requested before the first draw is
        // not lost: it is replayed when the view first draws.
        installPreDrawListener();
        setChildrenDrawingOrderEnabled(true);
        containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Remembers the construction-time layer type, so updateLayerType can return to it for
        // flags other than 1 and 2.
        layerType = getLayerType();
    }

    /**
     * hwFlag 1 selects a software layer and 2 a hardware layer. Any other value restores the layer
     * type captured in the constructor. setLayerType is only called when the result differs from
     * the current type, which avoids rebuilding a layer that is already right.
     */
    public void updateLayerType(int hwFlag) {
        int layerTypeFlag = layerType;
        if (hwFlag == 1) {
            layerTypeFlag = View.LAYER_TYPE_SOFTWARE;
        } else if (hwFlag == 2) {
            layerTypeFlag = View.LAYER_TYPE_HARDWARE;
        }

        if (layerTypeFlag != getLayerType()) {
            setLayerType(layerTypeFlag, null);
        }
    }

    /**
     * Each call adds a new listener to the current view tree observer. setVisibilityState calls it
     * again in scroll mode, so a replay also follows a visibility change.
     */
    private void installPreDrawListener() {

        // Replays the last requested scroll once the view is about to be drawn.
        class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

            @Override
            public boolean onPreDraw() {
                boolean clipflag = isClipEnabled();
                // Clipping is reapplied here because the parent, and in scroll mode the
                // ScrollContainer, is only reachable once the view is attached.
                updateClipping(clipflag);

                // With deferScroll false, the scroll methods below act on the container at once
                // instead of posting, so the replay lands before this frame draws.
                deferScroll = false;
                if (pendingScrollAction == 1) {
                    scrollToPosition(pendingScrollValue);
                } else if (pendingScrollAction == 2) {
                    scrollToIndex(pendingScrollValue);
                } else if (pendingScrollAction == 3) {
                    scrollToView(scrollTarget, smoothScroll);
                } else if (pendingScrollAction == 4) {
                    animate(targetX, targetY, smoothScroll);
                } else if (pendingScrollAction != 0) {
                    scrollToPosition(pendingScrollValue);
                }

                // If KonyMain.replayScrollOnDraw is set and no layout has run yet, the listener
                // stays and replays again on the next draw. Otherwise it removes itself and clears
                // the pending action, so later draws do nothing.
                deferScroll = true;
                ViewTreeObserver observer = getViewTreeObserver();
                if (!KonyMain.replayScrollOnDraw || !needsLayout) {
                    observer.removeOnPreDrawListener(this);
                    pendingScrollAction = 0;
                }

                // Returning true lets the draw go ahead with the scroll just applied.
                return true;
            }
        }

        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
    }

    public void setClipEnabled(boolean clip) {
        clipEnabled = clip;
        updateClipping(clipEnabled);
    }

    /**
     * In scroll mode, clip true leaves this view's own flags unchanged and only reaches the
     * container, which owns the clip. clip false turns clipping off on both. In plain mode both
     * the parent and this view are updated.
     */
    private void updateClipping(boolean clip) {
        if (useScrollContainer) {
            if (!clip) {
                setClipChildren(clip);
                setClipToPadding(clip);
            }
            ViewParent parent = getParent();
            if (parent instanceof ScrollContainer) {
                ((ScrollContainer) parent).setClipChildrenState(clip);
            }
        } else {
            ViewParent parent = getParent();
            updateParentClipping(parent, clip);
            setClipChildren(clip);
            setClipToPadding(clip);
        }

    }

    /**
     * Turning clipping off always reaches the parent, so children drawn outside this view stay
     * visible. Turning it back on only reaches the parent when the parent itself wants clipping
     * and none of its children, this view included, still has clipping off. For example, one
     * unclipped sibling keeps the parent unclipped.
     */
    private void updateParentClipping(ViewParent parent, boolean clip) {
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) parent);

            if (!clip) {
                viewGroup.setClipChildren(clip);
            } else if (isClippingRequired(viewGroup) && !hasUnclippedChild(viewGroup)) {
                viewGroup.setClipChildren(clip);
            }
        }
    }

    /**
     * A parent FlexLayout counts as requiring this only when its own clipping is enabled. Any
     * other ViewGroup counts only when the version value is above 17 and it already clips its
     * children.
     */
    private boolean isClippingRequired(ViewGroup group) {
        if (group instanceof FlexLayout) {
            if (((FlexLayout) group).isClipEnabled()) {
                return true;
            }
        } else if (KonyMain.sdkVersion > 17 && group.getClipChildren()) {
            return true;
        }

        return false;
    }

    /**
     * Scans every child of the group, including this layout itself. It returns true at the first
     * FlexLayout whose clipping is off, or the first ScrollContainer that does not clip its
     * children.
     */
    private boolean hasUnclippedChild(ViewGroup group) {
        for (int index = 0; index < group.getChildCount(); index++) {
            View child = group.getChildAt(index);
            if (child instanceof FlexLayout && !((FlexLayout) child).isClipEnabled()) {
                return true;
            } else if (child instanceof ScrollContainer && !((ScrollContainer) child).getClipChildren()) {
                return true;
            }
        }

        return false;
    }

    public boolean isClipEnabled() {
        return clipEnabled;
    }

    public void setLayoutListener(LayoutListener layoutListener) {
        scrollListener = layoutListener;
    }


    /**
     * Gives the params a fresh, empty FlexBounds that measureSelf and ScrollContainer.onMeasure
     * write into. It must be called before the first measure, since both read ownParams.bounds
     * without a null check.
     */
    public void setOwnParams(FlexLayoutParams params) {
        ownParams = params;
        ownParams.bounds = new FlexBounds();
    }

    public FlexLayoutParams getOwnParams() {
        return ownParams;
    }

    /**
     * Only builds the drawable. Nothing is shown until applyBackground runs. SkinDrawables are
     * told to use padding so that applyBackground's padding offset applies to them.
     */
    public void setCellStyle(CellStyle cellStyle) {
        this.cellStyle = cellStyle;
        if (cellStyle != null) {
            backgroundDrawable = cellStyle.createBackgroundDrawable();

            if (backgroundDrawable instanceof SkinDrawable) {
                ((SkinDrawable) backgroundDrawable).setUsePadding(true);
            }
        } else {
            backgroundDrawable = null;
        }

    }

    /**
     * A non-null focus style also makes the view focusable, so the focused state of the state list
     * can be reached. Passing null drops the drawable but leaves focusable as it was.
     */
    public void setFocusStyle(CellStyle focusStyle) {
        this.focusStyle = focusStyle;
        if (focusStyle != null) {
            focusDrawable = focusStyle.createBackgroundDrawable();

            if (focusDrawable instanceof SkinDrawable) {
                ((SkinDrawable) focusDrawable).setUsePadding(true);
            }
            setFocusable(true);
        } else {
            focusDrawable = null;
        }

    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }

    public CellStyle getFocusStyle() {
        return focusStyle;
    }


    /**
     * The order of precedence is a drawable from the BackgroundProvider, then a state list when a
     * focus drawable exists, then the plain background drawable. In scroll mode the chosen
     * drawable goes on the ScrollContainer and this view's background is cleared, because the
     * container is what is seen and clipped.
     */
    public void applyBackground() {
        Drawable bg = null;
        if (backgroundProvider != null) {
            bg = backgroundProvider.createDrawable();
        }
        // A provider drawable replaces everything else, and the view becomes clickable so it can
        // receive presses.
        if (bg != null) {
            setBackgroundDrawable(bg);
            setClickable(true);
        } else {
            // Padding from setPaddingValues is handed to both SkinDrawables before they are set.
            // Changing the padding later needs another applyBackground.
            if (paddingRect != null) {
                if (focusDrawable instanceof SkinDrawable) {
                    ((SkinDrawable) focusDrawable).setPaddingOffset(paddingRect);
                }

                if (backgroundDrawable instanceof SkinDrawable) {
                    ((SkinDrawable) backgroundDrawable).setPaddingOffset(paddingRect);
                }
            }

            if (focusDrawable != null) {
                // StateListDrawable uses the first state set that matches. Focused and pressed
                // must therefore be added before ENABLED_STATE_SET; otherwise an enabled, focused
                // view would always show the plain background.
                stateDrawable = new StateListDrawable();

                stateDrawable.addState(FOCUSED_STATE_SET, focusDrawable);
                stateDrawable.addState(PRESSED_ENABLED_STATE_SET, focusDrawable);
                stateDrawable.addState(ENABLED_STATE_SET, backgroundDrawable);

                // If the container has not been created yet, the background stays on this view
                // until getScrollContainer calls applyBackground again.
                if (useScrollContainer && pageContainer != null) {
                    pageContainer.setBackgroundDrawable(stateDrawable);
                    setBackgroundDrawable(null);
                } else {
                    setBackgroundDrawable(stateDrawable);
                }
            } else {
                if (useScrollContainer && pageContainer != null) {
                    pageContainer.setBackgroundDrawable(backgroundDrawable);
                    setBackgroundDrawable(null);
                } else {
                    setBackgroundDrawable(backgroundDrawable);
                }

            }
        }

    }

    /**
     * Marks the order groups stale, so the next measure regroups the children by their orderGroup.
     */
    public void removeView3(View view) {
        super.removeView(view);
        childOrderDirty = true;
    }


    public void addView3(View view) {
        super.addView(view);
        childOrderDirty = true;
    }

    /**
     * An out-of-range position is clamped to an append. For example, with 3 children a position of
     * 7 becomes 3.
     */
    public void addViewAt(View view, int pos) {
        if (pos > getChildCount()) {
            pos = getChildCount();
        }

        super.addView(view, pos);
        childOrderDirty = true;
    }

    public void addViewAtWithParams(View view, int pos, ViewGroup.LayoutParams layoutParams) {
        if (pos > getChildCount()) {
            pos = getChildCount();
        }

        super.addView(view, pos, layoutParams);
        childOrderDirty = true;
    }

    public void addViewWithParams(View view, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, layoutParams);
        childOrderDirty = true;
        int index = getChildCount() - 1;
    }


    /**
     * Hides with GONE rather than INVISIBLE. GONE children are skipped by measureChild, onLayout
     * and computeContentSize, so the layout reflows around them.
     */
    public void setVisible(boolean visible) {
        super.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * In scroll mode the visibility goes to the container when one exists, and the pre-draw
     * listener is reinstalled so pending scrolls replay once it draws again. The value is also
     * kept, so a container created later starts with it.
     */
    public void setVisibilityState(int visibility) {
        this.visibility = visibility;
        if (useScrollContainer) {
            if (pageContainer != null) {
                pageContainer.setVisibility(this.visibility);
                installPreDrawListener();
            }
        } else {
            super.setVisibility(visibility);
        }

    }

    /**
     * Only takes effect when the parent gave LinearLayout params. With any other params the call
     * is ignored.
     */
    public void setLayoutGravity(int gravity) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Flattens childOrderGroups in ascending key order and returns the child index at drawing
     * position index. For example, children 0, 1 and 2 with orderGroup -1, 3 and -1 give group 1 =
     * [0, 2] and group 3 = [1], so the children draw in the order 0, 2, 1, and the child in group
     * 3 ends up on top. An index past the flattened total returns 0.
     */
    @Override
    public int getChildDrawingOrder(int childCount, int index) {
        if (childOrderGroups == null || childOrderGroups.size() <= 0) {
            return super.getChildDrawingOrder(childCount, index);
        } else {
            int count = 0;
            for (int i = 0; i < childOrderGroups.size(); i++) {
                int key = childOrderGroups.keyAt(i);
                SparseIntArray sparseIntArray = childOrderGroups.get(key);
                if (sparseIntArray != null) {
                    for (int j = 0; j < sparseIntArray.size(); j++) {
                        if (index == count) {
                            return sparseIntArray.get(j);
                        }
                        count++;
                    }

                }
            }

            return 0;
        }
    }

    /**
     * The child's bounds width and height are passed unchanged as its measure specs. A GONE child
     * is not measured, but its previous measured size is still copied into params and returned.
     */
    public int[] measureChild(View child, FlexLayoutParams params) {
        if (child.getVisibility() != View.GONE) {
            child.measure(params.bounds.width, params.bounds.height);
        }

        params.width = child.getMeasuredWidth();
        params.height = child.getMeasuredHeight();
        return new int[]{child.getMeasuredWidth(), child.getMeasuredHeight()};
    }

    /**
     * With a null child, the listener on this layout's own params is notified; measureSelf and
     * ScrollContainer.onMeasure use this after writing new own bounds. With a child, that child's
     * params must be FlexLayoutParams or the cast fails.
     */
    public void notifyMeasureListener(View child) {
        if (child != null) {
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            if (FlexLayoutParams.getMeasureListener(params) != null) {
                FlexLayoutParams.getMeasureListener(params).onSizeChanged();
            }
        } else if (FlexLayoutParams.getMeasureListener(ownParams) != null) {
            FlexLayoutParams.getMeasureListener(ownParams).onSizeChanged();
        }

    }


    /**
     * Clearing happens only when childOrderDirty is set, and rebuilding only when the map is
     * empty. So changing a child's orderGroup in place has no effect until childOrderDirty is set,
     * for example by adding or removing a view.
     */
    public void rebuildChildOrder() {
        if (childOrderGroups != null && childOrderDirty) {
            childOrderGroups.clear();
            childOrderDirty = false;
        }

        if (childOrderGroups != null && childOrderGroups.size() == 0) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
                int group;
                SparseIntArray sparseIntArray;
                // Keys 1 and below, including the default -1 from FlexLayoutParams, all fall into
                // group 1. They therefore draw before every group with a larger key.
                if (params.orderGroup > 1) {
                    group = params.orderGroup;
                    sparseIntArray = (SparseIntArray) childOrderGroups.get(group);
                    if (sparseIntArray == null) {
                        sparseIntArray = new SparseIntArray();
                    }

                    // The key for each new entry is the current size, so keys stay 0..n-1 in
                    // insertion order. getChildDrawingOrder relies on this when it reads entry j
                    // with get(j).
                    sparseIntArray.append(sparseIntArray.size(), i);
                    childOrderGroups.put(group, sparseIntArray);
                } else {
                    sparseIntArray = (SparseIntArray) childOrderGroups.get(1);
                    if (sparseIntArray == null) {
                        sparseIntArray = new SparseIntArray();
                    }

                    sparseIntArray.append(sparseIntArray.size(), i);
                    childOrderGroups.put(1, sparseIntArray);
                }
            }

        }
    }


    /** With paging on, the scroll container settles on whole pages. */
    public void setPagingEnabled(Boolean enabled) {
        // A null Boolean turns paging off.
        pagingEnabled = enabled != null && enabled.booleanValue();
        if (pageContainer != null) {
            pageContainer.setPagingEnabled(pagingEnabled);
        }
    }

    /** Set while the container stands in the form's top slot, as AdaptiveLinearLayout's interactive. */
    public void setTopInlineMode(boolean inline) {
        topInline = inline;
    }

    /** Set while the container stands in the form's bottom slot, as AdaptiveLinearLayout's pressable. */
    public void setBottomInlineMode(boolean inline) {
        bottomInline = inline;
    }

    /**
     * savedScrollDirection is not touched. If scrolling is currently off, setScrollable(true)
     * later restores the direction saved before it was turned off, not this one.
     */
    public void setScrollDirection(int direction) {
        scrollDirection = direction;
        if (pageContainer != null) {
            pageContainer.setScrollDirection(scrollDirection);
        }

    }

    /**
     * Computes this view's size in plain mode. Under a FlexLayout parent, only the size is set;
     * the parent's strategy owns the bounds. Under any other parent, the size is resolved,
     * adjusted for the parent type, written into ownParams.bounds, and the own measure listener is
     * notified.
     */
    private void measureSelf(int wspec, int hspec) {
        ViewGroup parentView = (ViewGroup) getParent();
        ViewGroup pageView = null;
        if (parentView != null) {
            pageView = (ViewGroup) parentView.getParent();
        }

        int parentW = MeasureSpec.getSize(wspec);
        int parentH = MeasureSpec.getSize(hspec);
        int modeW = MeasureSpec.getMode(wspec);
        int modeH = MeasureSpec.getMode(hspec);
        int resolvedWidth = 0;
        int resolvedHeight = 0;
        if (parentView instanceof FlexLayout) {
            // When the mode is not the fixed spec mode tested here, the flex width resolves
            // against the spec size; otherwise the spec size is taken as is. For example, a width
            // of 50 percent against 1080 gives 540.
            if (modeW != 1073741824) {
                resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, parentW);
            } else {
                resolvedWidth = parentW;
            }

            if (modeH != 1073741824) {
                resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, parentH);
            } else {
                resolvedHeight = parentH;
            }
        } else {
            // A width left at the unset marker falls back to the configured FlexContainerWidth,
            // resolved against the parent width.
            if (ownParams.flexWidth == 9221120237041090560L) {
                resolvedWidth = (int) FlexValue.resolveFlexValue(getWidthValue(), defaultUnit, parentW);
            } else {
                resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, parentW);
            }

            // An unset height also resolves against parentW, the width, so a percent default
            // height is a share of the parent's width. When content height is pending and the
            // layout measures from content or wraps, the provisional size is set first and the
            // strategy then replaces the height.
            if (ownParams.flexHeight == 9221120237041090560L) {
                resolvedHeight = (int) FlexValue.resolveFlexValue(getHeightValue(), defaultUnit, parentW);
                if (contentHeightPending && (measureFromContent
                        || wrapWidth || wrapHeight)) {
                    setMeasuredDimension(resolvedWidth, resolvedHeight);
                    resolvedHeight = MeasureStrategy.createStrategy(layoutMode).measureContentHeight(this, resolvedHeight);
                }

            } else if (maxHeight != -1) {
                resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, maxHeight);
            } else if (!measureFromContent) {
                if (wrapWidth || wrapHeight) {
                    resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, parentH);
                } else {
                    resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, parentW);
                }
            } else {
                if (ownParams.flexHeight != 9221120237041090560L) {
                    long unit = FlexValue.getFlexUnit(ownParams.flexHeight);
                    // When measuring from content, a percent height, whether explicit or coming
                    // from a percent default unit, is replaced by the configured
                    // SegUITemplateHeight. That value is resolved with a basis of 0.
                    if (unit == FlexValue.UNIT_PERCENT
                            || (unit == FlexValue.UNIT_NONE
                            && defaultUnit == FlexValue.UNIT_PERCENT)) {
                        resolvedHeight = (int) FlexValue.resolveFlexValue(ConfigReader.getLong("SegUITemplateHeight"), defaultUnit, 0);
                    } else {
                        resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, maxHeight);
                    }
                }
            }

            // Under an AdaptiveLinearLayout, the sizes found above are worked out again from one
            // of two bases, described next.
            if (parentView instanceof AdaptiveLinearLayout) {
                AdaptiveLinearLayout layout = ((AdaptiveLinearLayout) parentView);
                if (layout.isAdherePercentage()) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                    // When percentages must be honoured, the basis is the parent width divided by
                    // this view's weight. For example, parentW 600 with weight 0.5 gives 1200, so
                    // a width of 50 percent resolves to 600. Unset sizes keep the earlier
                    // fallback.
                    int sz = (int) (parentW / lp.weight);
                    if (ownParams.flexWidth != 9221120237041090560L) {
                        resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, sz);
                    }

                    if (ownParams.flexHeight != 9221120237041090560L) {
                        resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, sz);
                    }
                } else {
                    // Otherwise every size, including the configured defaults, resolves against
                    // the parent's last measured width.
                    int measuredWidth = parentView.getMeasuredWidth();

                    if (ownParams.flexWidth == 9221120237041090560L) {
                        resolvedWidth = (int) FlexValue.resolveFlexValue(getWidthValue(), defaultUnit, measuredWidth);
                    } else {
                        resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, measuredWidth);
                    }

                    if (ownParams.flexHeight == 9221120237041090560L) {
                        resolvedHeight = (int) FlexValue.resolveFlexValue(getHeightValue(), defaultUnit, measuredWidth);
                    } else {
                        resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, measuredWidth);
                    }
                }

                // A vertical AdaptiveLinearLayout, or matchWidth, forces the full spec width,
                // whatever the flex width says.
                if (matchWidth || ((AdaptiveLinearLayout) parentView).getOrientation() == LinearLayout.VERTICAL) {
                    resolvedWidth = parentW;
                }

                // matchHeight only forces the spec height when the spec is EXACTLY. Under other
                // modes the resolved height stands.
                if (matchHeight && modeH == MeasureSpec.EXACTLY) {
                    resolvedHeight = parentH;
                }
            } else {
                // Under other parents, an exact height spec wins only when no maximum is set and
                // the layout does not measure from content.
                if (maxHeight == -1 && !measureFromContent && modeH == MeasureSpec.EXACTLY) {
                    resolvedHeight = parentH;
                }

            }

            // The own bounds record the current position together with the new size. Listeners are
            // told after the write, so they read the updated bounds.
            ownParams.bounds.x = this.getLeft();
            ownParams.bounds.y = this.getTop();
            ownParams.bounds.height = resolvedHeight;
            ownParams.bounds.width = resolvedWidth;
            notifyMeasureListener(null);
        }

        setMeasuredDimension(resolvedWidth, resolvedHeight);
        // The pivot is applied after the measured size is known, so a fractional pivot refers to
        // the new size.
        if (KonyMain.sdkVersion >= 11) {
            PivotHelper.applyPivot(this, ownParams.pivotX, ownParams.pivotY);
        }
    }

    /**
     * In scroll mode the ScrollContainer has already sized the viewport, so self-measurement is
     * skipped. The order groups are rebuilt before the strategy runs, and the content size is
     * computed last because it reads the child bounds the strategy has just written.
     */
    @Override
    public void onMeasure(int wspec, int hspec) {
        if (!useScrollContainer) {
            measureSelf(wspec, hspec);
        }

        rebuildChildOrder();
        MeasureStrategy.createStrategy(layoutMode).measureChildren(this);

        if (useScrollContainer) {
            computeContentSize();
        }

    }

    /**
     * Sizes this view to the scrollable content. Explicit contentWidth and contentHeight, when
     * both are set, win and resolve against the container's measured size. Otherwise the size is
     * worked out from the children's bounds and raised to at least the container's size. Either
     * way, the result is reported through the property callback.
     */
    private void computeContentSize() {
        int maxRight = 0;
        int maxBottom = 0;
        // Both values must be set. If only one is set, the size comes from the children instead.
        if (ownParams.contentWidth != 9221120237041090560L && ownParams.contentHeight != 9221120237041090560L) {
            ViewGroup parentView = (ViewGroup) this.getParent();
            int width = (int) FlexValue.resolveFlexValue(ownParams.contentWidth, defaultUnit, parentView.getMeasuredWidth());
            int height = (int) FlexValue.resolveFlexValue(ownParams.contentHeight, defaultUnit, parentView.getMeasuredHeight());
            setMeasuredDimension(width, height);
            if (propertyCallback != null) {
                propertyCallback.onPropertySet(ItemLayout.KEY_CONTENT_MEASURED_WIDTH, width);
                propertyCallback.onPropertySet(ItemLayout.KEY_CONTENT_MEASURED_HEIGHT, height);
            }
            return;
        }

        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            if (params != null && params.bounds != null && child.getVisibility() != View.GONE) {
                int right = params.bounds.x + params.bounds.width;
                int bottom = params.bounds.y + params.bounds.height;
                int extent;
                // Along the scroll axis, layoutMode 2 (horizontal scrolling) or 3 (vertical) sums
                // each child's extent plus its margins, while the other modes take the largest far
                // edge. For example, in mode 2 two children 100 wide with 10 margins on each side
                // give 120 + 120 = 240. Directions 3 and 4 apply this to both axes.
                switch (scrollDirection) {
                    case 1:
                        switch (layoutMode) {
                            case 1:
                            case 3:
                                if (right > maxRight) {
                                    maxRight = right;
                                }
                                break;
                            case 2:
                                extent = params.bounds.marginLeft + params.bounds.width + params.bounds.marginRight;
                                if (extent > 0) {
                                    maxRight += extent;
                                }
                                break;
                            default:
                                break;
                        }

                        // Direction 1 still tracks the largest bottom edge, so content taller than
                        // the viewport is reported.
                        if (bottom > maxBottom) {
                            maxBottom = bottom;
                        }
                        break;
                    case 2:
                        switch (layoutMode) {
                            case 1:
                            case 2:
                                if (bottom > maxBottom) {
                                    maxBottom = bottom;
                                }
                                break;
                            case 3:
                                extent = params.bounds.marginTop + params.bounds.height + params.bounds.marginBottom;
                                if (extent > 0) {
                                    maxBottom += extent;
                                }
                                break;
                            default:
                                break;
                        }

                        if (right > maxRight) {
                            maxRight = right;
                        }
                        break;
                    case 3:
                    case 4:
                        switch (layoutMode) {
                            case 1:
                                if (right > maxRight) {
                                    maxRight = right;
                                }

                                if (bottom > maxBottom) {
                                    maxBottom = bottom;
                                }
                                break;
                            case 2:
                                extent = params.bounds.marginLeft + params.bounds.width + params.bounds.marginRight;
                                if (extent > 0) {
                                    maxRight += extent;
                                }

                                if (bottom > maxBottom) {
                                    maxBottom = bottom;
                                }
                                break;
                            case 3:
                                if (right > maxRight) {
                                    maxRight = right;
                                }

                                extent = params.bounds.marginTop + params.bounds.height + params.bounds.marginBottom;
                                if (extent > 0) {
                                    maxBottom += extent;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Each extent is raised to at least the container's measured size. For example, a content
        // width of 300 in an 800-wide container is reported as 800.
        View pageView = (View) this.getParent();
        if (maxRight < pageView.getMeasuredWidth()) {
            maxRight = pageView.getMeasuredWidth();
        }

        if (maxBottom < pageView.getMeasuredHeight()) {
            maxBottom = pageView.getMeasuredHeight();
        }

        setMeasuredDimension(maxRight, maxBottom);
        if (propertyCallback != null) {
            propertyCallback.onPropertySet(ItemLayout.KEY_CONTENT_MEASURED_WIDTH, maxRight);
            propertyCallback.onPropertySet(ItemLayout.KEY_CONTENT_MEASURED_HEIGHT, maxBottom);
        }
    }

    /**
     * Only positions children; sizes and offsets come from the bounds that onMeasure's strategy
     * wrote. A child whose params have no bounds would fail here, so every visible child needs
     * FlexLayoutParams with bounds by the time of layout.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
                child.layout(params.bounds.x, params.bounds.y, params.bounds.x + params.bounds.width, params.bounds.y + params.bounds.height);
                if (KonyMain.sdkVersion >= 11) {
                    PivotHelper.applyPivot(child, params.pivotX, params.pivotY);
                }
            }
        }

        // The layout listener is called after the children are placed, so it sees final positions.
        if (scrollListener != null) {
            scrollListener.onLayoutChanged();
        }

        // Lets the pre-draw listener remove itself on the next draw.
        needsLayout = false;
    }

    /**
     * In plain mode with clipping on, children are clipped to the background's shape when it is a
     * SkinDrawable. For a state list, the current state's drawable is used. Otherwise they are
     * clipped to the own bounds rectangle. In scroll mode the container does the clipping.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (isClipEnabled() && !useScrollContainer) {
            Drawable bgDrawable = this.getBackground();
            if (bgDrawable != null && bgDrawable instanceof StateListDrawable) {
                bgDrawable = bgDrawable.getCurrent();
            }

            if (bgDrawable != null && bgDrawable instanceof SkinDrawable) {
                Path clipPath = ((SkinDrawable) bgDrawable).getPath();

                // If the path clip throws, the clip falls back to the rectangle, so drawing still
                // goes ahead.
                try {
                    canvas.clipPath(clipPath);
                } catch (Exception ex) {
                    FlexBounds bounds = this.getOwnParams().bounds;
                    canvas.clipRect(new Rect(0, 0, bounds.width, bounds.height));
                }
            } else {

                FlexBounds bounds = this.getOwnParams().bounds;
                canvas.clipRect(new Rect(0, 0, bounds.width, bounds.height));
            }
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Every event is fed to each registered detector, but the result is always the default
     * intercept decision, so detectors watch without taking the gesture from children. In scroll
     * mode the ScrollContainer feeds them instead, so they are not fed twice.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean superResult = super.onInterceptTouchEvent(event);
        int count = this.gestureDetectors.size();
        int scaleCount = this.scaleGestureDetectors.size();
        if (!useScrollContainer && this.dayDecorator != null)
            dayDecorator.onTouch(event);
        if (!useScrollContainer && (count > 0 || scaleCount > 0)) {
            for (int i = 0; i < count; ++i) {
                SparseArray grp = this.gestureDetectors.valueAt(i);

                for (int j = 0; j < grp.size(); ++j) {
                    GestureDetector gestureDetector = (GestureDetector) grp.valueAt(j);
                    gestureDetector.onTouchEvent(event);
                }
            }

            for (int i = 0; i < scaleCount; ++i) {
                SparseArray grp = this.scaleGestureDetectors.valueAt(i);

                for (int j = 0; j < grp.size(); ++j) {
                    ScaleGestureDetector scaleGestureDetector = (ScaleGestureDetector) grp.valueAt(j);
                    scaleGestureDetector.onTouchEvent(event);
                }
            }
        }

        return superResult;
    }


    /**
     * From API 24, a detached view's post is held until the view attaches. This sends the runnable
     * to a new Handler on the calling thread's looper instead, so it runs without waiting for
     * attachment.
     */
    @Override
    public boolean post(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 24 && runnable != null && !isAttachedToWindow()) {
            handler = new Handler();
            return handler.post(runnable);
        } else {
            return super.post(runnable);
        }
    }

    public void setMatchWidth(boolean matchWidth) {
        this.matchWidth = matchWidth;
    }

    public void setMatchHeight(boolean matchHeight) {
        this.matchHeight = matchHeight;
    }

    /**
     * A zero width plus a weight lets the parent LinearLayout share out the width. This only
     * happens when the current params are LinearLayout params. In scroll mode the weight goes into
     * containerParams, which reach the container when it is created or when setMarginsArray
     * applies them.
     */
    public void setWeight(float weight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            if (useScrollContainer) {
                containerParams.width = 0;
                containerParams.weight = weight;
            } else {
                layoutParams.width = 0;
                ((LinearLayout.LayoutParams) layoutParams).weight = weight;
                setLayoutParams(layoutParams);
            }

        }
    }

    public void setExtraSpacing(float value) {
    }


    /**
     * Clears the applied flag so that updateBackground applies the background again.
     */
    public void requestMeasure() {
        backgroundApplied = false;
        updateBackground();
    }

    /**
     * Applies the background at most once until requestMeasure clears the flag again.
     */
    public void updateBackground() {
        if (backgroundApplied) {
            return;
        }

        applyBackground();

        backgroundApplied = true;
    }

    /**
     * Expects at least four entries, ordered left, top, right, bottom. The array is kept for
     * applyMinHeight. In scroll mode the margins go on the container, which is what sits in the
     * parent; otherwise on this view's own margin params.
     */
    public void setMarginsArray(int[] margins) {
        this.margins = margins;
        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];
        if (useScrollContainer) {
            containerParams.setMargins(left, top, right, bottom);
            if (pageContainer != null) {
                pageContainer.setLayoutParams(containerParams);
            }
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(left, top, right, bottom);
                setLayoutParams(layoutParams);
            }
        }

    }


    /**
     * Same order as the margins. The rectangle only reaches the SkinDrawables on the next
     * applyBackground.
     */
    public void setPaddingValues(int[] intArray) {
        paddingRect = new Rect();
        paddingRect.left = intArray[0];
        paddingRect.top = intArray[1];
        paddingRect.right = intArray[2];
        paddingRect.bottom = intArray[3];
    }


    /**
     * Only the background drawable is recycled; the focus drawable is just detached from its
     * callback. Emptying the container removes this layout from it, and removeAllViews then drops
     * this layout's own children.
     */
    public void releaseDrawables() {
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
            CellStyle.recycleDrawable(backgroundDrawable);
        }

        if (focusDrawable != null) {
            focusDrawable.setCallback(null);
        }

        setBackgroundDrawable(null);
        backgroundDrawable = null;
        focusDrawable = null;
        if (pageContainer != null) {
            pageContainer.removeAllViews();
        }

        scrollTarget = null;
        pageContainer = null;
        this.removeAllViews();
    }

    /**
     * In scroll mode this returns the container, creating it on first use, since that is the view
     * to add to a parent.
     */
    public View getContentView() {
        View rootView = this;
        if (useScrollContainer) {
            rootView = this.getScrollContainer();
        }

        return rootView;
    }


    /**
     * Rebuilds both drawables from the stored styles and applies them directly, without going
     * through the backgroundApplied flag.
     */
    public void reapplyStyles() {
        setCellStyle(cellStyle);
        setFocusStyle(focusStyle);
        applyBackground();
    }


    /**
     * A disabled layout reports the event as handled, so neither it nor its children react.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            return super.dispatchTouchEvent(event);
        } else {
            return true;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isEnabled()) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }


    /**
     * Takes effect on the next measure, because a strategy is created for layoutMode on each
     * measure pass.
     */
    public void setLayoutType(int layoutDirection) {
        layoutMode = layoutDirection;
    }

    public int getLayoutType() {
        return layoutMode;
    }


    /**
     * The value is kept for a container created later. Note that getScrollContainer turns both
     * bars off whenever vertical scrolling is disabled.
     */
    public void setHorizontalScrollEnabled(boolean horizontalEnable) {
        horizontalScrollEnabled = horizontalEnable;
        if (pageContainer != null) {
            pageContainer.setHorizontalScrollBarEnabled(horizontalScrollEnabled);
        }

    }

    public void setVerticalScrollEnabled(boolean verticalEnable) {
        verticalScrollEnabled = verticalEnable;
        if (pageContainer != null) {
            pageContainer.setVerticalScrollBarEnabled(verticalScrollEnabled);
        }

    }

    public void setOverScrollEnabled(boolean enable) {
        edgeEffectEnabled = enable;
        if (pageContainer != null) {
            pageContainer.setOverScrollEnabled(edgeEffectEnabled);
        }

    }

    /**
     * Scrolls so the view's left and top land at the container origin. Those coordinates are
     * relative to the view's own parent, so this lines up correctly for direct children. A null
     * view does nothing. The pending action is only cleared when a container exists.
     */
    private void setScrollPosition(ContainerLayout container, View view) {
        if (view == null) {
            return;
        }

        int x = 0;
        int y = 0;
        x = view.getLeft();
        y = view.getTop();
        if (container != null && pageContainer != null) {
            if (deferScroll && smoothScroll) {
                container.smoothScrollTo(x, y);
            } else if (smoothScroll) {
                container.smoothScrollTo(x, y);
            } else {
                container.scrollTo(x, y);
            }

            pendingScrollAction = 0;
        }
    }


    /**
     * The request is recorded first, so a call made before the container exists is replayed by the
     * pre-draw listener. Once the first replay has passed, the scroll is posted to the container,
     * so it runs after pending layout work. Invalidating first makes sure a frame follows.
     */
    public void scrollToView(View view, boolean animate) {
        pendingScrollAction = 3;
        scrollTarget = view;
        smoothScroll = animate;
        if (pageContainer == null) {
            return;
        }

        final ContainerLayout container = pageContainer;
        if (!deferScroll) {
            setScrollPosition(container, view);
        } else {

            class ScrollToViewRunnable implements Runnable {

                public void run() {
                    if (container != null) {
                        FlexLayout.this.invalidate();
                        setScrollPosition(container, view);
                    }

                }
            }

            container.post(new ScrollToViewRunnable());
        }


    }

    /**
     * Scrolls to the start. Only in direction 3 does value 1 keep the current y while resetting x,
     * and value 2 keep x while resetting y. Every other case goes to (0, 0). A deferred call
     * scrolls smoothly and clears the pending action; an immediate call jumps.
     */
    private void applyScrollValue(ContainerLayout container, int value) {
        int x = 0;
        int y = 0;
        if (container != null && pageContainer != null) {
            if (scrollDirection == 3) {
                if (value == 1) {
                    y = container.getScrollY();
                } else if (value == 2) {
                    x = container.getScrollX();
                }

            }

            if (deferScroll) {
                container.smoothScrollTo(x, y);
                pendingScrollAction = 0;
            } else {
                container.scrollTo(x, y);
            }
        }
    }


    /**
     * Recorded as pending action 1, and applied at once or posted in the same way as scrollToView.
     */
    public void scrollToPosition(int value) {
        pendingScrollAction = 1;
        pendingScrollValue = value;
        if (pageContainer == null) {
            return;
        }

        final ContainerLayout container = pageContainer;
        if (!deferScroll) {
            applyScrollValue(container, value);
        } else {
            class ScrollToPositionRunnable implements Runnable {
                public void run() {
                    if (container != null) {
                        FlexLayout.this.invalidate();
                        applyScrollValue(container, value);
                    }

                }
            }

            container.post(new ScrollToPositionRunnable());
        }

    }

    /**
     * Scrolls to the end of the content held by the container's first child. The call returns
     * early when the container is already at that edge. For example, content 2000 wide in an
     * 800-wide viewport at scrollX 1200 has a right edge of 2000 and does nothing. Directions 1
     * and 4 go right, direction 2 goes down, and direction 3 uses value 1 for right, 2 for bottom
     * and 3 for both.
     */
    private void applyScrollEdge(ContainerLayout container, int value) {
        int x = 0;
        int y = 0;
        if (container != null && container.getChildCount() != 0 && pageContainer != null) {
            int contentWidth = container.getChildAt(0).getMeasuredWidth();
            int contentHeight = container.getChildAt(0).getMeasuredHeight();
            int rightScroll = container.getScrollX() + container.getMeasuredWidth();
            int bottomScroll = container.getScrollY() + container.getMeasuredHeight();
            if (scrollDirection != DIRECTION_ROW
                    && scrollDirection != GRAVITY_FILL) {
                if (scrollDirection == DIRECTION_COLUMN) {
                    if (bottomScroll == contentHeight) {
                        return;
                    }

                    y = contentHeight;
                } else if (scrollDirection == GRAVITY_CENTER) {
                    if (value == 1) {
                        if (rightScroll == contentWidth) {
                            return;
                        }

                        x = contentWidth;
                        y = container.getScrollY();
                    } else if (value == 2) {
                        if (bottomScroll == contentHeight) {
                            return;
                        }

                        x = container.getScrollX();
                        y = contentHeight;
                    } else if (value == GRAVITY_CENTER) {
                        if (rightScroll == contentWidth && bottomScroll == contentHeight) {
                            return;
                        }

                        x = contentWidth;
                        y = contentHeight;
                    }

                }
            } else {
                if (rightScroll == contentWidth) {
                    return;
                }

                x = contentWidth;
            }

            if (deferScroll) {
                container.smoothScrollTo(x, y);
                pendingScrollAction = 0;
            } else {
                container.scrollTo(x, y);
            }
        }
    }


    /**
     * Recorded as pending action 2; the value selects the edge when the direction is 3.
     */
    public void scrollToIndex(int value) {
        pendingScrollAction = 2;
        pendingScrollValue = value;
        if (pageContainer == null) {
            return;
        }

        final ContainerLayout container = pageContainer;
        if (!deferScroll) {
            applyScrollEdge(container, value);
        } else {
            class ScrollToEdgeRunnable implements Runnable {
                public void run() {
                    FlexLayout.this.invalidate();
                    applyScrollEdge(container, value);
                }
            }

            container.post(new ScrollToEdgeRunnable());
        }

    }


    /**
     * Applies the setting to both axes of the container; it is kept for a container created later.
     */
    public void setFadingEdgeEnabled(boolean fadingEdge) {
        fadingEdgeEnabled = fadingEdge;
        if (pageContainer != null) {
            pageContainer.setHorizontalFadingEdgeEnabled(fadingEdge);
            pageContainer.setVerticalFadingEdgeEnabled(fadingEdge);
        }

    }

    /**
     * The length is given in dp and stored in pixels. Setting it also marks it as set, so a
     * container created later receives it.
     */
    public void setFadingEdgeLengthDp(int length) {
        fadingEdgeLength = CellStyle.dpToPx(length);
        fadingEdgeLengthSet = true;
        if (pageContainer != null) {
            pageContainer.setFadingEdgeLength(fadingEdgeLength);
        }

    }


    /**
     * Reports 0 when no container exists yet.
     */
    public int getScrollOffsetX() {
        return pageContainer == null ? 0 : pageContainer.getScrollX();
    }


    public int getScrollOffsetY() {
        return pageContainer == null ? 0 : pageContainer.getScrollY();
    }


    /**
     * x and y are flex values resolved against the container's measured size. For example, 50
     * percent in an 800-wide container scrolls to 400. Unlike the other scroll methods, this is
     * never posted, even once scrolls are deferred.
     */
    public void animate(long x, long y, boolean animated) {
        pendingScrollAction = 4;
        targetX = x;
        targetY = y;
        if (pageContainer != null) {
            int sx = (int) FlexValue.resolveFlexValue(x, defaultUnit, pageContainer.getMeasuredWidth());
            int sy = (int) FlexValue.resolveFlexValue(y, defaultUnit, pageContainer.getMeasuredHeight());
            if (animated) {
                pageContainer.smoothScrollTo(sx, sy);
            } else {
                pageContainer.scrollTo(sx, sy);
            }
        }

    }

    /**
     * The early return keeps a repeated setScrollable(false) from overwriting the saved direction
     * with 4. Direction 4 is then pushed to the container, and the saved direction is restored
     * when scrolling is turned back on.
     */
    public void setScrollable(boolean scrollable) {
        if (this.scrollable == scrollable) {
            return;
        }

        this.scrollable = scrollable;
        if (!this.scrollable) {
            savedScrollDirection = scrollDirection;
            scrollDirection = GRAVITY_FILL;
            if (pageContainer != null) {
                pageContainer.setScrollDirection(scrollDirection);
            }
        } else {
            scrollDirection = savedScrollDirection;
            if (pageContainer != null) {
                pageContainer.setScrollDirection(scrollDirection);
            }
        }

    }


    @Override
    public int getChildCount() {
        return super.getChildCount();
    }


    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    /**
     * In scroll mode this is the container's measured height, that is the viewport height, not the
     * content height.
     */
    public int getContentHeight() {
        if (useScrollContainer && pageContainer != null) {
            return pageContainer.getMeasuredHeight();
        } else {
            return this.getMeasuredHeight();
        }
    }

    public int getContentWidth() {
        if (useScrollContainer && pageContainer != null) {
            return pageContainer.getMeasuredWidth();
        } else {
            // Before the first measure the measured width is 0, so the width already written into
            // the bounds is reported instead, when the params are FlexLayoutParams.
            return this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0 ? ((FlexLayoutParams) this.getLayoutParams()).bounds.width : this.getMeasuredWidth();
        }
    }

    /**
     * Only acts when matchHeight is set. The requested height is first reduced by
     * InsetsHelper.subtractInsets using the stored margins. The view only grows: if it is already
     * measured at least that tall, nothing changes. Otherwise both the minimum height and, for
     * LinearLayout params, the fixed height are set.
     */
    public void applyMinHeight(int minHeight) {
        if (!matchHeight) {
            return;
        }
        if (margins != null) {
            minHeight = InsetsHelper.subtractInsets(minHeight, margins);
        }

        if (this.getMeasuredHeight() >= minHeight) {
            return;
        }

        this.setMinimumHeight(minHeight);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutParams;
            layoutParams1.height = minHeight;
            setLayoutParams(layoutParams1);
        }

    }


    /**
     * The listener receives scroll start, scrolling, touch-release and end callbacks from the
     * ScrollContainer, as well as the drag and scrolling flags.
     */
    public void setScrollListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }


    public void setOrientation(int orientation) {
    }


    public void setClickableState(boolean clickable) {
        setClickable(clickable);
    }

    public void setFocusableState(boolean focusable) {
        setFocusable(focusable);
    }

    /**
     * A disabled layout consumes every touch and key event, see dispatchTouchEvent.
     */
    public void setEnabledState(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * The layout has no content animation or refresh indicator of its own: like ScrollLayout, it
     * keeps none of these three settings.
     */
    public void setDuration(long duration) {
    }

    public void setAnimated(boolean animated) {
    }

    public void setRefreshing(boolean refreshing) {
    }


    public ViewGroup getViewGroup() {
        return this;
    }


    /**
     * Creates the container once and then returns the same one. Settings stored by earlier setters
     * are copied in before this layout is added as its only child, so calls made before creation
     * still take effect.
     */
    public ViewGroup getScrollContainer() {
        if (pageContainer != null) {
            return pageContainer;
        } else {
            pageContainer = new ScrollContainer(KonyMain.getActivityContext());
            pageContainer.setId(CONTAINER_ID);
            pageContainer.setScrollContainer(true);
            pageContainer.setPagingEnabled(pagingEnabled);
            pageContainer.setVisibility(visibility);
            if (contentDescription != null) {
                setAccessibilityText(contentDescription, importantAccessibility);
            }

            // When this view is excluded from accessibility, the container is excluded too. It
            // also hides its descendants when the important flag is set.
            if (KonyMain.sdkVersion >= 16 && getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                pageContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (importantAccessibility) {
                    pageContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
            if (horizontalScrollEnabled) {
                pageContainer.setHorizontalScrollBarEnabled(true);
            }

            // Disabling vertical scrolling turns both bars off, even if horizontal scrolling is
            // enabled.
            if (verticalScrollEnabled) {
                pageContainer.setVerticalScrollBarEnabled(true);
            } else {
                pageContainer.setHorizontalScrollBarEnabled(false);
                pageContainer.setVerticalScrollBarEnabled(false);
            }

            if (fadingEdgeEnabled) {
                pageContainer.setVerticalFadingEdgeEnabled(true);
                pageContainer.setHorizontalFadingEdgeEnabled(true);
            } else {
                pageContainer.setVerticalFadingEdgeEnabled(false);
                pageContainer.setHorizontalFadingEdgeEnabled(false);
            }

            if (fadingEdgeLengthSet) {
                pageContainer.setFadingEdgeLength(fadingEdgeLength);
            }

            // pageContainer is already assigned at this point, so in scroll mode applyBackground
            // moves the background onto the new container.
            applyBackground();
            pageContainer.setOverScrollEnabled(edgeEffectEnabled);
            pageContainer.setScrollDirection(scrollDirection);
            pageContainer.setLayoutParams(containerParams);
            pageContainer.addView(this);
            return pageContainer;
        }
    }

    /**
     * Calls scrollToPosition with value 2. Outside direction 3 this scrolls to the origin.
     */
    public void resetScroll() {
        this.scrollToPosition(2);
    }


    /**
     * Calls scrollToIndex with value 2. In direction 3 this scrolls to the bottom edge.
     */
    public void resetLayout() {
        this.scrollToIndex(2);
    }


    /**
     * Raw pixel scroll with no pending-action bookkeeping, so nothing replays it.
     */
    public void scrollContainerTo(int sx, int sy) {
        if (pageContainer != null) {
            pageContainer.scrollTo(sx, sy);
        }

    }


    public void setPropertyCallback(PropertyCallback callback) {
        propertyCallback = callback;
    }


    /**
     * Only affects measures and scrolls made after the call.
     */
    public void setDefaultUnit(long unit) {
        defaultUnit = unit;
    }


    public long getDefaultUnit() {
        return defaultUnit;
    }


    /**
     * Detectors are grouped by gesture key. Within a group they get increasing keys in the order they
     * were added.
     */
    public void addGestureDetector(GestureDetector gestureDetector, int gesture) {
        SparseArray grp;
        if (gestureDetectors.indexOfKey(gesture) < 0) {
            grp = new SparseArray();
        } else {
            grp = gestureDetectors.get(gesture);
        }

        grp.put(grp.size() == 0 ? 0 : grp.keyAt(grp.size() - 1) + 1, gestureDetector);
        this.gestureDetectors.put(gesture, grp);
    }


    /**
     * Removes the first matching entry from the group, and drops the group once it is empty so it
     * is no longer iterated.
     */
    public void removeGestureDetector(GestureDetector gestureDetector, int gesture) {
        SparseArray grp = this.gestureDetectors.get(gesture);
        if (grp != null) {
            grp.remove(grp.keyAt(grp.indexOfValue(gestureDetector)));
            if (grp.size() == 0) {
                this.gestureDetectors.remove(gesture);
            }
        }

    }


    public void setUseScrollContainer(boolean useScrollContainer) {
        this.useScrollContainer = useScrollContainer;
    }


    /**
     * Uses the same keying scheme as addGestureDetector, but in a separate map.
     */
    public void addScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int gesture) {
        SparseArray grp;
        if (scaleGestureDetectors.indexOfKey(gesture) < 0) {
            grp = new SparseArray();
        } else {
            grp = scaleGestureDetectors.get(gesture);
        }

        grp.put(grp.size() == 0 ? 0 : grp.keyAt(grp.size() - 1) + 1, scaleGestureDetector);
        scaleGestureDetectors.put(gesture, grp);
    }


    public void removeScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int gesture) {
        SparseArray grp = this.scaleGestureDetectors.get(gesture);
        if (grp != null) {
            grp.remove(grp.keyAt(grp.indexOfValue(scaleGestureDetector)));
            if (grp.size() == 0) {
                this.scaleGestureDetectors.remove(gesture);
            }
        }

    }

    /**
     * Default width used when ownParams.flexWidth is unset. It is read from configuration on every
     * measure.
     */
    public long getWidthValue() {
        return ConfigReader.getLong("FlexContainerWidth");
    }

    public long getHeightValue() {
        return ConfigReader.getLong("FlexContainerHeight");
    }


    public void setDayDecorator(TouchListener dayDecorator) {
        this.dayDecorator = dayDecorator;
    }

    public void setMeasureFromContent(boolean measureFromContent) {
        this.measureFromContent = measureFromContent;
    }

    /**
     * Pass -1 to clear the maximum.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public boolean isContentHeightPending() {
        return contentHeightPending;
    }

    public void setContentHeightPending(boolean contentHeightPending) {
        this.contentHeightPending = contentHeightPending;
    }

    public void setWrapWidth(boolean wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    public void setWrapHeight(boolean wrapHeight) {
        this.wrapHeight = wrapHeight;
    }

    /**
     * True when the height grows with the content (autogrow): a parent's MeasureStrategy then
     * takes this layout's height from its children when no height is given.
     */
    public boolean wrapsContent() {
        return wrapHeight;
    }

    /**
     * Applies the text to the container in scroll mode, or to this view in plain mode. In scroll
     * mode with no container yet, only the fields are set, and getScrollContainer applies them
     * later. Text makes the target important for accessibility on API 16 and above, or focusable
     * below 16.
     */
    public void setAccessibilityText(String text, boolean isImportant) {
        contentDescription = text;
        importantAccessibility = isImportant;
        if (KonyMain.sdkVersion > 3) {
            if (contentDescription != null) {
                if (useScrollContainer) {
                    if (pageContainer != null) {
                        pageContainer.setContentDescription(contentDescription);
                    }
                } else {
                    this.setContentDescription(contentDescription);
                }

                if (KonyMain.sdkVersion >= 16) {
                    if (useScrollContainer) {
                        if (pageContainer != null) {
                            pageContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }

                if (KonyMain.sdkVersion < 16) {
                    if (useScrollContainer) {
                        if (pageContainer != null) {
                            pageContainer.setFocusable(true);
                        }
                    } else {
                        this.setFocusable(true);
                    }
                }
            } else {
                // Without text, API 16 and above mark the target as not important, and as hiding
                // its descendants when isImportant is true. Below API 16 the description is
                // cleared and the target is made not focusable.
                if (KonyMain.sdkVersion >= 16) {
                    if (useScrollContainer) {
                        if (pageContainer != null) {
                            pageContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                            if (importantAccessibility) {
                                pageContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                        }
                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (importantAccessibility) {
                            this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }

                    if (KonyMain.sdkVersion < 16) {
                        if (useScrollContainer) {
                            if (pageContainer != null) {
                                pageContainer.setFocusable(false);
                            }
                        } else {
                            this.setFocusable(false);
                        }
                    }
                } else {
                    if (useScrollContainer) {
                        if (pageContainer != null) {
                            pageContainer.setContentDescription("");
                        }
                    } else {
                        this.setContentDescription("");
                    }

                    if (KonyMain.sdkVersion < 16) {
                        if (useScrollContainer) {
                            if (pageContainer != null) {
                                pageContainer.setFocusable(false);
                            }
                        } else {
                            this.setFocusable(false);
                        }
                    }
                }
            }

        }
    }


    public void setBackgroundProvider(BackgroundProvider provider) {
        backgroundProvider = provider;
    }


    /**
     * Scrolling wrapper created by getScrollContainer that holds the FlexLayout as its only child.
     * It sizes the viewport with the same flex rules as measureSelf, reports scroll offsets and
     * scroll phases through the outer layout's callbacks, feeds the outer layout's gesture
     * detectors, and clips to the background shape.
     */
    public class ScrollContainer extends ContainerLayout implements Measurable2 {
        private boolean scrollNotified = false;
        private boolean sizeChanged = false;
        private static final int MSG_SCROLL_IDLE = 1;
        private Handler scrollHandler;
        private LuaTable scrollTable = null;

        /**
         * Publishes a zero offset at once, so a property callback set before creation starts from
         * (0, 0).
         */
        public ScrollContainer(Context context) {
            super(context);

            if (propertyCallback != null) {
                if (scrollTable == null) {
                    scrollTable = new LuaTable();
                }
                scrollTable.setTable("x", 0);
                scrollTable.setTable("y", 0);
                propertyCallback.onPropertySet(ItemLayout.KEY_CONTENT_OFFSET_MEASURED, scrollTable);
            }
        }

        /**
         * Marks a size change, which lets onScrollChanged queue the idle message that ends a
         * scroll.
         */
        @Override
        public void setScrollSize(int w, int h) {
            super.setScrollSize(w, h);
            sizeChanged = true;
        }

        /**
         * Sizes the viewport with the same rules as measureSelf, minus the measure-from-content
         * and wrap cases. The outer layout's bounds are written with the container's position. The
         * child is then measured with the same specs, and its onMeasure in scroll mode sets the
         * content size.
         */
        @Override
        public void onMeasure(int wspec, int hspec) {
            super.onMeasure(wspec, hspec);

            ViewGroup parentView = (ViewGroup) getParent();
            ViewGroup pageView = null;
            if (parentView != null) {
                pageView = (ViewGroup) parentView.getParent();
            }

            int resolvedWidth = 0;
            int resolvedHeight = 0;
            int parentW = MeasureSpec.getSize(wspec);
            int parentH = MeasureSpec.getSize(hspec);
            int modeW = MeasureSpec.getMode(wspec);
            int modeH = MeasureSpec.getMode(hspec);

            if (parentView instanceof FlexLayout) {
                if (modeW != 1073741824) {
                    resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, parentW);
                } else {
                    resolvedWidth = parentW;
                }

                if (modeH != 1073741824) {
                    resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, parentH);
                } else {
                    resolvedHeight = parentH;
                }
            } else {
                if (ownParams.flexWidth == 9221120237041090560L) {
                    resolvedWidth = (int) FlexValue.resolveFlexValue(getWidthValue(), defaultUnit, parentW);
                } else {
                    resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, parentW);
                }

                if (ownParams.flexHeight == 9221120237041090560L) {
                    resolvedHeight = (int) FlexValue.resolveFlexValue(getHeightValue(), defaultUnit, parentW);
                } else if (FlexLayout.this.maxHeight != -1) {
                    resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, FlexLayout.this.maxHeight);
                } else {
                    resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, parentW);
                }

                if (parentView instanceof AdaptiveLinearLayout) {
                    AdaptiveLinearLayout layout = ((AdaptiveLinearLayout) parentView);
                    if (layout.isAdherePercentage()) {
                        // Uses the weight in containerParams, since in scroll mode setWeight
                        // writes there. For example, parentW 600 with weight 0.5 gives a basis of
                        // 1200.
                        int sz = (int) (parentW / containerParams.weight);
                        if (ownParams.flexWidth != 9221120237041090560L) {
                            resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, sz);
                        }

                        if (ownParams.flexHeight != 9221120237041090560L) {
                            resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, sz);
                        }
                    } else {
                        int measuredWidth = parentView.getMeasuredWidth();
                        if (ownParams.flexWidth == 9221120237041090560L) {
                            resolvedWidth = (int) FlexValue.resolveFlexValue(getWidthValue(), defaultUnit, measuredWidth);
                        } else {
                            resolvedWidth = (int) FlexValue.resolveFlexValue(ownParams.flexWidth, defaultUnit, measuredWidth);
                        }

                        if (ownParams.flexHeight == 9221120237041090560L) {
                            resolvedHeight = (int) FlexValue.resolveFlexValue(getHeightValue(), defaultUnit, measuredWidth);
                        } else {
                            resolvedHeight = (int) FlexValue.resolveFlexValue(ownParams.flexHeight, defaultUnit, measuredWidth);
                        }
                    }

                    if (matchWidth || ((AdaptiveLinearLayout) parentView).getOrientation() == LinearLayout.VERTICAL) {
                        resolvedWidth = parentW;
                    }

                    if (matchHeight && modeH == MeasureSpec.EXACTLY) {
                        resolvedHeight = parentH;
                    }
                } else {
                    if (FlexLayout.this.maxHeight == -1 && modeH == MeasureSpec.EXACTLY) {
                        resolvedHeight = parentH;
                    }
                }

                if (KonyMain.sdkVersion >= 11) {
                    PivotHelper.applyPivot(this, ownParams.pivotX, ownParams.pivotY);
                }

                ownParams.bounds.x = ScrollContainer.this.getLeft();
                ownParams.bounds.y = ScrollContainer.this.getTop();
                ownParams.bounds.height = resolvedHeight;
                ownParams.bounds.width = resolvedWidth;
                FlexLayout.this.notifyMeasureListener(null);
            }

            setMeasuredDimension(resolvedWidth, resolvedHeight);
            if (this.getChildCount() > 0) {
                View child = getChildAt(0);
                child.measure(wspec, hspec);
            }
        }

        /**
         * Every scroll change cancels a pending idle message, so the end callback only fires after
         * a quiet period. The first change after an idle fires the start callback. Each change
         * then reports the offset in dp and fires the scrolling callback. Nothing is reported
         * unless both the property callback and the scroll listener are set.
         */
        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
            super.onScrollChanged(scrollX, scrollY, oldX, oldY);

            if (propertyCallback != null) {
                if (scrollHandler != null && scrollHandler.hasMessages(MSG_SCROLL_IDLE)) {
                    scrollHandler.removeMessages(MSG_SCROLL_IDLE);
                }

                if (scrollTable == null) {
                    scrollTable = new LuaTable();
                }
                if (scrollChangeListener == null) return;
                // scrollNotified guards against firing start again within one scroll run; both
                // flags are reset by the idle message.
                if (!scrollInProgress && !scrollNotified) {
                    scrollInProgress = true;
                    scrollChangeListener.invokeCallback(ItemLayout.KEY_ON_SCROLL_START);
                    scrollChangeListener.setScrollingFlag(scrollInProgress);
                }
                scrollTable.setTable("x", CommonUtil.pxToDp(pageContainer.getScrollX()));
                scrollTable.setTable("y", CommonUtil.pxToDp(pageContainer.getScrollY()));

                propertyCallback.onPropertySet(ItemLayout.KEY_CONTENT_OFFSET_MEASURED, scrollTable);


                scrollNotified = true;
                scrollStarted = true;

                scrollChangeListener.invokeCallback(ItemLayout.KEY_ON_SCROLLING);

                if (scrollHandler == null) {
                    scrollHandler = new ScrollHandler();
                }
                // The idle message is only queued here after a size change or while settling, and
                // it waits one tap timeout. During a drag, the finger's release queues it instead.
                if (sizeChanged || scrollSettling) {
                    scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_IDLE, ViewConfiguration.getTapTimeout());
                }
            }
        }


        /**
         * A down event resets the per-gesture flags. Release or cancel after a scroll reports the
         * release and clears the scrolling flag. If a scroll was notified, the idle message is
         * also queued to end it. The event always goes on to the default dispatch.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchActive = true;
                    sizeChanged = false;
                    scrollStarted = false;
                    if (scrollChangeListener != null)
                        scrollChangeListener.setDragFlag(touchActive);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (scrollStarted) {
                        scrollStarted = false;
                        if (scrollChangeListener != null) {
                            scrollChangeListener.setScrollingFlag(scrollStarted);
                            scrollChangeListener.invokeCallback(ItemLayout.KEY_ON_SCROLL_TOUCH_RELEASED);
                        }
                    }
                    touchActive = false;
                    if (scrollChangeListener != null)
                        scrollChangeListener.setDragFlag(touchActive);

                    if (scrollHandler != null && scrollNotified)
                        scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_IDLE, ViewConfiguration.getTapTimeout());
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(event);
        }

        /**
         * In scroll mode this is where the detectors see events on their way to children; the
         * result is still the default intercept decision.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            boolean superResult = super.onInterceptTouchEvent(event);
            int count = FlexLayout.this.gestureDetectors.size();
            int scaleCount = FlexLayout.this.scaleGestureDetectors.size();
            if (useScrollContainer && dayDecorator != null)
                dayDecorator.onTouch(event);

            if (useScrollContainer && (count > 0 || scaleCount > 0)) {
                for (int i = 0; i < count; ++i) {
                    SparseArray grp = FlexLayout.this.gestureDetectors.valueAt(i);

                    for (int j = 0; j < grp.size(); ++j) {
                        GestureDetector gestureDetector = (GestureDetector) grp.valueAt(j);
                        gestureDetector.onTouchEvent(event);
                    }
                }

                for (int i = 0; i < scaleCount; ++i) {
                    SparseArray grp = FlexLayout.this.scaleGestureDetectors.valueAt(i);

                    for (int j = 0; j < grp.size(); ++j) {
                        ScaleGestureDetector scaleGestureDetector = (ScaleGestureDetector) grp.valueAt(j);
                        scaleGestureDetector.onTouchEvent(event);
                    }
                }
            }

            return superResult;
        }

        /**
         * Detectors also see the events the container handles itself, in either mode, after the
         * default scroll handling has run.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean superResult = super.onTouchEvent(event);
            int count = FlexLayout.this.gestureDetectors.size();
            int scaleCount = FlexLayout.this.scaleGestureDetectors.size();

            for (int i = 0; i < count; ++i) {
                SparseArray grp = FlexLayout.this.gestureDetectors.valueAt(i);

                for (int j = 0; j < grp.size(); ++j) {
                    GestureDetector gestureDetector = (GestureDetector) grp.valueAt(j);
                    gestureDetector.onTouchEvent(event);
                }
            }

            for (int i = 0; i < scaleCount; ++i) {
                SparseArray grp = FlexLayout.this.scaleGestureDetectors.valueAt(i);

                for (int j = 0; j < grp.size(); ++j) {
                    ScaleGestureDetector scaleGestureDetector = (ScaleGestureDetector) grp.valueAt(j);
                    scaleGestureDetector.onTouchEvent(event);
                }
            }

            return superResult;
        }

        public long getWidthValue() {
            return ConfigReader.getLong("FlexContainerWidth");
        }

        public long getHeightValue() {
            return ConfigReader.getLong("FlexContainerHeight");
        }

        /**
         * Clipping for the container: the parent is updated by the same rule as the outer layout's
         * parent, then the container's own flags are set.
         */
        private void setClipChildrenState(boolean clip) {
            updateParentClipping(getParent(), clip);
            setClipChildren(clip);
            setClipToPadding(clip);
        }

        /**
         * The canvas here is in scrolled content coordinates, so the clip is taken at the current
         * scroll offset and the rectangle reaches scroll plus size. Nested directly in a
         * FlexLayout, or with clipping off, the container draws without a clip.
         */
        @Override
        public void dispatchDraw(Canvas canvas) {
            if (!FlexLayout.this.isClipEnabled() || getParent() instanceof FlexLayout) {
                super.dispatchDraw(canvas);
                return;
            }
            Drawable bgDrawable = this.getBackground();
            if (bgDrawable != null && bgDrawable instanceof StateListDrawable) {
                bgDrawable = bgDrawable.getCurrent();
            }

            if (bgDrawable != null && bgDrawable instanceof SkinDrawable) {
                Path clipPath = ((SkinDrawable) bgDrawable).getPathForSize(this.getScrollX(), this.getScrollY());

                try {
                    canvas.clipPath(clipPath);
                } catch (Exception ex) {
                    FlexBounds bounds = FlexLayout.this.getOwnParams().bounds;
                    canvas.clipRect(new Rect(0, 0, this.getScrollX() + bounds.width, this.getScrollY() + bounds.height));
                }
            } else {

                FlexBounds bounds = FlexLayout.this.getOwnParams().bounds;
                canvas.clipRect(new Rect(0, 0, this.getScrollX() + bounds.width, this.getScrollY() + bounds.height));
            }

            super.dispatchDraw(canvas);
        }

        // Reports the end of scrolling once no further scroll change arrives.
        private class ScrollHandler extends Handler {
            public ScrollHandler() {

            }

            /**
             * MSG_SCROLL_IDLE only arrives after the quiet period, since each scroll change
             * removes it. It resets both scroll flags so the next change fires a new start.
             */
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SCROLL_IDLE:
                        scrollNotified = false;
                        scrollInProgress = false;
                        if (scrollChangeListener != null)
                            scrollChangeListener.invokeCallback(ItemLayout.KEY_ON_SCROLL_END);
                        break;
                    default:
                        break;
                }
            }
        }

    }


    /**
     * Receives the scroll phases from ScrollContainer; invokeCallback gets one of the ItemLayout
     * scroll keys.
     */
    public interface ScrollChangeListener {
        void setScrollingFlag(boolean isScrolling);

        void setDragFlag(boolean dragging);

        void invokeCallback(String type);
    }


    /**
     * Called at the end of each onLayout, after every visible child has been placed.
     */
    public interface LayoutListener {
        void onLayoutChanged();
    }

    /**
     * Called by notifyMeasureListener after a layout writes new own bounds.
     */
    public interface MeasureListener {
        void onSizeChanged();
    }


    /**
     * Per-child flex settings, stored as packed flex values, together with the pixel results of
     * the last measure in bounds and sizeHolder. Every flex field starts at the unset marker; the
     * pivot starts at the centre (0.5, 0.5) and orderGroup at -1, which groups the child under key
     * 1.
     */
    public static class FlexLayoutParams extends ViewGroup.LayoutParams {
        public long flexWidth;
        public long flexHeight;
        public long minWidth;
        public long minHeight;
        public long maxWidth;
        public long maxHeight;
        public long left;
        public long top;
        public long right;
        public long bottom;
        public int orderGroup;
        public long flexGrow;
        public long flexShrink;
        public long contentWidth;
        public long contentHeight;
        public float pivotX;
        public float pivotY;
        public FlexBounds bounds;
        public FlexSpacing spacing;
        public SizeHolder sizeHolder;
        private MeasureListener measureListener;

        /**
         * Copies every flex field after first filling in the defaults. bounds and spacing are
         * copied into new objects, so later measures of the copy do not change the source.
         * sizeHolder is not copied, and the measure listener is shared.
         */
        public FlexLayoutParams(FlexLayoutParams params) {
            super(params);
            this.flexWidth = 9221120237041090560L;
            this.flexHeight = 9221120237041090560L;
            this.minWidth = 9221120237041090560L;
            this.minHeight = 9221120237041090560L;
            this.maxWidth = 9221120237041090560L;
            this.maxHeight = 9221120237041090560L;
            this.left = 9221120237041090560L;
            this.top = 9221120237041090560L;
            this.right = 9221120237041090560L;
            this.bottom = 9221120237041090560L;
            this.orderGroup = -1;
            this.flexGrow = 9221120237041090560L;
            this.flexShrink = 9221120237041090560L;
            this.contentWidth = 9221120237041090560L;
            this.contentHeight = 9221120237041090560L;
            this.pivotX = 0.5F;
            this.pivotY = 0.5F;
            this.flexWidth = params.flexWidth;
            this.flexHeight = params.flexHeight;
            this.minWidth = params.minWidth;
            this.minHeight = params.minHeight;
            this.maxWidth = params.maxWidth;
            this.maxHeight = params.maxHeight;
            this.left = params.left;
            this.top = params.top;
            this.right = params.right;
            this.bottom = params.bottom;
            this.flexGrow = params.flexGrow;
            this.flexShrink = params.flexShrink;
            this.orderGroup = params.orderGroup;
            this.flexGrow = params.flexGrow;
            this.flexShrink = params.flexShrink;
            this.contentWidth = params.contentWidth;
            this.contentHeight = params.contentHeight;
            this.pivotX = params.pivotX;
            this.pivotY = params.pivotY;
            if (params.bounds != null) {
                this.bounds = new FlexBounds(params.bounds);
            }

            if (params.spacing != null) {
                this.spacing = new FlexSpacing(params.spacing);
            }
            this.measureListener = params.measureListener;
        }

        /**
         * Starts with every flex value unset, no bounds and no spacing. setOwnParams, or the code
         * adding children, must give bounds before measure and layout read them.
         */
        public FlexLayoutParams(int width, int height) {
            super(width, height);
            this.flexWidth = 9221120237041090560L;
            this.flexHeight = 9221120237041090560L;
            this.minWidth = 9221120237041090560L;
            this.minHeight = 9221120237041090560L;
            this.maxWidth = 9221120237041090560L;
            this.maxHeight = 9221120237041090560L;
            this.left = 9221120237041090560L;
            this.top = 9221120237041090560L;
            this.right = 9221120237041090560L;
            this.bottom = 9221120237041090560L;
            this.orderGroup = -1;
            this.flexGrow = 9221120237041090560L;
            this.flexShrink = 9221120237041090560L;
            this.contentWidth = 9221120237041090560L;
            this.contentHeight = 9221120237041090560L;
            this.pivotX = 0.5F;
            this.pivotY = 0.5F;
        }

        public void setMeasureListener(MeasureListener listener) {
            this.measureListener = listener;
        }

        /**
         * Static accessor used by notifyMeasureListener.
         */
        public static MeasureListener getMeasureListener(FlexLayoutParams params) {
            return params.measureListener;
        }
    }


    /**
     * What MeasureStrategy.measureChild records of a child's last measure: the resolved minimum
     * width and height, the maximum width (or, when unset, the measured size) in maxSize, the
     * maximum height, and the measured width and height.
     */
    public static class SizeHolder {
        public long minWidth;
        public long minHeight;
        public int maxSize;
        public int maxHeight;
        public int widthSpec;
        public int heightSpec;
    }


    /**
     * Margins, padding and border widths as flex values. The copy constructor copies all twelve
     * fields.
     */
    public static class FlexSpacing {
        public long left;
        public long top;
        public long right;
        public long bottom;
        public long paddingLeft;
        public long paddingTop;
        public long paddingRight;
        public long paddingBottom;
        public long borderLeft;
        public long borderTop;
        public long borderRight;
        public long borderBottom;

        public FlexSpacing(FlexSpacing spacing) {
            this.left = spacing.left;
            this.top = spacing.top;
            this.right = spacing.right;
            this.bottom = spacing.bottom;
            this.paddingLeft = spacing.paddingLeft;
            this.paddingTop = spacing.paddingTop;
            this.paddingRight = spacing.paddingRight;
            this.paddingBottom = spacing.paddingBottom;
            this.borderLeft = spacing.borderLeft;
            this.borderTop = spacing.borderTop;
            this.borderRight = spacing.borderRight;
            this.borderBottom = spacing.borderBottom;
        }

        public FlexSpacing() {
        }
    }


    /**
     * Pixel rectangle from the last measure: x and y are relative to the parent. onLayout uses x,
     * y, width and height; computeContentSize adds the margins when it sums extents.
     */
    public static class FlexBounds {
        public int x;
        public int y;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int width;
        public int height;

        public FlexBounds(FlexBounds bounds) {
            this.x = bounds.x;
            this.y = bounds.y;
            this.marginLeft = bounds.marginLeft;
            this.marginTop = bounds.marginTop;
            this.marginRight = bounds.marginRight;
            this.marginBottom = bounds.marginBottom;
            this.width = bounds.width;
            this.height = bounds.height;
        }

        public FlexBounds() {
        }
    }

    // Values are stored as double bits with the unit kept in bits 28-29; NaN bits mean "not set".
    public static class FlexValue {
        private static final long FRAME_DURATION = 60L;
        private static final long UNIT_MASK = 805306368L;
        public static final long UNIT_NONE = 0L;
        /**
         * Each unit is a distinct value of the unit bits, so getFlexUnit returns exactly one of
         * these four constants.
         */
        public static final long UNIT_DP = 268435456L;
        public static final long UNIT_PERCENT = 536870912L;
        public static final long UNIT_PX = 805306368L;
        public static long defaultUnit = 536870912L;
        /**
         * A default of 200 carrying the dp unit.
         */
        public static long defaultSize = mergeUnit(Double.doubleToLongBits(200.0D), 268435456L);

        /**
         * Clears the unit bits of value and ORs in those of unit; bits of unit outside the mask
         * are dropped.
         */
        private static long mergeUnit(long value, long unit) {
            return value & -805306369L | unit & 805306368L;
        }

        /**
         * Doubles are rounded to whole numbers first, Integers are taken as is, and both are
         * tagged with the given unit. NaN doubles, and any other type, give the unset marker.
         */
        public static long toFlexValue(Object value, long defaultUnit) {
            long out = 9221120237041090560L;
            if (value instanceof Double) {
                if (!((Double) value).isNaN()) {
                    return mergeUnit(Double.doubleToLongBits((double) Math.round(((Double) value))), defaultUnit);
                }
            } else if (value instanceof Integer) {
                return mergeUnit(Double.doubleToLongBits(((Integer) value).doubleValue()), defaultUnit);
            }
            return out;
        }

        /**
         * Undefined, null and nil give the unset marker, and numbers are rounded and tagged
         * UNIT_NONE. Any other value is cast to String and lowercased, then read by suffix: dp and
         * px are rounded, while percent keeps its fraction. For example, 12.6dp becomes 13 dp, and
         * 33.5% stays 33.5 percent. If the number cannot be converted, the result stays unset.
         */
        public static long parseFlexValue(Object value) {
            long out = 9221120237041090560L;
            if (value == JSUndefined.jsUndefined || value == JSNull.jsNull) {
                return out;
            } else if (value instanceof Double) {
                double double_value = Math.round(((Double) value).doubleValue());
                return mergeUnit(Double.doubleToLongBits(double_value), UNIT_NONE);
            } else if (value instanceof Integer) {
                int int_value = ((Integer) value).intValue();
                return mergeUnit(Double.doubleToLongBits(int_value), UNIT_NONE);
            } else if (value == LuaNil.nil) {
                return out;
            }

            String str = ((String) value).toLowerCase();
            Object numObj;
            double double_value;
            if (str.endsWith("dp")) {
                String valueStr = str.substring(0, str.length() - 2);
                numObj = CommonUtil.convertType(valueStr, 1);
                if (numObj != null) {
                    double_value = Math.round(((Double) numObj).doubleValue());
                    out = mergeUnit(Double.doubleToLongBits(double_value), UNIT_DP);
                }
            } else if (str.endsWith("%")) {
                String valueStr = str.substring(0, str.length() - 1);
                numObj = CommonUtil.convertType(valueStr, 1);
                if (numObj != null) {
                    double_value = ((Double) numObj).doubleValue();
                    out = mergeUnit(Double.doubleToLongBits(double_value), UNIT_PERCENT);
                }
            } else if (str.endsWith("px")) {
                String valueStr = str.substring(0, str.length() - 2);
                numObj = CommonUtil.convertType(valueStr, 1);
                if (numObj != null) {
                    double_value = Math.round(((Double) numObj).doubleValue());
                    out = mergeUnit(Double.doubleToLongBits(double_value), UNIT_PX);
                }
            } else {
                numObj = CommonUtil.convertType(value, 1);
                if (numObj != null) {
                    double_value = Math.round(((Double) numObj).doubleValue());
                    out = mergeUnit(Double.doubleToLongBits(double_value), UNIT_NONE);
                }
            }

            return out;
        }

        /**
         * Returns one of the four unit constants.
         */
        public static long getFlexUnit(long value) {
            return value & 805306368L;
        }

        private static long stripUnit(long value) {
            return value & -805306369L;
        }

        /**
         * Converts a packed value to pixels. UNIT_NONE takes the unit passed in. dp goes through
         * CellStyle.dpToPx after truncation to int. Percent takes that share of
         * MeasureSpec.getSize(force), which is a plain pixel size unchanged when no mode bits are
         * set; for example, 25 percent of 1080 gives 270. An unset value comes back as the unset
         * marker, not a pixel count.
         */
        public static long resolveFlexValue(long value, long defaultUnit, int force) {
            if (value == Integer.MAX_VALUE) {
                return -1L;
            } else if (value == Integer.MIN_VALUE) {
                return -2L;
            } else {
                double value1 = Double.longBitsToDouble(stripUnit(value));
                if (Double.isNaN(value1)) {
                    return 9221120237041090560L;
                } else {
                    long valueUnit = getFlexUnit(value);
                    long unitToUse = valueUnit;
                    if (valueUnit == UNIT_NONE) {
                        unitToUse = defaultUnit;
                    }

                    if (unitToUse == UNIT_DP) {
                        value1 = (double) CellStyle.dpToPx((int) value1);
                    } else if (unitToUse == UNIT_PERCENT) {
                        value1 = value1 * (double) MeasureSpec.getSize(force) / 100.0D;
                    }

                    return (long) Math.round(value1);
                }
            }
        }
    }
}
