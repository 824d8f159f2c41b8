/*
 * Builds and drives a scrollable page container around this layout, with optional header and
 * footer panels and an optional native wrapper that shows title texts. Setters store their values
 * in fields and layout parameter objects, and the first asView call assembles the view tree from
 * them: this layout goes inside a ContainerLayout, optionally inside a NativeContentWidget,
 * optionally inside a RelativeLayout with the two panels. That call returns the outermost view.
 * Scroll requests record a pending state before acting, so a one-shot global layout listener can
 * replay a request made before the container exists or is laid out; after that, scrolls are posted
 * and smooth. Two scroll view classes coordinate touch interception with parent views, and one of
 * them snaps horizontally in page-width steps.
 */
package app.tables;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/**
 * Child views go either into this layout or, when they are AdaptiveLinearLayouts flagged
 * interactive or pressable, into the header or footer panel; asView adds this layout itself to
 * pageContainer.
 */
public class PagerConstants extends AdaptiveLinearLayout {

	// constants for scroll mode
	public static int SCROLL_VERTICAL = 1;

	public static int SCROLL_HORIZONTAL = 2;

	public static int SCROLL_BOTH = 3;

	public static int SCROLL_NESTED = 4;

	// constants which represent the pending scroll state. A pending scroll is
	// issued again after the next global layout.
	public static int STATE_START = 1;

	public static int STATE_END = 2;

	public static int STATE_IDLE = 0;

	public static int STATE_CENTER = 3;

	/**
	 * Scroll mode of the container.
	 */
	private int scrollMode = SCROLL_VERTICAL;

	private int unusedSize;

	private Context context;

	/**
	 * Layout parameters of the wrapper used when header or footer panels are
	 * present.
	 */
	private LinearLayout.LayoutParams wrapperLayoutParams;

	/**
	 * Parameters of the page container or of the native wrapper: setChildWidth and setChildHeight
	 * write their size, and setMargins2 writes their margins when there are no panels.
	 */
	private LinearLayout.LayoutParams contentLayoutParams;

	/**
	 * Parameters of the content view inside the RelativeLayout wrapper; asView adds the BELOW,
	 * ABOVE or ALIGN_PARENT_TOP rules to them.
	 */
	private RelativeLayout.LayoutParams scrollLayoutParams;

	/**
	 * Created as RelativeLayout.LayoutParams in the constructor, and asView casts it back to add
	 * rules, so it must keep that type.
	 */
	private ViewGroup.LayoutParams headerLayoutParams;

	/**
	 * Parameters with which asView adds this layout to pageContainer; setMatchParentHeight
	 * switches their height between MATCH_PARENT and WRAP_CONTENT.
	 */
	private FrameLayout.LayoutParams frameLayoutParams;

	/**
	 * Multiplier for the width.
	 */
	private float widthFraction = 1.0f;

	/**
	 * Flag to indicate the visibility of the scrollbars.
	 */
	private boolean scrollBarsEnabled = true;

	/**
	 * Makes added children focusable and enables the paging gestures.
	 */
	private boolean focusableChildren = false;

	/**
	 * An Android ViewGroup which contains all children.
	 * <p>
	 * Some scrolling logic is wrapped in it.
	 */
	private ContainerLayout pageContainer = null;

	/**
	 * Native wrapper around the page container which shows the title texts.
	 */
	private NativeContentWidget nativeContent = null;

	/**
	 * Flag to indicate if native content is required.
	 * <p>
	 * Defaults to false
	 */
	private boolean useNativeContent = false;

	/**
	 * Callback passed to the native content.
	 */
	private SensorCallback2 contentCallback;

	/**
	 * Defines Scrolling state of the target.
	 */
	private int scrollState;

	/**
	 * The direction target of the pending scroll.
	 */
	private int scrollTarget;

	/**
	 * The target view which need to be made visible in the view port.
	 */
	private View scrollTargetView;

	/**
	 * Applied to pageContainer when it is built, and by setFadingEdgesEnabled after that.
	 */
	private boolean fadingEdgesEnabled = true;

	/**
	 * Pixel length for 12 dp; it is applied only once fadingEdgeLengthSet is true, so until then
	 * the container keeps its own default length.
	 */
	private int fadingEdgeLength = CellStyle.dpToPx(12);

	private boolean fadingEdgeLengthSet = false;

	/**
	 * False until the first global layout after asView; while false the scroll methods scroll at
	 * once, and afterwards they post the scroll and animate it.
	 */
	private boolean smoothScroll = false;

	/**
	 * RelativeLayout that holds the content view and both panels; it is created on the first
	 * asView call, and only when hasPanels is true.
	 */
	private RelativeLayout scrollWrapper;

	private LinearLayout leftPanel;

	private LinearLayout rightPanel;

	/**
	 * Set by addChildView and addChildViewAt when a child is routed to a panel; asView,
	 * setMargins2, setChildHeight, setWeight and setVisibilityValue read it to choose between the
	 * wrapper params and the content params.
	 */
	private boolean hasPanels = false;

