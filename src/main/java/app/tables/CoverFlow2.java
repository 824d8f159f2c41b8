/*
 * Lays out adapter items as a horizontal row of child views around a selected centre item, and
 * draws the side items turned around the Y axis and shifted in depth through a Camera matrix, with
 * the child at or next to the centre drawn last. layoutChildren builds the row outward from
 * selectedPosition within the bounds found by computeReflection, and trimChildren evens the two
 * sides. Children that leave those bounds go into RecycleBin, keyed by adapter view type, and come
 * back as convert views. Touches pass from dispatchTouchEvent to onTouchEvent and a
 * GestureDetector; drags call scrollBy, which moves the children and steps the selection one item
 * width at a time. Flings, snaps and tap scrolls run as chains of Handler messages driven by a
 * Scroller, and the flags field is the state all these paths share.
 */
package app.tables;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Children are placed by this view itself through layout and offsetLeftAndRight, and onLayout
 * rebuilds the whole row only when the bounds change.
 */
public class CoverFlow2 extends ViewGroup {

    /**
     * onPositionSelected fires for a tap on the centre child or when a tap-started scroll arrives,
     * onPositionChanged after snap animations and after scheduled scrolls without the finish
     * marker, and onScrollFinished only from the adapter observer.
     */
    public interface OnScrollListener {
        void onPositionSelected(int position);
        void onPositionChanged(int position);
        void onScrollFinished();
    }

    private static String TAG = "CoverFlow";
 
    /**
     * camera and matrix are shared scratch objects: applyTransform and computeReflection both save
     * and restore the camera, and both reset the matrix before returning, so no state carries over
     * between calls.
     */
    private Camera camera;
    private Matrix matrix = new Matrix();
    private RecycleBin recycler;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private DataSetObserver dataSetObserver;
    private OnScrollListener listener;
    private Adapter adapter;
    /**
     * Set once a move passes the touch slop mostly vertically; onTouchEvent then hands the gesture
     * to the parent and snaps. Cleared on up or cancel.
     */
    private boolean dragging;
    private Rect hitRect = new Rect();
    /**
     * Set once a move passes the touch slop mostly horizontally; it lets onTouchEvent scroll and
     * makes dispatchTouchEvent cancel a child that took the down event.
     */
    private boolean horizontalDrag = false;
    /**
     * False until the first onLayout with changed bounds completes; before that, setters and
     * setSelection only store their values.
     */
    private boolean layoutDone;
    public static final boolean VERBOSE = false;

    /**
     * Default horizontal offset between neighbouring cells, in dp.
     */
    public static final int CELL_SPACING_UNUSED = -50;
    /**
     * Gap in pixels added to childWidth to form itemWidth; a negative value makes neighbours
     * overlap. layoutChildren sets it to 0 when it is negative and at least one child wide.
     */
    private int offsetX = CellStyle.dpToPx(CELL_SPACING_UNUSED);
    
    /**
     * Adapter position of the centre item. In non-circular scrolling it can step to -1 or
     * itemCount past either end, and snapToNearest and the fling step check those values to bring
     * it back.
     */
    private int selectedPosition;
    /**
     * Adapter position of child 0; rightmostIndex holds the adapter position of the last child,
     * not a child index. Both wrap modulo itemCount in circular mode.
     */
    private int firstPosition;
    private int rightmostIndex;
    /**
     * Index among the children of the view at selectedPosition; every insertion or removal on the
     * left side must shift it by the same count.
     */
    private int childIndex = 0;

    /**
     * Default angle, in degrees, that sets how far the side cells are shifted and pushed back.
     */
    public static final int DEFAULT_ROTATION = 60;
    /**
     * With 90, applyTransform adds no sideways shift or depth push and computeReflection's
     * translations become 0.
     */
    private int rotation = DEFAULT_ROTATION;

    /**
     * Default maximum angle, in degrees, by which a cell is turned around the Y-axis.
     */
    public static final int DEFAULT_TILT = 60;
    /**
     * Upper bound of the Y rotation in applyTransform; a child one itemWidth or more from the
     * centre reaches it.
     */
    private int tiltAngle = DEFAULT_TILT;

    /**
     * Horizontal fill bounds in this view's coordinates, from computeReflection: the fill methods
     * add children until these are covered, and the recycle methods drop children lying fully
     * beyond them. reflectionLeft is 0 minus, and reflectionRight is 2*centerX plus, the same
     * shift.
     */
    private float reflectionLeft;
    private float reflectionRight;

    /**
     * Cap on how many children one fillLeft or fillRight call adds on its side.
     */
    private int maxFill = 10;

    /**
     * Scratch input and output points for the mapping in computeReflection.
     */
    private float[] tempPoint = new float[2];
    private float[] tempPointOut = new float[2];

    /**
     * When true, children are also invalidated one by one after they are moved or created.
     */
    private boolean hardwareAccelerated = false;

    private int parentLeft;
    private int parentRight;
    /**
     * Measured size of the last centre view built by layoutChildren; onMeasure falls back to it
     * when no centre view is at hand.
     */
    private int childWidth;
    private int childHeight;
    private int itemSpacing = CellStyle.dpToPx(300);
    /**
     * Distance in pixels between the left edges of neighbouring children, childWidth plus offsetX;
     * every scroll step, snap and fill count is measured against it.
     */
    private int itemWidth;
    private int itemCount = 0;
    private int touchSlop;
    private int centerX;
    /**
     * onTouchEvent scrolls by touchX minus prevTouchX, both updated in onInterceptTouchEvent;
     * touchDownX and touchDownY anchor the slop test.
     */
    private int prevTouchX;
    private int touchX;
    private int touchDownX;
    private int touchDownY;
    /**
     * Child that consumed the current down event; later events of that gesture go to it, in its
     * own coordinates, until up, cancel or a horizontal drag.
     */
    private View touchedChild;
    /**
     * Maps each drawing step to a child index; built by updateDrawingOrder and read by
     * getChildDrawingOrder.
     */
    private HashMap<Integer, Integer> drawingOrder;

    private final int STATE_IDLE          = 1 << 1;
    private final int STATE_TOUCH_SCROLL  = 1 << 2;
    private final int STATE_FLING         = 1 << 3;
    private final int STATE_ANIMATING     = 1 << 4;

    /**
     * Most code assigns one state whole, but onTouchEvent and advanceSelection OR in STATE_IDLE,
     * so state tests use masks, and scrollBy stops whenever the idle bit is present.
     */
    private int flags = STATE_IDLE;

    private boolean circular;
    private Scroller scroller;
    private int widthSpec;
    private int heightSpec;
    /**
     * FORWARD means the last scroll moved children right, so finishing a step lowers the
     * selection; BACKWARD is the opposite. Set back to NONE when a snap animation ends.
     */
    private int direction;
    /**
     * Pixels moved so far toward the next item in the current direction, from 0 up to but not
     * including itemWidth; 0 means the centre child sits exactly centred.
     */
    private int scrollRemainder;

    /**
     * These values are also the what of stepwise scroll messages from scheduleScroll, which is why
     * resetScroll removes messages 1 and -1.
     */
    private static final int SCROLL_DIRECTION_FORWARD = 1;
    private static final int SCROLL_DIRECTION_NONE = 0;
    private static final int SCROLL_DIRECTION_BACKWARD = -1;
    /**
     * MSG_FLING and MSG_SCROLL_TO also tag snap animations from snapToNearest: MSG_FLING marks a
     * positive target offset and MSG_SCROLL_TO a negative one, which tells the handler which way
     * to compare against the target.
     */
    private static final int MSG_FLING = 1037;
    private static final int MSG_SCROLL_TO = 1038;
    private static final int MSG_FLING_STEP = 1039;
    /**
     * Never sent as a message itself; placed in arg2 of a stepwise scroll so that on arrival the
     * handler reports onPositionSelected instead of onPositionChanged.
     */
    private static final int MSG_SCROLL_FINISHED = 1040;

