/*
 * Implements a five-row picker wheel that moves its child rows directly instead of scrolling a
 * canvas. Drags go through scrollByDelta, while flings, snaps and edge bounces run as
 * self-reposting Handler messages that read a Scroller; all of them end in setCurrentIndexInternal
 * or offsetChildren. The shared state is firstItem and lastItem (adapter positions of the end
 * children), scrollOffset (pixels moved within a row, or over-scroll at a paused list end) and the
 * two pause flags. In MODE_LOOP the adapter adds two blank rows at each end. Measuring, layout and
 * touch do nothing until setAdapter runs.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public class WheelView extends ViewGroup {
	/**
	 * Message codes for the Handler animation loop; handleMessage compares them by value to choose
	 * which animation step to run.
	 */
	private static final int MSG_FLING = 1729;
	private static final int MSG_SNAP = 1730;
	public static final int MSG_SETTLE = 1731;
	public static final int MSG_SETTLE_END = 1732;
	/**
	 * MODE_NORMAL wraps firstItem and lastItem around the list, while MODE_LOOP pads the data with
	 * blank rows and pauses at both ends.
	 */
	public static final int MODE_NORMAL = 1984;
	public static final int MODE_LOOP = 1985;

	/** Number of visible items */
	private static final int VISIBLE_ITEMS = 5;

	/** Bounds of a fling */
	private static final int MAX_SCROLL = Integer.MAX_VALUE;
	private static final int MIN_SCROLL = Integer.MIN_VALUE;

	// Drawable Ids
	private static final int WHEEL_BKGND_RES_ID;
	private static final int WHEEL_FOCUS_RES_ID;
	static {
		// Both layer ids are resolved by name from the app package when the class loads, so the
		// activity context must exist by then; getIdentifier returns 0 for a name it cannot find.
		WHEEL_BKGND_RES_ID = KonyMain.getActContext().getResources().getIdentifier("wheelBkgnd", "id", KonyMain .getActContext().getPackageName() );	
		WHEEL_FOCUS_RES_ID = KonyMain.getActContext().getResources().getIdentifier("wheelFocusDrawable", "id", KonyMain .getActContext().getPackageName());
	}

	/**
	 * Data for one row: the text shown, and the content description read by accessibility
	 * services.
	 */
	public static class Item {
		public String text;
		public String description;
	};

	/**
	 * textStyleFlag is a Typeface style such as Typeface.BOLD, passed with typeface to
	 * TextView.setTypeface.
	 */
	public static class TextStyle {
		public int textColor;
		public float textSize;
		public int textStyleFlag;
		public Typeface typeface;
		private static TextStyle defaultStyle;

		/**
		 * Lazily builds one default (black, size 24, bold, default typeface) and returns that same
		 * instance on every call.
		 */
		public static TextStyle getDefault() {
			if(defaultStyle == null) {
				defaultStyle = new TextStyle(Color.BLACK, 24, Typeface.BOLD,
						Typeface.DEFAULT);
			}
			return defaultStyle;
		};

		public TextStyle(int textColor, float textSize, int textStyle,
				Typeface typeFace) {
			this.textColor = textColor;
			this.textSize = textSize;
			this.textStyleFlag = textStyle;
			this.typeface = typeFace;
		}
	};

	/**
	 * An inner class, so it reads the wheel's wheelMode and textStyle directly. It maps adapter
	 * positions to items and, in MODE_LOOP, puts PADDING_ITEMS blank rows before and after the
	 * data.
	 */
	public class ItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Item> items;
		private int itemLayoutResId;

		public ItemAdapter(Context context, int itemLayoutResId,
				ArrayList<Item> items) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.itemLayoutResId = itemLayoutResId;
			this.items = items;

		}

		@Override
		public int getCount() {
			int count = 0;
			if (items == null) {
				count = 0;
			}
			else {
				int itemCount = items.size();
				// Side effect: a MODE_NORMAL wheel with fewer than VISIBLE_ITEMS items is switched
				// to MODE_LOOP here. For example, 3 items in MODE_NORMAL become MODE_LOOP with a
				// count of 3 + 4 = 7, while 10 items stay at a count of 10.
				if (wheelMode == MODE_NORMAL && itemCount < VISIBLE_ITEMS) {
					wheelMode = MODE_LOOP;
				}
				// In MODE_LOOP the count adds VISIBLE_ITEMS - 1 padding rows: two before the data
				// and two after it.
				count = (wheelMode == MODE_NORMAL) ? itemCount : itemCount
						+ VISIBLE_ITEMS - 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return getWheelItem(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item;
			boolean setTextStyles = false;

			// A newly inflated view gets full-width layout params and the text style; a recycled
			// convertView keeps the style it already had.
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutResId, parent, false);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
				setTextStyles = true;
			}

			item = (TextView) convertView;
			if (wheelMode == MODE_NORMAL) {
				Item wItem = items.get(position);
				item.setText(wItem.text);
				item.setFocusable(true);
				item.setContentDescription(wItem.description);
			}

			else {
				// Positions 2 to items.size() + 1 hold data, shifted back by PADDING_ITEMS. With 3
				// items, positions 2, 3 and 4 show items 0, 1 and 2, and positions 0, 1, 5 and 6
				// are blank.
				if (position >= PADDING_ITEMS
						&& position < PADDING_ITEMS + items.size()) {
					Item wItem = items.get(position - PADDING_ITEMS);
					item.setText(wItem.text);
					item.setFocusable(true);
					item.setContentDescription(wItem.description);
					if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						item.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
					}
				} else {
					// Blank padding rows get empty text, cannot take focus and are hidden from
					// accessibility on API 16 and later.
					if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					}
					item.setText("");
					item.setFocusable(false);
				}
			}

			if (setTextStyles) {
				applyTextStyle((TextView) convertView, textStyle);
			}

			return convertView;
		}

		/**
		 * Indexes the raw item list with no padding shift; the callers pass selectedIndex, which
		 * updateSelectedIndex keeps as a data index.
		 */
		public Item getWheelItem(int position) {
			return items.get(position);
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Pixels the rows have moved past the last whole-row alignment. During an edge pause it holds
	 * the over-scroll distance instead, which scrollByDelta caps at doubleItemHeight.
	 */
	public int scrollOffset;

	/**
	 * Adapter positions of the first and last child. They wrap modulo itemCount, so in MODE_NORMAL
	 * lastItem can be less than firstItem.
	 */
	private int firstItem;
	private int lastItem;
	/**
	 * True when the next step must add a row at the leading edge. It is cleared once the row is
	 * added, and set again after a full item height has passed and the trailing row is detached.
	 */
	private boolean isLoopingDown = true;
	private int itemHeight;
	/**
	 * The largest over-scroll allowed at a paused list end, and also the distance of the bounce
	 * that MSG_SETTLE plays.
	 */
	private int doubleItemHeight;
	/**
	 * -1 when idle, otherwise SCROLL_UP or SCROLL_DOWN; layoutItems and finishScroll read it to
	 * find which edge holds the extra row.
	 */
	private int scrollDirection = -1;
	/**
	 * isTouchFlinging marks a pause at the end of a MODE_LOOP list, and isScrollingEnabled marks a
	 * pause at its start. While either is set, drags and settles move the stack as a whole without
	 * changing which rows exist.
	 */
	private boolean isTouchFlinging = false;
	private boolean isScrollingEnabled = false;
	/**
	 * Holds ANIM_FORWARD or ANIM_BACKWARD as chosen by finishScroll; for ANIM_FORWARD, MSG_SNAP
	 * negates its step.
	 */
	private int itemIndexForFling = -1;
	/**
	 * A row detached by setCurrentIndexInternal, kept so the adapter can rebind it and reattach it
	 * at the other edge instead of inflating a new view.
	 */
	private View lastTouchView = null;
	private View dummyItemView;
	private int wheelMode = MODE_LOOP;

	private ItemAdapter adapter;
	/**
	 * The adapter count, which includes the padding rows in MODE_LOOP. All wraparound and bounds
	 * math uses this value, not the raw list size.
	 */
	private int itemCount;
	private Handler handler;
	public static final int STYLE_2D = 2000;
	public static final int STYLE_3D = 2001;
	/** By default, wheel style would be rendered as 2D */
	private int wheelStyle = STYLE_2D;
	private Paint dividerPaint;
	private OnItemSelectedListener onItemSelectedListener;
	private TextStyle textStyle;
	/**
	 * -1 means no selected colour has been set; any other value colours the middle row.
	 */
	private int selectedTextColor = -1;
	/**
	 * The last specs passed to onMeasure, kept so layoutItems and measureDummyItem can measure
	 * children outside a measure pass. Both stay 0 until the first measure.
	 */
	private int widthMeasureSpec;
	private int heightMeasureSpec;
	private int wheelBgResId;
	// index of the background layer that is inset around the selected row
	private int wheelBackgroundType;
	private int touchSlop;
	private int touchStartY;
	private int touchStartX;
	private boolean isTouchMoving;
	private float lastTouchY;
	private int selectedIndex;
	/**
	 * True while a fling, snap or settle runs on the handler. During that time scrollByDelta drops
	 * drags, and a touch down stops a fling.
	 */
	private boolean isScrollRunning;
	/**
	 * Set on each touch down and cleared by onSingleTapUp; the ACTION_UP path fires the listener
	 * only while it is still set.
	 */
	private boolean isDragging = true;
	/**
	 * Set by a touch down during an animation; the next MSG_FLING step sees it and stops the fling
	 * without a snap.
	 */
	private boolean isFlingActive;
	/**
	 * Type of the last accessibility event a child asked to send. Scroll actions are offered and
	 * performed only right after a child got accessibility focus.
	 */
	private int lastAccessibilityEventType = -1;

	public WheelView(Context context, int mode, int wheelConfig) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gestureDetector = new GestureDetector(context, createGestureListener());
		// Long-press detection is turned off, so a finger held still never produces a long-press
		// gesture.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		handler = createHandler();
		wheelMode = mode;
		if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		// Sets the background drawable, which onMeasure and setWheelDrawables later cast to
		// LayerDrawable.
		setWheelStyle(wheelConfig);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = configuration.getScaledTouchSlop();

	}

	/**
	 * Reads the count once into itemCount, which can switch the mode (see getCount). It then
	 * builds children for positions 0 to 4, so position 2 starts in the middle; in MODE_LOOP that
	 * position is data item 0.
	 */
	public void setAdapter(ItemAdapter adapter) {
		this.adapter = adapter;
		itemCount = this.adapter.getCount();
		firstItem = 0;
		lastItem = firstItem + VISIBLE_ITEMS - 1;
		removeAllViews();
		populateViews();
	}
	
	public Adapter getAdapter(){
		return adapter;
	}
	
	/**
	 * Binds every position into one reused view to find the text with the most characters, and
	 * ties keep the earliest position. For texts "a", "abc" and "xyz" it picks position 1. The
	 * view is then rebound to that position and returned without being attached to the wheel.
	 */
	private View findLongestView() {
		int itemCount = this.itemCount;
		Adapter adapter = this.adapter;
		int longestLength = 0;
		int longestItem = 0;
		View itemView = null;

		for (int i = 0; i < itemCount; i++) {
			itemView = adapter.getView(i, itemView, null);
			TextView valueView = (TextView) itemView;
			int len = valueView.getText().length();
			if (longestLength < len) {
				longestLength = len;
				longestItem = i;
			}
		}

		itemView = adapter.getView(longestItem, itemView, null);
		return itemView;
	}
	
	public void setWheelMode(int mode) {
		wheelMode = mode;
	}
	
	/**
	 * Adds one child per position from firstItem to lastItem, then sets the selection and, on API
	 * 11 to 13, the item height.
	 */
	private void populateViews() {

		for (int i = firstItem; i <= lastItem; i++) {
			View view = adapter.getView(i, null, this);
			addView(view);
		}

		updateSelectedIndex();
		measureDummyItem();
	}
	
	private GestureDetector.SimpleOnGestureListener createGestureListener() {
		gestureListener = new GestureDetector.SimpleOnGestureListener() {

			private Rect touchRect;
			public static final int NONE = -1;
			private int downItem;
			private View touchedView;

			@Override
			public boolean onDown(MotionEvent e) {

				// Records the row under the finger at touch down; onSingleTapConfirmed uses it
				// once the tap is confirmed.
				downItem = hitTestItem((int) e.getX(), (int) e.getY());

				return true;

			};
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				isDragging = false;
				return true;
			}

			// Walks the children from last to first and returns the first visible one whose hit
			// rect contains the point, as a data index. In MODE_LOOP child i maps to firstItem + i
			// - 2, so with firstItem 4 the middle child gives 4. Returns -1 when no child is hit.
			public int hitTestItem(int x, int y) {

				Rect rect = touchRect;
				if (rect == null) {
					rect = touchRect = new Rect();
				}

				int count = getChildCount();
				for (int i = count - 1; i >= 0; i--) {
					View child = getChildAt(i);
					if (child.getVisibility() != View.VISIBLE) {
						continue;
					}

					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						return (wheelMode == MODE_LOOP) ? firstItem + i
								- PADDING_ITEMS : firstItem + i;

					}
				}

				return -1;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				// Flings only after a move has been judged vertical, and never while the wheel is
				// paused at a list end.
				if (!isTouchMoving || isScrollingEnabled
						|| isTouchFlinging) {
					return false;
				}

				// The fling starts at y 0 with three quarters of the finger velocity. The first
				// MSG_FLING has arg1 0, which serves as the previous y.
				isScrollRunning = true;
				scroller.fling(0, 0, 0,
						(int) (velocityY * 0.75), 0, 0, MIN_SCROLL,
						MAX_SCROLL);
				handler.sendEmptyMessage(MSG_FLING);

				return true;
			}


			// A tap on a row recentres the wheel on that row. A tap outside every row puts back
			// the selected colour that touch down removed.
			public boolean onSingleTapConfirmed(MotionEvent e) {

				if (downItem >= 0) {
					setSelectedIndex(downItem);
				}
				else {
					// reset the color
					if (selectedTextColor != -1) {
						TextView textView = (TextView) WheelView.this
								.getChildAt(PADDING_ITEMS);
						textView.setTextColor(selectedTextColor);
					}
				}

				if (onItemSelectedListener != null) {
					int itemCount = WheelView.this.itemCount;
					int visibleCount = WheelView.VISIBLE_ITEMS;
					
					// In MODE_LOOP no event is sent when selectedIndex lies past the last data
					// index, itemCount - 5. For example, 10 items give an itemCount of 14 and a
					// limit of 9.
					if (wheelMode == MODE_LOOP
							&& selectedIndex > itemCount - 1 - (visibleCount - 1)) {
						return true;
					}
					
					// Only taps that hit a row notify the listener.
					if (downItem != NONE) {
						onItemSelectedListener.onItemSelected(WheelView.this,
								adapter.getWheelItem(selectedIndex));
					}
				}
				return true;
			}
		};

		return gestureListener;

	}
	
	private Handler createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				// Each step advances the Scroller by elapsed time before reading it. Messages
				// repost themselves with no delay, so the loop runs once per handler turn until
				// the scroller reaches its final y.
				scroller.computeScrollOffset();
				int prevY;
				int currY;
				int newY;
				int delta;
				Message msg;

				if (MSG_FLING == message.what) {

					// arg1 is the scroller y from the previous step; the difference moves the
					// rows, and its size is added to scrollOffset.
					prevY = (Integer) message.arg1;
					newY = scroller.getCurrY();
					delta = newY - prevY;
					scrollOffset += Math.abs(delta);

					setCurrentIndexInternal(delta);
					currY = scroller.getFinalY();

					// A touch down during the fling stops it here without a snap, leaving the rows
					// where they are.
					if (isFlingActive) {
						isFlingActive = false;
						isScrollRunning = false;
					}
					else if (currY == newY) {
						// When the fling has run out, finishScroll snaps to the nearest row.
						finishScroll();
					}
					else {
						// A row pause reached during the fling plays a bounce: MSG_SETTLE pushes
						// the rows doubleItemHeight past the edge, and MSG_SETTLE_END brings them
						// back.
						if (isScrollingEnabled || isTouchFlinging) {
							scroller.startScroll(0, 0, 0, doubleItemHeight);
							handler.sendEmptyMessage(MSG_SETTLE);
						}
						else {
							msg = Message.obtain();
							msg.what = MSG_FLING;
							msg.arg1 = newY;
							handler.sendMessage(msg);
						}

					}

				}
				else if (MSG_SNAP == message.what) {

					// arg1 is the previous y and arg2 is the stop value, the item height.
					// finishScroll started the scroller at scrollOffset, so the rows travel
					// itemHeight - scrollOffset in total.
					int prevValue = (Integer) message.arg1;
					int newValue = scroller.getCurrY();
					int delta1 = newValue - prevValue;

					scrollOffset += Math.abs(delta1);
					if (itemIndexForFling == ANIM_FORWARD) {
						// For ANIM_FORWARD the step is negated, which sends it through the
						// SCROLL_UP branch of setCurrentIndexInternal instead of SCROLL_DOWN.
						delta1 = -delta1;
					}
					setCurrentIndexInternal(delta1);

					int finalValue = (Integer) message.arg2;
					if (newValue < finalValue) {
						msg = Message.obtain();
						msg.what = MSG_SNAP;
						msg.arg1 = newValue;
						msg.arg2 = finalValue;
						handler.sendMessage(msg);
					}
					else {
						// At the stop the direction is cleared, and the new middle row becomes the
						// selection and is reported.
						scrollDirection = -1;
						isScrollRunning = false;
						updateSelectedIndex();

						if (onItemSelectedListener != null) {
							onItemSelectedListener.onItemSelected(
									WheelView.this,
									adapter.getWheelItem(selectedIndex));
						}
					}

				}
				else if (MSG_SETTLE == message.what) {

					prevY = (Integer) message.arg1;
					newY = scroller.getCurrY();
					delta = newY - prevY;

					// Moves the whole stack past the edge without changing rows: down when paused
					// at the start, up when paused at the end.
					if (isScrollingEnabled) {
						offsetChildren(delta);
					}
					else if (isTouchFlinging) {
						offsetChildren(-delta);
					}

					currY = scroller.getFinalY();
					if (newY < currY) {
						msg = Message.obtain();
						msg.what = MSG_SETTLE;
						msg.arg1 = newY;
						handler.sendMessage(msg);

					}
					else {
						// The return leg starts again from y 0 and covers the same
						// doubleItemHeight.
						scroller.startScroll(0, 0, 0, doubleItemHeight);
						handler.sendEmptyMessage(MSG_SETTLE_END);
					}

				}
				else if (MSG_SETTLE_END == message.what) {

					prevY = (Integer) message.arg1;
					newY = scroller.getCurrY();
					delta = newY - prevY;

					// Moves the stack back by the same amount, in the direction opposite to
					// MSG_SETTLE.
					if (isScrollingEnabled) {
						offsetChildren(-delta);
					}
					else if (isTouchFlinging) {
						offsetChildren(delta);
					}

					currY = scroller.getFinalY();
					if (newY < currY) {
						msg = Message.obtain();
						msg.what = MSG_SETTLE_END;
						msg.arg1 = newY;
						handler.sendMessage(msg);

					}
					else {
						// Clears both pause flags and all animation flags, then selects and
						// reports the middle row.
						isScrollingEnabled = false;
						isTouchFlinging = false;
						isScrollRunning = false;
						isFlingActive = false;
						updateSelectedIndex();
						if (onItemSelectedListener != null) {
							onItemSelectedListener
									.onItemSelected(WheelView.this,
											adapter.getWheelItem(selectedIndex));
						}
					}

				}
			}

		};

		return handler;
	}


	/**
	 * Runs only on API 11 to 13. It measures a throwaway TextView with the current text style and
	 * the first child's layout params, and takes its height as itemHeight; onMeasure uses that
	 * height for children measured at zero height. At least one child must exist.
	 */
	private void measureDummyItem() {
		if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB
				&& KonyMain.sdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			TextView textView = new TextView(KonyMain.getActContext());
			textView.setLayoutParams(getChildAt(0).getLayoutParams());
			textView.setText("Default");
			applyTextStyle(textView, textStyle);
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
					params.width);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					params.height);
			textView.measure(childWidthSpec, childHeightSpec);
			itemHeight = textView.getMeasuredHeight();
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (adapter == null) {
			return;
		}

		// Kept for layoutItems, which remeasures the children on every layout.
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
					params.width);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					params.height);
			child.measure(childWidthSpec, childHeightSpec);

			/*
			 * On API 11-13 a child measured with zero height falls back to
			 * the item height measured from a dummy item.
			 */
			if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB
					&& KonyMain.sdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				if (child.getMeasuredHeight() == 0) {
					child.setMinimumHeight(itemHeight);
				}
			}

		}

		if (KonyMain.sdkVersion < Build.VERSION_CODES.HONEYCOMB
				|| KonyMain.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Outside API 11 to 13 the item height is the first child's measured height. Scroll
			// steps, the insets and the wheel height all use it.
			itemHeight = getChildAt(0).getMeasuredHeight();

		}

		LayerDrawable layerDrawable = (LayerDrawable) getBackground();
		// Insets the selected-row layer to the middle row; the background must be a LayerDrawable.
		applyDividerInsets(layerDrawable);

		doubleItemHeight = itemHeight * 2;

		// The wheel must have both a parent and a grandparent here. The parent's params are read
		// as FlexLayoutParams only when the grandparent is a FlexLayout.
		if (getParent().getParent() instanceof FlexLayout) {
			FlexLayout.FlexLayoutParams parentParams = (FlexLayout.FlexLayoutParams) ((View) getParent())
					.getLayoutParams();

			// width follows the longest item when the script gives the picker no width
			if (parentParams.flexWidth == 9221120237041090560L) {
				dummyItemView = findLongestView();
				int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
						ViewGroup.LayoutParams.MATCH_PARENT);
				int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dummyItemView.measure(childWidthSpec, childHeightSpec);
				// Every branch makes the height five item heights; for example, items 40 px high
				// give a wheel 200 px tall.
				setMeasuredDimension(dummyItemView.getMeasuredWidth(), itemHeight
						* VISIBLE_ITEMS);
			}
			else {
				setMeasuredDimension(getMeasuredWidth(), itemHeight
						* VISIBLE_ITEMS);
			}
		}
		else {
			setMeasuredDimension(getMeasuredWidth(), itemHeight * VISIBLE_ITEMS);
		}

	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null) {
			return;
		}
		layoutItems();
	}

	/**
	 * Remeasures each child and stacks the children top to bottom with no gaps, starting from an
	 * offset that reflects the scroll. For SCROLL_DOWN the extra row is at index 0, so with
	 * itemHeight 40 and scrollOffset 15 the first top is at -25. For SCROLL_UP the stack starts at
	 * -15, and the extra row hangs below.
	 */
	private void layoutItems() {

		int childCount = getChildCount();
		int dummyOffset = 0;
		float currentOffset = scrollOffset;
		if (scrollDirection == SCROLL_DOWN) {
			if (currentOffset != 0) {
				dummyOffset = -getChildAt(0).getMeasuredHeight();
			}
		}
		else if (scrollDirection == SCROLL_UP) {
			currentOffset = -currentOffset;
		}

		int offset = (int) (dummyOffset + currentOffset);

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
					params.width);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					params.height);
			child.measure(childWidthSpec, childHeightSpec);
			int h = child.getMeasuredHeight();
			child.layout(0, offset, child.getMeasuredWidth(), offset + h);
			offset += h;
		}
	}

	/**
	 * A move counts as vertical when its distance from touch down is larger along y than along x
	 * and exceeds the touch slop. With a slop of 8, dx 3 and dy 10 is vertical, but dx 12 and dy
	 * 10 is not. The result stays in isTouchMoving until ACTION_UP.
	 */
	public boolean isVerticalScroll(MotionEvent ev) {
		int touchY = (int) ev.getY();
		int touchX = (int) ev.getX();

		int deltaX = Math.abs(touchX - touchStartX);
		int deltaY = Math.abs(touchY - touchStartY);
		isTouchMoving = deltaY > deltaX && deltaY > touchSlop;
		return isTouchMoving;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (adapter == null) {
			return super.onTouchEvent(event);
		}

		int eventType = event.getAction();
		if (eventType == MotionEvent.ACTION_DOWN) {
			/*
			 * Do not allow parent to intercept touch event for single finger
			 * swipe.
			 */
			isDragging = true;
			touchStartY = (int) event.getY();
			touchStartX = (int) event.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			int childCount = getChildCount();
			// Touch down removes the selected colour from the middle row; a confirmed tap or the
			// next updateSelectedIndex puts it back.
			if (childCount > 0) {
				int color;
				if (textStyle != null) {
					color = textStyle.textColor;
				}
				else {
					color = Color.BLACK;
				}
				TextView textView = (TextView) getChildAt(PADDING_ITEMS);
				textView.setTextColor(color);
			}
		}

		// A touch down while an animation runs only sets isFlingActive; the event is consumed and
		// never reaches the gesture detector.
		if (isScrollRunning && eventType == MotionEvent.ACTION_DOWN) {
			isFlingActive = true;
			return true;
		}

		// Once a move has been judged vertical, it stays vertical for the rest of the gesture
		// without being checked again.
		boolean isVerticalScroll = isTouchMoving ? true
				: isVerticalScroll(event);
		boolean isGestureHandled = gestureDetector.onTouchEvent(event);

		if (!isGestureHandled && isVerticalScroll
				&& eventType == MotionEvent.ACTION_MOVE) {
			float currentY = event.getY();
			// A lastTouchY of 0 means no earlier move in this gesture, so the first move only
			// records its position. The delta is previous minus current, which is positive when
			// the finger moves up.
			if (lastTouchY != 0) {

				scrollByDelta(Math.round(lastTouchY - currentY));
			}
			lastTouchY = currentY;
			return true;
		}

		if (eventType == MotionEvent.ACTION_UP) {
			isTouchMoving = false;
			// Unless the detector handled the up, for example as a fling or a tap, the wheel snaps
			// a partial row; with no offset it reselects and reports the middle row after a drag.
			if (!isGestureHandled) {
				if (!isScrollingEnabled && !isTouchFlinging) {
					if (scrollOffset != 0) {
						finishScroll();
						scrollDirection = -1;
					} else {
						updateSelectedIndex();

						if (isDragging) {
							/* Fire select event when the touch is stopped */
							if (onItemSelectedListener != null) {
								onItemSelectedListener.onItemSelected(
										WheelView.this,
										adapter.getWheelItem(selectedIndex));
							}
						}
					}
				}
				else if (isScrollRunning) {
					// While a paused wheel's settle is already running, the up is ignored.
					return true;
				}
				else {
					// Settle the over-scroll at either end of the list back
					// into place
					isScrollRunning = true;
					// Only MSG_SETTLE_END runs, moving the rows back by the current over-scroll.
					// scrollOffset is zeroed at once because the handler does not read it during a
					// settle.
					scroller.startScroll(0, 0, 0, scrollOffset);
					handler.sendEmptyMessage(MSG_SETTLE_END);
					scrollOffset = 0;
				}
			}

			// Reset so that the first move of the next gesture does not jump.
			lastTouchY = 0;
		}

		return true;
	}
	
	/**
	 * Snaps a partial row into alignment. A move of at most half an item goes back, and a larger
	 * one goes on to the next row. With itemHeight 40 after SCROLL_DOWN, an offset of 10 becomes
	 * 30 with ANIM_FORWARD and moves back 10 px, while 30 stays 30 with ANIM_BACKWARD and moves on
	 * 10 px. Does nothing when the direction is -1.
	 */
	private void finishScroll() {

		int itemHeight = this.itemHeight;

		if (scrollDirection == SCROLL_DOWN) {
			if (scrollOffset <= itemHeight / 2.0) {
				scrollOffset = itemHeight - scrollOffset;
				itemIndexForFling = ANIM_FORWARD;
			}
			else {
				itemIndexForFling = ANIM_BACKWARD;
			}
		}
		else if (scrollDirection == SCROLL_UP) {
			if (scrollOffset <= itemHeight / 2.0) {
				scrollOffset = itemHeight - scrollOffset;
				itemIndexForFling = ANIM_BACKWARD;
			}
			else {
				itemIndexForFling = ANIM_FORWARD;
			}
		}

		if (scrollDirection == SCROLL_DOWN
				|| scrollDirection == SCROLL_UP) {
			scroller.startScroll(0, scrollOffset, 0, itemHeight);
			Message message = Message.obtain();
			message.what = MSG_SNAP;
			message.arg1 = scrollOffset;
			message.arg2 = itemHeight;
			isScrollRunning = true;
			handler.sendMessage(message);

		}
	}

	/**
	 * Moves every child by offsetY, where negative means up (SCROLL_UP). When isLoopingDown is set
	 * it adds the next row at the leading edge. Once scrollOffset reaches itemHeight it detaches
	 * the trailing row into lastTouchView and advances firstItem and lastItem modulo itemCount. In
	 * MODE_LOOP with exactly five children, moving up at the last position or down at position 0
	 * instead zeroes scrollOffset and sets the matching pause flag. It ends with a relayout and a
	 * redraw.
	 */
	private void setCurrentIndexInternal(int offsetY) {

		if (offsetY == 0) {
			return;
		}

		if (offsetY < 0) {

			if (wheelMode == MODE_LOOP && lastItem == itemCount - 1
					&& getChildCount() == VISIBLE_ITEMS) {
				scrollOffset = 0;
				// pause scrolling when reached end of list
				isTouchFlinging = true;
				return;
			}

			isTouchFlinging = false;
			scrollDirection = SCROLL_UP;
			if (isLoopingDown) {
				isLoopingDown = false;
				// The position wraps; for example, lastItem 13 with itemCount 14 becomes 0.
				lastItem = (lastItem + 1) % itemCount;

				if (lastTouchView == null) {
					addView(adapter.getView(lastItem, null, this));
				}
				else {
					View view = adapter.getView(lastItem, lastTouchView, this);
					attachViewToParent(view, getChildCount(),
							view.getLayoutParams());
				}
			}

			// A full row has passed. Any leftover below one item height is dropped to 0, and the
			// top row is detached rather than removed, so it can be rebound at the bottom.
			if (scrollOffset >= itemHeight) {
				isLoopingDown = true;
				scrollOffset = scrollOffset - itemHeight;
				if (scrollOffset < itemHeight) {
					scrollOffset = 0;
				}
				firstItem = (firstItem + 1) % itemCount;
				lastTouchView = getChildAt(0);
				detachViewFromParent(0);

			}

		}
		else {

			if (wheelMode == MODE_LOOP && firstItem == 0
					&& getChildCount() == VISIBLE_ITEMS) {
				scrollOffset = 0;
				// pause scrolling when reached start of list
				isScrollingEnabled = true;

				return;
			}
			isScrollingEnabled = false;
			scrollDirection = SCROLL_DOWN;
			if (isLoopingDown) {
				isLoopingDown = false;
				// When moving down, firstItem steps back, wrapping from 0 to itemCount - 1.
				firstItem = (firstItem > 0) ? firstItem - 1 : itemCount - 1;

				if (lastTouchView == null) {
					addView(adapter.getView(firstItem, null, this), 0);
				}
				else {
					View view = adapter.getView(firstItem, lastTouchView, this);
					attachViewToParent(view, 0, view.getLayoutParams());
				}

			}

			if (scrollOffset >= itemHeight) {
				isLoopingDown = true;
				scrollOffset = scrollOffset - itemHeight;
				if (scrollOffset < itemHeight) {
					scrollOffset = 0;
				}
				lastItem = (lastItem > 0) ? lastItem - 1 : itemCount - 1;
				int index = getChildCount() - 1;
				lastTouchView = getChildAt(index);
				detachViewFromParent(index);
			}

		}

		// Every child, including a row just added, shifts by offsetY; layoutItems below then sets
		// the final positions from scrollOffset and scrollDirection.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.offsetTopAndBottom(offsetY);
		}

		// A remainder that is still at least one item high is used up by recursing in the same
		// direction, one row per call.
		if (scrollOffset >= itemHeight) {
			scrollOffset = scrollOffset - itemHeight;
			if (scrollDirection == SCROLL_UP) {
				setCurrentIndexInternal(-scrollOffset);
			}
			else if (scrollDirection == SCROLL_DOWN) {
				setCurrentIndexInternal(scrollOffset);
			}
		}

		layoutItems();
		invalidate();
	}

	/**
	 * Shifts the whole stack without touching scrollOffset, the rows or the layout; over-scroll
	 * and settles at a paused list end use it.
	 */
	private void offsetChildren(int value) {

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.offsetTopAndBottom(value);
		}

		invalidate();
	}

	/**
	 * Colours the current middle child at once; later selection changes reapply the colour through
	 * updateSelectedIndex.
	 */
	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		TextView view = (TextView) getChildAt(PADDING_ITEMS);
		if (view != null) {
			view.setTextColor(selectedTextColor);
		}
	}

	/**
	 * Ignores null and the instance already in use. Otherwise it restyles every child, reapplies
	 * the selected colour over the style colour and, on API 11 to 13, remeasures the item height.
	 */
	public void setTextStyle(TextStyle textStyle) {
		if (textStyle == null || this.textStyle==textStyle) {
			return;
		}

		this.textStyle = textStyle;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			applyTextStyle((TextView) getChildAt(i), textStyle);
		}

		// reapply the selected color
		if (selectedTextColor != -1) {
			TextView textView = (TextView) WheelView.this
					.getChildAt(PADDING_ITEMS);
			if (textView != null) {
				textView.setTextColor(selectedTextColor);
			}
		}

		measureDummyItem();
	}

	private void applyTextStyle(TextView view, TextStyle textStyle) {
		if (view == null || textStyle == null) {
			return;
		}

		if (textStyle != null) {
			// TextView.setTextSize(float) takes the size in scaled pixels.
			view.setTextSize(textStyle.textSize);
			view.setTextColor(textStyle.textColor);
			view.setTypeface(textStyle.typeface, textStyle.textStyleFlag);
		}
	}

	/**
	 * Takes a data index, ignores values outside the item list, and rebuilds the five children
	 * with that index in the middle. In MODE_LOOP firstItem equals the index, so index 3 gives
	 * positions 3 to 7, with middle position 5 showing item 3. In MODE_NORMAL firstItem is index -
	 * 2, wrapped, so with 10 items index 0 gives positions 8, 9, 0, 1 and 2.
	 */
	public void setSelectedIndex(int index) {

		if (adapter == null || index < 0
				|| index >= adapter.items.size()) {

			return;
		}

		if (this.wheelMode == MODE_LOOP) {
			index = index + PADDING_ITEMS;
		}

		firstItem = index - PADDING_ITEMS;
		if (firstItem < 0) {
			firstItem = itemCount + firstItem;
		}

		lastItem = firstItem + VISIBLE_ITEMS - 1;

		if (lastItem >= itemCount) {
			lastItem = lastItem - itemCount;
		}

		removeAllViews();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			addView(adapter.getView((firstItem + i) % itemCount, null, null));
		}

		updateSelectedIndex();

	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The selection is the data index of the middle child. In MODE_LOOP that index equals
	 * firstItem, capped at itemCount - 5 (9 for 10 items). In MODE_NORMAL it is firstItem + 2,
	 * wrapped, so firstItem 9 with 10 items gives 1. A middle child must exist whenever a selected
	 * colour is set.
	 */
	private void updateSelectedIndex() {
		selectedIndex = firstItem + VISIBLE_ITEMS / 2;
		if (this.wheelMode == MODE_LOOP) {
			selectedIndex -= VISIBLE_ITEMS / 2;
			if (selectedIndex > itemCount - 1 - (VISIBLE_ITEMS - 1)) {
				selectedIndex = itemCount - 1 - (VISIBLE_ITEMS - 1);
			}
		}
		else {
			if (selectedIndex >= itemCount) {
				selectedIndex = selectedIndex % itemCount;
			}
		}
		if (selectedTextColor != -1) {
			TextView view = (TextView) getChildAt(PADDING_ITEMS);
			view.setTextColor(selectedTextColor);
		}
	}

	
	/**
	 * Rebuilds the children centred on pos in the same way as setSelectedIndex, but with no range
	 * check. When the selection lands elsewhere, for example capped at the last item in MODE_LOOP,
	 * scrollByDelta covers the remaining rows.
	 */
	public void scrollToItem(int pos) {
		int itemIndex = pos;
		if (this.wheelMode == MODE_LOOP) {
			itemIndex = pos + VISIBLE_ITEMS / 2;
		}

		firstItem = itemIndex - VISIBLE_ITEMS / 2;
		if (firstItem < 0) {
			firstItem = itemCount + firstItem;
		}

		lastItem = firstItem + VISIBLE_ITEMS - 1;

		if (lastItem >= itemCount) {
			lastItem = lastItem - itemCount;
		}

		getChildAt(itemIndex);
		removeAllViews();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			addView(adapter.getView((firstItem + i) % itemCount, null, null));
		}
		updateSelectedIndex();
		if (selectedIndex > pos) {
			scrollByDelta(-itemHeight * (selectedIndex - pos));
		}
		else if (selectedIndex < pos) {
			scrollByDelta(itemHeight * (pos - selectedIndex));
		}
	}

	/**
	 * Called when a tap is confirmed on a row, and when a drag, snap or settle comes to rest, with
	 * the item at selectedIndex.
	 */
	public static interface OnItemSelectedListener {
		void onItemSelected(WheelView wheel, Item item);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	/**
	 * Replaces the background and focus layers found by their resource ids. Each new drawable
	 * takes the bounds of the layer it replaces, and the middle-row inset is then reapplied. A
	 * null argument keeps that layer unchanged.
	 */
	public void setWheelDrawables(Drawable backgroundDrawable,
			Drawable foregroundDrawable) {

		LayerDrawable layers = ((LayerDrawable) getBackground());
		getContext().getResources();

		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(layers.findDrawableByLayerId(
					WHEEL_BKGND_RES_ID).getBounds());
			layers.setDrawableByLayerId(WHEEL_BKGND_RES_ID, backgroundDrawable);
		}

		if (foregroundDrawable != null) {
			foregroundDrawable.setBounds(layers.findDrawableByLayerId(
					WHEEL_FOCUS_RES_ID).getBounds());
			layers.setDrawableByLayerId(WHEEL_FOCUS_RES_ID, foregroundDrawable);
		}

		applyDividerInsets(layers);

	}

	/**
	 * Shrinks the layer at index wheelBackgroundType to the middle row. With itemHeight 40 on a
	 * 200 px wheel, the top inset is 100 - 20 = 80 and the bottom inset is 200 - 120 = 80, leaving
	 * 80 to 120. Skipped until an item height is known.
	 */
	private void applyDividerInsets(LayerDrawable layerDrawable) {
		if (itemHeight <= 0) {
			return;
		}

		int topInset = itemHeight * VISIBLE_ITEMS / 2 - itemHeight / 2;
		int bottomInset = itemHeight * VISIBLE_ITEMS
				- (itemHeight * VISIBLE_ITEMS / 2 + itemHeight / 2);
		layerDrawable.setLayerInset(wheelBackgroundType, 0, topInset, 0,
				bottomInset);
	}

	/**
	 * Scrolls the wheel by the given distance.
	 */
	private boolean scrollByDelta(float deltaY) {

		// Drags that arrive during an animation are dropped.
		if (isScrollRunning) {
			return true;
		}

		// In a normal drag a positive deltaY (finger moving up) becomes a negative step for
		// setCurrentIndexInternal.
		if (!isScrollingEnabled && !isTouchFlinging) {
			// When the direction reverses, the partial offset is measured from the other row
			// boundary. With itemHeight 40, an offset of 10 after SCROLL_UP and a deltaY of -5
			// give 40 - 10 + 5 = 35.
			if (scrollDirection == SCROLL_UP
					&& deltaY < 0) {
				float delta = Math.abs(deltaY);
				scrollOffset = itemHeight - scrollOffset + (int) delta;
				setCurrentIndexInternal((int) delta);
			}
			else if (scrollDirection == SCROLL_DOWN
					&& deltaY > 0) {
				float delta = Math.abs(deltaY);
				scrollOffset = itemHeight - scrollOffset + (int) delta;
				setCurrentIndexInternal((int) -delta);
			}
			else {
				scrollOffset += Math.abs(deltaY);
				setCurrentIndexInternal((int) -deltaY);
			}

		}
		else {
			// Paused at the start and dragging back toward the list: the over-scroll shrinks,
			// clamped at 0, and the stack moves up by the amount removed.
			if (isScrollingEnabled && deltaY >= 0) {

				int newValue = scrollOffset - (int) deltaY;
				float diff = deltaY;

				if (newValue < 0) {
					diff = scrollOffset;
					newValue = 0;
				}
				scrollOffset = newValue;
				offsetChildren((int) -diff);

			}
			else if (isTouchFlinging && deltaY <= 0) {

				float diff = Math.abs(deltaY);
				int newValue = scrollOffset - (int) diff;

				if (newValue < 0) {
					diff = scrollOffset;
					newValue = 0;
				}
				scrollOffset = newValue;
				offsetChildren((int) diff);
			}
			else {
				// Dragging further past a paused edge grows the over-scroll up to
				// doubleItemHeight. With itemHeight 40, an offset of 70 and a 20 px drag stop at
				// 80, moving only 10 px.
				float diff = Math.abs(deltaY);
				int newValue = scrollOffset + (int) diff;

				if (newValue > doubleItemHeight) {
					newValue = doubleItemHeight;
					diff = doubleItemHeight - scrollOffset;
				}

				scrollOffset = newValue;

				if (diff == 0) {
					return true;
				}

				if (isScrollingEnabled) {
					offsetChildren((int) diff);
				}
				else {
					offsetChildren((int) -diff);
				}

			}
		}

		return true;
	}

	/**
	 * Splits the given height evenly over the current children using integer division, so 203 over
	 * 5 children gives each 40. Does nothing when there are no children.
	 */
	public void setItemHeight(int wheelViewHeight) {
		int itemCount = getChildCount();

		for (int i = 0; i < itemCount; i++) {
			TextView child = (TextView) getChildAt(i);
			child.setHeight(wheelViewHeight / itemCount);
		}

	}

	/**
	 * Affects only the current children; rows inflated later by the adapter keep their own width.
	 */
	public void setItemWidth(int width) {
		int itemCount = getChildCount();
		for (int i = 0; i < itemCount; i++) {
			TextView child = (TextView) getChildAt(i);
			child.setWidth(width);
		}
	}
	
	/**
	 * Clears both pause flags first, then scrolls a full window of five rows per action: forward
	 * like a finger-up drag, backward like a finger-down one. It acts only right after a child has
	 * received accessibility focus.
	 */
	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		if (super.performAccessibilityAction(action, arguments)) {
			return true;
		}

		if (!isEnabled()) {
			return false;
		}

		isTouchFlinging = false;
		isScrollingEnabled = false;
		switch (action) {
		case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {

			if (lastAccessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				scrollByDelta(itemHeight * VISIBLE_ITEMS);
				return true;
			}
			else {
				return false;
			}

		}
		case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {

			if (lastAccessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				scrollByDelta(-itemHeight * VISIBLE_ITEMS);
				return true;
			}
			else {
				return false;
			}
		}
		}

		return false;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		// Reports the wheel to accessibility with ScrollView's class name and as scrollable. The
		// actions offered depend on firstItem and lastItem compared with the adapter count.
		info.setClassName(ScrollView.class.getName());
		info.setScrollable(true);

		if (isEnabled()) {
			if (lastAccessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				if (firstItem > 0) {
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);

				}
				if (lastItem < adapter.getCount() - 1) {
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
				}
			}
			else {

				// Without child focus, forward is offered only when the last position is already
				// on screen.
				if (lastItem == adapter.getCount() - 1) {
					info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
				}
			}

		}
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(ScrollView.class.getName());
		event.setScrollable(true);
	}

	@Override
	public boolean onRequestSendAccessibilityEvent(View child,
			AccessibilityEvent event) {

		// Records the type of every child event before passing it up; the scroll actions above
		// depend on it.
		lastAccessibilityEventType = event.getEventType();
		return super.onRequestSendAccessibilityEvent(child, event);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In 2D style two lines bound the middle row, at two and three item heights from the top;
		// 3D style has no dividerPaint and draws no lines.
		if (dividerPaint != null) {
			canvas.drawLine(0, itemHeight * 2, getWidth(), itemHeight * 2,
					dividerPaint);
			canvas.drawLine(0, itemHeight * 3, getWidth(), itemHeight * 3,
					dividerPaint);
		}
	}

	private static final String TAG = "WheelView";

	/* scroll directions */
	private static final int SCROLL_UP = 0;
	private static final int SCROLL_DOWN = 1;

	/**
	 * The number of rows above and below the middle one, 2 for five visible rows; it is also the
	 * child index of the selected row.
	 */
	private static final int PADDING_ITEMS = VISIBLE_ITEMS / 2;

	/**
	 * Snap directions chosen by finishScroll and compared by value in MSG_SNAP.
	 */
	private static final int ANIM_FORWARD = 1037;
	private static final int ANIM_BACKWARD = 1038;

	/**
	 * 2D draws the divider lines and insets layer 1, while 3D draws no lines and insets layer 2.
	 * Drawables are looked up by name at run time. A style that is neither keeps the previous
	 * drawable id and layer index.
	 */
	public void setWheelStyle(int style) {
		wheelStyle = style;

		if (wheelStyle == STYLE_2D) {
			dividerPaint = new Paint();
			dividerPaint.setStrokeWidth(1);
			dividerPaint.setColor(Color.BLACK);
			wheelBackgroundType = 1;
			wheelBgResId = KonyMain.getActContext().getResources().getIdentifier("wheel_bg_2d", "drawable", KonyMain .getActContext().getPackageName() );
			
		} else if (wheelStyle == STYLE_3D) {
			wheelBackgroundType = 2;
			dividerPaint = null;
			wheelBgResId = KonyMain.getActContext().getResources().getIdentifier("wheel_bg_3d", "drawable", KonyMain .getActContext().getPackageName() );
		}
		setBackgroundResource(wheelBgResId);
	}
	
}