	/**
	 * When true the content is aligned to the wrapper top instead of below the header panel, so
	 * the two overlap.
	 */
	private boolean headerAtTop = false;

	/**
	 * When true the content is not laid out above the footer, and in a WRAP_CONTENT wrapper the
	 * footer is stacked below the header instead of below the content.
	 */
	private boolean footerAtBottom = false;

	private ViewGroup.LayoutParams footerLayoutParams;

	/**
	 * View ids used as anchors in the RelativeLayout rules built in asView.
	 */
	private static final int LEFT_PANEL_ID = 111;

	private static final int RIGHT_PANEL_ID = 222;

	private static final int CONTENT_PANEL_ID = 333;

	/**
	 * Visibility requested while pageContainer does not exist yet; asView applies it to the view
	 * it returns.
	 */
	private int pendingVisibility = View.VISIBLE;

	/**
	 * Passed to the container at build time and updated through setFocusableCompat.
	 */
	private boolean scrollBarsVisible = true;

	private String titleText = null;

	private String subtitleText = null;

	private String summaryText = null;

	private String footnoteText = null;

	private CellStyle titleStyle = null;

	private CellStyle subtitleStyle = null;

	@Override
	public View asView() {
		// Once the tree is built, the same outermost view is returned: the wrapper if there are
		// panels, else the native wrapper, else the container.
		if (pageContainer != null) {
			if (hasPanels)
				return scrollWrapper;
			if (useNativeContent)
				return nativeContent;
			return pageContainer;
		}

		// Modes 1 to 4 all fall through into one build path; the mode only matters through
		// setScrollDirection below.
		switch (scrollMode) {
		case 1:

		case 2:

		case 3:

		case 4:

			// Allocate the Page Container
			pageContainer = new ContainerLayout(context);
			pageContainer.setId(CONTENT_PANEL_ID);
			pageContainer.setScrollContainer(true);
			// On API 16 and later, an accessibility exclusion set on this layout is copied to the
			// container; the native wrapper and the panel wrapper repeat the same check below.
			if ((KonyMain.sdkVersion >= 16) && (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO)) {
				pageContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			if (scrollBarsEnabled) {
				pageContainer.setHorizontalScrollBarEnabled(true);
				pageContainer.setVerticalScrollBarEnabled(true);
			} else {
				pageContainer.setHorizontalScrollBarEnabled(false);
				pageContainer.setVerticalScrollBarEnabled(false);
			}

			// setting fadingedges flag
			if (fadingEdgesEnabled) {
				pageContainer.setVerticalFadingEdgeEnabled(true);
				pageContainer.setHorizontalFadingEdgeEnabled(true);
			} else {
				pageContainer.setVerticalFadingEdgeEnabled(false);
				pageContainer.setHorizontalFadingEdgeEnabled(false);
			}

			// Without an explicit size the container's own fading edge length is left alone.
			if (fadingEdgeLengthSet) {
				pageContainer.setFadingEdgeLength(fadingEdgeLength);
			}
			pageContainer.setChildrenFocusable(focusableChildren);
			pageContainer.setScrollDirection(scrollMode);
			pageContainer.setScrollBarsVisible(scrollBarsVisible);
			// This layout becomes the container's child, sized by frameLayoutParams.
			pageContainer.addView(this, frameLayoutParams);
		default:
			break;
		}
		View topMost = pageContainer;
		pageContainer.setLayoutParams(contentLayoutParams);

		// With native content, the NativeContentWidget wraps the container and becomes the view to
		// place; when there are panels it takes the wrapper's scroll params, because it is the
		// view added to the RelativeLayout.
		if (useNativeContent) {
			if (hasPanels) {
				nativeContent = new NativeContentWidget(context, true, true, scrollLayoutParams);
			} else {
				nativeContent = new NativeContentWidget(context, true, true, contentLayoutParams);
			}
			if ((KonyMain.sdkVersion >= 16) && (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO)) {
				nativeContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			topMost = nativeContent;
			// The container is switched out of standalone mode while it sits inside the native
			// wrapper; without native content but with panels it is put in panel mode instead.
			pageContainer.setStandaloneMode(false);
			if (scrollMode == 1) {
				nativeContent.setScrollDirection(1);
			}
			nativeContent.setPageContainer(pageContainer);
			nativeContent.setContentCallback(contentCallback);
			// Texts and styles set before the wrapper existed are pushed to it now.
			applyTexts();
		} else if (hasPanels) {
			pageContainer.setPanelMode(true);
		}
		// The one-shot listener is registered on the inner top view before any panel wrapping, so
		// pending scrolls run after that view's first layout.
		runAfterLayout(topMost);

		// The header is pinned to the wrapper top, and the content sits below the header unless
		// headerAtTop is set.
		if (hasPanels) {
			if (scrollWrapper == null) {
				scrollWrapper = new RelativeLayout(context);

				scrollWrapper.setLayoutParams(wrapperLayoutParams);
			}

			((RelativeLayout.LayoutParams) headerLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (!headerAtTop) {
				scrollLayoutParams.addRule(RelativeLayout.BELOW, LEFT_PANEL_ID);
			} else {
				scrollLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			// With a fixed wrapper height the footer is pinned to the bottom, and the content ends
			// above it unless footerAtBottom is set; with WRAP_CONTENT there is no bottom to pin
			// to, so the footer is stacked below the header or the content.
			if (wrapperLayoutParams.height != LayoutParams.WRAP_CONTENT) {
				((RelativeLayout.LayoutParams) footerLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				if (!footerAtBottom)
					scrollLayoutParams.addRule(RelativeLayout.ABOVE, RIGHT_PANEL_ID);
			} else {

				((RelativeLayout.LayoutParams) footerLayoutParams).addRule(RelativeLayout.BELOW,
						footerAtBottom ? LEFT_PANEL_ID : CONTENT_PANEL_ID);
			}
			// The panels are added after the content, so where they overlap it (headerAtTop or
			// footerAtBottom) they draw above it.
			scrollWrapper.addView(topMost, scrollLayoutParams);
			scrollWrapper.addView(leftPanel);
			scrollWrapper.addView(rightPanel);
			if ((KonyMain.sdkVersion >= 16) && (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO)) {
				scrollWrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			topMost = scrollWrapper;
		}
		// Applies any visibility set before the tree existed.
		topMost.setVisibility(pendingVisibility);
		return topMost;
	}

	/**
	 * Creates the layout parameters and the header and footer panels.
	 */
	public PagerConstants(Context context) {
		// Both panels start GONE and become visible when addChildView routes a child into them.
		super(context);
		this.context = context;
		contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		scrollLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		wrapperLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		leftPanel = new LinearLayout(context);
		leftPanel.setId(LEFT_PANEL_ID);
		headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftPanel.setOrientation(LinearLayout.VERTICAL);
		leftPanel.setLayoutParams(headerLayoutParams);
		leftPanel.setVisibility(View.GONE);

		rightPanel = new LinearLayout(context);
		rightPanel.setOrientation(LinearLayout.VERTICAL);
		rightPanel.setId(RIGHT_PANEL_ID);
		footerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightPanel.setLayoutParams(footerLayoutParams);
		rightPanel.setVisibility(View.GONE);
	}

	/**
	 * Issues the pending scroll again once the view has been laid out.
	 */
	private void runAfterLayout(final View view) {
		// The listener is attached only if the tree observer is alive; otherwise no pending scroll
		// is replayed and smoothScroll stays false.
		if (view.getViewTreeObserver().isAlive()) {
			class PendingScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
				@Override
				public void onGlobalLayout() {
					// Replays the last requested kind of scroll with the stored target, then
					// switches to smooth mode and removes itself, so it runs exactly once.
					if (scrollState == STATE_START) {
						scrollToAxis(scrollTarget);
					} else if (scrollState == STATE_END) {
						scrollToEdge(scrollTarget);
					} else if (scrollState == STATE_CENTER) {
						scrollToChild(scrollTargetView);
					}
					smoothScroll = true;
					scrollState = STATE_IDLE;
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
			view.getViewTreeObserver().addOnGlobalLayoutListener(new PendingScrollLayoutListener());
		}
	}

	@Override
	public View getEmptyView() {
		return pageContainer;
	}

	/**
	 * Applies the background and the layout parameters once.
	 */
	@Override
	public void applyLayoutOnce() {
		// layoutApplied is inherited state; once it is set, later calls do nothing.
		if (layoutApplied)
			return;
		updateBackground();
		if (!useNativeContent && (pageContainer != null))
			pageContainer.setLayoutParams(contentLayoutParams);
		if (useNativeContent && nativeContent != null)
			nativeContent.applyLayoutParams(contentLayoutParams);

		layoutApplied = true;
	}

	@Override
	public void setMatchParentHeight(boolean matchParent) {
		if (matchParent) {
			frameLayoutParams.height = LayoutParams.MATCH_PARENT;
		} else {
			frameLayoutParams.height = LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Posted to the container so that requestLayout on this layout runs on a later message, after
	 * the new params have been set.
	 */
	class RequestLayoutRunnable implements Runnable {
		public void run() {
			requestLayout();
		}
	}

	public Runnable layoutRequester = new RequestLayoutRunnable();

	@Override
	public void setChildWidth(int width) {
		// Without a native wrapper the params are reassigned to the container and a relayout of
		// this layout is posted; with one, the wrapper applies them itself. Before asView only the
		// field changes, and the value is used at build time.
		contentLayoutParams.width = width;
		if (!useNativeContent && (pageContainer != null)) {
			pageContainer.setLayoutParams(contentLayoutParams);
			pageContainer.post(layoutRequester);
		} else {
			if (useNativeContent && nativeContent != null)
				nativeContent.applyLayoutParams(contentLayoutParams);
		}
	}

	/**
	 * Sets the margins to the {@link LayoutParams} object.
	 * 
	 * @param margins
	 *            leftMargin, topMargin, rightMargin, bottomMargin
	 */
	@Override
	public void setMargins2(int[] margins) {
		// margins must hold at least four values in left, top, right, bottom order; a shorter
		// array throws ArrayIndexOutOfBoundsException.
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		// With panels the margins go on the wrapper, so header, content and footer shift together.
		if (hasPanels) {
			wrapperLayoutParams.setMargins(left, top, right, bottom);
		} else
			((ViewGroup.MarginLayoutParams) contentLayoutParams).setMargins(left,
					top, right, bottom);
	}

	/**
	 * Setter for scroll mode.
	 * 
	 * @param scrollMode
	 */
	public void setScrollMode(int scrollMode) {
		this.scrollMode = scrollMode;
	}

	/**
	 * This method is to set the child height
	 */
	@Override
	public void setChildHeight(int height) {
		// With panels the height belongs to the whole wrapper; the relayout is posted to the
		// container so it runs after the new params are set. Before asView, only the params object
		// changes.
		if (hasPanels) {
			wrapperLayoutParams.height = height;
			if (pageContainer != null && scrollWrapper != null) {
				scrollWrapper.setLayoutParams(wrapperLayoutParams);
				class RelayoutWrapperTask implements Runnable {
					public void run() {
						if (pageContainer != null) {
							pageContainer.requestLayout();
						}
					}

				}
				pageContainer.post(new RelayoutWrapperTask());
			}
		} else {
			contentLayoutParams.height = height;
			if (!useNativeContent && (pageContainer != null)) {
				pageContainer.setLayoutParams(contentLayoutParams);
				class RelayoutContentTask implements Runnable {
					public void run() {
						if (pageContainer != null) {
							pageContainer.requestLayout();
						}
					}

				}
				pageContainer.post(new RelayoutContentTask());
			} else
			if (useNativeContent && nativeContent != null)
				nativeContent.applyLayoutParams(contentLayoutParams);
		}
	}

	/**
	 * Sets the width fraction used when measuring.
	 * 
	 * @param widthFraction
	 */
	public void setWidthFraction(float widthFraction) {
		this.widthFraction = widthFraction;
	}

	/**
	 * Sets the weight on the layout parameters and resets their width to zero.
	 */
	public void setWeight(float weight) {
		// A zero width with a weight lets a horizontal LinearLayout parent share its spare width
		// by weight; for example, weights 1 and 2 split 300 px into 100 and 200.
		if (hasPanels) {
			wrapperLayoutParams.width = 0;
			wrapperLayoutParams.weight = weight;
		} else {
			contentLayoutParams.width = 0;
			contentLayoutParams.weight = weight;
		}
	}

	@Override
	public void onMeasure(int wSpec, int hSpec) {
		// In horizontal orientation with the inherited adherePercentage flag, the width is forced
		// to the larger of the display width times widthFraction and times percent: a 1080 px
		// display with fraction 0.5 and percent 0.25 gives EXACTLY 540.
		if (getOrientation() == LinearLayout.HORIZONTAL) {
			if (adherePercentage) {
				wSpec = MeasureSpec.makeMeasureSpec(Math.max((int) (KonyMain.getActContext().getDisplayWidth() * widthFraction),
						(int) (KonyMain.getActContext().getDisplayWidth() * percent)), MeasureSpec.EXACTLY);
			}
		} else if (scrollMode == SCROLL_VERTICAL || scrollMode == SCROLL_BOTH) {
			// In vertical or both mode the children are measured unconstrained and the width
			// becomes the widest child, raised to a display-based floor (widthFraction when
			// adherePercentage is set, percent otherwise): children of 300 and 700 px on a 1080
			// display with percent 0.5 give EXACTLY 700.
			measureChildren(0, 0);
			int maxWidth = 0;
			for (int index = 0; index < getChildCount(); index++) {
				int width = getChildAt(index).getMeasuredWidth();
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
			if (adherePercentage) {
				maxWidth = Math.max(maxWidth, (int) (KonyMain.getActContext().getDisplayWidth() * widthFraction));
			} else {
				maxWidth = Math.max(maxWidth, (int) (KonyMain.getActContext().getDisplayWidth() * percent));
			}
			wSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
		}
		// Other cases, such as horizontal or nested mode in vertical orientation, pass the
		// incoming width spec through unchanged.
		super.onMeasure(wSpec, hSpec);
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Setter for scroll bar state.
	 * <p>
	 * Has effect on whether the scroll bars are shown or not
	 * 
	 * @param scrollBarsEnabled
	 *            true == active, false == inactive
	 */
	public void setScrollBarsEnabled(boolean scrollBarsEnabled) {
		// The value is stored for a later build and applied at once if the container exists.
		this.scrollBarsEnabled = scrollBarsEnabled;
		if (pageContainer != null) {
			pageContainer.setHorizontalScrollBarEnabled(this.scrollBarsEnabled);
			pageContainer.setVerticalScrollBarEnabled(this.scrollBarsEnabled);
		}
	}

	public void setFocusableChildren(boolean focusableChildren) {
		this.focusableChildren = focusableChildren;
	}

	public void setHeaderAtTop(boolean top) {
		headerAtTop = top;
	}

	public void setFooterAtBottom(boolean bottom) {
		footerAtBottom = bottom;
	}

	@Override
	public void addChildView(View child) {
		// Focusability is applied before routing, so panel children receive it too.
		if (focusableChildren) {
			child.setFocusable(true);
		}
		if (child instanceof AdaptiveLinearLayout) {
			AdaptiveLinearLayout childLayout = (AdaptiveLinearLayout) child;
			// Interactive children go to the header panel and pressable ones to the footer panel;
			// because isInteractive is checked first, a child that is both goes to the header.
			// Panel children are stretched to the panel width.
			if (childLayout.isInteractive()) {
				leftPanel.setVisibility(View.VISIBLE);
				hasPanels = true;
				childLayout.setChildWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
				leftPanel.addView(child);
			} else if (childLayout.isPressable()) {
				rightPanel.setVisibility(View.VISIBLE);
				hasPanels = true;
				childLayout.setChildWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
				rightPanel.addView(child);

			} else {
				super.addChildView(child);
			}
		} else {
			super.addChildView(child);
		}

	}

	@Override
	public void addChildViewAt(View child, int index) {
		if (child instanceof AdaptiveLinearLayout) {
			AdaptiveLinearLayout childLayout = (AdaptiveLinearLayout) child;
			if (childLayout.isInteractive()) {
				leftPanel.setVisibility(View.VISIBLE);
				hasPanels = true;
				// An index past the panel's end is clamped so the child is appended; unlike
				// addChildView, this path neither sets focusability nor stretches the child's
				// width.
				int count = leftPanel.getChildCount();
				if (index > count) {
					index = count;
				}
				leftPanel.addView(child, index);
			} else if (childLayout.isPressable()) {
				rightPanel.setVisibility(View.VISIBLE);
				hasPanels = true;
				int count = rightPanel.getChildCount();
				if (index > count) {
					index = count;
				}
				rightPanel.addView(child, index);

			} else {
				super.addChildViewAt(child, index);
			}
		} else {
			super.addChildViewAt(child, index);
		}

	}

	/**
	 * Scrolls the container to the position of the given view.
	 */
	private void scrollPanelToView(final ContainerLayout panelToScroll, final View v) {
		if (v == null) {
			return;
		}
		// Uses the view's left and top within its parent as scroll offsets; for example, a child
		// at top 600 scrolls the container to y 600.
		int dx = v.getLeft();
		int dy = v.getTop();
		if (panelToScroll != null && pageContainer != null) {
			if (smoothScroll) {
				panelToScroll.smoothScrollTo(dx, dy);
			} else {
				panelToScroll.scrollTo(dx, dy);
			}
			scrollState = STATE_IDLE;
		}
	}

	/**
	 * Method to scroll to a given child view so that it can be made to vissible in the current
	 * view port.
	 * 
	 * @param target
	 */
	public void scrollToChild(final View target) {
		// State and target are recorded first, so the layout listener can replay the request if
		// the container is missing or not yet laid out.
		scrollState = STATE_CENTER;
		scrollTargetView = target;
		if (pageContainer == null) {
			return;
		}
		final ContainerLayout panelToScroll = pageContainer;
		// Before the first layout the scroll happens at once; afterwards it is posted so it runs
		// after pending layout work, and invalidate forces a redraw.
		if (!smoothScroll) {
			scrollPanelToView(panelToScroll, target);
		} else {
			class ScrollPanelToViewTask implements Runnable {
				public void run() {
					if (panelToScroll != null) {
						invalidate();

						scrollPanelToView(panelToScroll, target);
					}
				}
			}

			panelToScroll.post(new ScrollPanelToViewTask());
		}
	}

	/**
	 * Scrolls the container back to its start; in both-direction mode the offset
	 * of the other axis is kept.
	 */
	private void scrollPanelToAxis(final ContainerLayout panelToScroll, final int target) {
		// Both offsets default to 0; only in SCROLL_BOTH mode is the other axis kept. With scrollX
		// 300, scrollY 500 and target SCROLL_VERTICAL, the result is scrollTo(0, 500).
		int dx = 0;
		int dy = 0;
		if (panelToScroll != null && pageContainer != null) {
			if (scrollMode == SCROLL_BOTH) {
				if (target == SCROLL_VERTICAL) {
					dy = panelToScroll.getScrollY();
				} else if (target == SCROLL_HORIZONTAL) {
					dx = panelToScroll.getScrollX();
				}
			}
			if (smoothScroll) {
				panelToScroll.smoothScrollTo(dx, dy);
				scrollState = STATE_IDLE;
			} else {
				panelToScroll.scrollTo(dx, dy);
			}
		}
	}

	/**
	 * Scrolls the container to its start for the given direction.
	 * 
	 * @param target
	 */
	public void scrollToAxis(final int target) {
		// Recorded before the null check for the same replay reason as in scrollToChild.
		scrollState = STATE_START;
		scrollTarget = target;
		if (pageContainer == null) {
			return;
		}
		final ContainerLayout panelToScroll = pageContainer;
		if (!smoothScroll) {
			scrollPanelToAxis(panelToScroll, target);
		} else {
			class ScrollPanelToAxisTask implements Runnable {
				public void run() {
					if (panelToScroll != null) {
						invalidate();

						scrollPanelToAxis(panelToScroll, target);
					}
				}
			}

			panelToScroll.post(new ScrollPanelToAxisTask());
		}
	}

	/**
	 * Private method which scrolls the edge of scrolled pages to view port.
	 * 
	 * @param target
	 */
	private void scrollPanelToEdge(final ContainerLayout panelToScroll, final int target) {
		int width, height, dx = 0, dy = 0;
		// Needs the container's first child to be measured; with no child nothing happens.
		if (panelToScroll != null && panelToScroll.getChildCount() != 0 && pageContainer != null) {
			width = panelToScroll.getChildAt(0).getMeasuredWidth();
			height = panelToScroll.getChildAt(0).getMeasuredHeight();
			// contentRight and contentBottom are the viewport's far edges in content coordinates;
			// when an edge already equals the child's size the method returns. For example, child
			// width 2000, viewport 800 and scrollX 1200 give 2000, so nothing scrolls.
			int contentRight = panelToScroll.getScrollX() + panelToScroll.getMeasuredWidth();
			int contentBottom = panelToScroll.getScrollY() + panelToScroll.getMeasuredHeight();
			if (scrollMode == SCROLL_VERTICAL) {
				if (contentRight == width) {
					return;
				}
				dx = width;

			} else if (scrollMode == SCROLL_HORIZONTAL) {
				if (contentBottom == height) {
					return;
				}
				dy = height;

			} else if (scrollMode == SCROLL_BOTH) {
				// In SCROLL_BOTH, a single-axis target keeps the other axis's current offset, and
				// SCROLL_BOTH moves both; any other target leaves dx and dy at 0.
				if (target == SCROLL_VERTICAL) {
					if (contentRight == width) {
						return;
					}
					dx = width;
					dy = panelToScroll.getScrollY();
				} else if (target == SCROLL_HORIZONTAL) {
					if (contentBottom == height) {
						return;
					}
					dx = panelToScroll.getScrollX();
					dy = height;
				} else if (target == SCROLL_BOTH) {
					if (contentRight == width && contentBottom == height) {
						return;
					}
					dx = width;
					dy = height;
				}
			} else if (scrollMode == SCROLL_NESTED) {
				if (contentRight == width) {
					return;
				}
				dx = width;
			}
			// Offsets beyond the scroll range are clamped by scrollTo and smoothScrollTo, so using
			// the full child size reaches the end.
			if (smoothScroll) {
				panelToScroll.smoothScrollTo(dx, dy);
				scrollState = STATE_IDLE;
			} else {
				panelToScroll.scrollTo(dx, dy);
			}
		}
	}

	/**
	 * Scrolls the container to its end for the given direction.
	 * 
	 * @param target
	 */
	public void scrollToEdge(final int target) {
		// Recorded before the null check, so a request made before asView is replayed by the
		// layout listener.
		scrollState = STATE_END;
		scrollTarget = target;
		if (pageContainer == null) {
			return;
		}
		final ContainerLayout panelToScroll = pageContainer;
		if (!smoothScroll) {
			scrollPanelToEdge(panelToScroll, target);
		} else {
			class ScrollPanelToEdgeTask implements Runnable {
				public void run() {
					invalidate();

					scrollPanelToEdge(panelToScroll, target);
				}
			}

			panelToScroll.post(new ScrollPanelToEdgeTask());
		}
	}

	public void setExtraOption(boolean enabled) {
		// not used by this container
	}

	public void setContentCallback(SensorCallback2 callback) {
		// Setting a callback is what turns on native content; it must happen before asView, which
		// decides on the wrapper when it builds the tree.
		useNativeContent = true;
		contentCallback = callback;
	}

	public void setFadingEdgesEnabled(boolean enabled) {
		fadingEdgesEnabled = enabled;
		if (pageContainer != null) {
			pageContainer.setHorizontalFadingEdgeEnabled(enabled);
			pageContainer.setVerticalFadingEdgeEnabled(enabled);
		}

	}

	/**
	 * length is given in dp and converted to pixels; the flag makes later builds apply it too.
	 */
	public void setFadingEdgeSize(int length) {
		fadingEdgeLength = CellStyle.dpToPx(length);
		fadingEdgeLengthSet = true;
		if (pageContainer != null) {
			pageContainer.setFadingEdgeLength(fadingEdgeLength);
		}

	}

	@Override
	public void releaseResources() {
		// pageContainer is cleared so a later asView takes the build path again; the panel and
		// wrapper references are kept.
		if (pageContainer != null) {
			pageContainer.removeAllViews();
		}
		if (leftPanel != null) {
			leftPanel.removeAllViews();
		}
		if (rightPanel != null) {
			rightPanel.removeAllViews();
		}

		scrollTargetView = null;
		pageContainer = null;
		super.releaseResources();
	}

	/**
	 * @return the horizontal scroll offset of the container, 0 without one
	 */
	@Override
	public int getScrollMode() {
		if (pageContainer == null) {
			return 0;
		}
		return pageContainer.getScrollX();
	}

	/**
	 * @return the vertical scroll offset of the container, 0 without one
	 */
	@Override
	public int getScrollOffset() {
		if (pageContainer == null) {
			return 0;
		}
		return pageContainer.getScrollY();
	}

	/**
	 * @param dx
	 *            the target horizontal scroll position in pixels
	 * @param dy
	 *            the target vertical scroll position in pixels
	 */
	public void scrollContentTo(int dx, int dy) {
		// Immediate scroll that leaves scrollState and smoothScroll untouched; it does nothing
		// before asView.
		if (pageContainer != null) {
			pageContainer.scrollTo(dx, dy);
		}
	}

	/**
	 * Called from asView once the native wrapper exists; before that the setters only store the
	 * values.
	 */
	private void applyTexts() {
		if (useNativeContent && nativeContent != null) {
			nativeContent.setTitleText(titleText);
			nativeContent.setSubtitleText(subtitleText);
			nativeContent.setSummaryText(summaryText);
			nativeContent.setFootnoteText(footnoteText);
			nativeContent.setTitleStyle(titleStyle);
			nativeContent.setSubtitleStyle(subtitleStyle);
		}
	}

	public void setTitleText(String title) {
		// The field is cleared first, so a null argument or an unresolved key leaves no title; the
		// argument is looked up through LocaleStore.getString as a one-element array, and the
		// result is stored in its place.
		titleText = null;
		if (title != null) {
			String pageTitle = (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(
					new Object[] { title });
			if (pageTitle != null && pageTitle.length() >= 0)
				titleText = pageTitle;
		}
		if (useNativeContent && nativeContent != null) {
			nativeContent.setTitleText(titleText);
		}
	}

	public void setSubtitleText(String subtitle) {
		// Resolved the same way as the title.
		subtitleText = null;
		if (subtitle != null) {
			String pageSubtitle = (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(
					new Object[] { subtitle });
			if (pageSubtitle != null && pageSubtitle.length() >= 0)
				subtitleText = pageSubtitle;
		}
		if (useNativeContent && nativeContent != null) {
			nativeContent.setSubtitleText(subtitleText);
		}
	}

	public void setSummaryText(String summary) {
		// Resolved the same way as the title.
		summaryText = null;
		if (summary != null) {
			String pageSummary = (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(
					new Object[] { summary });
			if (pageSummary != null && pageSummary.length() >= 0)
				summaryText = pageSummary;
		}
		if (useNativeContent && nativeContent != null) {
			nativeContent.setSummaryText(summaryText);
		}
	}

	public void setFootnoteText(String footnote) {
		// Resolved the same way as the title.
		footnoteText = null;
		if (footnote != null) {
			String pageFootnote = (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[] { footnote });			
			if (pageFootnote != null && pageFootnote.length() >= 0)
				footnoteText = pageFootnote;
		}
		if (useNativeContent && nativeContent != null) {
			nativeContent.setFootnoteText(footnoteText);
		}
	}

	public void setTitleStyle(CellStyle style) {
		titleStyle = style;
		if (useNativeContent && nativeContent != null) {
			nativeContent.setTitleStyle(titleStyle);
		}
	}

	public void setSubtitleStyle(CellStyle style) {
		subtitleStyle = style;
		if (useNativeContent && nativeContent != null) {
			nativeContent.setSubtitleStyle(subtitleStyle);
		}
	}

	@Override
	public void setVisibilityValue(int visibility) {
		// Applies to this layout and to whichever view asView returned; before the tree exists the
		// value waits in pendingVisibility.
		setVisibility(visibility);
		if (pageContainer != null) {
			if (hasPanels) {
				scrollWrapper.setVisibility(visibility);
			} else if (useNativeContent) {
				nativeContent.setVisibility(visibility);
			} else {
				pageContainer.setVisibility(visibility);
			}
		} else {
			pendingVisibility = visibility;
		}
	}

	@Override
	public void setFocusableCompat(boolean focusableCompat) {
		// Toggles scroll bar visibility on the container, acting only when the value actually
		// changes.
		if (focusableCompat != scrollBarsVisible) {
			scrollBarsVisible = focusableCompat;

			if (pageContainer != null) {
				pageContainer.setScrollBarsVisible(scrollBarsVisible);
			}
		}
	}

	// Scroll view that keeps its parent from intercepting touch events while it
	// can still scroll.
	public class NestedScrollView extends ScrollView {
		public NestedScrollView(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Every intercept check asks the parent to stop intercepting, so once touch reaches
			// this view the parent does not take the gesture from it.
			boolean retValue = super.onInterceptTouchEvent(ev);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return retValue;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				// The bottom is reached when scrollY plus the view height equals the height of
				// child 0; for example, child 2000, view 800 and scrollY 1200.
				if (((getParent() != null && getScrollY() + getMeasuredHeight() != getChildAt(0).getMeasuredHeight()) || getScrollY() == 0)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
			}
			// continue normal processing of the event and let the child view process
			// the event as well
			boolean returnVal = super.onTouchEvent(ev);

			// deactivate parent container is the scrollview is at top or bottom and the
			// finger is sliding on the scrollview
			if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
				// scrollview is bottom or top, touching continuously
				if (getScrollY() + getMeasuredHeight() == getChildAt(0).getMeasuredHeight() || getScrollY() == 0) {
					// At either end the parent may intercept again and the event is reported as
					// unhandled, so an outer scroller can continue the gesture.
					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
			}
			return returnVal;
		}

		@Override
		public void requestChildFocus(View child, View focused) {
			// Requests without a focused view are ignored
			if (KonyMain.sdkVersion >= 25 && focused == null) {
				return;
			}
			super.requestChildFocus(child, focused);
		}
	}

	public class PagingScrollView extends HorizontalScrollView {
		private GestureDetector mGestureDetector;

		/**
		 * Minimum finger travel in pixels for a swipe or fling to count.
		 */
		private static final int SWIPE_DISTANCE = 5;

		/**
		 * Minimum horizontal fling speed, in pixels per second as reported by GestureDetector.
		 */
		public static final float FLING_VELOCITY = 200;

		/**
		 * Latched on a mostly vertical move and cleared on up or cancel.
		 */
		private boolean verticalDragging;

		private float downY;

		private float downX;

		private int touchSlop;

		public PagingScrollView(Context context) {
			super(context);
			// The slop is read through the outer layout's context.
			touchSlop = ViewConfiguration.get(PagerConstants.this.context).getScaledTouchSlop();

			// The detector exists only if focusableChildren was true when this view was created.
			if (PagerConstants.this.focusableChildren) {
				mGestureDetector = new GestureDetector(new FlingListener());
			}
		}

		public class FlingListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					// Scrolls by the rest of a page width: on an 1000 px view, a leftward fling of
					// 300 px scrolls by 700, and a rightward one of 300 px scrolls by -700.
					if ((e1.getX() - e2.getX()) > SWIPE_DISTANCE && Math.abs(velocityX) > FLING_VELOCITY) {
						int scrollX = PagingScrollView.this.getMeasuredWidth() - (int) (e1.getX() - e2.getX());
						PagingScrollView.this.smoothScrollBy(scrollX, 0);
						return true;
					} else if ((e2.getX() - e1.getX()) > SWIPE_DISTANCE && Math.abs(velocityX) > FLING_VELOCITY) {
						int scrollX = PagingScrollView.this.getMeasuredWidth() + (int) (e1.getX() - e2.getX());
						PagingScrollView.this.smoothScrollBy(-scrollX, 0);
						return true;
					}
				} catch (Exception e) {
					Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
				}
				return false;
			}
		}

		/**
		 * Index of the page snapped to on the last release, derived from scrollX.
		 */
		private int currentPage = 0;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				downX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				verticalDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int yDiff = (int) Math.abs(event.getY() - downY);
				int xDiff = (int) Math.abs(event.getX() - downX);
				// With a touch slop of 24 the threshold is 9 px, so yDiff 12 against xDiff 5 marks
				// a vertical drag.
				if (yDiff > touchSlop - 15 && yDiff > xDiff) {
					verticalDragging = true;
				}
				break;
			default:
				break;
			}

			// Vertical drags are handed to the parent and not consumed; any other move blocks the
			// parent from intercepting.
			if (getParent() != null) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (verticalDragging) {
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}

			// ScrollView handling runs first; in paging mode a fling, or the snap on release,
			// replaces its result.
			boolean result = super.onTouchEvent(event);
			if (PagerConstants.this.focusableChildren) {
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					int featureWidth = getMeasuredWidth();
					// Snaps to a page boundary: with width 1000 and scrollX 1700, a rightward
					// swipe gives (1700+200)/1000 = page 1 at 1000, and otherwise (1700+800)/1000
					// = page 2 at 2000.
					if ((event.getX() - downX) > SWIPE_DISTANCE) {
						// if swipe right
						currentPage = (int) ((scrollX + (featureWidth * 0.2)) / featureWidth);
					} else {
						currentPage = (int) ((scrollX + (featureWidth * 0.8)) / featureWidth);
					}
					smoothScrollTo((currentPage) * featureWidth, 0);
					return true;
				}
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// At either horizontal end the parent may intercept again and the move is reported
				// as unhandled.
				if ((getScrollX() + getMeasuredWidth() == getChildAt(0).getMeasuredWidth()) || getScrollX() == 0) {
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					return false;
				}
			}
			return result;
		}

	}
}