    /**
     * setSelection animates only when the target is at most this many positions away; farther
     * jumps rebuild the row at once.
     */
    private static final int SNAP_DISTANCE = 5;

    private static final boolean DEBUG = false;
    private Handler handler;

    /**
     * Builds the gesture listener and the message handler that drive flings, snaps and tap
     * scrolls, then the recycler, camera, scroller and detector they use.
     */
    public CoverFlow2(Context context) {
        super(context);
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            // Set by onSingleTapUp and read by onSingleTapConfirmed; true only when the tap came
            // while no fling or snap animation was running.
            public boolean tapHandled;

            @Override
            public boolean onFling(MotionEvent start, MotionEvent finish, float speedX, float speedY) {

                // A fling that arrives while one is already running is ignored but still reported
                // as consumed.
                if ((getState() & STATE_FLING) == STATE_FLING) return true;
                setState(STATE_FLING);
                Message message = Message.obtain();
                message.arg1 = 0;
                message.what = MSG_FLING_STEP;
                // The fling runs on x only, from 0 with unbounded limits; the handler turns
                // successive getCurrX values into scroll deltas, starting from the arg1 of 0.
                scroller.fling(0, 0, (int) speedX, 0,
                        Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                getScrollHandler().sendMessage(message);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {

                // Returning true makes onTouchEvent return before its own up handling, so a tap
                // that lands during motion does not start a snap.
                if ((getState() & STATE_FLING) == STATE_FLING || (getState() & STATE_ANIMATING) == STATE_ANIMATING) {
                    tapHandled = false;
                    return true;
                }
                tapHandled = true;
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

                // Runs after the double-tap timeout, and the state must equal STATE_IDLE exactly,
                // not merely carry the idle bit.
                if (tapHandled && getState() == STATE_IDLE) {
                    int x = (int) motionEvent.getX();
                    int currentChild = getChildIndex();
                    View currentView = getChildAt(currentChild);
                    if (currentView == null) return true;
                    int position = getSelectedPositionOf();

                    int acceleration = 0;

                    // A tap right of the centre child's untransformed right edge looks for a child
                    // to the right, and the position advances by the child-index distance: centre
                    // child 3 at position 8 with a hit on child 5 gives position 10, wrapped
                    // modulo the count when circular.
                    if (x > currentView.getRight()) {
                        int targetChild = findChildAt(x, SCROLL_DIRECTION_FORWARD);
                        if (targetChild != -1) {
                            position += targetChild - currentChild;
                            if (isCircular() && position >= getItemCountOf()) {
                                position = position % getItemCountOf();
                            }
                            // -1 as the scroll message what moves children left, bringing higher
                            // positions to the centre.
                            acceleration = -1;
                        }
                    } else if (x < currentView.getLeft()) {
                        int targetChild = findChildAt(x, SCROLL_DIRECTION_BACKWARD);
                        if (targetChild != -1) {
                            int offset = currentChild - targetChild;
                            position -= offset;
                            if ((isCircular() && position < 0) || position >= getItemCountOf()) {
                                // Wraps a negative position by adding whole multiples of the
                                // count: count 5, position 1 and offset 3 give -2, then (-2 + 1*5)
                                // % 5 = 3.
                                position = (position + ((int) Math.ceil((double) offset / getItemCountOf())) * getItemCountOf())
                                        % getItemCountOf();
                            }
                            // +1 moves children right, toward lower positions.
                            acceleration = 1;
                        }
                    }

                    if (acceleration != 0) {
                        scheduleScroll(position, true, acceleration);
                    }
                    else {
                        // A tap on the centre child, or one that hits no side child, reports the
                        // current position as selected at once.
                        if (getListenerOf() != null) {
                            getListenerOf().onPositionSelected(position);
                        }
                    }
                    return true;
                }
                return true;
            }

            // Walks outward from the centre child in the given direction and returns the index of
            // the first child whose transformed horizontal extent contains x, or -1. The extent is
            // the child's own box mapped through applyTransform and offset by its left edge, so
            // hits follow the tilted, shifted image rather than the layout box.
            private int findChildAt(int x, int direction) {

                Matrix m = new Matrix();
                RectF r = new RectF();
                RectF outr = new RectF();

                int index = 0;
                int end = 0;

                if (direction == SCROLL_DIRECTION_FORWARD) {
                    index = getChildIndex() + 1;
                    end = getChildCount() - 1;
                } else if (direction == SCROLL_DIRECTION_BACKWARD) {
                    index = getChildIndex() - 1;
                    end = 0;
                }

                // Forward scans up to the last child and backward down to child 0; any other
                // direction value skips the loop and returns -1.
                for (; direction == SCROLL_DIRECTION_FORWARD && index <= end ||
                        direction == SCROLL_DIRECTION_BACKWARD && index >= end;) {
                    final View child = getChildAt(index);

                    r.left = 0;
                    r.top = 0;
                    r.right = child.getWidth();
                    r.bottom = child.getHeight();

                    applyTransformOf(child, m);
                    m.mapRect(outr, r);

                    // child.getRight() minus r.right equals child.getLeft(), so this tests left +
                    // outr.left < x < left + outr.right.
                    if (x > child.getLeft() + outr.left && x < child.getRight() + outr.right - r.right) {
                        return index;
                    }

                    outr.setEmpty();
                    r.setEmpty();
                    m.reset();

                    if (direction == SCROLL_DIRECTION_FORWARD) {
                        ++index;
                    } else if (direction == SCROLL_DIRECTION_BACKWARD) {
                        --index;
                    }
                }
                return -1;
            }
        };
        // Handles scroll messages on the looper of the thread that built the view; each message
        // performs one step and posts the next, so a chain ends when a step decides to stop or
        // resetScroll removes the pending message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_FLING_STEP:

                        // A fling step scrolls by the change in the scroller's x since the
                        // previous step, which arrives in arg1.
                        if ((getState() & STATE_FLING) == STATE_FLING) {
                            boolean finished = !getScroller().computeScrollOffset() ||
                                    getScroller().isFinished();
                            // Once the fling runs out, snapToNearest completes or undoes the
                            // partial item so the row ends centred.
                            if (finished) {
                                if ((getState() & STATE_FLING) == STATE_FLING) {
                                    snapToNearestOf();
                                }
                                break;
                            }
                            // In non-circular mode the selection steps to -1 or itemCount when
                            // scrolled past an end; the fling stops there and the snap brings it
                            // back.
                            if (getSelectedPositionOf() == -1 ||
                                    getSelectedPositionOf() == getItemCountOf()) {
                                snapToNearestOf();
                                break;
                            }

                            int last = message.arg1;
                            int current = getScroller().getCurrX();
                            int delta = current - last;

                            if (delta != 0) {
                                scrollByOf(delta);
                            }
                            Message msg = Message.obtain();
                            msg.arg1 = current;
                            msg.what = MSG_FLING_STEP;
                            sendMessage(msg);
                            break;
                        }
                        // Not flinging: handled like an animation step.
                    case MSG_FLING:
                    case MSG_SCROLL_TO:
                        // Snap animation step with the target offset in arg2 and the last scroller
                        // x in arg1. With MSG_SCROLL_TO the target is negative and steps go on
                        // while x is above it; with MSG_FLING it is positive and steps go on while
                        // x is below it. Example: target -80 and x at -50 posts another step; at
                        // -80 the chain ends.
                        if ((getState() & STATE_ANIMATING) == STATE_ANIMATING) {

                            boolean more = getScroller().computeScrollOffset();
                            int last = message.arg1;
                            int current = getScroller().getCurrX();
                            int delta = current - last;
                            scrollBy(delta);
                            int destination = message.arg2;
                            int what = message.what;

                            if (more && ((what == MSG_SCROLL_TO && current > destination) ||
                                    (what == MSG_FLING && current < destination))
                                    ) {
                                message = Message.obtain();
                                message.arg1 = current;
                                message.arg2 = destination;
                                message.what = what;
                                sendMessage(message);
                            } else {
                                // End of the animation: the direction is cleared, the listener
                                // hears the new position, the state goes idle and trimChildren
                                // evens the row and rebuilds the drawing order.
                                if ((getState() & STATE_ANIMATING) == STATE_ANIMATING) {
                                    setDirectionOf(SCROLL_DIRECTION_NONE);
                                    if (getListenerOf() != null) {
                                        getListenerOf().onPositionChanged(getSelectedPositionOf());
                                    }
                                }

                                getScroller().forceFinished(true);
                                setState(STATE_IDLE);
                                resetScrollFinishedOf();
                            }
                            break;
                        }
                        // Not animating: handled like a step towards a position.
                    case -1:
                    case 1:
                        // Stepwise scroll toward the adapter position in arg1, with what giving
                        // the direction. Each step moves a quarter itemWidth per position still to
                        // go, up to a full item at 4 or more: two positions away gives half an
                        // item per step. computeScrollDelta stops a step at the item boundary,
                        // where the selection moves on.
                        if ((getState() & STATE_TOUCH_SCROLL) == STATE_TOUCH_SCROLL) {
                            int destination = message.arg1;
                            int dist = getSelectedPositionOf() - destination;
                            float acceleration = Math.abs(dist);
                            if (acceleration > 4) {
                                acceleration = 1;
                            } else {
                                acceleration /= 4;
                            }

                            int direction = message.what;

                            scrollByOf((int) ((direction == 1) ? getItemWidthOf() * acceleration : -getItemWidthOf() * acceleration));

                            // Another step is posted until the centred position equals the target;
                            // then the state goes idle and the listener is told, as selected when
                            // arg2 carries MSG_SCROLL_FINISHED and as changed otherwise.
                            if (getSelectedPositionOf() != destination) {
                                Message scrollMessage = Message.obtain();
                                scrollMessage.arg1 = destination;
                                scrollMessage.arg2 = message.arg2;
                                scrollMessage.what = direction;
                                sendMessage(scrollMessage);
                            }
                            else {
                                setState(STATE_IDLE);
                                if (getListenerOf() != null) {
                                    if (message.arg2 == MSG_SCROLL_FINISHED) {
                                        getListenerOf().onPositionSelected(destination);
                                    } else {
                                        getListenerOf().onPositionChanged(destination);
                                    }
                                }
                                resetScrollFinishedOf();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        this.recycler = new RecycleBin();
        this.camera = new Camera();
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        this.gestureDetector = new GestureDetector(context, gestureListener);

        // Turns on custom child drawing order through reflection so getChildDrawingOrder is
        // consulted; a failure is only logged, and the platform then draws children in index
        // order.
        try {
            ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled",
                    boolean.class).invoke(this, true);
        } catch (Exception e) {
            Log.d(TAG, "Could not find or invoke the method \"setChildrenDrawingOrderEnabled()\"");
            e.printStackTrace();
        }

        // Makes the framework call getChildStaticTransformation for each child while drawing,
        // which is where the tilt and shift are applied.
        setStaticTransformationsEnabled(true);
        // Scaled slop that a move must pass before onInterceptTouchEvent decides between a
        // vertical and a horizontal drag.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        // If the reflective call fails, hardwareAccelerated keeps its previous value, false by
        // default.
        try {
            hardwareAccelerated = (Boolean) View.class.getMethod(
                    "isHardwareAccelerated").invoke(this);
        } catch (Exception e) {
            Log.d(TAG, "Could not find or invoke the method \"isHardwareAccelerated()\"");
            e.printStackTrace();
        }
    }

    /**
     * Glues the first cell to the last, as if it were circular. Default is false.
     *
     * @param circular If true, circular
     */
    public void setCircular(boolean circular) {
        setCircular(circular, false);
    }

    /**
     * Glues the first cell to the last, as if it were circular. Default is false.
     *
     * @param circular If true, circular
     * @param delayed If true and the layout is done, the children are rebuilt at once.
     */
    public void setCircular(boolean circular, boolean delayed) {

        // Only the flag changes here; layout, fill and recycle read it, so without a rebuild the
        // current children stay as they are until the next layout.
        this.circular = circular;

        if (layoutDone && delayed) {
            rebuildChildren();
        }
    }

    /**
     * Swaps the observed adapter, resets the selection to position 0 and, once laid out, stops any
     * scroll and rebuilds the row from the new data. recycler.setAdapter clears the scrap, and the
     * old children are removed without being recycled, so none of them are reused as convert
     * views.
     */
    public void setAdapter(Adapter newAdapter) {

        if (adapter != null) adapter.unregisterDataSetObserver(dataSetObserver);

        adapter = newAdapter;
        if (adapter != null) {
            recycler.setAdapter(adapter);
            dataSetObserver = new AdapterDataObserver();
            adapter.registerDataSetObserver(dataSetObserver);
            itemCount = adapter.getCount();
        } else {
            resetScroll();
        }
        selectedPosition = 0;
        childIndex = 0;
        if (layoutDone) {
            // Any state other than exactly idle, including idle combined with another bit, has its
            // pending messages cancelled before the rebuild.
            if (flags != STATE_IDLE) {
                resetScroll();
            }
            removeAllViews();
            layoutChildren();
            invalidate();
        }
    }

    /**
     * Sets the angle that sets how far the side cells are shifted and pushed back.
     * @param rotation Angle in degrees; negative values are counted back from 90.
     */
    public void setRotation(int rotation) {
        // This int overload is separate from View.setRotation(float); passing a float calls the
        // inherited method instead.
        setRotation(rotation, false);
    }


    /**
     * Sets the angle that sets how far the side cells are shifted and pushed back.
     * @param rotation Angle in degrees; negative values are counted back from 90.
     * @param delayed If true and the layout is done, the children are rebuilt at once.
     */
    public void setRotation(int rotation, boolean delayed) {

        // Example: -30 becomes 60. Other values are not clamped, so 120 stays 120.
        this.rotation = rotation >= 0 ? rotation : 90 + rotation;
        if (layoutDone && delayed) {
            rebuildChildren();
        }
    }

    /**
     * Sets the maximum angle by which a cell is turned around the Y-axis.
     * @param tiltAngle Angle in degrees; negative values are counted back from 180.
     */
    public void setTiltAngle(int tiltAngle) {
        setTiltAngle(tiltAngle, false);
    }

    /**
     * Sets the maximum angle by which a cell is turned around the Y-axis.
     * @param tiltAngle Angle in degrees; negative values are counted back from 180.
     * @param delayed If true and the layout is done, the children are rebuilt at once.
     */
    public void setTiltAngle(int tiltAngle, boolean delayed) {

        // Example: -30 becomes 150.
        this.tiltAngle = tiltAngle >= 0 ? tiltAngle : 180 + tiltAngle;
        if (layoutDone && delayed) {
            rebuildChildren();
        }
    }

    /**
     * <strong>Do not use.</strong> Item spacing is irrelevant in CoverFlow.
     * @param spacing Value in pixels.
     */
    public void setItemSpacing(int spacing) {

        itemSpacing = spacing;

        // Only redraws; the row is not rebuilt.
        if (hardwareAccelerated) {
            invalidateChildren();
        }
        invalidate();
    }

    /**
     * Sets the cell spacing.
     * @param spacing Value in density independent pixels. Will be converted to density dependent
     * pixels.
     */
    public void setOffsetX(int spacing) {
        setOffsetX(spacing, false);
    }

    /**
     * Sets the cell spacing.
     * @param spacing Value in density independent pixels. Will be converted to density dependent
     * pixels.
     * @param delayed If true and the layout is done, the children are rebuilt at once.
     */
    public void setOffsetX(int spacing, boolean delayed) {

        // Stored now, but itemWidth picks it up only at the next layoutChildren, run at once when
        // delayed is true after layout, or on a later layout change.
        offsetX = CellStyle.dpToPx(spacing);

        if (layoutDone && delayed) {
            rebuildChildren();
        }
    }

    /**
     * Children go to the recycler before removal so the rebuild gets them back as convert views; a
     * running scroll is not cancelled here.
     */
    private void rebuildChildren() {
        recycleChildren();
        removeAllViews();
        layoutChildren();
    }

    public void setSelection(int newPosition, boolean animate) {

        // Ignored unless the state is exactly idle, and for positions outside 0 to itemCount - 1.
        if (flags != STATE_IDLE) return;
        if (newPosition < 0 || newPosition >= itemCount) return;

        if (!layoutDone) {
            selectedPosition = newPosition;
            return;
        }
        // Example: from 3 to 10 is 7 positions, more than SNAP_DISTANCE, so the row is rebuilt
        // around 10; from 3 to 5 scrolls in steps.
        if (!animate || Math.abs(this.selectedPosition - newPosition) > SNAP_DISTANCE) {
            resetChildren();
            this.selectedPosition = newPosition;
            layoutChildren();
            if (hardwareAccelerated) {
                invalidateChildren();
            }
            invalidate();
        } else {
            int direction = 0;
            // A higher target scrolls children left (-1). Since stop is false, the handler reports
            // onPositionChanged on arrival.
            if (newPosition > selectedPosition) direction = -1;
            else if (newPosition < selectedPosition) direction = 1;

            if (direction != 0) {
                scheduleScroll(newPosition, false, direction);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Queues the first stepwise message: arg1 is the target position, arg2 carries the finish
     * marker when stop is true, and what is the direction.
     */
    private void scheduleScroll(int newPosition, boolean stop, int scrollType) {
        Message message = Message.obtain();
        message.arg1 = newPosition;
        if (stop) {
            message.arg2 = MSG_SCROLL_FINISHED;
        }
        message.what = scrollType;
        handler.sendMessage(message);
        // The message is handled later on the handler's looper, so on that thread this state is
        // set before the first step runs; the stepwise case proceeds only in STATE_TOUCH_SCROLL.
        flags = STATE_TOUCH_SCROLL;
    }

    /**
     * Recycles and detaches all children without requesting a new layout, so it can run inside
     * onLayout.
     */
    private void resetChildren() {
        recycleChildren();
        removeAllViewsInLayout();
    }

    /**
     * Files each child under its adapter position, counting up from firstPosition and wrapping in
     * circular mode, so the recycler uses the matching view-type list.
     */
    private void recycleChildren() {
        final int childCount = getChildCount();
        int position = firstPosition;
        for (int i = 0; i < childCount; i++) {
            recycler.add(position, getChildAt(i));
            position = circular ? (position + 1) % itemCount : position + 1;
        }
    }

    /**
     * Drops all scrap and tells the listener the scroll finished; called from the adapter observer
     * only.
     */
    private void resetRecycler() {
        if (recycler != null)
        recycler.clear();
        if (listener != null) {
            listener.onScrollFinished();
        }
    }
    

    /**
     * Sizes this view to the centre item: the child at childIndex if present, otherwise a recycled
     * or newly made view for selectedPosition, which stays in the recycler for layoutChildren to
     * reuse. Without an adapter or item it uses the last known child size. Example: a centre child
     * measured 300 wide under an AT_MOST 500 width spec gives 300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = 0;
        int width = 0;
        View child = null;
        int itemCount = this.itemCount;
        if (adapter != null && selectedPosition >= 0 && selectedPosition < itemCount) {
            child = getChildAt(childIndex);
            if (child == null) {
                child = recycler.get(selectedPosition);
                if (child == null) {
                    child = adapter.getView(selectedPosition, null, this);
                    recycler.add(selectedPosition, child);
                }
            }
        }
        if (child != null) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        } else {
            width = childWidth;
            height = childHeight;
        }

        height = Math.max(height, getSuggestedMinimumHeight());
        width = Math.max(width, getSuggestedMinimumWidth());
        height = resolveSize(height, heightMeasureSpec);
        width = resolveSize(width, widthMeasureSpec);
        setMeasuredDimension(width, height);

        // Kept so obtainChildView can measure children later, outside onMeasure.
        this.widthSpec = widthMeasureSpec;
        this.heightSpec = heightMeasureSpec;
    }

    /**
     * Gets the view for a position from the adapter, passing a recycled view of that position's
     * type as convert view when there is one, measures it with the stored specs and lays it out
     * with its left edge at x and its top at 0. With pin true it is attached at index without a
     * layout request, and -1 appends it. Returns null without an adapter.
     */
    private View obtainChildView(int position, int x, boolean pin, int index) {

        View child = null;
        if (adapter != null) {
            View view = recycler.get(position);
            if (view == null) {
                child = adapter.getView(position, null, this);
            } else {
                child = adapter.getView(position, view, this);
            }
        }
        if (child != null) {

            measureChild(child, widthSpec, heightSpec);
            // A FlexLayout is capped at this view's measured height and then measured again with
            // the stored specs.
            if (child instanceof FlexLayout) {
                ((FlexLayout) child).setMaxHeight(getMeasuredHeight());
                child.measure(widthSpec, heightSpec);
            }
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());

            if (pin) {
                addViewInLayout(child, index, child.getLayoutParams());
            }
        }
        return child;
    }

    /**
     * Builds the row around selectedPosition: the middle view is centred, children are filled to
     * the left, then the middle view is added, then children are filled to the right. Finally
     * firstPosition, childIndex and rightmostIndex are set and the two sides are evened.
     */
    private void layoutChildren() {

        if (adapter == null) return;
        View middleView;
        int position;
        int leftViewCount;
        int rightViewCount;
        int width;
        int x;
        int currentRight;
        int currentLeft;

        if (adapter == null || itemCount == 0) {
            return;
        }
        position = selectedPosition;

        middleView = obtainChildView(position, 0, false, -1);
        width = middleView.getMeasuredWidth();
        childWidth = width;
        childHeight = middleView.getMeasuredHeight();
        // Centres the middle view: with centerX 540 and width 300 its left edge moves to 390.
        middleView.offsetLeftAndRight(centerX - (width / 2));
        computeReflection();

        rightViewCount = 0;
        // Example: childWidth 100 and offsetX -120 would give itemWidth -20, so the next check
        // falls back to itemWidth 100 and offsetX 0.
        itemWidth = offsetX + childWidth;
        if (offsetX < 0 && Math.abs(offsetX) >= childWidth) {
            itemWidth = childWidth;
            offsetX = 0;
        }
        leftViewCount = 0;
        // x is where the gap left of the middle view begins; left children are added only while
        // that point lies inside reflectionLeft.
        x = middleView.getLeft() - offsetX;
        if (x > reflectionLeft) {
            leftViewCount = fillLeft(middleView, position, x);
        }
        currentLeft = position - leftViewCount;
        if (circular) {
            if (currentLeft < 0 || currentLeft >= itemCount) {
                // Example: circular, 5 items, selection 1, two children on the left: currentLeft
                // -1 becomes (1*5 - 1) % 5 = 4, and childIndex is 2.
                currentLeft = ((int) Math.ceil((double) leftViewCount / itemCount) * itemCount + currentLeft) % itemCount;
            }
            childIndex = leftViewCount;
        } else {
            // Without circular, fillLeft never adds more than selectedPosition children, so
            // currentLeft stays at 0 or above and this equals leftViewCount.
            childIndex = selectedPosition - currentLeft;
        }
        firstPosition = currentLeft;
        // Appended after the left children, so its index equals leftViewCount.
        addViewInLayout(middleView, -1, middleView.getLayoutParams());
        x = middleView.getRight() + offsetX;
        if (x < reflectionRight) {
            rightViewCount = fillRight(middleView, position, x);
        }
        currentRight = position + rightViewCount;
        if (circular) {
            currentRight = currentRight % itemCount;
        }
        rightmostIndex = currentRight;
        trimChildren();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        // Rebuilds only when the bounds change; a scroll in progress is cancelled first because
        // resetScroll also clears childIndex and scrollRemainder for the rebuild.
        if (!changed) return;

        if (flags != STATE_IDLE) {
            resetScroll();
        }
        layoutDone = false;
        resetChildren();
        parentRight = r;
        parentLeft = l;
        // Example: l 0 and r 1080 give centerX 540.
        centerX = (r - l) / 2;
        layoutChildren();
        layoutDone = true;
    }

    /**
     * Inserts children before the existing ones so they cover the space from reflectionLeft up to
     * rightOffset, one itemWidth apart, capped at maxFill and, without circular, at the position
     * count to the left; returns how many were added. Example: rightOffset 300, reflectionLeft
     * -100, itemWidth 150 gives ceil(400/150) = 3 children starting at x -150.
     */
    private int fillLeft(View view, int position, int rightOffset) {

        int leftCount = (int) Math.ceil((rightOffset - reflectionLeft) / itemWidth);
        int x = rightOffset - leftCount * itemWidth;
        if (leftCount > maxFill) {
            x += (leftCount - maxFill) * itemWidth;
            leftCount = maxFill;
        }
        // Without circular, only position items exist to the left: with position 1 the example
        // above keeps one child and moves x right by 2 * 150 to 150.
        if (!circular && leftCount > position) {
            x += (leftCount - position) * itemWidth;
            leftCount = leftCount - (leftCount - position);
        }

        position -= leftCount;
        // Wraps the first new position into 0 to itemCount - 1: 4 items, position 1 and 3 new
        // children give -2, then (1*4 - 2) % 4 = 2.
        if (circular && (position < 0 || position >= itemCount)) {
            position = ((int) Math.ceil((double) leftCount / itemCount) * itemCount + position)
                    % itemCount;
        }

        // rightOffset was the neighbour's left edge minus offsetX, so adding offsetX back puts
        // each new child a whole number of itemWidths left of that neighbour.
        x += offsetX;
        int i = 0;
        for (i = 0; i < leftCount; i++) {
            // Index i keeps the new children in left-to-right order ahead of the existing ones.
            View child = obtainChildView(position, x, true, i);
            if (hardwareAccelerated) {
                child.invalidate();
            }
            x += itemWidth;
            position = circular ? (position + 1) % itemCount : position + 1;
        }
        return leftCount;
    }

    /**
     * Appends children after position, starting at leftOffset and moving right one itemWidth each,
     * until reflectionRight is covered, capped at maxFill and, without circular, at the items
     * remaining; returns how many were added. Example: reflectionRight 1200, leftOffset 700,
     * itemWidth 150 gives ceil(500/150) = 4 children.
     */
    private int fillRight(View view, int position, int leftOffset) {

        int rightCount = (int) Math.ceil((reflectionRight - leftOffset) / itemWidth);
        int x = leftOffset;

        if (rightCount > maxFill) {
            rightCount = maxFill;
        }
        if (!circular && rightCount > itemCount - position - 1) {
            rightCount = itemCount - position - 1;
        }
        int i = 0;
        for (i = 0; i < rightCount; i++) {
            position = circular ? (position + 1) % itemCount : position + 1;
            View child = obtainChildView(position, x, true, -1);
            if (hardwareAccelerated) {
                child.invalidate();
            }
            x += itemWidth;
        }
        return rightCount;
    }

    /**
     * Builds the drawing order: children left of the centre in index order, then those right of it
     * from the last inward, and the centre child last, on top. Example: 5 children with centre 2
     * draw as 0, 1, 4, 3, 2.
     */
    private void updateDrawingOrder() {

        int childCount = getChildCount();
        if (childCount == 0) return;
        if (drawingOrder == null) {
            drawingOrder = new HashMap<Integer, Integer>(childCount, 1.0f);
        }
        HashMap<Integer, Integer> order = drawingOrder;
        int centerChild = childIndex;

        // From a third of the way to the next item, the incoming neighbour is drawn on top
        // instead: backward scrolling brings in the right neighbour, forward the left.
        if (scrollRemainder >= itemWidth / 3) {
            if (direction == SCROLL_DIRECTION_BACKWARD) {
                centerChild += 1;
            } else if (direction == SCROLL_DIRECTION_FORWARD) {
                centerChild -= 1;
            }
        }

        int currentCount = 0;
        int i = 0;
        for (i = 0; i < centerChild; i++) {
            order.put(currentCount, i);
            currentCount++;
        }
        for (i = childCount - 1; i > centerChild; i--) {
            order.put(currentCount, i);
            currentCount++;
        }
        order.put(currentCount, centerChild);
    }

    @Override
    public boolean getChildStaticTransformation(View child, Transformation transformation) {

        // Replaces the child's transformation with a plain matrix that applyTransform fills;
        // returning true tells the framework to apply it.
        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);
        applyTransform(child, transformation.getMatrix());
        return true;
    }

    /**
     * Fills matrix with a Y rotation that grows with the child's distance from the centre, applied
     * first, followed by a camera translation that shifts the child sideways and in depth by
     * amounts set by rotation. A child at the centre gets no tilt and no shift.
     */
    private void applyTransform(View child, Matrix matrix) {

        float halfWidth = child.getWidth() / 2.0f;
        float left = child.getLeft() + halfWidth;
        float x = centerX - left;
        float centerCoord = itemWidth;

        Camera c = camera;
        int tiltAngle = this.tiltAngle;
        Matrix reflectionMatrix = this.matrix;

        c.save();
        // Example: itemWidth 200 and tiltAngle 60 with the child's centre 100 pixels left of the
        // view's centre give x 100, relative 0.5 and a 30 degree tilt; at 2 items away 120 is
        // clamped to 60.
        float relative = x / centerCoord;
        float degreeTilt = relative * tiltAngle;
        degreeTilt = degreeTilt > tiltAngle ? tiltAngle : degreeTilt;
        degreeTilt = degreeTilt < -tiltAngle ? -tiltAngle : degreeTilt;
        c.rotateY(degreeTilt);
        c.getMatrix(reflectionMatrix);
        // The rotation pivots on the child's horizontal centre and the vertical centre of this
        // view.
        reflectionMatrix.preTranslate(-halfWidth, -(getHeight() / 2.0f));
        reflectionMatrix.postTranslate(halfWidth, getHeight() / 2.0f);
        c.restore();
        c.save();
        // Depth is |x*cos(rotation)| and the sideways shift is x - x*sin(rotation): with rotation
        // 60 and x 100 these round to 50 and 13.
        float touchX = (float) (x * Math.cos(Math.toRadians(rotation)));
        touchX = Math.round(touchX);
        float verticalShift = Math.abs(touchX);
        final float horizontalShift = Math.round(x - (float) (x * Math.sin(Math.toRadians(rotation))));
        c.translate(horizontalShift, 0.0f, verticalShift);
        c.getMatrix(matrix);
        matrix.preTranslate(-(x + halfWidth), -(getHeight() / 2.0f));
        matrix.postTranslate((x + halfWidth), getHeight() / 2.0f);
        c.restore();
        // preConcat makes the tilt apply before the shift.
        matrix.preConcat(reflectionMatrix);
        reflectionMatrix.reset();
        return;
    }

    /**
     * Works out reflectionLeft and reflectionRight from rotation and centerX: it builds a camera
     * translation in x and z, maps the point at -effectiveRotationX through it, and widens the
     * bounds on both sides by how far that point moved. With rotation 90 both translations are 0,
     * so the bounds are 0 and 2*centerX.
     */
    private void computeReflection() {

        Camera c = camera;
        Matrix m = matrix;
        int x = centerX;

        float effectiveRotationX = rotation == 0 ? 0 :
                (float) (x / Math.cos(Math.toRadians(90 - rotation))) - x;
        effectiveRotationX = Math.round(effectiveRotationX);
        float translateZ = (float) (effectiveRotationX *
                Math.sin(Math.toRadians(90 - rotation)) + x * Math.sin(Math.toRadians(90 - rotation)));
        translateZ = Math.round(translateZ);

        c.save();
        c.translate(effectiveRotationX, 0.0f, Math.abs(translateZ));
        c.getMatrix(m);
        m.preTranslate(-x - effectiveRotationX, 0.0f);
        m.postTranslate(x + effectiveRotationX, 0);

        float[] inPoint = tempPoint;
        inPoint[0] = -effectiveRotationX;
        inPoint[1] = 0;

        float[] outPoint = tempPointOut;
        m.mapPoints(outPoint, inPoint);
        reflectionLeft = -(outPoint[0] - inPoint[0]);
        reflectionRight = x * 2 + outPoint[0] - inPoint[0];
        outPoint[0] = 0;
        outPoint[1] = 0;
        // The shared matrix is reset and the camera restored so applyTransform starts from a clean
        // state.
        m.reset();
        c.restore();

        return;
    }

    /**
     * Tracks the touch positions and decides, once a move passes the slop, whether the gesture is
     * a vertical or a horizontal drag. Because it returns true except for the vertical case, the
     * usual child dispatch would end early, and dispatchTouchEvent also calls it directly for its
     * bookkeeping.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchX = (int) motionEvent.getX();
            touchDownX = touchX;
            touchDownY = (int) motionEvent.getY();

        } else if (action == MotionEvent.ACTION_MOVE) {
            prevTouchX = touchX;
            touchX = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            if (!dragging) {
                int diffY = Math.abs(y - touchDownY);
                int diffX = Math.abs(touchX - touchDownX);

                // Vertical wins only when it beats both the horizontal distance and the slop; the
                // parent may then take over the gesture.
                if (diffY > diffX && diffY > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if (diffX > diffY && diffX > touchSlop) {
                    horizontalDrag = true;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            // Resetting prevTouchX to 0 leaves the next gesture's first move to set it from
            // touchX.
            prevTouchX = 0;
            dragging = false;
            horizontalDrag = false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        boolean handled;
        int action = motionEvent.getAction();

        // Called for its bookkeeping of positions and drag direction; its return value is not used
        // here.
        onInterceptTouchEvent(motionEvent);

        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Stops the parent from taking the gesture until onInterceptTouchEvent or
                // onTouchEvent sees a vertical drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Under the platform's dispatch rules, returning false for the down event means this
            // view receives no further events of that gesture, so touches are refused while a snap
            // or stepwise scroll runs.
            if ((flags & STATE_ANIMATING) == STATE_ANIMATING || flags == STATE_TOUCH_SCROLL
                    || getChildCount() == 0) {
                handled = false;
            }
            else if ((flags & STATE_FLING) == STATE_FLING) {
                handled = onTouchEvent(motionEvent);
            } else {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                View currentChild = getChildAt(childIndex);
                Rect hitRect = this.hitRect;
                if (currentChild != null) {
                    currentChild.getHitRect(hitRect);
                    // Only the centre child gets a chance at the touch, in its own coordinates; if
                    // it declines, the coordinates are restored and the row handles the event.
                    if (hitRect.contains(x, y)) {
                        motionEvent.setLocation(x - currentChild.getLeft(), y - currentChild.getTop());
                        if (currentChild.dispatchTouchEvent(motionEvent)) {
                            touchedChild = currentChild;
                            handled = true;
                        } else {
                            motionEvent.setLocation(x, y);
                            handled = onTouchEvent(motionEvent);
                        }
                    } else {
                        handled = onTouchEvent(motionEvent);
                    }
                } else {
                    handled = onTouchEvent(motionEvent);
                }
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            View child = touchedChild;
            if (child != null) {
                motionEvent.offsetLocation(-child.getLeft(), -child.getTop());
                if (!horizontalDrag) {
                    child.dispatchTouchEvent(motionEvent);
                    handled = true;
                } else {
                    // Once a horizontal drag is detected the child gets a cancel and is dropped,
                    // so the following moves scroll the row.
                    motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                    child.dispatchTouchEvent(motionEvent);
                    touchedChild = null;
                    handled = true;
                }
                // Undoes the shift into child coordinates before the event goes back to the
                // framework.
                motionEvent.offsetLocation(child.getLeft(), child.getTop());
            } else {
                handled = onTouchEvent(motionEvent);
            }

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            View child = touchedChild;
            if (child != null) {
                motionEvent.offsetLocation(-child.getLeft(), -child.getTop());
                handled = child.dispatchTouchEvent(motionEvent);
                motionEvent.offsetLocation(child.getLeft(), child.getTop());
                touchedChild = null;
            } else {
                handled = onTouchEvent(motionEvent);
            }
        }
        else {
            // Other actions, such as extra pointers, are reported handled without being processed.
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // The gesture detector sees each event first; a fling, or a tap that lands during motion,
        // ends the handling here.
        if (gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();

        if (action == MotionEvent.ACTION_DOWN) {

            // A touch during a fling or animation adds the idle bit and stops the scroller, so
            // scrollBy ignores the remaining steps and the next handler step sees a finished
            // scroller and ends or snaps. In non-circular mode it does so only while the selection
            // lies within firstPosition to rightmostIndex.
            if ((flags & STATE_FLING) == STATE_FLING || (flags & STATE_ANIMATING) == STATE_ANIMATING) {
                if (circular || (selectedPosition >= firstPosition && selectedPosition <= rightmostIndex)) {
                    flags |= STATE_IDLE;
                    scroller.forceFinished(true);
                }
            }

        } else {

            if (action == MotionEvent.ACTION_MOVE) {
                if ((flags & STATE_FLING) == STATE_FLING || (flags & STATE_ANIMATING) == STATE_ANIMATING) {
                    return true;
                }
                // A vertical drag gives the gesture to the parent and snaps the row to the nearest
                // item.
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    snapToNearest();
                    return true;
                } else if (horizontalDrag) {
                    // Enters touch scrolling only from exactly idle; a non-circular selection
                    // outside firstPosition to rightmostIndex, such as -1 or itemCount after
                    // overshooting, stays idle, and scrollBy then does nothing.
                    if (flags == STATE_IDLE && (circular || (selectedPosition >= firstPosition && selectedPosition <= rightmostIndex))) {
                        flags = STATE_TOUCH_SCROLL;
                    }
                    // Example: a previous x of 100 and a current x of 112 move the children 12
                    // pixels right.
                    scrollBy(x - prevTouchX);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                snapToNearest();
                return true;
            }
        }
        return true;
    }

    /**
     * Settles a partial scroll: it picks an offset dx that completes the item or goes back, starts
     * the scroller from 0 to dx and lets the handler animate it. Does nothing during an animation,
     * and goes straight to idle when no scroll direction is recorded.
     */
    private void snapToNearest() {

        if ((flags & STATE_ANIMATING) == STATE_ANIMATING) return;
        if (direction == SCROLL_DIRECTION_NONE) {
            flags = STATE_IDLE;
            return;
        }

        int dx = 0;
        int acceleration = 0;

        computeReflectionBounds();
        // Past half an item the scroll completes, except at a non-circular end where it goes back.
        // Example: itemWidth 200, remainder 120 going forward from a middle position gives dx 80
        // with MSG_FLING.
        if (scrollRemainder > itemWidth / 2) {
            if (direction == SCROLL_DIRECTION_FORWARD) {
                if ((!circular && selectedPosition == 0)) {
                    dx = -scrollRemainder;
                    acceleration = MSG_SCROLL_TO;
                } else {
                    dx = itemWidth - scrollRemainder;
                    acceleration = MSG_FLING;
                }
            } else if (direction == SCROLL_DIRECTION_BACKWARD) {
                if (!circular && selectedPosition == itemCount - 1) {
                    dx = scrollRemainder;
                    acceleration = MSG_FLING;
                } else {
                    dx = -(itemWidth - scrollRemainder);
                    acceleration = MSG_SCROLL_TO;
                }
            }
        } else {
            if (direction == SCROLL_DIRECTION_FORWARD) {
                // A selection of itemCount or -1 means the row stepped past an end; these branches
                // move the rest of an item or a whole item to bring it back in range.
                if (selectedPosition == itemCount) {
                    dx = itemWidth - scrollRemainder;
                    acceleration = MSG_FLING;
                } else if (selectedPosition == -1) {
                    dx = -itemWidth;
                    acceleration = MSG_SCROLL_TO;
                } else {
                    dx = -scrollRemainder;
                    acceleration = MSG_SCROLL_TO;
                }
            } else if (direction == SCROLL_DIRECTION_BACKWARD) {
                if (selectedPosition == -1) {
                    dx = -(itemWidth - scrollRemainder);
                    acceleration = MSG_SCROLL_TO;
                } else if (selectedPosition == itemCount) {
                    dx = itemWidth;
                    acceleration = MSG_FLING;
                } else {
                    dx = scrollRemainder;
                    acceleration = MSG_FLING;
                }
            }
        }

        // dx 0 means the row is already aligned, so the state goes idle at once. Otherwise arg1 is
        // the last scroller x, 0, and arg2 the target.
        if (dx != 0) {

            Message message = Message.obtain();
            message.arg1 = 0;
            message.arg2 = dx;
            message.what = acceleration;
            scroller.startScroll(0, 0, dx, 0);
            handler.sendMessage(message);
            flags = STATE_ANIMATING;
        } else {
            flags = STATE_IDLE;
        }
    }

    /**
     * Moves the children horizontally by dx within the current item, recycles children pushed past
     * the bounds on the trailing side, fills the leading side, and moves the selection by one item
     * when a boundary is reached. Positive dx moves children right, toward lower positions.
     */
    private void scrollBy(int dx) {

        int flags = this.flags;
        // Does nothing while the idle bit is set, so scrolling happens only in the touch, fling,
        // animation or stepwise states.
        if (dx == 0 || (flags & STATE_IDLE) == STATE_IDLE) {
            return;
        }
        // Clamped so that one call never moves past the next item boundary.
        dx = computeScrollDelta(dx);
        offsetChildren(0, getChildCount() - 1, dx);

        if (dx > 0) {
            direction = SCROLL_DIRECTION_FORWARD;

            recycleRightViews();
            // New children are added on the left only when circular or when positions remain left
            // of firstPosition.
            if (circular || firstPosition > 0) {
                fillLeftEdge();
            }
        } else {
            direction = SCROLL_DIRECTION_BACKWARD;
            recycleLeftViews();
            if (circular || rightmostIndex < itemCount) {
                fillRightEdge();
            }
        }

        // Reaching the boundary exactly moves the selection by one item.
        if (scrollRemainder == 0) {
            advanceSelection();
        }
        updateDrawingOrder();
        invalidate();
    }

    private void invalidateChildren() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).invalidate();
        }
    }

