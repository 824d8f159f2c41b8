/*
 * Shows a horizontally swiping ViewPager above an optional centered row of indicator dots, with
 * one dot per page up to a limit set by screen width and maxDots. Layout setters only store
 * margins, height and padding, and refresh() applies them once when it adds the pager and the dot
 * row. Page changes go from the pager into PageChangeListener, which swaps dot images and records
 * currentDot. When scrolling goes idle, it reports that index to the OnIndexChangedListener unless
 * settingPage marks a programmatic move. A PageAdapter subclass supplies the pages and shares
 * selectedIndex and selectable with this view to keep one page view marked selected.
 */
package app.tables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class PagerView extends LinearLayout implements ViewContract,
		CoverFlowCallbacks, Measurable2 {
	/**
	 * Horizontal padding on each side of a dot, so computeDotCount counts it twice per dot.
	 */
	private static final int DOT_PADDING = CellStyle
			.dpToPx(5);
	/**
	 * Default image names used by the constructor and whenever setSelectionText or setTooltip
	 * receive null.
	 */
	private static final String ACTIVE_IMAGE_NAME = "page_indicator_active.png";
	private static final String INACTIVE_IMAGE_NAME = "page_indicator_inactive.png";

	public static final int[] ENABLED_STATE_SET = new int[] { android.R.attr.state_enabled };
	public static final int[] PRESSED_STATE_SET = new int[] { android.R.attr.state_pressed };
	public static final int[] FOCUSED_STATE_SET = new int[] { android.R.attr.state_focused };
	public static final int[] SELECTED_STATE_SET = new int[] { android.R.attr.state_selected };

	private Context context;
	private ViewPager pager;

	private Drawable activeDrawable;
	private Drawable inactiveDrawable;

	private LinearLayout dotContainer;
	private LinearLayout.LayoutParams dotsParams;
	private LinearLayout.LayoutParams containerParams;
	private PageChangeListener pageChangeListener;
	private DotClickListener dotClickListener;

	private PageAdapter adapter;

	/**
	 * Page index whose dot is lit; onPageSelected sets it even when the page has no dot, so every
	 * use checks it against dotCount first.
	 */
	private int currentDot;
	/**
	 * Number of dot children; updateDots keeps it equal to dotContainer's child count.
	 */
	private int dotCount;
	/**
	 * Upper bound on dotCount; it starts at 0, so computeDotCount returns at most 0 until
	 * setMaxDots is called with a positive value.
	 */
	private int maxDots;
	/**
	 * Set by the first refresh(); later refresh() calls return early, and setScrollingEnabled uses
	 * it to add the dot row itself.
	 */
	private boolean attached;
	/**
	 * When true, containerParams gets MATCH_PARENT height and InterceptingPager skips sizing
	 * itself from the first page.
	 */
	private boolean wrapContent;
	/**
	 * Set by setMargins; refresh() applies it as view padding and computeDotCount subtracts its
	 * width.
	 */
	private Rect padding;

	private CellStyle backgroundImage;
	private CellStyle selectedImage;
	private CellStyle disabledImage;
	private CellStyle focusedImage;

	private DimensionsListener listener;
	private CoverFlowCallbacks.OnIndexChangedListener pageStateListener;
	/**
	 * Raised before a programmatic setCurrentItem so the matching idle state is swallowed instead
	 * of reported as a user page change.
	 */
	private boolean settingPage;
	private LayoutIndexMapper dotHitTester;

	/**
	 * The page view currently marked selected; cleared on a new adapter, when selection is
	 * disabled, and when the pager moves far from selectedIndex.
	 */
	private View selectedView;
	private boolean selectable;
	private String inactiveName;
	private String activeName;
	/**
	 * Set by setIndex; the value 1 makes setItems copy the first entry's value into selectedIndex.
	 */
	private int selectionMode;
	
	public TouchListener touchListener;

	public PagerView(Context context, boolean wrapContent) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);

		// InterceptingPager claims horizontal drags so an enclosing scrolling parent does not take
		// them.
		this.pager = new InterceptingPager(context);
		this.pageChangeListener = new PageChangeListener();
		this.pager.setOnPageChangeListener(pageChangeListener);
		// Not applied here; refresh() and setWeight install these params, and setPadding2 edits
		// their margins.
		this.containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				wrapContent ? LinearLayout.LayoutParams.MATCH_PARENT
						: LinearLayout.LayoutParams.WRAP_CONTENT);
		this.wrapContent = wrapContent;
		// Zero height with weight 1 lets the pager take whatever height is left after the dot row,
		// which wraps its content.
		this.dotsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		
	    // Loaded up front because computeDotCount reads both intrinsic widths.
	    activeDrawable = KonyMain.getActContext().getImageDrawable(ACTIVE_IMAGE_NAME);
	    inactiveDrawable = KonyMain.getActContext().getImageDrawable(INACTIVE_IMAGE_NAME);
	}

	public void setDotHitTester(LayoutIndexMapper dotHitTester) {
		this.dotHitTester = dotHitTester;
	}

	public void setStyle(CellStyle skinStyle) {
		Drawable skin = (skinStyle != null) ? skinStyle.createDrawable(true) : null;
		setBackgroundDrawable(skin);
	}

	public void setDefaultStyle(CellStyle skinStyle) {
		this.backgroundImage = skinStyle;
	}

	public CellStyle getBackgroundImage() {
		return backgroundImage;
	}

	public void setHeaderStyle(CellStyle skinStyle) {
		this.selectedImage = skinStyle;
	}

	public CellStyle getSelectedImage() {
		return selectedImage;
	}

	public void setFooterStyle(CellStyle skinStyle) {
		this.disabledImage = skinStyle;
	}

	public CellStyle getDisabledImage() {
		return disabledImage;
	}

	public void setSelectedStyle(CellStyle skinStyle) {
		this.focusedImage = skinStyle;
	}

	public CellStyle getFocusedImage() {
		return focusedImage;
	}

	public void setDimensionsListener(DimensionsListener listener) {
		this.listener = listener;
	}

	@Override
	public void setVisible(boolean isVisible) {
		super.setVisibility(isVisible ? VISIBLE : GONE);
	}
	
	@Override
	public void setAlignment(int visibility) {
	    super.setVisibility(visibility);
	}

	/**
	 * Maps a two-part position to a flat page index through dotHitTester; -1 means no page and is
	 * ignored. settingPage is raised so the programmatic scroll does not report onIndexChanged.
	 */
	public void setSize(int item1, int item2) {
		if (dotHitTester != null) {
			int segmentIndex = dotHitTester.getFlatPosition(item1, item2);
			if (segmentIndex != -1) {
				// Assumes an adapter has been set whenever selection is enabled.
				if (selectable) {
					adapter.selectedIndex = segmentIndex;
				}
				int currentItem = pager.getCurrentItem();
				if (segmentIndex != currentItem) {
					// Not cleared here, because the animated scroll finishes later;
					// onPageScrollStateChanged clears it on reaching idle.
					settingPage = true;
					pager.setCurrentItem(segmentIndex, true);
				}
			}
		}
	}

	@Override
	public void setPadding2(int[] offsets) {
		// offsets must hold left, top, right, bottom; they take effect at the next setLayoutParams
		// from refresh() or setWeight.
		containerParams.leftMargin = offsets[0];
		containerParams.topMargin = offsets[1];
		containerParams.rightMargin = offsets[2];
		containerParams.bottomMargin = offsets[3];
	}

	@Override
	public void setMargins(int[] margins) {
		// Same left, top, right, bottom order, but used as padding inside this view; only
		// refresh() applies it.
		padding = new Rect(margins[0], margins[1], margins[2], margins[3]);
	}

	@Override
	public void setWeight(int weight) {
		// The value becomes the height itself; WRAP_CONTENT here lets InterceptingPager size
		// itself from the first page.
		containerParams.height = weight;
		setLayoutParams(containerParams);
	}

	@Override
	public View getParentView() { return this; }

	@Override
	public View getView2() { return this; }

	@Override
	public void refresh() {
		// Runs its body once, so the pager and dot row are never added a second time, which
		// Android rejects for a child that already has a parent.
		if (attached) {
			return;
		}
		setLayoutParams(containerParams);
		if (padding != null) {
			setPadding(padding.left, padding.top, padding.right,
					padding.bottom);
		}
		// Pager is added before the dot row so the dots sit below the pages in this vertical
		// layout.
		addView(pager, dotsParams);
		if (this.dotContainer != null) {
			addView(dotContainer);
		}
		attached = true;
	}

	@Override
	public void addView2(View child) {

	}

	@Override
	public void removeView2(View child) {
	}

	@Override
	public void reset() {
		this.touchListener = null;
	}

	@Override
	public void update() {
	}

	/**
	 * Keeps dotContainer itself, so a later updateDots rebuilds dots from zero.
	 */
	public void resetDots() {
		if (dotContainer != null) {
			dotContainer.removeAllViews();
		}
		dotCount = 0;
		currentDot = 0;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void setPosition(int idx, int offset) {
	}

	@Override
	public void setIndex(int index) {
		selectionMode = index;
	}

	/**
	 * A String argument picks this overload over View.setTag(Object), so no view tag is stored;
	 * the name is only kept and passed to the adapter.
	 */
	public void setTag(String activeName) {
		this.activeName = activeName;
		if (adapter != null) {
			adapter.setActiveName(activeName);
		}
	}

	public void setHint(String inactiveName) {
		this.inactiveName = inactiveName;
		if (adapter != null) {
			adapter.setInactiveName(inactiveName);
		}
	}

	@Override
	public int getCount3() {
		return 0;
	}

	public void setSelectable(boolean enabled) {
		this.selectable = enabled;
		if (adapter != null) {
			adapter.selectable = enabled;
		}
		// Unmarks the selected page right away so no view stays highlighted while selection is
		// off.
		if (!enabled && selectedView != null) {
			selectedView.setSelected(false);
			selectedView = null;
		}
	}

	@Override
	public void setItems(LinkedHashMap<Integer, Object> elements) {
		// Does nothing before an adapter exists or for a null or empty map.
		if (adapter == null || elements == null || elements.isEmpty()) {
			return;
		}
		if (selectionMode == 1) {
			Iterator<Integer> iter = elements.keySet().iterator();
			if (iter.hasNext()) {
				// The first entry's value must be an Integer page index, or the cast fails.
				adapter.selectedIndex = (Integer) elements.get(iter.next());
			}
		}
	}

	@Override
	public void clearItems() {
	}

	public void setAdapter(PageAdapter adapter) {
		// Old page views belong to the previous adapter, so the remembered selection is dropped.
		selectedView = null;
		this.adapter = adapter;
		if (adapter != null) {
			// The new adapter inherits the current selectable flag.
			adapter.selectable = selectable;
		}
		this.pager.setAdapter(adapter);
	}

	public void setScrollingEnabled(boolean isScrollable) {
		if (isScrollable) {
			// Builds the dot row only once; calling with true again changes nothing.
			if (dotContainer == null) {
				dotClickListener = new DotClickListener();
				dotContainer = new LinearLayout(context);
				dotContainer.setGravity(Gravity.CENTER);

				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				dotContainer.setLayoutParams(params);
				int pad = CellStyle.dpToPx(2);
				dotContainer.setPadding(0, pad, 0, pad);

				dotCount = computeDotCount();
				addDots(dotCount);

				// Lights the dot of the current page only if that page has a dot.
				if (currentDot < dotCount) {
					ImageView imageView = (ImageView) dotContainer
							.getChildAt(currentDot);
					imageView.setImageDrawable(activeDrawable);
				}
				// Before the first refresh(), refresh() adds the row instead.
				if (attached && dotContainer != null) {
					addView(dotContainer);
				}
			}
		} else {
			// Dropping the row means a later enable builds it again and recomputes the count.
			if (dotContainer != null) {
				removeView(dotContainer);
			}
			dotContainer = null;
			dotClickListener = null;
		}
	}

	/**
	 * Adds or removes only at the end, so existing dots keep their tags and images; for example,
	 * going from 3 to 5 dots appends two inactive dots tagged 3 and 4.
	 */
	private void updateDots() {
		int oldDotCount = dotCount;
		int newDotCount = computeDotCount();
		if (newDotCount != oldDotCount) {
			if (newDotCount > oldDotCount) {
				addDots(newDotCount - oldDotCount);
			} else if (newDotCount < oldDotCount) {
				removeDots(oldDotCount - newDotCount);
			}
			dotCount = newDotCount;
		}
	}

	private void addDots(int count) {
		// Starting from the current child count continues tag numbering, so each tag equals its
		// page index for DotClickListener.
		int index = dotContainer.getChildCount();
		for (int i = 0; i < count; i++, index++) {
			ImageView dot = new ImageView(context);
			dot.setImageDrawable(inactiveDrawable);
			dot.setPadding(DOT_PADDING, 0, DOT_PADDING, 0);
			dot.setTag(index);
			dot.setOnClickListener(dotClickListener);
			dot.setContentDescription((i + 1) + " slash " + count);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dotContainer.addView(dot, params);
		}
	}

	private void removeDots(int count) {
		int numViews = dotContainer.getChildCount();
		// Removes from the end; a count larger than the child count removes every dot.
		if (count <= numViews) {
			dotContainer.removeViews(numViews - count, count);
		} else {
			dotContainer.removeViews(0, numViews);
		}
	}

	public void setSelectionText(String selection) {
		// Null restores the default active image.
		if (selection == null) {
			selection = ACTIVE_IMAGE_NAME;
		}
		activeDrawable = KonyMain.getActContext().getImageDrawable(selection);
		if (dotContainer != null) {
			// The new image width can change how many dots fit, so the count is recomputed before
			// the current dot is repainted.
			updateDots();
			if (currentDot < dotContainer.getChildCount()) {
				((ImageView) dotContainer.getChildAt(currentDot))
						.setImageDrawable(activeDrawable);
			}
		}
	}

	public void setTooltip(String tooltip) {
		if (tooltip == null) {
			tooltip = INACTIVE_IMAGE_NAME;
		}
		inactiveDrawable = KonyMain.getActContext().getImageDrawable(tooltip);
		if (dotContainer != null) {
			updateDots();
			// Repaints every dot except the lit one, including dots updateDots just added.
			for (int i = 0; i < dotCount; i++) {
				if (i != currentDot) {
					ImageView view = (ImageView) dotContainer.getChildAt(i);
					view.setImageDrawable(inactiveDrawable);
				}
			}
		}
	}

	/**
	 * Example: screen 1080 px, no margins or padding, inactive dot 20 px wide with DOT_PADDING 10
	 * px gives dotWidth 40 and 27 dots; an active dot 45 px wide gives excess 2, leaving 25, and
	 * maxDots 10 then caps it at 10.
	 */
	private int computeDotCount() {
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float selectedDotWidth = activeDrawable.getIntrinsicWidth();
		float dotWidth = inactiveDrawable.getIntrinsicWidth() + 2
				* DOT_PADDING;
		// Uses the full screen width, not this view's measured width.
		int screenWidth = metrics.widthPixels;
		int containerMargin = containerParams.leftMargin
				+ containerParams.rightMargin;
		int padding = (this.padding != null) ? (this.padding.left + this.padding.right)
				: 0;
		int availableSpace = screenWidth - containerMargin - padding;
		int dotCount = (int) (availableSpace / dotWidth);
		// Room is taken back only when the active dot is at least twice as wide as an inactive
		// one.
		int excess = (int) Math.floor(selectedDotWidth / inactiveDrawable.getIntrinsicWidth());
		if (excess > 1) {
			dotCount -= excess;
		}
		if (dotCount > maxDots) {
			dotCount = maxDots;
		}
		return dotCount;
	}

	public void setMaxDots(int dots) {
		this.maxDots = dots;
		if (dotContainer != null) {
			updateDots();
			// Re-lights the current dot in case the count change left it without the active image.
			if (currentDot < dotCount) {
				ImageView view = (ImageView) dotContainer
						.getChildAt(currentDot);
				view.setImageDrawable(activeDrawable);
			}
		}
	}

	public void setOnIndexChangedListener(CoverFlowCallbacks.OnIndexChangedListener pageStateListener) {
		this.pageStateListener = pageStateListener;
	}

	public void setFocusedStyle(CellStyle skin) {
	}

	public int getCurrentDot() {
		return currentDot;
	}

	/**
	 * Negative pages are clamped to 0; the jump is not animated and is kept from firing
	 * onIndexChanged.
	 */
	public void setCurrentPage(int page) {
		if (page < 0) {
			page = 0;
		}
		if (pager.getCurrentItem() != page) {
			settingPage = true;
			// Unlike setSize, the flag is cleared as soon as this call returns.
			pager.setCurrentItem(page, false);
			settingPage = false;
		}
	}

	public void setOffset(int item1, int item2) {
		setSize(item1, item2);
	}

	@Override
	public int getOffset() {
		// Returns the value stored by setIndex.
		return selectionMode;
	}

	@Override
	public int getSize() {
		// Height of the pager part alone; requires the dot row to exist, that is,
		// setScrollingEnabled(true).
		return getMeasuredHeight() - dotContainer.getMeasuredHeight();
	}

	@Override
	public long getWidthValue() {
		return ConfigReader
				.getLong("SegUIWidth");
	}

	@Override
	public long getHeightValue() {
		return ConfigReader
				.getLong("SegUIHeight");
	}

    public void setTouchListener( TouchListener listener ) {
        touchListener = listener;
    }

	@Override
       public boolean dispatchTouchEvent(MotionEvent event){
		// The listener sees every event before the children, its return value is ignored, and
		// normal dispatch always follows.
		if(touchListener!=null)
			touchListener.onTouch(event);
		return super.dispatchTouchEvent(event);
           
       }
	/*
	 * Interceptor class, intercepts the touch events and prevents the
	 * parent from receiving the events, so that it can properly move left and
	 * right
	 */
	class InterceptingPager extends ViewPager {

		/**
		 * True once the current gesture has moved horizontally past the slop; reset on each
		 * ACTION_DOWN.
		 */
		boolean dragging = false;
		int touchSlop;
		private int downX, downY;
		private int fixedHeight;

		public InterceptingPager(Context c) {
			super(c);
			this.touchSlop = ViewConfiguration.get(c).getScaledTouchSlop();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			boolean result = true;
			try {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_MOVE) {
					// Sent on every down and move, so the parent is kept from intercepting for the
					// whole gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}

				// ViewPager's own interception runs first so its drag tracking stays current; the
				// checks below can only add a true result.
				result = super.onInterceptTouchEvent(event);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					dragging = false;
					downX = (int) event.getX();
					downY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					if (!dragging) {
						final int yDiff = Math.abs(y - downY);
						final int xDiff = Math.abs(x - downX);
						// Example: down at (100, 200), move to (130, 210): xDiff 30 beats yDiff
						// 10, and with a slop of 24 the pager claims the gesture.
						if ((xDiff > yDiff) && (xDiff > touchSlop)) {
							dragging = true;
							return true;
						}
					}
					break;
				}
			} catch (Exception ex) {
			}
			return (result);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = true;
			try {
				// As above, a thrown exception leaves the event reported as handled.
				result = super.onTouchEvent(event);
			} catch (Exception ex) {
			}
			return (result);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    // Once fixedHeight is known, every later pass forces that exact height; it is never
		    // recomputed.
		    if (fixedHeight != 0) {
		        heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
		    }
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		    if (!wrapContent && containerParams.height == LayoutParams.WRAP_CONTENT && fixedHeight == 0
		            && !(PagerView.this.getParent() instanceof FlexLayout)) {
		        View firstPage = getChildAt(0);
		        // Only the content of the first page is measured to get the height.
    		    if (firstPage != null) {
    		        // Each page is assumed to be a ViewGroup, and only its first child is
    		        // measured.
    		        firstPage = ((ViewGroup) firstPage).getChildAt(0);
    		    }
    			if (firstPage != null) {
    				// Mode 0 is UNSPECIFIED, so the child reports its natural height.
    				firstPage.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, 0));
    				fixedHeight = firstPage.getMeasuredHeight();
    			}
    			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.UNSPECIFIED);
    			// With an UNSPECIFIED spec, getDefaultSize returns fixedHeight itself.
    			setMeasuredDimension(getMeasuredWidth(), getDefaultSize(fixedHeight, heightMeasureSpec));
		    }
		    // Inside a FlexLayout parent, each page's FlexLayout is capped to the pager's measured
		    // height and measured again.
		    if (PagerView.this.getParent() instanceof FlexLayout) {
		        for (int i = 0, count = getChildCount(); i < count; ++i) {
		            View child = getChildAt(i);
		            if (child instanceof ContainerLayout) {
		                View grandChild = ((ContainerLayout) child).getChildAt(0);
		                if (grandChild instanceof FlexLayout) {
		                    ((FlexLayout) grandChild).setMaxHeight(getMeasuredHeight());
		                    grandChild.measure(widthMeasureSpec, heightMeasureSpec);
		                }
		            }
		        }
		    }
		}

	}

	/**
	 * Same as setSize but takes a flat page index directly; -1 is ignored.
	 */
	public void selectPage(int position) {
		if (position != -1) {
			if (selectable) {
				adapter.selectedIndex = position;
			}
			int currentItem = pager.getCurrentItem();
			if (position != currentItem) {
				settingPage = true;
				pager.setCurrentItem(position, true);
			}
		}
	}

	/*
	 * Implements the Event Listener Interface for the dotContainer layout
	 */
	public class DotClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Tags hold page indexes; settingPage is not raised, so the idle state after this
			// scroll reports the index.
			int tag = (Integer) v.getTag();
			pager.setCurrentItem(tag, true);
		}
	}

	/*
	 * Implements the Event Listener Interface for the pager which contains all
	 * the pages. Updates the dots when the page is changed and notifies the
	 * selection listener when scrolling stops.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Dims the old dot before lighting the new one; both checks are needed because pages
			// can outnumber dots.
			if (dotContainer != null) {
				if (currentDot < dotCount) {
					ImageView view = (ImageView) dotContainer
							.getChildAt(currentDot);
					view.setImageDrawable(inactiveDrawable);
				}
				if (position < dotCount) {
					ImageView view = (ImageView) dotContainer
							.getChildAt(position);
					view.setImageDrawable(activeDrawable);
				}
			}
			if (selectable) {
				// Example: 3 pager children, selectedIndex 5 and position 2 give a distance of 3,
				// more than 1, so selectedView is dropped.
				int pageOffset = pager.getChildCount();
				int itemsRemoved = Math.abs(adapter.selectedIndex - position);
				if (itemsRemoved > pageOffset / 2) {
					selectedView = null;
				}
			}
			// Updated last so the previous dot could still be found above.
			currentDot = position;
		}

		@Override
		public void onPageScrollStateChanged(final int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// A programmatic move consumes one idle state and reports nothing.
				if (settingPage) {
					settingPage = false;
					break;
				}
				if (pageStateListener != null) {
					pageStateListener.onIndexChanged(currentDot);
				}
				break;
			}
		}

	}

	/*
	 * adapter class for the Views used in pager.
	 */
	public abstract class PageAdapter extends PagerAdapter {
		/**
		 * -1 means no page is selected.
		 */
		public int selectedIndex;
		public boolean selectable;
		public String inactiveName;
		public String activeName;

		public PageAdapter() {
			super();
			selectedIndex = -1;
			// Names are copied at construction; later changes arrive through setTag and setHint.
			inactiveName = PagerView.this.inactiveName;
			activeName = PagerView.this.activeName;
		}

		public void notifyPageSelected(View view, int index, int trigger, boolean selected) {
			IntTriple idx = (IntTriple) view.getTag();
			// Unmarks the previous view so at most one page view is selected.
			if (selectable) {
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				view.setSelected(true);
				selectedView = view;
			}
			// The listener is notified whether or not selection is enabled.
			if (listener != null) {
				listener.onDimensionsChanged(index, trigger, selected);
			}
		}

		public void selectView(View view) {
			// Records the view without changing its selected state.
			selectedView = view;
		}
		
		public void setActiveName(String activeName) {
			this.activeName = activeName;
		}
		
		public void setInactiveName(String inactiveName) {
			this.inactiveName = inactiveName;
		}
	}
}
