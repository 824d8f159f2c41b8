/*
 * Shows adapter items as a horizontal carousel. The selected item sits centered and its neighbours
 * are laid out at fixed gaps to either side. Each child is drawn through a Camera matrix that
 * turns it about its vertical axis and pushes it back in depth in proportion to its distance from
 * the center. dispatchTouchEvent routes touches to the center child or to onTouchEvent, where a
 * GestureDetector handles flings and taps and plain drags call scrollByOffset. Snapping, flinging
 * and stepping to an item run as chains of Handler messages that feed Scroller deltas into the
 * same scrollByOffset, and scrollState decides which inputs are accepted.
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

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

public class CoverFlow extends ViewGroup {
	private Adapter adapter;
	private LinkedList<View> recycleBin;
	private OnItemChangeListener listener;

	/**
	 * The three scroll states are only compared with each other. STATE_FLING covers both a fling
	 * and the snap animation started by snapToNearest, and STATE_SCROLLING covers both a finger
	 * drag and a scrollToItem step sequence.
	 */
	private final int STATE_IDLE = 0x0301;
	private final int STATE_FLING = 0x0302;
	private final int STATE_SCROLLING = 0x0303;

	/**
	 * scrollByOffset does nothing while this is STATE_IDLE, so every path that moves children
	 * first switches to another state.
	 */
	private int scrollState = STATE_IDLE;

	/**
	 * Specs last passed to onMeasure, reused by makeAndAddView to measure children created later
	 * during layout and scrolling.
	 */
	private int widthMeasureSpec;
	private int heightMeasureSpec;

	private Camera camera;

	/**
	 * Adapter position of the centered item. In non-circular mode advanceSelection can push it to
	 * -1 or itemCount when content is dragged past an end, and the fling handler and snapToNearest
	 * check for those values to pull back.
	 */
	private int selectedPosition;
	/**
	 * Adapter positions of child 0 and the last child, wrapped into 0..itemCount-1 in circular
	 * mode.
	 */
	private int firstVisiblePosition;
	private int lastVisiblePosition;

	private int centerOffset;
	/**
	 * centerX is half this view's width. leftBound and rightBound are 0 and the width: children
	 * past them are recycled, and new ones are filled in up to them.
	 */
	private int centerX;
	private int leftBound;
	private int rightBound;
	/**
	 * Child index of the centered item, not its adapter position; it shifts whenever children are
	 * inserted or removed at the left.
	 */
	private int centerChildIndex;
	private int itemCount;

	/**
	 * Geometry set in layoutChildren. radius is the drag distance that moves the selection by one
	 * item, and also the gap between the center and its direct neighbours. itemStepWidth is two
	 * thirds of radius, truncated, and is the gap between the other children. For itemWidth 300
	 * and centerOffset 0: radius 150, itemStepWidth 100, angleFactor about 0.667.
	 */
	private float itemStepWidth;
	private int itemWidth;
	private int itemHeight;
	private int radius;

	/**
	 * Step tracking for scrollByOffset. pixelOffset is how far the current one-item step has gone,
	 * below radius, and goes back to 0 when a step completes. accumulatedOffset sums the whole
	 * pixels moved by outer children in this step, and fractionalOffset carries their sub-pixel
	 * remainder to the next call.
	 */
	private int pixelOffset;
	private float fractionalOffset;
	private int accumulatedOffset;

	/**
	 * Largest Y rotation in degrees, reached by a child whose center is radius or more from the
	 * view center.
	 */
	private int maxRotation = 60;

	/**
	 * Besides giving the sign of movement (positive moves content right), LEFT and RIGHT serve as
	 * the message codes used by scrollToItem; they differ from every MSG_ code.
	 */
	private static final int DIRECTION_RIGHT = 1;
	private static final int NO_DIRECTION = 0;
	private static final int DIRECTION_LEFT = -1;

	/**
	 * Sign of the last scrollByOffset offset. It is 0 once a scroll has finished, which makes
	 * snapToNearest a no-op.
	 */
	private int scrollDirection;

	private Scroller scroller;
	/**
	 * x of the previous move event, set by onInterceptTouchEvent so that onTouchEvent drags by
	 * lastX - prevX.
	 */
	private int prevX;
	private GestureDetector gestureDetector;

	/**
	 * Set once onLayout has built children; before that, setters only store values and leave
	 * building to onLayout.
	 */
	private boolean layoutDone;
	/**
	 * FLAG_INSTANT travels in arg2 to mark a tap-driven scroll, so its end reports onItemClicked
	 * rather than onItemSelected.
	 */
	private static final int MSG_SCROLL_LEFT = 0x040e;
	private static final int MSG_SCROLL_RIGHT = 0x040d;
	private static final int MSG_FLING = 0x040f;
	private static final int FLAG_INSTANT = 0x0410;
	
	private static final boolean DEFAULT_CIRCULAR = false;

	/**
	 * zDepth is the camera z translation for a child whose center is centerX away from the view
	 * center. angleFactor, itemStepWidth / radius, is the fraction of a drag that children outside
	 * the center pair move.
	 */
	private int zDepth = 300;
	private float angleFactor;

	private Handler handler;
	private int touchSlop;

	/**
	 * Center child that accepted the down event. The first move cancels it, and an up or cancel is
	 * forwarded to it.
	 */
	private View pressedChild;
	private int downX;
	private int downY;
	/**
	 * Set when a move is mostly vertical and beyond touch slop; onTouchEvent then hands the
	 * gesture back to the parent and snaps.
	 */
	private boolean scrolling;
	private int lastX;

	/**
	 * Maps drawing slot to child index for getChildDrawingOrder. The front child takes the last
	 * slot so it is drawn over its neighbours.
	 */
	private HashMap<Integer, Integer> drawingOrder;
	private Rect hitRect = new Rect();

	private static String TAG = "CoverFlow";

	public interface OnItemChangeListener {
		public void onItemSelected(int position);
		public void onItemClicked(int position);
	}

	private class AdapterObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// itemCount always follows the adapter. Children are rebuilt only when laid out and
			// idle, so a change arriving mid-scroll leaves the old children until the next
			// rebuild.
			itemCount = adapter.getCount();
			if (layoutDone) {
				if (scrollState != STATE_IDLE)
					return;

				// resetState pulls selectedPosition into the new range before layoutChildren
				// rebuilds around it. The children go to the recycle bin first so getView can
				// reuse them.
				resetState();
				recycleChildren();
				removeAllViews();
				layoutChildren();
			}
		}
	}

	private boolean circular = DEFAULT_CIRCULAR;
	private boolean hardwareAccelerated = false;
	private DataSetObserver adapterObserver;
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
				final float velocityY) {
			if (scrollState == STATE_FLING)
				return true;

			scrollState = STATE_FLING;
			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.what = MSG_FLING;
			// The fling starts at x 0 with no x limits. The MSG_FLING loop moves children by each
			// change in getCurrX, starting from arg1 = 0.
			scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
			handler.sendMessage(msg);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (scrollState == STATE_FLING)
				return true;

			int posOffset = 0;
			int position = selectedPosition;
			int ex = (int) e.getX();
			int centerViewIndex = centerChildIndex;
			View centerView = getChildAt(centerViewIndex);

			if (centerView == null)
				return true;

			// A tap right of the center picks a child to its right and adds the index difference
			// to the selection. posOffset LEFT then moves the content left until that child is
			// centered.
			if (ex > centerView.getRight()) {
				int found = findItemAt(ex, DIRECTION_RIGHT);
				if (found != -1) {
					position += found - centerViewIndex;
					if (circular && position >= itemCount)
						position = position % itemCount;
					posOffset = DIRECTION_LEFT;
				}

			} else if (ex < centerView.getLeft()) {
				int found = findItemAt(ex, DIRECTION_LEFT);
				if (found != -1) {
					int diff = centerViewIndex - found;
					position -= diff;
					// Wraps the position back into range. itemCount 5, position 1 and diff 3 give
					// -2, then ceil(3/5) * 5 - 2 = 3.
					if ((circular && position < 0) || position >= itemCount)
						position = ((int) Math.ceil(diff / (double) itemCount) * itemCount + position) % itemCount;
					posOffset = DIRECTION_RIGHT;
				}
			}

			// A tap on the center item, or one that hits no child, reports onItemClicked for the
			// current selection. Other taps scroll with FLAG_INSTANT, so the click is reported
			// when the target arrives.
			if (posOffset != NO_DIRECTION)
				scrollToItem(position, true, posOffset);
			else if (listener != null)
				listener.onItemClicked(position);

			return true;
		}

		/**
		 * Walks children outward from the center in direction dir and returns the first whose
		 * drawn, transformed bounds contain x, or -1 if none does. Nearer children are tried first
		 * because they are drawn over farther ones.
		 */
		private int findItemAt(int x, int dir) {
			int position = 0, range = 0;
			final Matrix M = new Matrix();
			final RectF R = new RectF();
			final RectF V = new RectF();

			if (dir == DIRECTION_RIGHT) {
				position = centerChildIndex + 1;
				range = getChildCount() - 1;
			} else if (dir == DIRECTION_LEFT) {
				position = centerChildIndex - 1;
				range = 0;
			}

			while ((dir == DIRECTION_RIGHT && position <= range) || (dir == DIRECTION_LEFT && position >= range)) {

				View view = getChildAt(position);
				R.left = 0;
				R.top = 0;
				R.right = view.getWidth();
				R.bottom = view.getHeight();

				// Maps the child's own rectangle through the matrix used to draw it. V.left and
				// V.right - R.right are how far the drawn edges shift from the laid-out ones.
				applyTransformation(view, M);
				M.mapRect(V, R);

				if (x > view.getLeft() + V.left && x < view.getRight() + V.right - R.right)
					return position;

				V.setEmpty();
				R.setEmpty();
				M.reset();

				if (dir == DIRECTION_RIGHT)
					position++;
				else if (dir == DIRECTION_LEFT)
					position--;
			}
			return -1;
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener();

	/**
	 * Runs each animation as a chain of messages that reschedule themselves until done, calling
	 * scrollByOffset once per message.
	 */
	private class ScrollHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCROLL_LEFT:
			case MSG_SCROLL_RIGHT:
				// Here finished is true while the Scroller still has movement left. arg1 is the
				// previous x, and arg2 is the target dx set by snapToNearest.
				boolean finished = scroller.computeScrollOffset();
				int lastX = msg.arg1;
				int currX = scroller.getCurrX();
				int offset = currX - lastX;

				scrollByOffset(offset);

				int targetX = msg.arg2;
				// While the Scroller runs short of targetX, the message reschedules itself.
				// Otherwise the step is over: the direction is cleared, the selection reported and
				// the state returned to idle.
				if (finished) {
					if ((msg.what == MSG_SCROLL_LEFT && currX > targetX)
							|| (msg.what == MSG_SCROLL_RIGHT && currX < targetX)) {
						Message next = Message.obtain();
						next.arg1 = currX;
						next.arg2 = targetX;
						next.what = msg.what;
						sendMessage(next);

						break;
					} else {
						scrollDirection = 0;

						if (listener != null)
							listener.onItemSelected(selectedPosition);

						scroller.forceFinished(true);
						scrollState = STATE_IDLE;
					}
				} else {
					// The Scroller had already stopped. The state goes idle, and the selection is
					// reported only if the snap still held STATE_FLING.
					if (scrollState == STATE_FLING) {
						scrollDirection = 0;

						if (listener != null)
							listener.onItemSelected(selectedPosition);
					}

					scrollState = STATE_IDLE;
				}

				break;

			case MSG_FLING:
				// Here finished is true once the fling has stopped; if no down cancelled it
				// meanwhile, the leftover partial step is snapped.
				finished = !scroller.computeScrollOffset();

				if (finished) {
					if (scrollState == STATE_FLING)
						snapToNearest();

					break;
				} else if (selectedPosition == -1 || selectedPosition == itemCount) {
					snapToNearest();
					break;
				}

				lastX = msg.arg1;
				currX = scroller.getCurrX();
				offset = currX - lastX;

				if (offset != 0)
					scrollByOffset(offset);

				msg = Message.obtain();
				msg.arg1 = currX;
				msg.what = MSG_FLING;
				sendMessage(msg);

				break;

			// Steps toward the item in arg1 by part of radius per message: the full radius when
			// more than four items away, otherwise diff/4 of it. With radius 150 and the target
			// two items off, a message moves 75 px. consumeOffsetPixels stops every move at an
			// item boundary, so the selection changes exactly as each step completes.
			case DIRECTION_LEFT:
			case DIRECTION_RIGHT:
				int steps = 4; // snap to item no of steps
				int position = msg.arg1;
				int positionDiff = Math.abs(selectedPosition - position);
				float ratio = positionDiff > steps ? 1 : positionDiff / (float) steps;
				float stepsf = msg.what == DIRECTION_RIGHT ? radius * ratio : -radius * ratio;
				offset = (int) stepsf;
				scrollByOffset(offset);

				// Repeats until the target is centered. It then goes idle and reports a click for
				// tap-driven scrolls, or a selection otherwise.
				if (selectedPosition != position) {
					Message next = Message.obtain();
					next.arg1 = position;
					next.arg2 = msg.arg2;
					next.what = msg.what;
					sendMessage(next);
				} else {
					scrollState = STATE_IDLE;

					if (listener != null) {
						if (msg.arg2 == FLAG_INSTANT)
							listener.onItemClicked(position);
						else
							listener.onItemSelected(position);
					}
				}
				break;
			}
		}
	}

	public CoverFlow(Context context) {
		super(context);

		handler = new ScrollHandler();
		recycleBin = new LinkedList<View>();
		camera = new Camera();

		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, gestureListener);
		
		// Turns on custom drawing order so getChildDrawingOrder is consulted. If the call fails it
		// is only logged, and children draw in index order.
		try {
			Method method = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled",
					boolean.class);
			method.invoke(this, true);
		} catch (Exception e) {
			Log.d(TAG, "Could not find or invoke the method \"setChildrenDrawingOrderEnabled()\"");
			e.printStackTrace();
		}

		// Makes the framework ask getChildStaticTransformation for a matrix for each child when
		// drawing.
		setStaticTransformationsEnabled(true);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Reads the hardware-acceleration flag; when it is true, moved children are invalidated
		// one by one as well as this view. Failure leaves the flag false.
		try {
			Method method = View.class.getMethod("isHardwareAccelerated");

			hardwareAccelerated = (Boolean) method.invoke(this);
		} catch (Exception e) {
			Log.d(TAG, "Could not find or invoke the method \"isHardwareAccelerated()\"");
			e.printStackTrace();
		}
	}

	public void setCircular(boolean flag) {
		circular = flag;
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(adapterObserver);

		this.adapter = adapter;

		// Pending animation messages, children and recycled views all come from the old adapter,
		// so they are dropped.
		if (layoutDone) {
			handler.removeCallbacksAndMessages(null);
			removeAllViews();
			recycleBin.clear();
		}

		if (this.adapter == null)
			return;

		adapterObserver = new AdapterObserver();
		adapter.registerDataSetObserver(adapterObserver);

		// Each new adapter starts at position 0. Before the first layout, onLayout builds the
		// children instead.
		selectedPosition = 0;
		centerChildIndex = 0;
		itemCount = adapter.getCount();

		if (layoutDone) {
			resetState();
			layoutChildren();
			invalidate();
		}
	}

	public void setMaxRotation(int maxRotationAngle) {
		// A negative angle counts back from 180, so -30 gives 150.
		maxRotation = maxRotationAngle >= 0 ? maxRotationAngle : 180 + maxRotationAngle;

		if (hardwareAccelerated)
			invalidateChildren();

		invalidate();
	}

	public void setZDepth(int zDepth) {
		this.zDepth = zDepth;

		if (hardwareAccelerated)
			invalidateChildren();

		invalidate();
	}

	public void setCenterOffset(int offset) {
		centerOffset = offset;

		// radius and the gaps depend on centerOffset, so children are rebuilt around the current
		// selection.
		if (layoutDone) {
			removeAllChildViews();
			layoutChildren();

			if (hardwareAccelerated)
				invalidateChildren();

			invalidate();
		}
	}

	public void setSelection(int position) {
		// Ignored while any scroll runs and for out-of-range positions. Before the first layout
		// the position is only stored for layoutChildren.
		if (scrollState != STATE_IDLE)
			return;

		if (position < 0 || position >= itemCount)
			return;

		if (!layoutDone) {
			selectedPosition = position;
			return;
		}

		// A visible target is reached by animation, and a higher position moves the content left.
		// Any other target rebuilds the children around it at once.
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			int direction = NO_DIRECTION;

			if (position > selectedPosition)
				direction = DIRECTION_LEFT;
			else if (position < selectedPosition)
				direction = DIRECTION_RIGHT;

			if (direction != NO_DIRECTION)
				scrollToItem(position, false, direction);
		} else {
			removeAllChildViews();
			selectedPosition = position;
			layoutChildren();

			if (hardwareAccelerated)
				invalidateChildren();

			invalidate();
		}
	}

	/**
	 * Queues the first message for the DIRECTION_LEFT/RIGHT case. STATE_SCROLLING then makes
	 * dispatchTouchEvent refuse new downs until the target is reached.
	 */
	private void scrollToItem(int position, boolean instant, int direction) {
		Message msg = Message.obtain();
		msg.arg1 = position;
		if (instant)
			msg.arg2 = FLAG_INSTANT;
		msg.what = direction;
		handler.sendMessage(msg);

		scrollState = STATE_SCROLLING;
	}

	private void removeAllChildViews() {
		recycleChildren();
		removeAllViewsInLayout();
	}

	/**
	 * Only queues children for reuse; callers remove them from the layout afterwards.
	 */
	private void recycleChildren() {
		for (int i = 0, count = getChildCount(); i < count; i++)
			recycleBin.offer(getChildAt(i));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes this view from one measured item: a recycled view if there is one, else the
		// selected item's view, which is put in the recycle bin for layout to reuse. With neither,
		// the item size from the last layout is used.
		View view = recycleBin.poll();

		if (view == null && adapter != null) {
			int adapterCount = itemCount;
			if (selectedPosition >= 0 && selectedPosition < adapterCount) {
				view = adapter.getView(selectedPosition, null, this);
				recycleBin.offer(view);
			}
		}

		int width = 0;
		int height = 0;

		if (view != null) {
			measureChild(view, widthMeasureSpec, heightMeasureSpec);
			width = view.getMeasuredWidth();
			height = view.getMeasuredHeight();
		} else {
			width = itemWidth;
			height = itemHeight;
		}

		height = Math.max(height, getSuggestedMinimumHeight());
		width = Math.max(width, getSuggestedMinimumWidth());

		height = resolveSize(height, heightMeasureSpec);
		width = resolveSize(width, widthMeasureSpec);

		setMeasuredDimension(width, height);

		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
	}

	/**
	 * Gets the view for position from the adapter, passing a recycled view when there is one. It
	 * measures the view with the saved specs and lays it out with its left edge at offset and its
	 * top at 0. With fill true the view is added at child index index, where -1 appends.
	 */
	private View makeAndAddView(int position, int offset, boolean fill, int index) {
		View view = recycleBin.poll();

		if (adapter != null) {
			if (view == null)
				view = adapter.getView(position, null, this);
			else
				view = adapter.getView(position, view, this);
		}

		if (view != null) {
			measureChild(view, widthMeasureSpec, heightMeasureSpec);
			view.layout(offset, 0, offset + view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		if (fill)
			addViewInLayout(view, index, view.getLayoutParams());

		return view;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are rebuilt only when the bounds change. resetState first stops a running fling
		// and clamps the selection.
		if (adapter == null || !changed || itemCount == 0)
			return;

		if (scrollState == STATE_FLING)
			resetState();

		layoutDone = false;
		removeAllChildViews();
		rightBound = right - left;
		leftBound = 0;
		// For a width of 1080, centerX is 540, so a 300-wide item is centered with its left edge
		// at 390.
		centerX = (int) (right - left) / 2;

		layoutChildren();

		layoutDone = true;
	}

	/**
	 * Rebuilds children around selectedPosition. The center view is made first and fixes item size
	 * and gaps. fillLeft then inserts left neighbours at indices 0 onward, the center is appended
	 * after them, and fillRight appends the right neighbours.
	 */
	private void layoutChildren() {
		if (adapter != null && itemCount == 0)
			return;

		int start = selectedPosition;
		int position = start;
		int count = 0;
		int endReached = 0;
		View view = null;

		view = makeAndAddView(position, 0, false, -1);

		itemWidth = view.getMeasuredWidth();
		itemHeight = view.getMeasuredHeight();

		view.offsetLeftAndRight((leftBound + centerX) - itemWidth / 2);

		radius = itemWidth / 2 + centerOffset;
		itemStepWidth = (int) (radius * (0.66666667f));
		angleFactor = itemStepWidth / radius;

		position = start;
		count = fillLeft(view, position, radius);

		endReached = position - count;
		firstVisiblePosition = endReached;

		if (circular) {
			if (firstVisiblePosition < 0 || firstVisiblePosition >= itemCount)
				firstVisiblePosition = (int) (Math.ceil(count / (double) itemCount) * itemCount + firstVisiblePosition)
						% itemCount;
			// The center follows the count left children in both modes, since non-circular
			// fillLeft never adds more than selectedPosition children.
			centerChildIndex = count;
		} else {
			centerChildIndex = selectedPosition - firstVisiblePosition;
		}

		addViewInLayout(view, -1, view.getLayoutParams());

		position = start;
		count = fillRight(view, position, radius);

		endReached = position + count;
		lastVisiblePosition = circular ? endReached % itemCount : endReached;

		updateDrawingOrder();
	}

	private void onLayoutAfter() {}

	/**
	 * Adds children left of view at indices 0 onward, ending at adapter position position - 1, and
	 * returns how many. The nearest new child's right edge sits radius (the spacing argument) left
	 * of view's right edge, and the rest follow every itemStepWidth. With view at 390-690, spacing
	 * 150 and step 100: viewLeft 540, count 5, startOffset 540 - 500 - 300 = -260, then count 6,
	 * giving lefts -260 to 240.
	 */
	private int fillLeft(View view, int position, float radius) {
		int viewLeft = (int) (view.getRight() - radius);
		int viewWidth = view.getWidth();

		int count = (int) ((viewLeft - leftBound) / itemStepWidth);

		int startOffset = (int) (viewLeft - (count * itemStepWidth)) - viewWidth;

		count++;

		// Without wrapping, only position items exist to the left, so the surplus is dropped from
		// the far end. Position 2 with count 6 gives count 2, and startOffset moves right by 400
		// to 140.
		if (!circular && count > position) {
			int diff = count - position;
			count = count - diff;
			startOffset += diff * itemStepWidth;
		}

		int endReached = position - count;
		// Wraps the first position. itemCount 4, position 1 and count 6 give -5, then ceil(6/4) *
		// 4 - 5 = 3.
		if (circular && (endReached < 0 || endReached >= itemCount))
			endReached = (int) (Math.ceil(count / (double) itemCount) * itemCount + endReached) % itemCount;

		position = endReached;

		for (int i = 0; i < count; i++) {
			view = makeAndAddView(position, startOffset, true, i);
			if (hardwareAccelerated)
				view.invalidate();
			startOffset += itemStepWidth;
			position = circular ? (position + 1) % itemCount : position + 1;
		}

		return count;
	}

	/**
	 * Appends children starting one spacing past view's left edge, one every itemStepWidth. It
	 * continues while the left edge is within rightBound and, without wrapping, positions remain,
	 * and returns how many it added. With view at 390, spacing 150 and a 1080 bound, the lefts run
	 * from 540 to 1040: six children.
	 */
	private int fillRight(View view, int position, float radius) {
		int viewLeft = (int) (view.getLeft() + radius);
		int count = 0;
		int endReached = position;
		int end = itemCount;

		position = circular ? (endReached + 1) % itemCount : endReached + 1;

		while (viewLeft <= rightBound && (circular || position < end)) {
			view = makeAndAddView(position, viewLeft, true, -1);
			if (hardwareAccelerated)
				view.invalidate();
			viewLeft += itemStepWidth;
			position = circular ? (position + 1) % itemCount : position + 1;
			count++;
		}

		return count;
	}

	/**
	 * Fills the slot map with left children in index order, then right children from the outermost
	 * inward, then the front child last. With 5 children and front index 2, the slots hold 0, 1,
	 * 4, 3, 2.
	 */
	private void updateDrawingOrder() {
		int childCount = getChildCount();
		int currentIndex = 0;
		int index = 0;

		if (childCount == 0)
			return;

		if (drawingOrder == null)
			drawingOrder = new HashMap<Integer, Integer>(childCount, 1);
		HashMap<Integer, Integer> tmpChildOrder = drawingOrder;

		currentIndex = centerChildIndex;
		// Once a drag passes a third of radius, the neighbour moving into the center is drawn in
		// front instead.
		if (pixelOffset >= radius / 3) {
			if (scrollDirection == DIRECTION_LEFT)
				currentIndex++;
			else if (scrollDirection == DIRECTION_RIGHT)
				currentIndex--;
		}

		for (int i = 0; i < currentIndex; i++) {
			tmpChildOrder.put(index, i);
			index++;
		}

		for (int i = childCount - 1; i > currentIndex; i--) {
			tmpChildOrder.put(index, i);
			index++;
		}

		tmpChildOrder.put(index, currentIndex);
	}

	private void invalidateChildren() {
		for (int i = 0, count = getChildCount(); i < count; i++)
			getChildAt(i).invalidate();
	}

	/**
	 * Returns how far, in absolute pixels, children outside the center pair move for a drag of
	 * offset: angleFactor times offset plus the carried fraction. A 30 px drag moves them 20 px
	 * with radius 150 and step 100. When a step completes, the result is set so their total for
	 * the step lands on itemStepWidth, or back at 0 if the drag reversed.
	 */
	private float computeFractionalOffset(int offset) {
		float offsetAngle = angleFactor * offset;
		float absAngle = Math.abs(offsetAngle);
		boolean negative = false;

		// negative means the drag now opposes the last direction, and the carried fraction is then
		// dropped.
		if (scrollDirection == DIRECTION_LEFT && offset > 0)
			negative = true;
		else if (scrollDirection == DIRECTION_RIGHT && offset < 0)
			negative = true;

		if (negative)
			fractionalOffset = 0;

		if (accumulatedOffset != 0) {
			if (pixelOffset == 0) {
				if (negative)
					absAngle = accumulatedOffset;
				else
					absAngle = itemStepWidth - accumulatedOffset;
			} else {
				// A mid-step reversal re-expresses the outer children's progress from the other
				// item, as consumeOffsetPixels does for pixelOffset.
				if (negative)
					accumulatedOffset = (int) (itemStepWidth - accumulatedOffset);
			}
		}
		absAngle = absAngle + fractionalOffset;

		return absAngle;
	}

	@Override
	public boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// Returning true makes the framework apply this matrix when drawing the child.
		applyTransformation(child, t.getMatrix());

		return true;
	}

	/**
	 * Builds the drawing matrix for child from its horizontal distance to the view center.
	 * Rotation is deltaX / radius * maxRotation, clamped to ±maxRotation, and depth is |deltaX| /
	 * centerX * zDepth. With centerX 540, a child center at 690, radius 150 and the defaults,
	 * deltaX is -150, rotation -60 and depth about 83. Half sizes come from itemWidth and
	 * itemHeight, not the child.
	 */
	private void applyTransformation(View child, Matrix matrix) {
		// save and restore keep one child's translate and rotate from adding to the next child's.
		camera.save();

		float halfWidth = itemWidth / 2f;
		float halfHeight = itemHeight / 2f;
			
		final float childCenterX = child.getLeft() + halfWidth;
		final float deltaX = centerX - childCenterX;
		final float rotationAngle = deltaX / radius * maxRotation;

		float rotation;
		if (rotationAngle > maxRotation)
			rotation = maxRotation;
		else if (rotationAngle < -maxRotation)
			rotation = -maxRotation;
		else
			rotation = rotationAngle;

		float translationZ;
		translationZ = Math.abs(deltaX) / centerX * zDepth;
		
		camera.translate(0, 0, translationZ);
		camera.rotateY(rotation);

		camera.getMatrix(matrix);

		// The translations before and after make the rotation turn about the child's center rather
		// than its top-left corner.
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);

		camera.restore();
	}

	/**
	 * Records coordinates for dispatchTouchEvent and onTouchEvent and flags mostly vertical drags;
	 * dispatchTouchEvent calls it for every event. It compares the raw getAction value, so
	 * multi-pointer actions match no branch, and it always returns true.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int actionMasked = event.getAction();

		if (actionMasked == MotionEvent.ACTION_DOWN) {
			lastX = (int) event.getX();
			downX = lastX;
			downY = (int) event.getY();
		} else if (actionMasked == MotionEvent.ACTION_MOVE) {
			prevX = lastX;
			lastX = (int) event.getX();
			int lastY = (int) event.getY();

			if (!scrolling) {
				int absDy = Math.abs(lastY - downY);
				int absDx = Math.abs(lastX - downX);

				if (absDy > absDx && absDy > touchSlop) {
					scrolling = true;
				}
			}
		} else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
			prevX = 0;
			scrolling = false;
		}
		return true;
	}

	/**
	 * Replaces the framework's dispatch. Only the center child can receive touches, and only from
	 * a down inside its hit rectangle while idle. Every other event goes to onTouchEvent, except
	 * the later events of a gesture the center child accepted.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		int actionMasked = event.getAction();

		onInterceptTouchEvent(event);

		if (actionMasked == MotionEvent.ACTION_DOWN) {
			ViewParent vp = getParent();
			if (vp != null)
				vp.requestDisallowInterceptTouchEvent(true);

			// Returning false on a down while a step animation runs means the rest of that gesture
			// is not delivered here.
			if (scrollState == STATE_SCROLLING) {
				handled = false;
			} else if (scrollState == STATE_FLING) {
				// During a fling or snap the down goes to onTouchEvent so it can stop the motion.
				handled = onTouchEvent(event);
			} else {
				int x = (int) event.getX();
				int y = (int) event.getY();
				View centerChild = getChildAt(centerChildIndex);

				Rect bounds = hitRect;
				if (centerChild != null) {
					centerChild.getHitRect(bounds);
					if (bounds.contains(x, y)) {
						// The event is moved into the center child's coordinates. If the child
						// refuses it, the location is restored and this view handles the gesture.
						event.setLocation(x - centerChild.getLeft(), y - centerChild.getTop());
						handled = centerChild.dispatchTouchEvent(event);

						if (handled)
							pressedChild = centerChild;
						else {
							event.setLocation(x, y);
							handled = onTouchEvent(event);
						}

					} else {
						handled = onTouchEvent(event);
					}
				} else {
					handled = onTouchEvent(event);
				}
			}
		} else if (actionMasked == MotionEvent.ACTION_MOVE) {
			View pressedChild = this.pressedChild;

			// The first move after the child accepted a down becomes a cancel for that child, and
			// that move does not scroll.
			if (pressedChild != null) {
				event.setAction(MotionEvent.ACTION_CANCEL);
				pressedChild.dispatchTouchEvent(event);
				this.pressedChild = null;
			} else {
				handled = onTouchEvent(event);
			}
		} else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
			View pressedChild = this.pressedChild;

			if (pressedChild != null) {
				// The up is shifted into the child's coordinates and shifted back afterwards.
				event.offsetLocation(-pressedChild.getLeft(), -pressedChild.getTop());
				handled = pressedChild.dispatchTouchEvent(event);
				event.offsetLocation(pressedChild.getLeft(), pressedChild.getTop());
				this.pressedChild = null;
			} else {
				handled = onTouchEvent(event);
			}
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// An event the GestureDetector reports consumed, such as the up that ends a fling, skips
		// the handling below, so that up does not also snap.
		if (gestureDetector.onTouchEvent(event))
			return true;

		int action = event.getAction();
		int x = lastX;

		if (action == MotionEvent.ACTION_DOWN) {
			// A down during a fling or snap stops it, unless the non-circular selection lies
			// outside the visible range.
			if (scrollState == STATE_FLING
					&& (circular || selectedPosition >= firstVisiblePosition && selectedPosition <= lastVisiblePosition)) {
				scrollState = STATE_IDLE;
				scroller.forceFinished(true);
			}
		} else if (action == MotionEvent.ACTION_MOVE && scrollState != STATE_FLING) {
			// On a vertical drag the parent may intercept again, and the carousel settles on an
			// item.
			if (scrolling) {
				getParent().requestDisallowInterceptTouchEvent(false);
				snapToNearest();
			} else {
				// A drag switches from idle to STATE_SCROLLING so that scrollByOffset acts.
				if (scrollState == STATE_IDLE
						&& (circular || selectedPosition >= firstVisiblePosition && selectedPosition <= lastVisiblePosition))
					scrollState = STATE_SCROLLING;

				scrollByOffset(x - prevX);
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scrollState != STATE_FLING) {
			snapToNearest();
		}
		return true;
	}

	/**
	 * Finishes a partial step by animation. Past half of radius it completes the step toward the
	 * next item, otherwise it returns to the current one; at a non-circular end it returns either
	 * way. With radius 150 dragging right, pixelOffset 90 gives dx 60 and pixelOffset 40 gives dx
	 * -40. A selection pushed to -1 or itemCount, with pixelOffset 0, moves a full radius back.
	 */
	private void snapToNearest() {
		if (scrollDirection == NO_DIRECTION)
			return;

		int dx = 0;
		int direction = NO_DIRECTION;

		if (pixelOffset > radius / 2) {
			if (scrollDirection == 1) {
				if (!circular && selectedPosition == 0) {
					dx = -pixelOffset;
					direction = DIRECTION_LEFT;
				} else {
					dx = radius - pixelOffset;
					direction = DIRECTION_RIGHT;
				}
			} else if (scrollDirection == -1) {
				if (!circular && selectedPosition == itemCount - 1) {
					dx = pixelOffset;
					direction = DIRECTION_RIGHT;
				} else {
					dx = -(radius - pixelOffset);
					direction = DIRECTION_LEFT;
				}
			}
		} else {
			if (scrollDirection == 1) {
				if (selectedPosition == -1)
					dx = -radius;
				else
					dx = -pixelOffset;
				direction = DIRECTION_LEFT;
			} else if (scrollDirection == -1) {
				if (selectedPosition == itemCount)
					dx = radius;
				else
					dx = pixelOffset;
				direction = DIRECTION_RIGHT;
			}
		}

		Message msg = Message.obtain();
		msg.arg1 = 0;
		msg.arg2 = dx;
		msg.what = direction == DIRECTION_LEFT ? MSG_SCROLL_LEFT
				: direction == DIRECTION_RIGHT ? MSG_SCROLL_RIGHT : 0;

		// STATE_FLING blocks new flings and taps while the snap runs, and lets scrollByOffset act.
		scrollState = STATE_FLING;

		scroller.startScroll(0, 0, dx, 0);
		handler.sendMessage(msg);
	}

	/**
	 * Moves children for one call's offset, never across an item boundary. The center and the
	 * neighbour that will replace it move the full clipped offset, and all other children move the
	 * smaller amount from computeFractionalOffset in whole pixels. Over a full step right with
	 * radius 150 and step 100, the center goes from 390 to 540 and its right neighbour from 540 to
	 * 640, while the left neighbour arrives at 390.
	 */
	private void scrollByOffset(int offset) {
		if (offset == 0 || scrollState == STATE_IDLE)
			return;

		offset = consumeOffsetPixels(offset);
		float absAngle = computeFractionalOffset(offset);

		int centerViewIndex = centerChildIndex;
		View centerView = getChildAt(centerViewIndex);

		if (centerView != null) {
			centerView.offsetLeftAndRight(offset);
			if (hardwareAccelerated)
				centerView.invalidate();
		}

		if (offset > 0) {
			scrollDirection = DIRECTION_RIGHT;

			View sideView = getChildAt(centerViewIndex - 1);

			if (sideView != null) {
				sideView.offsetLeftAndRight(offset);
				if (hardwareAccelerated)
					sideView.invalidate();
			}

			// Outer children move only whole pixels. Once they do, children past the far edge are
			// recycled and the near side is filled.
			if (absAngle >= 1.0f) {
				offsetChildrenRange(0, centerViewIndex - 2, (int) absAngle);
				offsetChildrenRange(centerViewIndex + 1, getChildCount() - 1, (int) absAngle);

				accumulatedOffset += (int) absAngle;
				absAngle = absAngle - (int) absAngle;
				
				removeRightHidden();
				if (circular || firstVisiblePosition > 0) 
					extendLeft();
			}
		} else {
			scrollDirection = DIRECTION_LEFT;

			View sideView = getChildAt(centerViewIndex + 1);

			if (sideView != null) {
				sideView.offsetLeftAndRight(offset);
				if (hardwareAccelerated)
					sideView.invalidate();
			}

			if (absAngle >= 1.0f) {
				offsetChildrenRange(centerViewIndex + 2, getChildCount() - 1, -(int) absAngle);
				offsetChildrenRange(0, centerViewIndex - 1, -(int) absAngle);

				accumulatedOffset += (int) absAngle;
				absAngle = absAngle - (int) absAngle;
				
				removeLeftHidden();
				if (circular || lastVisiblePosition < itemCount)
					extendRight();
			}
		}

		fractionalOffset = absAngle;

		// A completed step moves the selection by one and clears the outer children's step
		// tracking.
		if (pixelOffset == 0) {
			advanceSelection();
			accumulatedOffset = 0;
			fractionalOffset = 0;
		}
		
		updateDrawingOrder();
		invalidate();

		if (accumulatedOffset >= itemStepWidth) {
			accumulatedOffset = 0;
			fractionalOffset = 0;
		}
	}

	/**
	 * Clips offset so that pixelOffset stays below radius, and returns the signed distance to
	 * move. If the drag reverses mid-step, the selection and centerChildIndex move one toward the
	 * approaching neighbour, and pixelOffset becomes radius - pixelOffset. At pixelOffset 140,
	 * radius 150 and offset 25, it returns 10 and pixelOffset becomes 0, and the other 15 px are
	 * dropped.
	 */
	private int consumeOffsetPixels(int offset) {
		int absOffset = Math.abs(offset);

		if (pixelOffset != 0) {
			if (scrollDirection == 1 && offset < 0) {
				pixelOffset = radius - pixelOffset;
				selectedPosition -= 1;
				centerChildIndex -= 1;

				if (circular && selectedPosition < 0)
					selectedPosition = itemCount + selectedPosition;
			} else if (scrollDirection == -1 && offset > 0) {
				pixelOffset = radius - pixelOffset;
				selectedPosition = circular ? (selectedPosition + 1) % itemCount : selectedPosition + 1;
				centerChildIndex += 1;
			}
		}

		if (pixelOffset + absOffset >= radius) {
			absOffset = radius - pixelOffset;
			pixelOffset = 0;
		} else {
			pixelOffset += absOffset;
		}

		if (offset < 0)
			absOffset = -absOffset;

		return absOffset;
	}

	/**
	 * Moves the selection one item opposite to the content's motion, wrapping in circular mode.
	 * Without wrapping it may reach -1 or itemCount; the state then goes idle, which stops
	 * scrollByOffset until snapToNearest pulls back.
	 */
	private void advanceSelection() {
		if (pixelOffset == 0) {
			if (scrollDirection == DIRECTION_RIGHT) {
				selectedPosition -= 1;
				centerChildIndex -= 1;

				if (circular && selectedPosition < 0)
					selectedPosition = itemCount + selectedPosition;

				if (selectedPosition == -1)
					scrollState = STATE_IDLE;
			} else if (scrollDirection == DIRECTION_LEFT) {
				selectedPosition = circular ? (selectedPosition + 1) % itemCount : selectedPosition + 1;
				centerChildIndex += 1;

				if (selectedPosition == itemCount)
					scrollState = STATE_IDLE;
			}
		}
	}

	private void offsetChildrenRange(int start, int end, int offset) {
		View child = null;
		for (int i = start; i <= end; i++) {
			child = getChildAt(i);
			child.offsetLeftAndRight(offset);
			if (hardwareAccelerated)
				child.invalidate();
		}
	}

	/**
	 * Fills the gap while child 0's right edge is inside the view. The spacing is itemStepWidth,
	 * or radius when the center itself is child 0. When child 0 is the center's left neighbour,
	 * which moves at the full drag rate, the spacing is adjusted by pixelOffset -
	 * accumulatedOffset. New children are inserted at the front, so centerChildIndex rises by the
	 * number added.
	 */
	private void extendLeft() {
		View view = getChildAt(0);
		if (view == null)
			return;

		if (view.getRight() > leftBound) {
			int offset = (int) itemStepWidth;

			int lastIndex = centerChildIndex - 1;

			if (lastIndex == 0)
				offset = offset + pixelOffset - accumulatedOffset;
			else if (lastIndex == -1)
				offset = radius;

			int count = 0;
			if (offset != 0)
				count = fillLeft(view, firstVisiblePosition, offset);

			int endReached = firstVisiblePosition;
			endReached -= count;
			if (circular && (endReached < 0 || endReached >= itemCount))
				endReached = (int) (Math.ceil(count / (double) itemCount) * itemCount + endReached) % itemCount;

			firstVisiblePosition = endReached;
			centerChildIndex += count;
		}
	}

	/**
	 * Mirrors extendLeft at the right edge. Children are appended, so only lastVisiblePosition
	 * advances.
	 */
	private void extendRight() {
		int childIndex = getChildCount() - 1;
		View view = getChildAt(childIndex);

		if (view == null)
			return;

		if (view.getLeft() < rightBound) {
			int offset = (int) itemStepWidth;

			int lastIndex = centerChildIndex + 1;

			if (lastIndex == childIndex)
				offset = offset + pixelOffset - accumulatedOffset;
			else if (lastIndex == childIndex + 1)
				offset = radius;

			int position = lastVisiblePosition;

			int count = 0;
			if (offset != 0)
				count = fillRight(view, position, offset);

			int endReached = lastVisiblePosition;
			endReached += count;

			lastVisiblePosition = circular ? endReached % itemCount : endReached;
		}
	}

	/**
	 * Counts the children whose right edge is at or left of leftBound and removes that many from
	 * the front, taking them to be the leftmost. A single remaining child is never removed.
	 */
	private void removeLeftHidden() {
		int removeCount = 0;
		View child = null;
		int start = getChildCount();

		if (start == 1)
			return;

		for (int i = 0; i < start; i++) {
			child = getChildAt(i);

			if (child.getRight() <= leftBound) {
				recycleBin.offer(child);
				removeCount++;
			}

		}

		if (removeCount != 0) {
			removeViewsInLayout(0, removeCount);
			firstVisiblePosition = circular ? (firstVisiblePosition + removeCount) % itemCount : firstVisiblePosition
					+ removeCount;
			centerChildIndex -= removeCount;
		}
	}

	/**
	 * Scans from the last child and stops at the first that reaches inside rightBound, so only a
	 * trailing run is recycled. lastVisiblePosition drops by that count and wraps back into range
	 * in circular mode.
	 */
	private void removeRightHidden() {
		int removeCount = 0;
		View child = null;
		int start = getChildCount();

		if (start == 1)
			return;

		for (int i = start - 1, end = 0; i >= end; i--) {
			child = getChildAt(i);

			if (child.getLeft() >= rightBound) {
				recycleBin.offer(child);
				removeCount++;
			} else {
				break;
			}
		}

		if (removeCount != 0) {
			int position = getChildCount() - removeCount;
			removeViewsInLayout(position, removeCount);
			lastVisiblePosition -= removeCount;

			if (circular && lastVisiblePosition < 0)
				lastVisiblePosition = (int) (Math.ceil(removeCount / (double) itemCount) * itemCount + lastVisiblePosition)
						% itemCount;
		}
	}

	/**
	 * Returns the child drawn in slot i, from the map that updateDrawingOrder rebuilds after every
	 * layout and scroll step.
	 */
	@Override
    public int getChildDrawingOrder(int childCount, int i) {
		int j = drawingOrder.get(i);
        return j;
    }

	/**
	 * Stops the Scroller, clamps selectedPosition into the item range, and clears the direction
	 * and step tracking. layoutChildren recomputes centerChildIndex.
	 */
	private void resetState() {
		scrollState = STATE_IDLE;
		scroller.forceFinished(true);

		if (selectedPosition < 0)
			selectedPosition = 0;
		else if (selectedPosition > itemCount - 1)
			selectedPosition = itemCount - 1;

		centerChildIndex = 0;
		scrollDirection = 0;
		pixelOffset = 0;
		accumulatedOffset = 0;
		fractionalOffset = 0;
	}

	/**
	 * onItemSelected fires when a snap, fling or setSelection animation settles. onItemClicked
	 * fires for a tap on the center item, or when a tap-started scroll arrives.
	 */
	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.listener = listener;
	}
}