    private void computeReflectionBounds() {
    }

    /**
     * Turns a raw delta into one that stops at the next item boundary, updating scrollRemainder.
     * On a reversal, the remainder is measured from the other item and the selection moves to it
     * first. Example: itemWidth 200, forward remainder 50, then delta -30: the remainder becomes
     * 150, the selection drops by one, and it grows to 180.
     */
    private int computeScrollDelta(int delta) {

        int dx = Math.abs(delta);
        if (scrollRemainder != 0) {
            if (direction == SCROLL_DIRECTION_FORWARD && delta < 0) {
                scrollRemainder = itemWidth - scrollRemainder;
                --selectedPosition;
                --childIndex;
                if (circular && selectedPosition < 0) {
                    selectedPosition = itemCount + selectedPosition;
                }
            } else if (direction == SCROLL_DIRECTION_BACKWARD && delta > 0) {
                scrollRemainder = itemWidth - scrollRemainder;
                selectedPosition = circular ? (selectedPosition + 1) % itemCount : selectedPosition + 1;
                ++childIndex;

            }
        }
        
        // Example: itemWidth 200, remainder 150 and dx 80 give dx 50 and a remainder of 0, which
        // marks the boundary for advanceSelection.
        if (dx + scrollRemainder >= itemWidth) {
            dx = itemWidth - scrollRemainder;
            scrollRemainder = 0;

        } else {
            scrollRemainder += dx;
        }
        return delta < 0 ? -dx : dx;
    }

