/*
 * Provides a single-child frame that scrolls its content itself. Measuring lets the child grow
 * without bound along the scrolling axes. onLayout then records the content size and clamps the
 * offset. The clamped scrollTo is the one place that every movement passes through: drags, the
 * flings and smooth scrolls that computeScroll drives from the OverScroller, and focus changes.
 * onInterceptTouchEvent decides when a gesture becomes a drag and takes it from the children.
 * onTouchEvent moves the content, tracks velocity and starts a fling or page settle on release.
 * Optional edge glows are painted in draw.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * The scroll wrapper: a FrameLayout that holds one content view and scrolls it. FlexLayout (its
 * ScrollContainer), the scroll boxes of PagerConstants, TabContainer, TabPager, TabBarView and
 * PagerWidget put their content in it.
 * <p>
 * The scroll direction takes the values of the scripts' SCROLLBOX_SCROLL_* constants: 1 scrolls
 * horizontally, 2 vertically, 3 both ways and 4 not at all. The direction decides which axes the
 * content is measured unbounded on and which ones a drag or a fling moves; scrollTo and
 * smoothScrollTo always clamp to the content's extent, so a request past the end lands on the last
 * reachable offset.
 */
public class ContainerLayout extends FrameLayout {

    /**
     * Direction 4 matches none of these constants, so canScrollX and canScrollY are both false for
     * it.
     */
    private static final int DIRECTION_HORIZONTAL = 1;
    private static final int DIRECTION_VERTICAL = 2;
    private static final int DIRECTION_BOTH = 3;

    /**
     * Marks that no pointer is followed; findPointerIndex then gives a negative index and the move
     * is ignored.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * True while a fling or a smooth scroll is moving the content, that is while scroll changes
     * come from the scroller rather than from a finger.
     */
    protected boolean scrollSettling = false;

    /**
     * Vertical by default, so a container that is never configured scrolls like a vertical scroll
     * box.
     */
    private int scrollDirection = DIRECTION_VERTICAL;
    private boolean pagingEnabled = false;
    private boolean overScrollEnabled = false;
    private boolean childrenFocusable = false;
    private boolean scrollBarsVisible = true;
    /**
     * The caller's wishes for each bar are kept apart from scrollBarsVisible, so either one can
     * change without losing the other.
     */
    private boolean horizontalBarRequested = false;
    private boolean verticalBarRequested = false;
    private boolean standalone = true;
    private boolean panelMode = false;

    /** The size of the content (its extent with margins and padding) at the last layout. */
    private int contentWidth;
    /**
     * Only onLayout updates the content size, through setScrollSize; both scroll ranges are
     * derived from it.
     */
    private int contentHeight;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    /**
     * True from a move past the slop, or a touch that catches a fling, until up or cancel. While
     * it is true, moves are intercepted from the children and focus changes do not scroll.
     */
    private boolean dragging = false;
    /**
     * The finger position that deltas are measured from. On a scrolling axis it advances only by
     * the whole pixels actually scrolled, so fractions carry over to the next move.
     */
    private float lastX;
    private float lastY;
    private int activePointerId = INVALID_POINTER;

    /**
     * All four are created together and never dropped, so a null edgeTop stands for all of them
     * missing.
     */
    private EdgeEffect edgeLeft;
    private EdgeEffect edgeTop;
    private EdgeEffect edgeRight;
    private EdgeEffect edgeBottom;

