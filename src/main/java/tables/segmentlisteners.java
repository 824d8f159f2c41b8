/*
 * A RecyclerView subclass that shows rows with a pinned section header drawn over them, plus
 * pull-to-refresh header and push-to-refresh footer views whose text and margins are driven by a
 * PullRefreshHandler and a SensorCallback2. Scrolling and measuring feed the first visible
 * position, minus sectionBase, into updateSectionOverlay. That method asks a SegUISectionProvider
 * for the overlay view, then lays it out and moves it, and dispatchDraw and dispatchTouchEvent
 * then paint it and route touches to it. Touch interception decides between this list and its
 * parent by drag direction and by canScrollInDirection. Most refresh methods dereference the
 * header and footer views, so setRefreshCallbacks (which calls initRefreshHelper) must run before
 * them.
 */
package tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tables.*;
import com.solvavo.android.KonyMain;

/**
 * The list keeps its own LinearLayout.LayoutParams and overlay state. It assumes a
 * LinearLayoutManager wherever it reads visible positions.
 */
public class segmentlisteners
  extends RecyclerView
  implements ScriptCore, Measurable2, ScrollHelper
{
  /**
   * getSectionState returns these values as literals: 0 when no section applies, 2 when the
   * queried row is itself the section's position, and 1 otherwise.
   */
  public static final int STATE_HIDDEN = 0;
  public static final int STATE_SHOWN_BOTTOM = 2;
  public static final int STATE_SHOWN_TOP = 1;
  public static final String TAG = "KonyRecyclerSegUI";
  /**
   * Receives scroll reports from notifyScroll(int, int, int, boolean).
   */
  private SegUIScrollCallback scrollCallback;
  /**
   * Filled only by setPaddingValues, which copies as many entries as it is given, so an array
   * longer than four throws.
   */
  private int[] paddingValues = new int[4];
  /**
   * Makes applyLayoutParams run once; margin changes made after that reach the view only through
   * setLayoutHeight.
   */
  private boolean layoutApplied = false;
  /**
   * Shared, mutable params: setMarginValues, setLayoutHeight and setWrapContent all edit this one
   * object.
   */
  private LinearLayout.LayoutParams layoutParams;
  private boolean pullEnabled;
  // android.R.attr.state_selected, state_enabled, state_pressed and state_focused
  public static final int[] STATE_SELECTED = { 16842913 };
  public static final int[] STATE_ENABLED = { 16842910 };
  public static final int[] STATE_PRESSED = { 16842919 };
  public static final int[] STATE_FOCUSED = { 16842908 };
  /**
   * Set by setWrapContent. It changes how onMeasure treats an unspecified height, and it arms the
   * pre-draw height fix.
   */
  private boolean wrapContent = false;
  /**
   * Section position the overlay was last laid out for; -1 forces updateSectionOverlay to fetch
   * and lay out the section view again.
   */
  private int currentSectionPosition = -1;
  public ItemMoveListener eventListener;
  public RecyclerBaseAdapter adapter;
  /**
   * Holds only the most recently added decoration; its divider size is read by computeChecksum and
   * checkFooterVisible.
   */
  public RecyclerView.ItemDecoration itemDecoration = null;
  public int headerOffset = 0;
  /**
   * Pinned overlay view; it is drawn in dispatchDraw and hit-tested first in dispatchTouchEvent.
   */
  private View sectionView;
  private boolean overlayVisible;
  /**
   * Count of leading adapter rows before section data; it is subtracted from the first visible
   * position before section lookups, and updateHeaderHeight adds one for the refresh header.
   */
  private int sectionBase = 0;
  public RecyclerView.OnScrollListener scrollListener;
  private SegUISectionProvider sectionProvider;
  private SensorCallback2 refreshCallbacks;
  private PullRefreshHandler refreshHelper;
  /**
   * Header and footer each nest as container, then content, then text; margins are set on the
   * content layout to slide it in and out of view.
   */
  private LinearLayout headerContainer;
  private LinearLayout headerContent;
  private TextView headerText;
  private LinearLayout footerContainer;
  private LinearLayout footerContent;
  private TextView footerText;
  private CellStyle headerStyle;
  private CellStyle footerStyle;
  private Drawable headerBackground;
  private Drawable footerBackground;
  private final String defaultPullText;
  private final String defaultPushText;
  private final String defaultReleaseText;
  private String pullText;
  private String releaseText;
  private String pushText;
  private String footerReleaseText;
  public int headerHeight;
  public int footerHeight;
  /**
   * lastTouch values track the previous event for per-move deltas, while touchStart values hold
   * the down position for total drag distance.
   */
  private float lastTouchY;
  private int touchSlop;
  private float lastTouchX;
  private float touchStartX;
  private float touchStartY;
  public boolean layoutOnChange;
  private int scrollOffset;
  public TouchListener touchListener;
  /**
   * Set on any nonzero vertical scroll delta, up or down, and cleared when scrolling goes idle; it
   * gates the scroll-end status.
   */
  private boolean scrollingDown;
  /**
   * Set on touch down and cleared when the first scroll after it reports scroll start, so
   * dispatchTouchEvent can tell whether a drag became a scroll.
   */
  private boolean touchDown;
  private SegUIStatusListener statusListener;
  private RecyclerView.OnScrollListener statusScrollListener;

  public segmentlisteners(Context paramContext)
  {
    super(paramContext);
    // Keeps the pinned section in step with scrolling by recomputing it from the first visible row
    // after each scroll.
    class SectionScrollListener
      extends RecyclerView.OnScrollListener
    {
      public int scrollState = 0;

      public void onScrollStateChanged(RecyclerView paramRecyclerView, int paramInt)
      {
        super.onScrollStateChanged(paramRecyclerView, paramInt);
        this.scrollState = paramInt;
      }

      public void onScrolled(RecyclerView paramRecyclerView, int paramInt1, int paramInt2)
      {
        super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
        // The first visible adapter position minus sectionBase gives the position within section
        // data; for example, first visible 4 with one header row gives 3.
        segmentlisteners.this.updateSectionOverlay(((LinearLayoutManager)segmentlisteners.this.getLayoutManager()).findFirstVisibleItemPosition() - segmentlisteners.this.sectionBase);
      }
    }
    // Created here but registered only by attachScrollListener, and removed again by
    // detachScrollListener and reset.
    this.scrollListener = new SectionScrollListener();
    this.defaultPullText = "Pull to refresh";
    this.defaultPushText = "Push to refresh";
    this.defaultReleaseText = "Release to refresh";
    this.pullText = "Pull to refresh";
    this.releaseText = "Release to refresh";
    this.pushText = "Push to refresh";
    this.footerReleaseText = "Release to refresh";
    this.headerHeight = 0;
    this.footerHeight = 0;
    this.layoutOnChange = false;
    this.scrollOffset = 0;
    this.touchDown = false;
    setVerticalFadingEdgeEnabled(false);
    setHorizontalFadingEdgeEnabled(false);
    setDrawingCacheBackgroundColor(0);
    setFocusableInTouchMode(false);
    // Both dimensions match the parent, and there is a margin of 2 on every side until
    // setMarginValues replaces them.
    this.layoutParams = new LinearLayout.LayoutParams(-1, -1);
    this.layoutParams.topMargin = 2;
    this.layoutParams.leftMargin = 2;
    this.layoutParams.rightMargin = 2;
    this.layoutParams.bottomMargin = 2;
    // Minimum movement, in pixels for this display, before a drag is treated as a scroll in
    // onInterceptTouchEvent.
    this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  public View getSelfView()
  {
    return this;
  }

  public void setRecyclerAdapter(RecyclerBaseAdapter paramRecyclerBaseAdapter)
  {
    // When leading header rows exist, any overlay from the previous data is hidden before the new
    // adapter arrives.
    if (this.sectionBase > 0)
      setSectionVisibility(false);
    setDescendantFocusability(262144);
    this.adapter = paramRecyclerBaseAdapter;
    super.setAdapter(paramRecyclerBaseAdapter);
  }

  /**
   * One-shot: later calls do nothing, even if margins or height have changed since.
   */
  public void applyLayoutParams()
  {
    if (this.layoutApplied)
      return;
    setLayoutParams(this.layoutParams);
    this.layoutApplied = true;
  }

  /**
   * Returns the list to an unconfigured state: section offset zero, overlay cleared, both scroll
   * listeners removed, and drawable callbacks detached so the backgrounds no longer call back into
   * this view. The header and footer containers are dropped, but the content and text views stay
   * referenced.
   */
  public void reset()
  {
    this.sectionBase = 0;
    detachScrollListener();
    if (this.statusScrollListener != null)
      removeOnScrollListener(this.statusScrollListener);
    setOnFocusChangeListener(null);
    clearDisappearingChildren();
    if (this.headerBackground != null)
      this.headerBackground.setCallback(null);
    if (this.footerBackground != null)
      this.footerBackground.setCallback(null);
    this.headerContainer = null;
    this.footerContainer = null;
    this.touchListener = null;
  }

  /**
   * true maps to VISIBLE (0) and false to GONE (8), so a hidden list also gives up its layout
   * space.
   */
  public void setVisibleFlag(boolean paramBoolean)
  {
    int i;
    if (paramBoolean)
      i = 0;
    else
      i = 8;
    super.setVisibility(i);
  }

  public void setVisibilityValue(int paramInt)
  {
    super.setVisibility(paramInt);
  }

  /**
   * Focusability in touch mode is switched on only for the requestFocus call, so later taps do not
   * move focus here.
   */
  public void requestFocusCompat()
  {
    setFocusableInTouchMode(true);
    requestFocus();
    setFocusableInTouchMode(false);
  }

  /**
   * Expects at least four values in the order left, top, right, bottom; they reach the view only
   * when the params are next applied.
   */
  public void setMarginValues(int[] paramArrayOfInt)
  {
    this.layoutParams.leftMargin = paramArrayOfInt[0];
    this.layoutParams.topMargin = paramArrayOfInt[1];
    this.layoutParams.rightMargin = paramArrayOfInt[2];
    this.layoutParams.bottomMargin = paramArrayOfInt[3];
  }

  public void setPaddingValues(int[] paramArrayOfInt)
  {
    for (int i = 0; i < paramArrayOfInt.length; i++)
      this.paddingValues[i] = paramArrayOfInt[i];
  }

  /**
   * Applies the whole shared params object, margins included, then posts a requestLayout so it
   * runs after the current layout pass.
   */
  public void setLayoutHeight(int paramInt)
  {
    this.layoutParams.height = paramInt;
    setLayoutParams(this.layoutParams);
    class ResetTask
      implements Runnable
    {
      ResetTask()
      {
      }

      public void run()
      {
        segmentlisteners.this.requestLayout();
      }
    }
    post(new ResetTask());
  }

  /**
   * Records the decoration before adding it; a DividerItemDecoration also sets headerOffset to its
   * divider size.
   */
  public void addItemDecoration(RecyclerView.ItemDecoration paramItemDecoration)
  {
    this.itemDecoration = paramItemDecoration;
    if ((paramItemDecoration instanceof DividerItemDecoration))
      this.headerOffset = ((DividerItemDecoration)paramItemDecoration).getDividerSize();
    super.addItemDecoration(paramItemDecoration);
  }

  /**
   * Measures the header content at its natural height and hides it behind a negative top margin of
   * that height, so it sits above the first row until pulled. Each call adds one to sectionBase,
   * so calling it twice shifts section lookups by two rows.
   */
  public void updateHeaderHeight()
  {
    measureView(this.headerContent);
    this.headerHeight = this.headerContent.getMeasuredHeight();
    if (this.refreshHelper != null)
      this.refreshHelper.setCurrentOffset(this.headerHeight);
    layoutHeaderMargin(-this.headerHeight);
    this.sectionBase += 1;
  }

  /**
   * Returns null once reset has dropped the container or before setRefreshCallbacks built it.
   */
  public View getHeaderView()
  {
    if (this.headerContainer != null)
      return this.headerContainer;
    return null;
  }

  public View getFooterView()
  {
    if (this.footerContainer != null)
      return this.footerContainer;
    return null;
  }

  /**
   * Like updateHeaderHeight but for the bottom: it uses a negative bottom margin and makes the
   * footer INVISIBLE (4), which keeps its space; sectionBase is not changed.
   */
  public void updateFooterHeight()
  {
    measureView(this.footerContent);
    this.footerHeight = this.footerContent.getMeasuredHeight();
    if (this.refreshHelper != null)
      this.refreshHelper.setMaxOffset(this.footerHeight);
    layoutFooterMargin(-this.footerHeight);
    this.footerContainer.setVisibility(4);
  }

  /**
   * A list that wraps its rows takes their height at its next drawing, and again after each change
   * of its adapter's data (GrowObserver).
   */
  public void setWrapContent(boolean paramBoolean)
  {
    // The observer is registered only on a false-to-true change; the observer's own call passes
    // true while already true, so it never registers another.
    if ((paramBoolean) && (!this.wrapContent))
      getAdapter().registerAdapterDataObserver(new GrowObserver());
    this.wrapContent = paramBoolean;
    if (paramBoolean)
    {
      // Wrap-content height goes into the shared params; installPreDrawListener then sets the real
      // height before drawing.
      this.layoutParams.height = -2;
      installPreDrawListener();
    }
  }

  /**
   * Every kind of data change funnels into onChanged, which re-arms the one-shot height fix while
   * wrapping is on.
   */
  private class GrowObserver
    extends RecyclerView.AdapterDataObserver
  {
    public void onChanged()
    {
      if (segmentlisteners.this.wrapContent)
        segmentlisteners.this.setWrapContent(true);
    }

    public void onItemRangeChanged(int paramInt1, int paramInt2)
    {
      onChanged();
    }

    public void onItemRangeInserted(int paramInt1, int paramInt2)
    {
      onChanged();
    }

    public void onItemRangeRemoved(int paramInt1, int paramInt2)
    {
      onChanged();
    }
  }

  /**
   * Adds a one-shot pre-draw hook that sizes the list to the sum of its rows' measured heights.
   */
  private void installPreDrawListener()
  {
    class DrawListener
      implements ViewTreeObserver.OnPreDrawListener
    {
      DrawListener()
      {
      }

      public boolean onPreDraw()
      {
        if ((segmentlisteners.this.getAdapter() != null) && (segmentlisteners.this.wrapContent))
        {
          // Loops over the adapter count, but getChildAt returns null past the attached children,
          // so only laid-out rows count; for example, 10 items with 4 attached rows of 50 px give
          // 200.
          int j = segmentlisteners.this.getAdapter().getItemCount();
          int i = 0;
          for (int k = 0; k < j; k++)
          {
            View localView = segmentlisteners.this.getChildAt(k);
            if (localView != null)
              i += localView.getMeasuredHeight();
          }
          ViewGroup.LayoutParams localLayoutParams = segmentlisteners.this.getLayoutParams();
          localLayoutParams.height = i;
          segmentlisteners.this.setLayoutParams(localLayoutParams);
          class DrawTask
            implements Runnable
          {
            DrawTask()
            {
            }

            public void run()
            {
              segmentlisteners.this.requestLayout();
            }
          }
          segmentlisteners.this.post(new DrawTask());
        }
        // Removing itself makes the fix run once per install; returning false skips this frame so
        // the next one draws at the new height.
        segmentlisteners.this.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
      }
    }
    getViewTreeObserver().addOnPreDrawListener(new DrawListener());
  }

  public void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  /**
   * Sums the current, laid-out heights of attached children, not measured ones; for example, rows
   * of 40, 60 and 40 give 140.
   */
  public void updateHeight()
  {
    int i = 0;
    for (int j = 0; j < getChildCount(); j++)
      i += getChildAt(j).getHeight();
    ViewGroup.LayoutParams localLayoutParams = getLayoutParams();
    localLayoutParams.height = i;
    setLayoutParams(localLayoutParams);
    class ReTask
      implements Runnable
    {
      ReTask()
      {
      }

      public void run()
      {
        segmentlisteners.this.requestLayout();
      }
    }
    post(new ReTask());
  }

  /**
   * Reports the wrap-content flag, not any refresh state.
   */
  public boolean isRefreshing()
  {
    return this.wrapContent;
  }

  /**
   * Width and height come from configuration keys, not from the view's measurement.
   */
  public long getWidthValue()
  {
    return ConfigReader.getLong("SegUIWidth");
  }

  public long getHeightValue()
  {
    return ConfigReader.getLong("SegUIHeight");
  }

  public void dispatchDraw(Canvas paramCanvas)
  {
    // The overlay is drawn after the rows, so it covers whatever row scrolls under it.
    super.dispatchDraw(paramCanvas);
    if ((this.overlayVisible) && (this.sectionView != null))
    {
      View localView = this.sectionView;
      drawChild(paramCanvas, localView, getDrawingTime());
    }
  }

  public Object[] getExtraParams()
  {
    return null;
  }

  public int getTopOffset()
  {
    return 0;
  }

  public void setSectionProvider(SegUISectionProvider paramSegUISectionProvider)
  {
    this.sectionProvider = paramSegUISectionProvider;
  }

  public void setSectionBase(int paramInt)
  {
    this.sectionBase = paramInt;
  }

  /**
   * The provider is asked with the absolute adapter position (sectionBase + position), and its
   * answer is compared with the relative position; for example, sectionBase 1, position 5 and a
   * provider answer of 5 return 2. A provider must be set whenever rows exist.
   */
  public int getSectionState(int paramInt)
  {
    int i = getChildCount();
    if ((paramInt < 0) || (i == 0))
      return 0;
    int j = this.sectionProvider.getSectionPosition(this.sectionBase + paramInt);
    if (j == -1)
      return 0;
    if ((j != -1) && (paramInt == j))
      return 2;
    return 1;
  }

  public void attachScrollListener()
  {
    addOnScrollListener(this.scrollListener);
  }

  /**
   * Clearing the overlay and its position makes the next update fetch the section view again.
   */
  public void detachScrollListener()
  {
    this.sectionView = null;
    this.currentSectionPosition = -1;
    removeOnScrollListener(this.scrollListener);
  }

  public void setSectionVisibility(boolean paramBoolean)
  {
    if (this.sectionView == null)
      return;
    if (paramBoolean)
    {
      this.sectionView.setVisibility(0);
      return;
    }
    this.sectionView.setVisibility(8);
  }

  /**
   * The given view becomes the overlay, measured at the list's exact width with unbounded height
   * and placed at the top-left; a FlexLayout is also capped at the list's own measured height.
   */
  private void layoutOverlay(View paramView)
  {
    if (paramView == null)
      return;
    this.sectionView = paramView;
    if ((this.sectionView instanceof FlexLayout))
    {
      ((FlexLayout)this.sectionView).setMeasureFromContent(true);
      ((FlexLayout)this.sectionView).setMaxHeight(getMeasuredHeight());
    }
    measureChild(this.sectionView, View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
    View localView = this.sectionView;
    localView.layout(0, 0, localView.getMeasuredWidth(), this.sectionView.getMeasuredHeight());
  }

  /**
   * Resetting currentSectionPosition forces the next overlay update to re-measure the section view
   * at the new width. The layout manager must be a LinearLayoutManager. A list that wraps its
   * rows (setWrapContent) keeps the height that its layout manager measures from them, all of
   * them where its parent sets no limit (a scrolling form).
   */
  public void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, this.wrapContent && View.MeasureSpec.getMode(paramInt2) == View.MeasureSpec.UNSPECIFIED ? 0 : paramInt2);
    // Lists outside a FlexLayout that do not wrap their rows override the measured size with
    // measureSelf.
    if (!(getParent() instanceof FlexLayout) && !this.wrapContent)
      measureSelf(paramInt1, paramInt2);
    this.currentSectionPosition = -1;
    if (this.sectionProvider != null)
    {
      LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)getLayoutManager();
      // Width may have changed, so the overlay is re-laid out for the current first visible row.
      updateSectionOverlay(localLinearLayoutManager.findFirstVisibleItemPosition() - this.sectionBase);
    }
  }

  /**
   * For each dimension in unspecified mode (0), the first child's measured size is used; otherwise
   * the spec size is kept. For example, exact width 720 with an unspecified height and a 720x96
   * first row gives 720x96. With no children, unspecified dimensions become 0.
   */
  private void measureSelf(int paramInt1, int paramInt2)
  {
    if (getLayoutManager() == null)
      return;
    int i = View.MeasureSpec.getMode(paramInt1);
    int j = View.MeasureSpec.getMode(paramInt2);
    paramInt1 = View.MeasureSpec.getSize(paramInt1);
    paramInt2 = View.MeasureSpec.getSize(paramInt2);
    int k = 0;
    int m = 0;
    if ((getChildCount() > 0) && (i == 0 || j == 0))
    {
      View localView = getChildAt(0);
      k = localView.getMeasuredWidth();
      m = localView.getMeasuredHeight();
    }
    if (i == 0)
      paramInt1 = k;
    if (j == 0)
      paramInt2 = m;
    setMeasuredDimension(paramInt1, paramInt2);
  }

  /**
   * The position is relative to section data. The state of the next row decides the case: 2 means
   * the next row starts a section, so the overlay is pushed up as it arrives; 1 keeps the overlay
   * pinned at the top; 0, a negative position or no provider hides it.
   */
  public void updateSectionOverlay(int paramInt)
  {
    if ((paramInt >= 0) && (this.sectionProvider != null))
    {
      switch (getSectionState(paramInt + 1))
      {
      default:
        break;
      case 2:
        if (this.sectionProvider == null)
          return;
        if (this.sectionView == null)
        {
          View localView1 = this.sectionProvider.getSectionView(paramInt);
          if (localView1 != null)
          {
            layoutOverlay(localView1);
            this.overlayVisible = true;
          }
        }
        View localView2 = getChildAt(0);
        if (localView2 == null)
          break;
        int m = localView2.getBottom();
        int k = 0;
        if (this.sectionView != null)
          k = this.sectionView.getHeight();
        // push the pinned section up while the next section reaches it
        int offset;
        // For example, a first row bottom of 30 and an overlay height of 48 give an offset of -18,
        // so the overlay slides up by 18 px.
        if (m < k)
          offset = m - k;
        else
          offset = 0;
        int position = this.sectionProvider.getSectionPosition(paramInt);
        // A new section needs its own view, fetched and measured again before it is positioned.
        if (this.currentSectionPosition != position)
        {
          View localView3 = this.sectionProvider.getSectionView(paramInt);
          if (localView3 != null)
            layoutOverlay(localView3);
        }
        // Layout is redone only when the top changes, so steady scrolling within a section costs
        // nothing.
        if ((this.sectionView != null) && (this.sectionView.getTop() != offset))
        {
          View localView4 = this.sectionView;
          localView4.layout(0, offset, this.sectionView.getMeasuredWidth(), this.sectionView.getMeasuredHeight() + offset);
        }
        this.currentSectionPosition = position;
        this.overlayVisible = true;
        break;
      case 1:
        if (this.sectionProvider == null)
          return;
        int sectionPosition = this.sectionProvider.getSectionPosition(paramInt);
        if (this.currentSectionPosition != sectionPosition)
        {
          View localView5 = this.sectionProvider.getSectionView(paramInt);
          if (localView5 != null)
            layoutOverlay(localView5);
        }
        else if ((this.sectionView != null) && (this.sectionView.getTop() != 0))
        {
          View localView6 = this.sectionView;
          localView6.layout(0, 0, this.sectionView.getMeasuredWidth(), this.sectionView.getMeasuredHeight());
        }
        this.currentSectionPosition = sectionPosition;
        this.overlayVisible = true;
        break;
      case 0:
        this.overlayVisible = false;
      }
      return;
    }
    this.overlayVisible = false;
  }

  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }

  /**
   * Runs 200 ms later so the list has a width. The index is clamped to itemCount minus childCount;
   * for example, 50 items, 10 attached rows and a request of 45 give 40. The adapter must be set
   * by the time the task runs.
   */
  public void preMeasureSection(int paramInt)
  {
    if (this.sectionProvider != null)
    {
      class PreTask
        implements Runnable
      {
        PreTask()
        {
        }

        public void run()
        {
          int j = segmentlisteners.this.adapter.getItemCount() - segmentlisteners.this.getChildCount();
          int i = paramInt;
          if (paramInt <= j)
            i = paramInt;
          else
            i = j;
          View localView;
          if (segmentlisteners.this.sectionProvider != null)
            localView = segmentlisteners.this.sectionProvider.getSectionView(i);
          else
            localView = null;
          if ((localView != null) && (segmentlisteners.this.getMeasuredWidth() > 0))
            segmentlisteners.this.measureChild(localView, View.MeasureSpec.makeMeasureSpec(segmentlisteners.this.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
        }
      }
      postDelayed(new PreTask(), 200L);
    }
  }

  public void setTouchEnabled(boolean paramBoolean)
  {
    this.pullEnabled = paramBoolean;
  }

  public void setScrollCallback(SegUIScrollCallback paramSegUIScrollCallback)
  {
    this.scrollCallback = paramSegUIScrollCallback;
  }

  /**
   * Forwards the first two values and the flag; the third int is not passed on.
   */
  public void notifyScroll(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    if (this.scrollCallback != null)
      this.scrollCallback.onScrolledCallback(paramInt1, paramInt2, paramBoolean);
  }

  public void setBackgroundStyle(CellStyle paramSkinStyle)
  {
    if (paramSkinStyle != null)
      setBackgroundDrawable(paramSkinStyle.createDrawable(true));
    else
      setBackgroundDrawable(null);
  }

  /**
   * Default look for header and footer text when no style is given.
   */
  private void styleTextView(TextView paramTextView)
  {
    if (paramTextView == null)
      return;
    paramTextView.setTextColor(getResources().getColor(17170444));
    paramTextView.setTextSize(14.0F);
    paramTextView.setTypeface(Typeface.DEFAULT, 0);
    paramTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
  }

  /**
   * Works before the header views exist by storing the drawable, which createHeaderViews applies
   * later. Once they exist, the header is measured again because the style can change its height,
   * and the refresh helper gets the new offset.
   */
  public void setHeaderStyle(CellStyle paramSkinStyle)
  {
    this.headerStyle = paramSkinStyle;
    if (paramSkinStyle != null)
    {
      this.headerBackground = paramSkinStyle.createBackgroundDrawable();
      applyHeaderStyle();
    }
    else
    {
      this.headerBackground = null;
      styleTextView(this.headerText);
    }
    if (this.headerContent == null)
      return;
    measureView(this.headerContent);
    this.headerHeight = this.headerContent.getMeasuredHeight();
    if (this.refreshHelper != null)
      this.refreshHelper.setCurrentOffset(this.headerHeight);
  }

  /**
   * Footer counterpart of setHeaderStyle; the new height goes to the helper's max offset.
   */
  public void setFooterStyle(CellStyle paramSkinStyle)
  {
    this.footerStyle = paramSkinStyle;
    if (paramSkinStyle != null)
    {
      this.footerBackground = paramSkinStyle.createBackgroundDrawable();
      applyFooterStyle();
    }
    else
    {
      this.footerBackground = null;
      styleTextView(this.footerText);
    }
    if (this.footerContent == null)
      return;
    measureView(this.footerContent);
    this.footerHeight = this.footerContent.getMeasuredHeight();
    if (this.refreshHelper != null)
      this.refreshHelper.setMaxOffset(this.footerHeight);
  }

  /**
   * Text color is set from the style separately from applyStyleNoColor. With no background
   * drawable, only the default background color is set.
   */
  private void applyHeaderStyle()
  {
    TextView localTextView = this.headerText;
    if (localTextView != null)
      if (this.headerBackground != null)
      {
        this.headerText.setBackgroundDrawable(this.headerBackground);
        if (this.headerStyle != null)
        {
          this.headerText.setTextColor(this.headerStyle.getTextColor());
          this.headerStyle.applyStyleNoColor(this.headerText);
        }
      }
      else
      {
        this.headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
      }
  }

  private void applyFooterStyle()
  {
    TextView localTextView = this.footerText;
    if (localTextView != null)
      if (this.footerBackground != null)
      {
        this.footerText.setBackgroundDrawable(this.footerBackground);
        if (this.footerStyle != null)
        {
          this.footerText.setTextColor(this.footerStyle.getTextColor());
          this.footerStyle.applyStyleNoColor(this.footerText);
        }
      }
      else
      {
        this.footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
      }
  }

  /**
   * Each call builds new header and footer views and a new PullRefreshHandler.
   */
  public void setRefreshCallbacks(SensorCallback2 paramSensorCallback2)
  {
    this.refreshCallbacks = paramSensorCallback2;
    initRefreshHelper();
  }

  /**
   * Views are made with the application context and given fixed ids. The footer text reuses the
   * header text's LayoutParams object, so a change to one changes both. Only the footer content
   * gets the default background color.
   */
  private void createHeaderViews()
  {
    Context localContext = KonyMain.getAppContext();
    this.headerContainer = new LinearLayout(localContext);
    this.headerContainer.setId(549);
    this.headerContainer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    this.headerContent = new LinearLayout(localContext);
    this.headerContent.setId(550);
    this.headerContent.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    this.headerText = new TextView(localContext);
    this.headerText.setId(551);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
    localLayoutParams.gravity = 16;
    this.headerText.setLayoutParams(localLayoutParams);
    this.headerText.setGravity(19);
    this.headerText.setPadding(25, 3, 0, 3);
    if (this.headerBackground != null)
      applyHeaderStyle();
    else
      styleTextView(this.headerText);
    this.headerContent.addView(this.headerText);
    this.headerContainer.addView(this.headerContent);
    this.footerContainer = new LinearLayout(localContext);
    this.footerContainer.setId(552);
    this.footerContainer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    this.footerContent = new LinearLayout(localContext);
    this.footerContent.setId(553);
    this.footerContent.setBackgroundColor(Color.argb(255, 234, 243, 248));
    this.footerContent.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    this.footerText = new TextView(localContext);
    this.footerText.setId(554);
    this.footerText.setLayoutParams(localLayoutParams);
    this.footerText.setGravity(19);
    this.footerText.setPadding(25, 3, 0, 3);
    if (this.footerBackground != null)
      applyFooterStyle();
    else
      styleTextView(this.footerText);
    this.footerContent.addView(this.footerText);
    this.footerContainer.addView(this.footerContent);
  }

  /**
   * The helper starts from the current heights, which stay 0 until updateHeaderHeight and
   * updateFooterHeight measure the new views, so those must follow this call.
   */
  public void initRefreshHelper()
  {
    createHeaderViews();
    this.refreshHelper = new PullRefreshHandler(this);
    this.refreshHelper.setPullStart(1);
    this.refreshHelper.setCurrentOffset(this.headerHeight);
    this.refreshHelper.setMaxOffset(this.footerHeight);
    this.refreshHelper.setScrollState(0);
    this.refreshHelper.setPullState(4);
  }

  /**
   * A view with no params is treated as match-parent width and wrap height. Against a zero
   * unspecified parent spec, width stays unconstrained unless it is fixed; height is exact only
   * when fixed and positive, otherwise it is the content's natural height.
   */
  private void measureView(View paramView)
  {
    ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
    Object localObject = localLayoutParams;
    if (localLayoutParams == null)
      localObject = new ViewGroup.LayoutParams(-1, -2);
    int j = ViewGroup.getChildMeasureSpec(0, 0, ((ViewGroup.LayoutParams)localObject).width);
    int i = ((ViewGroup.LayoutParams)localObject).height;
    if (i > 0)
      i = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.EXACTLY);
    else
      i = View.MeasureSpec.makeMeasureSpec(0, 0);
    paramView.measure(j, i);
  }

  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    // The touch listener and the refresh helper see every intercepted event before any decision is
    // made here.
    if (this.touchListener != null)
      this.touchListener.onTouch(paramMotionEvent);
    float f2 = paramMotionEvent.getY();
    float f1 = paramMotionEvent.getX();
    Object localObject = this.refreshHelper;
    if (localObject != null)
      ((PullRefreshHandler)localObject).handleTouchDown(paramMotionEvent);
    localObject = this.refreshCallbacks;
    if ((localObject != null) && (paramMotionEvent.getAction() == 0))
      ((SensorCallback2)localObject).onUpdate();
    switch (paramMotionEvent.getAction())
    {
    default:
      break;
    case 2:
      // Total distance from the down point decides the drag's direction; the per-event step gives
      // the direction passed to canScrollInDirection.
      int j = (int)Math.abs(f2 - this.touchStartY);
      int i = (int)Math.abs(f1 - this.touchStartX);
      boolean bool = canScrollInDirection((int)(f2 - this.lastTouchY));
      int k = (int)Math.abs(f2 - this.lastTouchY);
      int m = (int)Math.abs(f1 - this.lastTouchX);
      this.lastTouchY = f2;
      this.lastTouchX = f1;
      // a mainly horizontal drag is left to the parent
      if ((i > j) && (m > k) && (i > this.touchSlop))
      {
        getParent().requestDisallowInterceptTouchEvent(false);
        return false;
      }
      // A vertical drag past the slop is taken from the rows only when the list can scroll that
      // way; otherwise the base class decides.
      if ((j > this.touchSlop) && (bool))
        return true;
      break;
    case 0:
      // Down records both start and previous positions, and the parent is asked not to intercept
      // so this list judges the drag first; the parent must be a ViewGroup.
      this.lastTouchY = f2;
      this.touchStartY = f2;
      this.lastTouchX = f1;
      this.touchStartX = f1;
      ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
    }
    return super.onInterceptTouchEvent(paramMotionEvent);
  }

  public void setLayoutOnChange(boolean paramBoolean)
  {
    this.layoutOnChange = paramBoolean;
  }

  public void requestLayoutIfNeeded()
  {
    if (this.layoutOnChange == true)
    {
      class ReqTask
        implements Runnable
      {
        ReqTask()
        {
        }

        public void run()
        {
          segmentlisteners.this.requestLayout();
        }
      }
      post(new ReqTask());
    }
  }

  /**
   * A negative delta (finger moving up) asks whether the end can still be reached: rows lie past
   * the last attached one, or the last bottom is below the padded bottom. A positive delta asks
   * the same of the start. Zero accepts either. For example, 20 items, first visible 12 and 8
   * attached rows give 20, so only the last bottom decides.
   */
  public boolean canScrollInDirection(int paramInt)
  {
    int i = getChildCount();
    boolean bool = false;
    if ((i != 0) && (getLayoutManager() != null) && (getAdapter() != null))
    {
      if (getAdapter().getItemCount() == 0)
        return false;
      LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)getLayoutManager();
      int k = localLinearLayoutManager.findFirstVisibleItemPosition();
      int m = getChildAt(i - 1).getBottom();
      int j = i + k;
      i = getChildAt(0).getTop();
      if (paramInt < 0)
      {
        if ((j < getAdapter().getItemCount()) || (m > getHeight() - getPaddingBottom()))
          bool = true;
        return bool;
      }
      if (paramInt > 0)
      {
        if ((k > 0) || (i < getPaddingTop()))
          bool = true;
        return bool;
      }
      if ((j < getAdapter().getItemCount()) || (m > getHeight() - getPaddingBottom()) || (k > 0) || (i < getPaddingTop()))
        bool = true;
      return bool;
    }
    return false;
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    Object localObject = this.refreshCallbacks;
    if ((localObject != null) && (paramMotionEvent.getAction() == 0))
      ((SensorCallback2)localObject).onUpdate();
    // When the listener holds exactly one item, a finger-up triggers moveItem(2, -1, -1).
    if ((this.eventListener != null) && (this.eventListener.getItemCount() == 1) && (paramMotionEvent.getAction() == 1))
      this.eventListener.moveItem(2, -1, -1);
    localObject = this.refreshHelper;
    // With a refresh helper, every event goes to it and then to the base class, skipping the
    // direction check below.
    if (localObject != null)
    {
      ((PullRefreshHandler)localObject).handleTouchEvent(paramMotionEvent);
    }
    else if ((getAdapter() != null) && (getChildCount() > 0))
    {
      if ((this.eventListener != null) && ((this.eventListener.getItemCount() == 0) || (this.eventListener.getItemCount() == 1)))
        return super.onTouchEvent(paramMotionEvent);
      if ((paramMotionEvent.getAction() == 2) && (getParent() != null))
      {
        int i = (int)(paramMotionEvent.getY() - this.lastTouchY);
        this.lastTouchX = paramMotionEvent.getX();
        this.lastTouchY = paramMotionEvent.getY();
        // If the list cannot move in the drag direction, the gesture goes back to the parent and
        // this event is not consumed.
        if (!canScrollInDirection(i))
        {
          if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(false);
          return false;
        }
      }
    }
    return super.onTouchEvent(paramMotionEvent);
  }

  public void notifyScroll(int paramInt)
  {
    PullRefreshHandler localPullRefreshHandler = this.refreshHelper;
    if (localPullRefreshHandler != null)
      localPullRefreshHandler.setPullStart(paramInt);
  }

  public float getTopPosition()
  {
    return getTop();
  }

  /**
   * These four forward to differently named callbacks: pauseSession to onConnect, resumeSession to
   * onDisconnect, startSession to onReset and endSession to onFlush.
   */
  public void pauseSession()
  {
    if (this.refreshCallbacks != null)
      this.refreshCallbacks.onConnect();
  }

  public void resumeSession()
  {
    if (this.refreshCallbacks != null)
      this.refreshCallbacks.onDisconnect();
  }

  public void startSession()
  {
    if (this.refreshCallbacks != null)
      this.refreshCallbacks.onReset();
  }

  public void endSession()
  {
    if (this.refreshCallbacks != null)
      this.refreshCallbacks.onFlush();
  }

  /**
   * 1 shows the pull text, 2 the release text, and 3 a refreshing label with the helper's scroll
   * state reset to 0; any other value clears the header text. headerText must exist.
   */
  public void setMode(int paramInt)
  {
    Object localObject = "";
    switch (paramInt)
    {
    default:
      break;
    case 3:
      localObject = "Refresh .. ";
      this.refreshHelper.setScrollState(0);
      break;
    case 2:
      localObject = this.releaseText;
      break;
    case 1:
      localObject = this.pullText;
    }
    this.headerText.setText((String)localObject);
  }

  /**
   * Footer counterpart: 5 shows the push text, 6 the footer release text, and 7 a refreshing label
   * with the helper's pull state set back to 4; other values clear it.
   */
  public void setTimeout(int paramInt)
  {
    String str = "";
    switch (paramInt)
    {
    default:
      break;
    case 7:
      str = "Refresh .. ";
      this.refreshHelper.setPullState(4);
      break;
    case 6:
      str = this.footerReleaseText;
      break;
    case 5:
      str = this.pushText;
    }
    this.footerText.setText(str);
  }

  public void applyLimit(int paramInt)
  {
    // Moves the header only while the callbacks report active and the amount is nonzero; for
    // example, a header height of 60 and an amount of -40 give a top margin of -20.
    if (!this.refreshCallbacks.isActive())
      return;
    if (paramInt == 0)
      return;
    layoutHeaderMargin(-this.headerHeight - paramInt);
  }

  /**
   * Only the top margin changes, so the header content slides while the rows follow it after
   * requestLayout.
   */
  private void layoutHeaderMargin(int paramInt)
  {
    LinearLayout localLinearLayout = this.headerContent;
    ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams)localLinearLayout.getLayoutParams();
    localMarginLayoutParams.setMargins(0, paramInt, 0, 0);
    localLinearLayout.setLayoutParams(localMarginLayoutParams);
    requestLayout();
  }

  public void notifyProgress(int paramInt)
  {
    // The footer margin is set directly to the given amount, but only while the callbacks report
    // busy.
    if (!this.refreshCallbacks.isBusy())
      return;
    layoutFooterMargin(paramInt);
  }

  private void layoutFooterMargin(int paramInt)
  {
    LinearLayout localLinearLayout = this.footerContent;
    ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams)localLinearLayout.getLayoutParams();
    localMarginLayoutParams.setMargins(0, 0, 0, paramInt);
    localLinearLayout.setLayoutParams(localMarginLayoutParams);
    requestLayout();
  }

  /**
   * First visible row 0 returns the header offset, and rows past 1 return -1. At row 1 the divider
   * size starts at -1, so only a zero-size divider with the second child flush against the top
   * padding returns the header offset; every other case collapses the header and returns 1.
   */
  public int computeChecksum()
  {
    int i = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
    if (i == 0)
      return computeHeaderOffset();
    if (i == 1)
    {
      i = -1;
      if ((this.itemDecoration instanceof DividerItemDecoration))
        i = ((DividerItemDecoration)this.itemDecoration).getDividerSize();
      View localView = getChildAt(1);
      if ((i == 0) && (localView != null) && (localView.getTop() - getPaddingTop() == 0))
        return computeHeaderOffset();
      releaseBuffers();
      return 1;
    }
    return -1;
  }

  private int computeHeaderOffset()
  {
    View localView;
    // While active, the header row is child 0, so the result is 0 when a second child exists and
    // -1 otherwise; if not active, it is the first child's top relative to the padding, which is 0
    // at rest and negative once scrolled.
    if (this.refreshCallbacks.isActive())
    {
      localView = getChildAt(1);
      if (localView != null)
        return 0;
      return -1;
    }
    localView = getChildAt(0);
    if (localView != null)
      return localView.getTop() - getPaddingTop();
    return 0;
  }

  public int readVersion()
  {
    return this.scrollOffset;
  }

  /**
   * True when the list rests at its top: while active, row 0 is fully visible or child 1 sits
   * flush with the top padding; otherwise child 0 is flush.
   */
  public boolean isConnected()
  {
    View localView;
    if (this.refreshCallbacks.isActive())
    {
      if (((LinearLayoutManager)getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0)
        return true;
      localView = getChildAt(1);
    }
    else
    {
      localView = getChildAt(0);
    }
    return (localView != null) && (localView.getTop() - getPaddingTop() == 0);
  }

  public boolean canHandle(int paramInt)
  {
    LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)getLayoutManager();
    int i = localLinearLayoutManager.getChildCount();
    int j = localLinearLayoutManager.findFirstVisibleItemPosition();
    int k = localLinearLayoutManager.getItemCount();
    // The end is reached when the first visible row plus the attached rows equals the item count;
    // for example, first 22 with 8 attached rows out of 30. While busy, the footer is shown at
    // once, and one row short of the end still gets the bottom check.
    if (j + i == k)
    {
      if (this.refreshCallbacks.isBusy())
      {
        this.footerContainer.setVisibility(0);
        return true;
      }
      return checkFooterVisible();
    }
    if ((this.refreshCallbacks.isBusy()) && (j + i == k - 1))
      return checkFooterVisible();
    return false;
  }

  private boolean checkFooterVisible()
  {
    LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)getLayoutManager();
    View localView = localLinearLayoutManager.getChildAt(localLinearLayoutManager.getChildCount() - 1);
    boolean bool = false;
    if (localView == null)
      return false;
    int i = -1;
    if ((this.itemDecoration instanceof DividerItemDecoration))
      i = ((DividerItemDecoration)this.itemDecoration).getDividerSize();
    // The divider size, or -1 without a divider, is added to the last child's bottom before
    // comparing it with the layout manager's height.
    if (localView.getBottom() + i == localLinearLayoutManager.getHeight())
    {
      if (this.refreshCallbacks.isBusy())
        this.footerContainer.setVisibility(0);
      return true;
    }
    return bool;
  }

  /**
   * Height of the first attached row, or -1 with no rows.
   */
  public int nextId()
  {
    View localView = getChildAt(0);
    if (localView != null)
      return localView.getHeight();
    return -1;
  }

  /**
   * Requires the footer views from setRefreshCallbacks.
   */
  public int peekId()
  {
    return this.footerContent.getHeight();
  }

  public int currentPriority()
  {
    return 0;
  }

  public void releaseBuffers()
  {
    // The header is pushed up by its recorded height plus its current height. While active, a
    // first row taller than the header height that is at position 0 is scrolled back to position
    // 0.
    layoutHeaderMargin(-(this.headerHeight + this.headerContent.getHeight()));
    if ((this.refreshCallbacks.isActive()) && (nextId() > this.headerHeight))
    {
      if (((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition() != 0)
        return;
      ((LinearLayoutManager)getLayoutManager()).scrollToPosition(0);
    }
  }

  public void flushBuffers()
  {
    // Collapses the footer the same way and hides it, keeping its space (INVISIBLE).
    layoutFooterMargin(-(this.footerHeight + this.footerContent.getHeight()));
    this.footerContainer.setVisibility(4);
  }

  public int getDividerCount()
  {
    return 0;
  }

  public void setPullText(String paramString)
  {
    if (paramString != null)
    {
      // The text is localized through LocaleStore. Any non-null lookup result is kept, since a
      // length is never negative; null input or a null result falls back to the default text.
      paramString = (String)LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[] { paramString });
      if ((paramString != null) && (paramString.length() >= 0))
      {
        this.pullText = paramString;
        return;
      }
    }
    this.pullText = "Pull to refresh";
  }

  public void setPushText(String paramString)
  {
    if (paramString != null)
    {
      // Same lookup and fallback as setPullText, for the footer's push text.
      paramString = (String)LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[] { paramString });
      if ((paramString != null) && (paramString.length() >= 0))
      {
        this.pushText = paramString;
        return;
      }
    }
    this.pushText = "Push to refresh";
  }

  public void setReleaseText(String paramString)
  {
    if (paramString != null)
    {
      // Same lookup and fallback, for the header's release text.
      paramString = (String)LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[] { paramString });
      if ((paramString != null) && (paramString.length() >= 0))
      {
        this.releaseText = paramString;
        return;
      }
    }
    this.releaseText = "Release to refresh";
  }

  public void setFooterReleaseText(String paramString)
  {
    if (paramString != null)
    {
      // Same lookup and fallback, for the footer's release text.
      paramString = (String)LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[] { paramString });
      if ((paramString != null) && (paramString.length() >= 0))
      {
        this.footerReleaseText = paramString;
        return;
      }
    }
    this.footerReleaseText = "Release to refresh";
  }

  public int getViewHeight()
  {
    return getHeight();
  }

  public void setTouchListener(TouchListener paramTouchListener)
  {
    this.touchListener = paramTouchListener;
  }

  /**
   * Each call adds another scroll listener that reads the shared statusListener field, so calling
   * it twice reports each status twice.
   */
  public void setStatusListener(SegUIStatusListener paramSegUIStatusListener)
  {
    this.statusListener = paramSegUIStatusListener;
    class ScrollListener extends RecyclerView.OnScrollListener
    {
      ScrollListener()
      {
      }

      public void onScrollStateChanged(RecyclerView paramRecyclerView, int paramInt)
      {
        super.onScrollStateChanged(paramRecyclerView, paramInt);
        if (segmentlisteners.this.statusListener == null)
          return;
        switch (paramInt)
        {
        default:
          break;
        // Idle after any vertical movement reports scroll end once, then clears the flag.
        case 0:
          if (segmentlisteners.this.scrollingDown)
          {
            segmentlisteners.this.scrollingDown = false;
            segmentlisteners.this.statusListener.onStatusChanged(ItemLayout.KEY_ON_SCROLL_END);
          }
        }
      }

      public void onScrolled(RecyclerView paramRecyclerView, int paramInt1, int paramInt2)
      {
        super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
        if (segmentlisteners.this.statusListener == null)
          return;
        // The first vertical movement after a touch-down reports scroll start, unless a scroll is
        // already under way; movement with no touch-down recorded reports no start.
        if ((paramInt2 != 0) && (segmentlisteners.this.touchDown))
          if (!segmentlisteners.this.scrollingDown)
          {
            segmentlisteners.this.touchDown = false;
            segmentlisteners.this.statusListener.onStatusChanged(ItemLayout.KEY_ON_SCROLL_START);
          }
        // Every vertical movement reports scrolling and marks the list as scrolling.
        if (paramInt2 != 0)
        {
          segmentlisteners.this.scrollingDown = true;
          segmentlisteners.this.statusListener.onStatusChanged(ItemLayout.KEY_ON_SCROLLING);
        }
      }
    }
    this.statusScrollListener = new ScrollListener();
    addOnScrollListener(this.statusScrollListener);
  }

  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    // touches on the pinned section view go to it first
    if (this.sectionView != null)
    {
      // Event coordinates are shifted by the view's scroll so they match the overlay's hit rect.
      int i = (int)paramMotionEvent.getX() + getScrollX();
      int j = (int)paramMotionEvent.getY() + getScrollY();
      Rect localRect = new Rect();
      this.sectionView.getHitRect(localRect);
      if (localRect.contains(i, j))
      {
        View localView = this.sectionView;
        boolean bool1 = localView.dispatchTouchEvent(paramMotionEvent);
        if (bool1)
        {
          // After a consumed finger-up the list is redrawn so the overlay's pressed look clears.
          if (paramMotionEvent.getAction() == 1)
            invalidate();
          return bool1;
        }
      }
    }
    boolean bool2 = super.dispatchTouchEvent(paramMotionEvent);
    if (this.statusListener == null)
      return bool2;
    switch (paramMotionEvent.getAction())
    {
    default:
      break;
    case 1:
    case 3:
      // Release is reported on up or cancel only when touchDown was already cleared, that is, when
      // this touch turned into a scroll.
      if ((this.statusListener != null) && (!this.touchDown))
        this.statusListener.onStatusChanged(ItemLayout.KEY_ON_SCROLL_TOUCH_RELEASED);
      break;
    case 0:
      this.touchDown = true;
    }
    return bool2;
  }

  public void setEventListener(ItemMoveListener paramItemMoveListener)
  {
    this.eventListener = paramItemMoveListener;
  }

  /**
   * Measures at the list's exact width and unbounded height; null gives 0.
   */
  public int measureChildHeight(View paramView)
  {
    if (paramView == null)
      return 0;
    measureChild(paramView, View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
    return paramView.getMeasuredHeight();
  }

  /**
   * Receives ItemLayout scroll keys: start, scrolling, end and touch released.
   */
  public static abstract interface SegUIStatusListener
  {
    public abstract void onStatusChanged(String paramString);
  }

  /**
   * getSectionView always gets the position relative to sectionBase; getSectionPosition gets the
   * relative position from updateSectionOverlay but the absolute one from getSectionState, and -1
   * means no section.
   */
  public static abstract interface SegUISectionProvider
  {
    public abstract View getSectionView(int paramInt);

    public abstract int getSectionPosition(int paramInt);
  }

  /**
   * Gets the first two values and the flag given to notifyScroll.
   */
  public static abstract interface SegUIScrollCallback
  {
    public abstract void onScrolledCallback(int paramInt1, int paramInt2, boolean paramBoolean);
  }
}