    /**
     * At a boundary, forward movement brings the left neighbour to the centre, lowering the
     * selection and childIndex, while backward movement raises both.
     */
    private void advanceSelection() {

        if (scrollRemainder == 0) {
            if (direction == SCROLL_DIRECTION_FORWARD) {
                --selectedPosition;
                --childIndex;
                if (circular && selectedPosition < 0) {
                    selectedPosition = itemCount + selectedPosition;
                }
                // Stepping past the first or last item in non-circular mode adds the idle bit,
                // which stops further scrollBy calls until a snap or reset replaces the state.
                if (selectedPosition == -1) {
                    flags |= STATE_IDLE;
                }
            } else if (direction == SCROLL_DIRECTION_BACKWARD) {
                selectedPosition = circular ? (selectedPosition + 1) % itemCount : selectedPosition + 1;
                ++childIndex;
                if (selectedPosition == itemCount) {
                    flags |= STATE_IDLE;
                }
            }
        }
    }

    /**
     * Moves children start through end inclusive by delta pixels.
     */
    private void offsetChildren(int start, int end, int delta) {

        for (int i = start; i <= end; i++) {
            View child = getChildAt(i);
            child.offsetLeftAndRight(delta);

            if (hardwareAccelerated) {
                child.invalidate();
            }
        }
    }