    public ContainerLayout(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // A FrameLayout is marked as not drawing by default, and then the framework may skip its
        // draw; clearing that mark lets the draw override paint the glows.
        setWillNotDraw(false);
        // Children get the first chance at focus; the container takes focus only if none of them
        // does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Sets the direction: 1 horizontal, 2 vertical, 3 both, 4 none. The content is measured again
     * for the new direction.
     */
    public void setScrollDirection(int direction) {
        if (scrollDirection != direction) {
            scrollDirection = direction;
            // A new layout is needed because the direction changes the measure specs the child
            // gets.
            requestLayout();
        }
    }

    private boolean canScrollX() {
        return scrollDirection == DIRECTION_HORIZONTAL || scrollDirection == DIRECTION_BOTH;
    }

    private boolean canScrollY() {
        return scrollDirection == DIRECTION_VERTICAL || scrollDirection == DIRECTION_BOTH;
    }

    /**
     * With over-scroll enabled, a drag against an end of the content shows the platform's edge
     * glow there; the content itself never moves past its ends.
     */
    public void setOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
        // The glows are created on first enabling only, and kept if over-scroll is turned off
        // again.
        if (enabled && edgeTop == null) {
            Context context = getContext();
            edgeLeft = new EdgeEffect(context);
            edgeTop = new EdgeEffect(context);
            edgeRight = new EdgeEffect(context);
            edgeBottom = new EdgeEffect(context);
        }
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * With focusable children, a child that takes focus is scrolled into the visible area.
     */
    public void setChildrenFocusable(boolean focusable) {
        childrenFocusable = focusable;
    }

    /**
     * Hidden scroll bars stay off whatever setHorizontalScrollBarEnabled and
     * setVerticalScrollBarEnabled ask for; shown again, the bars follow those requests.
     */
    public void setScrollBarsVisible(boolean visible) {
        scrollBarsVisible = visible;
        // Both bars are recomputed from the stored requests, so showing the bars again restores
        // exactly what was asked.
        super.setHorizontalScrollBarEnabled(horizontalBarRequested && scrollBarsVisible);
        super.setVerticalScrollBarEnabled(verticalBarRequested && scrollBarsVisible);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        horizontalBarRequested = enabled;
        super.setHorizontalScrollBarEnabled(enabled && scrollBarsVisible);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        verticalBarRequested = enabled;
        super.setVerticalScrollBarEnabled(enabled && scrollBarsVisible);
    }

    /**
     * A standalone container (the default) is the outermost view of its widget: once it starts
     * dragging it keeps its ancestors from intercepting the gesture. Inside a wrapper that handles
     * gestures with it (the native content widget), it leaves interception to the wrapper.
     */
    public void setStandaloneMode(boolean standalone) {
        this.standalone = standalone;
    }

    /**
     * In panel mode the container sits between a header and a footer panel; its content is then
     * stretched to at least the container's own size, so a short content still fills the space
     * between the panels.
     */
    public void setPanelMode(boolean panelMode) {
        if (this.panelMode != panelMode) {
            this.panelMode = panelMode;
            requestLayout();
        }
    }

    /**
     * Called after a layout that changed the size of the content, with its new width and height.
     * The scroll position is clamped to the new extent right after.
     */
    public void setScrollSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    private int getScrollRangeX() {
        // Content 1200 wide in a 400-wide view gives 800. Content narrower than the view gives 0,
        // so that axis cannot move.
        return Math.max(0, contentWidth - getWidth());
    }

    private int getScrollRangeY() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // widthUsed and heightUsed come from FrameLayout and are added to padding and margins.
        int usedWidth = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed;
        int usedHeight = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed;
        int childWidthSpec;
        int childHeightSpec;
        // On a scrolling axis the child gets UNSPECIFIED, with the size only as a hint, so it can
        // take its content's full length. A fixed axis follows the usual FrameLayout rules,
        // including match_parent.
        if (canScrollX()) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(parentWidthMeasureSpec) - usedWidth), MeasureSpec.UNSPECIFIED);
        } else {
            childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec, usedWidth, lp.width);
        }
        if (canScrollY()) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - usedHeight), MeasureSpec.UNSPECIFIED);
        } else {
            childHeightSpec = getChildMeasureSpec(parentHeightMeasureSpec, usedHeight, lp.height);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!panelMode || getChildCount() == 0) {
            return;
        }

        // Panel mode: a content smaller than the container is measured again at the container's
        // size along the scrolled axes.
        View child = getChildAt(0);
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
        // Only scrolling axes are stretched, since a fixed axis was already measured against the
        // container. Example, vertical direction: with 300 available, a child 120 high is measured
        // again exactly 300 high and keeps its width.
        boolean stretchWidth = canScrollX() && child.getMeasuredWidth() < availableWidth;
        boolean stretchHeight = canScrollY() && child.getMeasuredHeight() < availableHeight;
        if (stretchWidth || stretchHeight) {
            int widthSpec = MeasureSpec.makeMeasureSpec(
                    stretchWidth ? availableWidth : child.getMeasuredWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(
                    stretchHeight ? availableHeight : child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = 0;
        int height = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The extent runs from the origin to the child's far edge plus its trailing margin and
            // padding; the leading padding and margin are already in the child's position.
            width = child.getRight() + lp.rightMargin + getPaddingRight();
            height = child.getBottom() + lp.bottomMargin + getPaddingBottom();
        }
        if (width != contentWidth || height != contentHeight) {
            setScrollSize(width, height);
        }
        // Clamps the current position to the extent of the content and the viewport.
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * Clamps to the extent of the content on both axes, whatever the direction.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Example: with a range of 800, x 950 becomes 800 and x -20 becomes 0. An axis whose
        // content fits has range 0 and stays at 0.
        x = Math.max(0, Math.min(x, getScrollRangeX()));
        y = Math.max(0, Math.min(y, getScrollRangeY()));
        if (x != getScrollX() || y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Animates to the clamped position.
     */
    public void smoothScrollTo(int x, int y) {
        // Without a child there is no content to move, so no animation starts.
        if (getChildCount() == 0) {
            return;
        }
        x = Math.max(0, Math.min(x, getScrollRangeX()));
        y = Math.max(0, Math.min(y, getScrollRangeY()));
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        if (dx == 0 && dy == 0) {
            return;
        }
        // Any running fling or scroll is stopped first, so startScroll starts from the current
        // offset.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        // The invalidation makes computeScroll run each frame; it advances the scroller and clears
        // scrollSettling once the scroller is done.
        scrollSettling = true;
        postInvalidateOnAnimation();
    }

    /** With paging on, a release settles on a whole page: the next one in the fling's direction. */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    private void settleOnPage(int velocityX, int velocityY) {
        // An axis that does not scroll has velocity 0, so it only rounds to its nearest page, and
        // the clamp keeps it in range.
        smoothScrollTo(pageStart(getScrollX(), getWidth(), velocityX), pageStart(getScrollY(), getHeight(), velocityY));
    }

    private int pageStart(int position, int size, int velocity) {
        // A view that is not laid out yet has no page size, so the offset is kept.
        if (size <= 0) {
            return position;
        }
        // A slow release goes to the nearest page: offset 650 with 400-wide pages rounds 1.625 to
        // 2, which gives 800.
        if (Math.abs(velocity) <= minimumVelocity) {
            return Math.round((float) position / size) * size;
        }
        // A fast release moves one page on. From 650, forward gives (1 + 1) * 400 = 800 and
        // backward gives (649 / 400) * 400 = 400. From exactly 800, backward gives 400. From 0,
        // backward gives 0, because -1 / 400 truncates to 0. A target past the end is clamped by
        // smoothScrollTo.
        return velocity > 0 ? (position / size + 1) * size : Math.max(0, (position - 1) / size) * size;
    }

    private void fling(int velocityX, int velocityY) {
        if (getChildCount() == 0) {
            return;
        }
        // The scroll ranges bound the fling, so it stops at the ends instead of overshooting.
        scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY,
                0, getScrollRangeX(), 0, getScrollRangeY());
        scrollSettling = true;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is false once the animation has finished or been aborted; only then
        // is the settling flag cleared.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (x != getScrollX() || y != getScrollY()) {
                scrollTo(x, y);
            }
            // awakenScrollBars returns true when it has already invalidated; otherwise the next
            // frame is requested here to keep the animation going.
            if (!awakenScrollBars()) {
                postInvalidateOnAnimation();
            }
        } else if (scrollSettling) {
            scrollSettling = false;
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Without a child the range is the inner size, so the scroll bar shows nothing to scroll.
        if (getChildCount() == 0) {
            return getWidth() - getPaddingLeft() - getPaddingRight();
        }
        return getChildAt(0).getRight();
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (getChildCount() == 0) {
            return getHeight() - getPaddingTop() - getPaddingBottom();
        }
        return getChildAt(0).getBottom();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // During a drag the finger wins over focus changes.
        if (childrenFocusable && focused != null && !dragging) {
            // The focused view's bounds are turned into this container's coordinates, the same
            // space as getScrollX and getScrollY.
            Rect rect = new Rect();
            focused.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(focused, rect);
            int dx = deltaIntoView(rect.left, rect.right, getScrollX(), getWidth());
            int dy = deltaIntoView(rect.top, rect.bottom, getScrollY(), getHeight());
            if (dx != 0 || dy != 0) {
                scrollTo(getScrollX() + dx, getScrollY() + dy);
            }
        }
    }

    /**
     * The shift that brings [start, end) into [scroll, scroll + size); a span larger than the
     * viewport is aligned to its start.
     */
    private static int deltaIntoView(int start, int end, int scroll, int size) {
        // With scroll 100 and size 400: span [50, 150) gives -50, span [450, 520) gives 20, and a
        // span 500 wide gives start - scroll so that its start shows.
        if (start < scroll || end - start > size) {
            return start - scroll;
        }
        if (end > scroll + size) {
            return end - (scroll + size);
        }
        return 0;
    }

    /**
     * A move past the touch slop on an axis that scrolls starts a drag.
     */
    private boolean passesSlop(float dx, float dy) {
        float absX = Math.abs(dx);
        float absY = Math.abs(dy);
        if (scrollDirection == DIRECTION_BOTH) {
            // When scrolling both ways, either axis past the slop starts a drag.
            return absX > touchSlop || absY > touchSlop;
        }
        if (canScrollX()) {
            // On a single axis the move must pass the slop and also outweigh the other axis. So a
            // mostly vertical swipe in a horizontal container stays with the children or the
            // parent. With slop 8, dx 10 and dy 4 drags; dx 10 and dy 12 does not.
            return absX > touchSlop && absX > absY;
        }
        if (canScrollY()) {
            return absY > touchSlop && absY > absX;
        }
        // Direction 4 never starts a drag.
        return false;
    }

    private void startDrag() {
        dragging = true;
        if (standalone) {
            ViewParent parent = getParent();
            if (parent != null) {
                // The ancestors stop intercepting for the rest of this gesture.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Once dragging, every move belongs to this view and is not tested against the slop again.
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                activePointerId = ev.getPointerId(0);
                // A touch during a fling catches the content, as a drag.
                dragging = !scroller.isFinished() && (canScrollX() || canScrollY());
                if (dragging) {
                    scroller.abortAnimation();
                    scrollSettling = false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // A negative index means the followed pointer is not in this event.
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                if (passesSlop(x - lastX, y - lastY)) {
                    // The start point moves to where the slop was crossed, so the first drag move
                    // does not jump by the slop distance.
                    lastX = x;
                    lastY = y;
                    startDrag();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = INVALID_POINTER;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the children, which receive a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With direction 4, touches get FrameLayout's default handling and no tracker is made.
        if (!canScrollX() && !canScrollY()) {
            return super.onTouchEvent(ev);
        }
        // The tracker lives from the first event until endDrag recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getChildCount() == 0) {
                    // Declining the down without content means no further events of this gesture
                    // reach here.
                    return false;
                }
                // A touch during a fling or smooth scroll stops it and starts a drag at once, as
                // the intercept path does.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scrollSettling = false;
                    startDrag();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                if (!dragging && passesSlop(x - lastX, y - lastY)) {
                    startDrag();
                }
                if (dragging) {
                    // The finger's movement is reversed: moving the finger left by 30 scrolls the
                    // offset up by 30. The cast drops fractions and lastX moves only by the pixels
                    // used, so a 0.6 move and then another 0.6 still scroll 1 pixel. On a fixed
                    // axis, lastX simply follows the finger.
                    int dx = canScrollX() ? (int) (lastX - x) : 0;
                    int dy = canScrollY() ? (int) (lastY - y) : 0;
                    lastX = canScrollX() ? lastX - dx : x;
                    lastY = canScrollY() ? lastY - dy : y;
                    int targetX = getScrollX() + dx;
                    int targetY = getScrollY() + dy;
                    if (overScrollEnabled) {
                        // The glow is pulled with the unclamped target, before scrollTo clamps it.
                        pullEdges(targetX, targetY, dx, dy, x, y);
                    }
                    scrollTo(targetX, targetY);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over the drag from the point where it touched.
                int index = ev.getActionIndex();
                lastX = ev.getX(index);
                lastY = ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Units of 1000 give pixels per second, capped at the system's maximum fling
                    // speed.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    // Velocity is negated like the drag deltas, so a positive value scrolls toward
                    // larger offsets.
                    int velocityX = canScrollX() ? (int) -velocityTracker.getXVelocity(activePointerId) : 0;
                    int velocityY = canScrollY() ? (int) -velocityTracker.getYVelocity(activePointerId) : 0;
                    if (pagingEnabled) {
                        // With paging, every release settles on a page, even a slow one; without
                        // paging, only a release faster than the minimum flings.
                        settleOnPage(velocityX, velocityY);
                    } else if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
                        fling(velocityX, velocityY);
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // The pointer that was driving the drag went up: another one takes over.
            int newIndex = pointerIndex == 0 ? 1 : 0;
            lastX = ev.getX(newIndex);
            lastY = ev.getY(newIndex);
            activePointerId = ev.getPointerId(newIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void endDrag() {
        dragging = false;
        activePointerId = INVALID_POINTER;
        if (velocityTracker != null) {
            // Recycled and set to null, so the next onTouchEvent obtains a fresh tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (edgeTop != null) {
            // Releasing lets any pulled glow fade out, and the invalidation keeps that fade
            // animating.
            edgeLeft.onRelease();
            edgeTop.onRelease();
            edgeRight.onRelease();
            edgeBottom.onRelease();
            postInvalidateOnAnimation();
        }
    }

    /**
     * Pulls the glow of each end that the drag tries to pass.
     */
    private void pullEdges(int targetX, int targetY, int dx, int dy, float x, float y) {
        if (edgeTop == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean pulled = false;
        if (canScrollX()) {
            if (targetX < 0) {
                // onPull takes the pull as a fraction of the view size, plus where along the edge
                // the finger is. A pull of 40 pixels past the left end of a 400-wide view gives
                // 0.1.
                edgeLeft.onPull((float) -dx / getWidth(), 1f - y / getHeight());
                pulled = true;
            } else if (targetX > getScrollRangeX()) {
                edgeRight.onPull((float) dx / getWidth(), y / getHeight());
                pulled = true;
            }
        }
        if (canScrollY()) {
            if (targetY < 0) {
                edgeTop.onPull((float) -dy / getHeight(), x / getWidth());
                pulled = true;
            } else if (targetY > getScrollRangeY()) {
                edgeBottom.onPull((float) dy / getHeight(), 1f - x / getWidth());
                pulled = true;
            }
        }
        if (pulled) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (edgeTop == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        boolean more = false;
        // Each glow is drawn on a canvas shifted by the scroll offset, so it stays on the visible
        // edges and not on the content's. It is also rotated so that the glow's own top lies along
        // the side it stands for.
        if (!edgeTop.isFinished()) {
            int count = canvas.save();
            canvas.translate(scrollX, scrollY);
            edgeTop.setSize(width, height);
            more |= edgeTop.draw(canvas);
            canvas.restoreToCount(count);
        }
        if (!edgeBottom.isFinished()) {
            int count = canvas.save();
            canvas.translate(-width + scrollX, scrollY + height);
            // The bottom glow is turned half a turn so that it grows upward from the bottom edge.
            canvas.rotate(180, width, 0);
            edgeBottom.setSize(width, height);
            more |= edgeBottom.draw(canvas);
            canvas.restoreToCount(count);
        }
        if (!edgeLeft.isFinished()) {
            int count = canvas.save();
            // The side glows swap width and height because, once rotated, they run along the
            // view's height.
            canvas.rotate(270);
            canvas.translate(-height - scrollY, scrollX);
            edgeLeft.setSize(height, width);
            more |= edgeLeft.draw(canvas);
            canvas.restoreToCount(count);
        }
        if (!edgeRight.isFinished()) {
            int count = canvas.save();
            canvas.rotate(90);
            canvas.translate(scrollY, -(scrollX + width));
            edgeRight.setSize(height, width);
            more |= edgeRight.draw(canvas);
            canvas.restoreToCount(count);
        }
        // A glow that is still animating asks for another frame.
        if (more) {
            postInvalidateOnAnimation();
        }
    }
}