    private void fillLeftEdge() {

        // Fills in front of child 0 when the gap before it, less offsetX, still lies inside
        // reflectionLeft, then moves firstPosition back and childIndex forward by the number
        // added.
        View leftEdge = getChildAt(0);
        if (leftEdge != null) {
            int x = leftEdge.getLeft() - offsetX;
            if (x > reflectionLeft) {
                int count = fillLeft(leftEdge, firstPosition, x);
                firstPosition -= count;
                if (circular && (firstPosition < 0 || firstPosition >= itemCount)) {
                    firstPosition = (firstPosition + ((int) Math.ceil((double) count / itemCount)) * itemCount) % itemCount;
                }
                // Example: childIndex 2 with 2 new children on the left becomes 4.
                childIndex += count;
            }
        }
    }

    private void fillRightEdge() {

        // Appends after the last child when the gap after it still lies inside reflectionRight;
        // childIndex is unaffected because the new children go at the end.
        View rightEdge = getChildAt(getChildCount() - 1);
        if (rightEdge != null) {
            int x = rightEdge.getRight() + offsetX;
            if (x < reflectionRight) {

                int count = fillRight(rightEdge, rightmostIndex, x);
                rightmostIndex = circular ? (rightmostIndex + count) % itemCount : rightmostIndex + count;
            }
        }
    }

    /**
     * Returns children lying fully left of reflectionLeft to the recycler under their positions,
     * removes them, and moves firstPosition and childIndex to match.
     */
    private void recycleLeftViews() {

        int count = 0;
        int index = 0;
        int last = getChildCount();
        // A lone child is never recycled.
        if (last == 1) return;

        int position = -1;
        for (index = 0; index < last; index++) {
            View child = getChildAt(index);
            if (child.getRight() < reflectionLeft) {
                // Children run left to right, so those fully past the left bound form a prefix,
                // and the removal starts at index 0.
                position = circular ? (firstPosition + index) % itemCount : firstPosition + index;
                recycler.add(position, child);
                count++;
            }
        }

        if (count != 0) {
            removeViewsInLayout(0, count);
            firstPosition = circular ? (position + 1) % itemCount : position + 1;
            childIndex -= count;
        }
    }

    /**
     * Works from the last child backwards, recycling children whose left edge lies beyond
     * reflectionRight, and stops at the first one that does not.
     */
    private void recycleRightViews() {
        int count = 0;
        int index = 0;
        int last = getChildCount();
        if (last == 1) return;

        int position = rightmostIndex + 1;
        for (index = last - 1; index >= 0; index--) {
            View child = getChildAt(index);
            if (child.getLeft() > reflectionRight) {
                --position;
                if (circular && position < 0) {
                    position = itemCount - 1;
                }
                recycler.add(position, child);
                count++;
            } else {
                break;
            }
        }
        if (count != 0) {
            removeViewsInLayout(index + 1, count);
            // position ends at the leftmost recycled child's position, so the new rightmost
            // position is one before it.
            rightmostIndex = position - 1;
            if (circular && rightmostIndex < 0) {
                rightmostIndex = itemCount - 1;
            }
        }
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        // Reads the map that updateDrawingOrder fills for every index from 0 to childCount - 1.
        return drawingOrder.get(i);
    }

    /**
     * Stops every scroll chain and brings the scroll bookkeeping back to a centred, idle row;
     * callers rebuild the children afterwards, and layoutChildren sets childIndex again.
     */
    private void resetScroll() {
        flags = STATE_IDLE;
        handler.removeMessages(MSG_FLING_STEP);
        handler.removeMessages(MSG_SCROLL_TO);
        handler.removeMessages(MSG_FLING);
        // Stepwise scroll messages use 1 and -1 as what, which these two calls remove.
        handler.removeMessages(SCROLL_DIRECTION_BACKWARD);
        handler.removeMessages(SCROLL_DIRECTION_FORWARD);
        getScroller().forceFinished(true);

        // Example: with no items, itemCount - 1 is -1, so the selection becomes -1.
        if (selectedPosition < 0) {
            selectedPosition = 0;
        } else if (selectedPosition > itemCount - 1) {
            selectedPosition = itemCount - 1;
        }
        childIndex = 0;
        direction = SCROLL_DIRECTION_NONE;
        scrollRemainder = 0;
    }

    /**
     * Evens the row so the centre child has as many children on each side: 7 children with
     * childIndex 4 have 2 on the right, so 2 are removed from the left and childIndex becomes 2.
     * Also rebuilds the drawing order.
     */
    private void trimChildren() {

        // Trimming runs when circular or when neither end of the data is on screen; near a
        // non-circular end the row stays uneven.
        if (circular || (firstPosition > 0 && rightmostIndex < itemCount - 1)) {
            final int last = getChildCount();
            if (last > 1 && this.childIndex >= 0 && this.childIndex < last) {

                int childIndex = this.childIndex;

                int count = (last - this.childIndex - 1);
                if (childIndex > count) {
                    count = childIndex - count;
                    removeViews(0, count);
                    firstPosition = circular ? (firstPosition + count) % itemCount : firstPosition + count;
                    this.childIndex = this.childIndex - count;
                } else if (count > childIndex) {

                    count = count - childIndex;
                    removeViews(getChildCount() - count, count);
                    rightmostIndex = rightmostIndex - count;

                    if (circular && rightmostIndex < 0) {
                        int offset = (int) Math.ceil((double) count / itemCount) * itemCount;
                        rightmostIndex = rightmostIndex + offset;
                        rightmostIndex = rightmostIndex % itemCount;
                    }
                }
            }
        }
        updateDrawingOrder();
    }

    public void setListener(OnScrollListener newListener) { listener = newListener; }

    public Scroller getScroller() { return scroller; }

    public Handler getScrollHandler() { return handler; }

    public int getState() {
        return flags;
    }

    /**
     * Replaces all state bits at once and returns the new value.
     */
    public int setState(int state) {

        flags = state;
        return flags;
    }
                        
    /**
     * Public wrappers around private state and helpers, used by the gesture listener and the
     * message handler.
     */
    public int getChildIndex() { return childIndex; }

    public int getSelectedPositionOf() {
        return selectedPosition;
    }

    /**
     * Like scheduleScroll, sets the state to STATE_TOUCH_SCROLL.
     */
    public void scheduleScrollOf(int newPosition, boolean stop, int scrollType) {
        scheduleScroll(newPosition, stop, scrollType);
    }

    public boolean isCircular() {
        return circular;
    }

    public OnScrollListener getListenerOf() { return listener; }

    public void applyTransformOf(View child, Matrix matrix) {
        applyTransform(child, matrix);
    }

    public void snapToNearestOf() { snapToNearest(); }

    public int setDirectionOf(int newDirection) {
        direction = newDirection;
        return direction;
    }

    public void scrollByOf(int dx) { scrollBy(dx); }

    public int getItemWidthOf() { return itemWidth; }

    /**
     * Runs trimChildren, which evens the row and rebuilds the drawing order.
     */
    public void resetScrollFinishedOf() { trimChildren(); }

    /**
     * Changes the count only; children and selection stay as they are until a rebuild.
     */
    public int setItemCount(int itemCount) {
        this.itemCount = itemCount;
        return itemCount;
    }

    public void resetScrollOf() { resetScroll(); }

    public boolean isLayoutDone() { return layoutDone; }

    public int getItemCountOf() { return itemCount; }

    /**
     * Scrap views kept per adapter view type; add and get need the adapter's type for the
     * position, and views return as convert views only for the same type.
     */
    private class RecycleBin {

        private HashMap<Integer, ArrayList<View>> scrapViews;
        private ArrayList<View> singleScrap;
        private Adapter scrapAdapter;
        private int viewTypeCount;

        private RecycleBin() {

            scrapViews = new HashMap<Integer, ArrayList<View>>();
        }

        public void add(int position, View scrap) {

            ArrayList<View> list = null;
            // With a single view type, the one list is cached after the first add, so later calls
            // skip the type lookup.
            if (viewTypeCount == 1 && singleScrap != null) {
                list = singleScrap;
            } else {
                int viewType = scrapAdapter.getItemViewType(position);
                list = scrapViews.get(viewType);
                if (list == null) {
                    list = new ArrayList<View>();
                    scrapViews.put(viewType, list);
                    if (viewTypeCount == 1) {
                        singleScrap = list;
                    }
                }
            }
            list.add(scrap);
        }

        /**
         * Pops the most recently added view of the position's type, or returns null when that list
         * is missing or empty.
         */
        public View get(int position) {

            ArrayList<View> list = null;
            if (viewTypeCount == 1 && singleScrap != null) {
                list = singleScrap;
            } else {
                int viewType = scrapAdapter.getItemViewType(position);
                list = scrapViews.get(viewType);
            }

            int size = 0;
            if (list != null && (size = list.size()) != 0) {
                return list.remove(size - 1);
            }
            return null;
        }

        public void clear() {
            scrapViews.clear();
            // Needs an adapter to have been set, since it reads the view type count from it.
            viewTypeCount = scrapAdapter.getViewTypeCount();
            singleScrap = null;
        }

        public void setAdapter(Adapter adapter) {

            scrapAdapter = adapter;
            clear();
            viewTypeCount = scrapAdapter.getViewTypeCount();
        }
    }

    /**
     * On a data change, re-reads the count and, once laid out, tells the listener the scroll
     * finished, drops all scrap, stops any scroll, clamps the selection into the new range and
     * rebuilds the row around it.
     */
    private class AdapterDataObserver extends DataSetObserver {
        public void onChanged() {
            itemCount = adapter.getCount();
            if (isLayoutDone()) {
                resetRecycler();
                resetScrollOf();
                removeAllViews();
                layoutChildren();
            }
        }
    }
}
