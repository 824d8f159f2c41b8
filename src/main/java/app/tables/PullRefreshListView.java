package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.LinkedHashMap;

/**
 * Several interface methods are empty here, and getParentView and getView2 both return the list
 * itself, so callers of either interface get the ListView directly.
 */
public class PullRefreshListView extends ListView implements ViewContract, ContextMenuHost, ScriptCore, Measurable2, ScrollHelper {

    public static final String DOCK_LIST_VIEW_NAME = "KonySegUIDockListView2";
    /**
     * These are the results of getItemType; updateOverlay hides the overlay on STATE_NONE, pins it
     * at the top on STATE_HEADER and lets it slide upward on STATE_FOOTER.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_HEADER = 1;
    public static final int STATE_FOOTER = 2;

    private DimensionsListener dimensionsListener;
    private CellStyle normalStyle;
    private CellStyle selectorStyle;
    private CellStyle pullStyle;
    private CellStyle focusStyle;
    private CellStyle pressedStyle;
    private Drawable selectorDrawable;
    /**
     * Holds the last index recorded by addView2, removeView2, notifyDimensions or setSize, and
     * getCount3 returns it; -1 means none.
     */
    private int currentIndex = -1;
    /**
     * Filled by setMargins; only four slots exist, so an array longer than four throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] pendingMargins = new int[4];
    /**
     * Set once by refresh; until then setSelectedStyle only stores the style, so the list's own
     * selector is saved before any custom one replaces it.
     */
    private boolean layoutSaved = false;
    /**
     * Applied to the list by refresh and setWeight; setPadding2 edits its margins, which take
     * effect at the next setLayoutParams call.
     */
    private LinearLayout.LayoutParams listParams;
    private boolean lockEnabled = true;
    private boolean interceptEnabled;

    public static final int[] STATE_SELECTED_SET = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED_SET = {android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED_SET = {android.R.attr.state_pressed};
    public static final int[] STATE_FOCUSED_SET = {android.R.attr.state_focused};

    /**
     * View drawn over the list by dispatchDraw; it is never added as a child, so setOverlay must
     * measure and lay it out by hand.
     */
    private View overlayView;
    /**
     * Gates drawing of overlayView separately from the overlay view's own visibility, which
     * setOverlayVisible changes.
     */
    private boolean overlayVisible;
    private int pendingOffset;
    /**
     * Count of leading rows that are not adapter items; addHeaderView() adds one, and onScroll
     * subtracts it so updateOverlay receives adapter positions.
     */
    private int scrollOffset = 0;
    public OnScrollListener scrollListener;
    private ItemViewProvider itemViewProvider;
    private LayoutIndexMapper layoutMapper;
    /**
     * Section start index whose overlay is currently built; -1 forces updateOverlay to ask the
     * provider for a new view.
     */
    private int lastFirstVisible = -1;
    private int pendingTop;
    private SensorCallback2 scrollCallback;
    private PullRefreshHandler pullHandler;

    private LinearLayout headerLayout;
    private LinearLayout headerInner;
    private TextView headerText;
    private LinearLayout footerContainer;
    private LinearLayout footerInner;
    private TextView footerText;

    private CellStyle headerStyle;
    private CellStyle footerStyle;
    private Drawable headerDrawable;
    private Drawable footerDrawable;

    private final String pullLabel = "Pull to refresh";
    private final String pushLabel = "Push to refresh";
    private final String releaseLabel = "Release to refresh";
    private String headerPullText = "Pull to refresh";
    private String headerReleaseText = "Release to refresh";
    private String footerPullText = "Push to refresh";
    private String footerReleaseText = "Release to refresh";
    /**
     * Measured heights of headerInner and footerInner, used as the negative margins that keep the
     * rows hidden and passed to pullHandler.
     */
    public int headerHeight = 0;
    public int footerHeight = 0;
    /**
     * lastTouchX and lastTouchY track the previous event, giving the per-event step, while
     * touchDownX and touchDownY keep the ACTION_DOWN point for the total displacement.
     */
    private float lastTouchY;
    private int touchSlop;
    private float lastTouchX;
    private float touchDownX;
    private float touchDownY;
    /**
     * Only assigned at its declaration, so readVersion returns 0 from this class.
     */
    private int scrollStateCode = 0;

    public TouchListener dayDecorator;
    private boolean autoMeasure = false;

    public PullRefreshListView(Context context) {
        super(context);
        // The listener is created here but is attached only by attachScrollListener, so the
        // overlay does not follow scrolling until that call.
        scrollListener = new ScrollListener();

        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setClipChildren(false);
        setMinimumHeight(CellStyle.dpToPx(320));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // A transparent cache color hint lets the list's background show through while it scrolls
        // instead of a solid fill.
        setCacheColorHint(Color.TRANSPARENT);

        listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Each margin starts at 2 pixels until setPadding2 replaces them.
        listParams.leftMargin = listParams.topMargin = listParams.rightMargin = listParams.bottomMargin = 2;

        // Platform drag threshold in pixels; onInterceptTouchEvent ignores moves shorter than
        // this.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    @Override
    public View getParentView() {
        return this;
    }

    @Override
    public View getView2(){
       return this;
    }

    /**
     * When at least one header row has been added, the overlay view is hidden before the data
     * changes; FOCUS_AFTER_DESCENDANTS lets rows take focus before the list does.
     */
    public void setListAdapter(BaseAdapter adapter2) {

        if (scrollOffset > 0) {
            setOverlayVisible(false);
        }
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        super.setAdapter(adapter2);
    }

    /**
     * Runs only once. The ListView's own selector is kept in selectorDrawable, so
     * setSelectedStyle(null) can later restore it.
     */
    public void refresh() {
        if (layoutSaved) {
            return;
        }
        setLayoutParams(listParams);
        saveSelector();
        layoutSaved = true;
    }

    /**
     * Returns the list to a bare state for reuse: header count cleared, overlay and scroll
     * listener dropped, listeners removed, and the header and footer drawables detached so they no
     * longer call back into this view.
     */
    public void reset() {

        scrollOffset = 0;

        resetScrollState();
        setOnItemClickListener(null);
        setOnItemSelectedListener(null);
        setOnFocusChangeListener(null);

        clearDisappearingChildren();

        if (headerDrawable != null) {
            headerDrawable.setCallback(null);
        }
        if (footerDrawable != null) {
            footerDrawable.setCallback(null);
        }

        dayDecorator = null;

    }

    public void setVisible(boolean b) {
        super.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setAlignment(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Enables touch-mode focus only long enough for requestFocus to move focus onto the list and
     * away from any focused row, then disables it so taps do not focus the list.
     */
    public void hide() {
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    public void show() {
        // no op: the list has nothing to do when its segment is shown
    }

    public void setPadding2(int[] padding) {
        for (int i = 0; i < padding.length; i++) {

        }
        // The four values become listParams margins (left, top, right, bottom), so the array needs
        // at least four entries; the list sees them only at its next setLayoutParams.
        listParams.leftMargin = padding[0];
        listParams.topMargin = padding[1];
        listParams.rightMargin = padding[2];
        listParams.bottomMargin = padding[3];
    }

    public void setMargins(int[] margins) {
        for (int i = 0; i < margins.length; i++) {
            pendingMargins[i] = margins[i];
        }
    }

    /**
     * Sets an explicit pixel height and posts a requestLayout so a new layout pass runs after the
     * current message, when the new params are in place.
     */
    public void setWeight(int height) {
        listParams.height = height;
        setLayoutParams(listParams);
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public void addHeader(View header){
        // Passing false for isSelectable keeps the added row from being clickable or selectable as
        // a list item.
        addHeaderView(header, null, false);
    }

    public void addFooter(View footer){
        addFooterView(footer, null, false);
    }

    /**
     * Requires init. The row is hidden by a top margin equal to minus its measured height; for
     * example a 48 px headerInner gets a margin of -48 and takes no visible space until applyLimit
     * reveals it.
     */
    public void addHeaderView() {
        addHeaderView(headerLayout);
        measureView(headerInner);
        headerHeight = headerInner.getMeasuredHeight();
        if (pullHandler != null) {
            pullHandler.setCurrentOffset(headerHeight);
        }
        setHeaderPadding(-headerHeight);
        // Counts the added row so onScroll's positions skip it.
        scrollOffset++;

    }

    /**
     * Requires init. Mirrors addHeaderView() with a negative bottom margin, and also leaves the
     * footer invisible until showFooter makes it visible.
     */
    public void addFooterView() {
        addFooterView(footerContainer);
        measureView(footerInner);
        footerHeight = footerInner.getMeasuredHeight();
        if (pullHandler != null) {
            pullHandler.setMaxOffset(footerHeight);
        }
        setFooterPadding(-footerHeight);
        footerContainer.setVisibility(View.INVISIBLE);

    }

    public CellStyle getPullStyle() {
        return pullStyle;
    }

    public CellStyle getSelectorStyle() {
        return selectorStyle;
    }

    public CellStyle getFocusStyle() {
        return focusStyle;
    }

    public Drawable getSelectorDrawable() {
        return selectorDrawable;
    }

    public void setNormalStyle(CellStyle style) {
        normalStyle = style;
    }

    public CellStyle getNormalStyle() {
        return normalStyle;
    }

    /**
     * Uses normalStyle's drawable when it is a SkinDrawable and returns null when it is some other
     * type; without normalStyle it builds a default SkinDrawable from blue and white with stops 0
     * and 1.
     */
    public Drawable getRoundedSelector() {
        SkinDrawable selector2 = null;
        if (normalStyle != null) {
            Drawable selector = normalStyle.createDrawable(true);
            if (selector instanceof SkinDrawable) {
                selector2 = (SkinDrawable) selector;
            }
        } else {
            selector2 = new SkinDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0f, 1f});
        }
        return selector2;
    }

    /**
     * The height argument is in dp and is converted to pixels for the divider.
     */
    public void setPosition(int height, int color) {
        setDivider(new ColorDrawable(color));
        setDividerHeight(CellStyle.dpToPx(height));
    }

    public void setPressedStyle(CellStyle style) {
        pressedStyle = style;
    }

    public CellStyle getPressedStyle() {
        return pressedStyle;
    }

    /**
     * Without normalStyle the label falls back to a 10 dp bold sans-serif font in white.
     */
    public void applyTextStyle(TextView labelView) {
        if (normalStyle != null) {
            normalStyle.applyStyle(labelView);
        } else {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CellStyle.dpToPx(10));
            labelView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            labelView.setTextColor(Color.WHITE);
        }
    }

    /**
     * The view's tag must be an IntTriple; a null or different tag throws. Its third field becomes
     * currentIndex.
     */
    public void addView2(View v) {
        currentIndex = ((IntTriple) v.getTag()).third;
    }

    public void removeView2(View v) {
        currentIndex = ((IntTriple) v.getTag()).third;
    }

    /**
     * The overlay is drawn after the children so it lies above the rows it pins over.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        if (overlayVisible && overlayView != null) {
            drawChild(canvas, overlayView, getDrawingTime());
        }

    }

    public Object[] getDefaultItems() {
        return null;
    }

    public int getOffset() {
        return getFirstVisiblePosition();
    }

    /**
     * Supplies the view to pin for a position; a null result leaves any existing overlay in place.
     */
    public static interface ItemViewProvider {

        View provideView(int position);
    }

    public void setItemViewProvider(ItemViewProvider provider) {
        itemViewProvider = provider;
    }

    public void setLayoutMapper(LayoutIndexMapper mapper) {
        layoutMapper = mapper;
    }

    public void addScrollOffset(int i) {
        scrollOffset += i;
    }

    /**
     * Classifies a position with layoutMapper, which must be set whenever the position is within
     * range. Negative positions or an empty list give STATE_NONE, positions at or past the count
     * give STATE_HEADER, a -1 start index gives STATE_NONE, and a position equal to its end index
     * gives STATE_FOOTER. For example, if the mapper reports end index 7 for position 7, the
     * result is STATE_FOOTER.
     */
    public int getItemType(int position) {

        int count = getCount();

        if (position < 0 || count == 0) {
            return STATE_NONE;
        }

        if (position >= count) {
            return STATE_HEADER;
        }

        int index = layoutMapper.getStartIndex(position);

        if (index == -1) {
            return STATE_NONE;
        }

        int i = layoutMapper.getEndIndex(position);

        if (i != -1 && position == i) {
            return STATE_FOOTER;
        }

        return STATE_HEADER;
    }

    /**
     * Needed before the overlay tracks scrolling; the constructor only creates the listener.
     */
    public void attachScrollListener() {
        setOnScrollListener(scrollListener);
    }

    /**
     * Dropping overlayView and setting lastFirstVisible to -1 means the next update builds a fresh
     * overlay; the scroll listener stays detached until attachScrollListener runs again.
     */
    public void resetScrollState() {
        overlayView = null;
        lastFirstVisible = -1;
        setOnScrollListener(null);
    }

    /**
     * Changes only the overlay view's own visibility and does nothing when no overlay exists;
     * whether it is drawn still depends on overlayVisible.
     */
    public void setOverlayVisible(boolean visible) {
        if (overlayView == null) {
            return;
        }
        if (visible) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Measures the overlay at exactly the list's width and an unbounded height, then places it at
     * the top edge. A FlexLayout overlay is first told to size from its content and is capped at
     * the list's height.
     */
    private void setOverlay(View view) {
        if (view == null) {
            return;
        }
        overlayView = view;
        if (overlayView instanceof FlexLayout) {
            ((FlexLayout) overlayView).setMeasureFromContent(true);
            ((FlexLayout) overlayView).setMaxHeight(getMeasuredHeight());
        }
        measureChild(overlayView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        overlayView.layout(0, 0, overlayView.getMeasuredWidth(), overlayView.getMeasuredHeight());
    }

    /**
     * A height change while autoMeasure is on schedules a one-shot recomputation before the next
     * draw.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (autoMeasure && h != oldh) {
            registerPreDraw();
        }
    }

    /**
     * Each measure resets lastFirstVisible so the overlay is rebuilt against the new size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lastFirstVisible = -1;
        updateOverlay(getFirstVisiblePosition());
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With autoMeasure and an unbounded height, the height is the sum of every row plus
        // dividers between them; for example 3 rows of 40 px with 1 px dividers give 40*3 + 1*2 =
        // 122.
        if (autoMeasure && heightMode == MeasureSpec.UNSPECIFIED) {
            int dataSize = adapter.getCount();
            if (dataSize <= 0) {
                return;
            }
            int measuredHeight = 0;
            for (int index = 0; index < dataSize; index++) {
                View child = getViewAt(index);
                child.measure(widthMeasureSpec, heightMeasureSpec);
                measuredHeight += child.getMeasuredHeight();
            }
            measuredHeight += getDividerHeight() * (dataSize - 1);
            setMeasuredDimension(widthMeasureSpec, measuredHeight);
        }
    }

    /**
     * Visible rows are reused from the children; rows off screen are created by the adapter with
     * no view to recycle, so this can be costly for large adapters.
     */
    private View getViewAt(int index) {
        int first = getFirstVisiblePosition();
        int last = first + getChildCount() - 1;
        if (index < first || index > last) {
            return getAdapter().getView(index, null, this);
        }
        return getChildAt(index - first);
    }

    /**
     * One-shot listener: it removes itself on the first pre-draw and returns false, cancelling
     * that frame so the next draw uses the new height.
     */
    private void registerPreDraw() {
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                Adapter adapter = getAdapter();
                if (adapter == null) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
                if (autoMeasure) {
                    int dataSize = adapter.getCount();
                    int measuredHeight = 0;
                    for (int index = 0; index < dataSize; index++) {
                        View child = getViewAt(index);
                        // Rows are measured at exactly the list's current width and an unbounded
                        // height, giving each row's natural height.
                        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        measuredHeight += child.getMeasuredHeight();
                    }
                    measuredHeight += getDividerHeight() * (dataSize - 1);
                    // Writing the summed height into the layout params fixes the list to its
                    // content; the posted requestLayout applies it after the current traversal.
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = measuredHeight;
                    setLayoutParams(params);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                }

                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }

        };

        getViewTreeObserver().addOnPreDrawListener(listener);

    }

    /**
     * Records the scroll state and turns each scroll into an overlay update for the first adapter
     * position.
     */
    private class ScrollListener implements OnScrollListener {

        public int state;

        public void onScrollStateChanged(AbsListView v, int s) {
            this.state = s;
        }

        public void onScroll(AbsListView v, int firstVisible, int visibleCount, int totalCount) {
            updateOverlay(firstVisible - scrollOffset);
        }
    }

    /**
     * A negative position or a missing provider hides the overlay. The type of the row just below
     * the top one decides the case, so the overlay only starts sliding when that next row ends its
     * section.
     */
    public void updateOverlay(int visiblePosition) {

        if (visiblePosition < 0 || itemViewProvider == null) {
            overlayVisible = false;
            return;
        }

        switch (getItemType(visiblePosition + 1)) {

            case STATE_NONE:
                overlayVisible = false;
                break;

            case STATE_HEADER:
                if (itemViewProvider == null) {
                    return;
                }
                int start = layoutMapper.getStartIndex(visiblePosition);
                // The provider is asked only when the top row belongs to another section than the
                // built overlay; otherwise an overlay moved up by the STATE_FOOTER case is put
                // back at the top.
                if (lastFirstVisible != start) {
                    View overlay = itemViewProvider.provideView(visiblePosition);
                    if (overlay != null) {
                        setOverlay(overlay);
                    }
                } else if (overlayView != null && overlayView.getTop() != 0) {
                    overlayView.layout(0, 0, overlayView.getMeasuredWidth(), overlayView.getMeasuredHeight());
                }

                lastFirstVisible = start;
                overlayVisible = true;

                break;

            case STATE_FOOTER:

                if (itemViewProvider == null) {
                    return;
                }

                // Builds an overlay here if none exists yet, for example after resetScrollState.
                if (overlayView == null) {
                    View overlay = itemViewProvider.provideView(visiblePosition);
                    if (overlay != null) {
                        setOverlay(overlay);
                        overlayVisible = true;
                    }
                }

                // The first child is the topmost visible row; its bottom edge sets how far the
                // overlay may reach.
                View child = getChildAt(0);

                if (child == null) {
                    break;
                }

                int bottom = child.getBottom();
                int h = (overlayView != null) ? overlayView.getHeight() : 0;
                int top = 0;

                // The overlay is pushed up by the part of it below that bottom edge; for example a
                // row bottom at 30 with a 50 px overlay gives top -20.
                if (bottom < h) {
                    top = bottom - h;
                }

                int currentFirst = layoutMapper.getStartIndex(visiblePosition);
                if (lastFirstVisible != currentFirst) {
                    View overlay = itemViewProvider.provideView(visiblePosition);
                    if (overlay != null) {
                        setOverlay(overlay);
                    }
                }
                // Relayout only when the computed top differs, avoiding a layout on every scroll
                // event.
                if (overlayView != null && overlayView.getTop() != top) {
                    overlayView.layout(0, top, overlayView.getMeasuredWidth(), top + overlayView.getMeasuredHeight());
                }


                lastFirstVisible = currentFirst;
                overlayVisible = true;

                break;

            default:
                break;
        }
    }

    public void setLockEnabled(boolean enabled) {
        lockEnabled = enabled;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Jumps at once, then after 200 ms repeats the jump offset by the pinned overlay's measured
     * height. The clamp to count minus child count only decides which position's overlay is
     * measured; the final jump still uses the requested position, and it is skipped while the list
     * has no measured width.
     */
    public void scrollToPosition(final int position) {
        setSelection(position);
        if (itemViewProvider != null) {
            invalidateViews();
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    // clamp to the last position that can be shown at the top
                    int pos = position;
                    int last = getCount() - getChildCount();
                    if (position > last) {
                        pos = last;
                    }

                    View child = (itemViewProvider != null) ? itemViewProvider.provideView(pos) : null;
                    if (child != null) {
                        if (getMeasuredWidth() > 0) {
                            measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            setSelectionFromTop(position, child.getMeasuredHeight());
                        }
                    }
                }
            }, 200);
        }
    }

    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    public void setDimensionsListener(DimensionsListener l) {
        dimensionsListener = l;
    }

    /**
     * Records the index and passes the size and overflow flag to the listener, if one is set.
     */
    public void notifyDimensions(int width, int height, int index, boolean overflow) {
        currentIndex = index;
        if (dimensionsListener != null) {
            dimensionsListener.onDimensionsChanged(width, height, overflow);
        }
    }

    /**
     * A null style removes the background.
     */
    public void setStyle(CellStyle style) {
        if (style != null) {
            setBackgroundDrawable(style.createDrawable(true));
        } else {
            setBackgroundDrawable(null);
        }
    }

    public int getCount3() {
        return currentIndex;
    }

    public void setDefaultStyle(CellStyle style) {
        pullStyle = style;
    }

    /**
     * Before refresh only stores the style, which saveSelector applies later; afterwards a null
     * style restores the selector saved by refresh.
     */
    public void setSelectedStyle(CellStyle style) {
        selectorStyle = style;
        if (layoutSaved) {
            if (selectorStyle != null) {
                setSelector(selectorStyle.createBackgroundDrawable());
            } else {
                setSelector(selectorDrawable);
            }
        }
    }

    public void setFocusedStyle(CellStyle style) {
        focusStyle = style;
    }

    public void setPressedStyleAlt(CellStyle style) {
        pressedStyle = style;

    }

    public void setTag(String tagData) {
        // no op
    }

    public void setIndex(int horizontalSpacing) {
        // no op
    }

    /**
     * Without a mapper only clears currentIndex; otherwise stores the flat index for the section
     * and row and scrolls to the position the mapper gives as the next one.
     */
    public void setSize(int section, int sectionRow) {
        if (layoutMapper == null) {
            currentIndex = -1;
        } else {
            currentIndex = layoutMapper.getFlatPosition(section, sectionRow);
            pendingTop = layoutMapper.getNextPosition(section, sectionRow);
            scrollToPosition(pendingTop);
        }
    }

    /**
     * Must read the selector before any custom one is set, or the saved value would be the custom
     * selector rather than the list's own.
     */
    public void saveSelector() {
        selectorDrawable = getSelector();
        if (selectorStyle != null) {
            setSelector(selectorStyle.createBackgroundDrawable());
        }
    }

    public void setHint(String hintText) {
        // no op

    }

    public void setItems(LinkedHashMap<Integer, Object> items) {
        // no op

    }

    public void clearItems() {
        // no op

    }

    public void update() {
        // no op
    }

    @Override
    public void addListener(ContextMenuHost.GestureListener entry) {
        // no op
    }

    public void select(MenuItem2 item) {
        // no op
    }

    public void clear() {
        // no op
    }

    /**
     * setTextSize(14) is in scaled pixels; the text is black on the same light background used by
     * the footer.
     */
    private void styleDefaultText(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getResources().getColor(android.R.color.black));
        textView.setTextSize(14);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        textView.setBackgroundColor(Color.argb(255, 234, 243, 248));

    }

    /**
     * Requires init. The header is re-measured because the style can change its text size or
     * padding, and the new height goes to pullHandler.
     */
    public void setHeaderStyle(CellStyle style) {
        headerStyle = style;
        if (headerStyle != null) {
            headerDrawable = headerStyle.createBackgroundDrawable();
            applyHeaderStyle();
        } else {
            headerDrawable = null;
            styleDefaultText(headerText);
        }

        measureView(headerInner);
        headerHeight = headerInner.getMeasuredHeight();
        if (pullHandler != null) {
            pullHandler.setCurrentOffset(headerHeight);
        }

    }

    /**
     * Footer counterpart of setHeaderStyle; also requires init.
     */
    public void setFooterStyle(CellStyle style) {
        footerStyle = style;
        if (footerStyle != null) {
            footerDrawable = footerStyle.createBackgroundDrawable();
            applyFooterStyle();
        } else {
            footerDrawable = null;
            styleDefaultText(footerText);
        }

        measureView(footerInner);
        footerHeight = footerInner.getMeasuredHeight();
        if (pullHandler != null) {
            pullHandler.setMaxOffset(footerHeight);
        }

    }

    /**
     * Text color is set from the style on its own, then the rest of the style is applied without
     * touching color.
     */
    private void applyHeaderStyle() {
        if (headerText != null) {
            if (headerDrawable != null) {
                headerText.setBackgroundDrawable(headerDrawable);
                if (headerStyle != null) {
                    headerText.setTextColor(headerStyle.getTextColor());
                    headerStyle.applyStyleNoColor(headerText);
                }
            } else {
                headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }

    }

    private void applyFooterStyle() {
        if (footerText != null) {
            if (footerDrawable != null) {
                footerText.setBackgroundDrawable(footerDrawable);
                if (footerStyle != null) {
                    footerText.setTextColor(footerStyle.getTextColor());
                    footerStyle.applyStyleNoColor(footerText);
                }
            } else {
                footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }

    }

    /**
     * Also runs init, which rebuilds the header and footer views and replaces pullHandler, so it
     * must precede every call that uses those views.
     */
    public void setScrollCallback(SensorCallback2 callback) {

        scrollCallback = callback;
        init();

    }

    private void buildViews() {

        // Views are built with the application context rather than this view's context.
        Context context = KonyMain.getAppContext();

        headerLayout = new LinearLayout(context);
        headerLayout.setId(549);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        headerInner = new LinearLayout(context);
        headerInner.setId(550);
        headerInner.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        headerText = new TextView(context);
        headerText.setId(551);
        // One params object is shared by headerText and footerText, so editing it affects both.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        headerText.setLayoutParams(textParams);
        headerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerText.setPadding(25, 3, 0, 3);

        // headerDrawable is set only if setHeaderStyle ran earlier, so a repeated init reapplies
        // that style; otherwise the default text style is used.
        if (headerDrawable != null) {
            applyHeaderStyle();
        } else {
            styleDefaultText(headerText);
        }

        headerInner.addView(headerText);

        headerLayout.addView(headerInner);

        // footer views
        footerContainer = new LinearLayout(context);
        footerContainer.setId(552);
        footerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        footerInner = new LinearLayout(context);
        footerInner.setId(553);
        // The footer's inner layout gets its own light background; the header's inner layout has
        // none.
        footerInner.setBackgroundColor(Color.argb(255, 234, 243, 248));
        footerInner.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        footerText = new TextView(context);
        footerText.setId(554);
        footerText.setLayoutParams(textParams);
        footerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        footerText.setPadding(25, 3, 0, 3);

        if (footerDrawable != null) {
            applyFooterStyle();
        } else {
            styleDefaultText(footerText);
        }

        footerInner.addView(footerText);

        footerContainer.addView(footerInner);

    }

    public void init() {

        buildViews();

        pullHandler = new PullRefreshHandler(this);
        pullHandler.setPullStart(1);
        // On a first init headerHeight and footerHeight are still 0 unless the rows were measured
        // earlier.
        pullHandler.setCurrentOffset(headerHeight);
        pullHandler.setMaxOffset(footerHeight);
        pullHandler.setScrollState(0);
        pullHandler.setPullState(4);

    }

    /**
     * Measures a view that may not be attached yet. The width comes from getChildMeasureSpec with
     * an unconstrained parent, and the height is exact when the params give a positive size and
     * unbounded otherwise, so a WRAP_CONTENT row reports its natural height.
     */
    private void measureView(View child) {

        ViewGroup.LayoutParams p = child.getLayoutParams();

        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;

        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Every intercepted event first goes to the touch listener and the pull handler, whatever
        // the decision below.
        if (dayDecorator != null) {
            dayDecorator.onTouch(event);
        }

        final float y = event.getY();
        final float x = event.getX();

        if (pullHandler != null) {
            pullHandler.handleTouchDown(event);
        }

        if (scrollCallback != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrollCallback.onUpdate();
            }

        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                touchDownY = y;
                lastTouchX = x;
                touchDownX = x;

                ((ViewGroup) getParent())
                        .requestDisallowInterceptTouchEvent(true);

                break;

            case MotionEvent.ACTION_MOVE:

                final int absYMove = (int) Math.abs(y - touchDownY);
                final int absXMove = (int) Math.abs(x - touchDownX);

                boolean hasPullHandler = (pullHandler != null);
                // With a pull handler the list takes vertical drags even at its edges so a pull
                // can begin; without one it takes them only when canScroll says the content can
                // move.
                boolean scroll = hasPullHandler ? true : canScroll((int) (y - lastTouchY));

                final int yStep = (int) Math.abs(y - lastTouchY);
                final int xStep = (int) Math.abs(x - lastTouchX);

                lastTouchY = y;
                lastTouchX = x;

                // Horizontal drags go back to the parent: both the total move and the last step
                // must favor x and the total must pass the slop. For example, down at (100,100)
                // then a move to (130,105) with slop 8 gives a total of 30 against 5 and releases
                // the gesture.
                if (absXMove > absYMove && xStep > yStep
                        && absXMove > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if (absYMove > touchSlop && scroll) {
                    return true;
                }
            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * delta is the finger's vertical step. A negative step can scroll when rows remain below or
     * the last row passes the bottom padding, and a positive step when rows lie above or the first
     * row sits above the top padding. Zero accepts either case. lastItemPosition is one past the
     * last visible row.
     */
    public boolean canScroll(int delta) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }

        ListAdapter adapter = getAdapter();
        int firstItemPosition = getFirstVisiblePosition();
        int lastBottom = getChildAt(childCount - 1).getBottom();
        int lastItemPosition = firstItemPosition + childCount;
        int firstTop = getChildAt(0).getTop();
        if (delta < 0) {
            return lastItemPosition < adapter.getCount()
                    || lastBottom > getHeight() - getListPaddingBottom();
        } else if (delta > 0) {
            return firstItemPosition > 0
                    || firstTop < getListPaddingTop();
        } else {
            return lastItemPosition < adapter.getCount()
                    || lastBottom > getHeight() - getListPaddingBottom()
                    || firstItemPosition > 0
                    || firstTop < getListPaddingTop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollCallback != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                scrollCallback.onUpdate();
            }
        }
        if (pullHandler != null) {
            pullHandler.handleTouchEvent(ev);
        } else if (getAdapter() != null && getChildCount() > 0) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_MOVE && getParent() != null) {
                final int delta = (int) (ev.getY() - lastTouchY);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                if (!canScroll(delta)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void notifyScroll(int state) {
        if (pullHandler != null) {
            pullHandler.setPullStart(state);
        }
    }

    @Override
    public float getTopPosition() {
        return getTop();
    }

    /**
     * The four session hooks here only forward to scrollCallback and do nothing before
     * setScrollCallback; as written, pause calls onConnect and resume calls onDisconnect.
     */
    @Override
    public void pauseSession() {
        if (scrollCallback != null) {
            scrollCallback.onConnect();
        }
    }

    @Override
    public void resumeSession() {

        if (scrollCallback != null) {
            scrollCallback.onDisconnect();
        }
    }

    @Override
    public void startSession() {
        if (scrollCallback != null) {
            scrollCallback.onReset();
        }
    }

    @Override
    public void endSession() {
        if (scrollCallback != null) {
            scrollCallback.onFlush();
        }
    }

    /**
     * Requires init. State 1 shows the pull text, 2 the release text, and 3 a refreshing text
     * while resetting the handler's scroll state; any other value clears the label.
     */
    @Override
    public void setMode(int state) {

        String headerTxt = "";

        switch (state) {
            case 1:
                headerTxt = headerPullText;
                break;
            case 2:
                headerTxt = headerReleaseText;
                break;
            case 3:
                headerTxt = "Refresh .. ";
                pullHandler.setScrollState(0);
                break;
            default:
                break;
        }

        headerText.setText(headerTxt);

    }

    /**
     * Footer counterpart of setMode for states 5, 6 and 7; state 7 also resets the handler's pull
     * state, and other values clear the label.
     */
    @Override
    public void setTimeout(int state) {

        String footerTxt = "";

        switch (state) {
            case 5:
                footerTxt = footerPullText;
                break;
            case 6:
                footerTxt = footerReleaseText;
                break;
            case 7:
                footerTxt = "Refresh .. ";
                pullHandler.setPullState(4);
                break;
            default:
                break;
        }

        footerText.setText(footerTxt);

    }

    /**
     * scrollCallback must be set. When it is active, the header's top margin becomes -delta -
     * headerHeight; with headerHeight 60, a delta of -20 gives -40, showing 20 px, and -60 gives
     * 0, showing all of it.
     */
    @Override
    public void applyLimit(int delta) {

        if (!scrollCallback.isActive()) {
            return;
        }

        if (delta == 0) {
            return;
        }

        setHeaderPadding(-delta - headerHeight);
    }

    private void setHeaderPadding(int delta) {

        // The cast works because headerInner was added to a LinearLayout, which swaps the
        // AbsListView params from buildViews for its own margin-capable params.
        MarginLayoutParams mlp = (MarginLayoutParams) headerInner.getLayoutParams();

        mlp.setMargins(0, delta, 0, 0);

        headerInner.setLayoutParams(mlp);
        requestLayout();
    }

    /**
     * Only while the callback reports busy; the value is used directly as the footer's bottom
     * margin.
     */
    @Override
    public void notifyProgress(int delta) {

        if (!scrollCallback.isBusy()) {
            return;
        }

        setFooterPadding(delta);
    }

    private void setFooterPadding(int dy) {

        MarginLayoutParams fmp = (MarginLayoutParams) footerInner
                .getLayoutParams();

        fmp.setMargins(0, 0, 0, dy);

        footerInner.setLayoutParams(fmp);

        requestLayout();
    }

    /**
     * At the top with an inactive callback, returns the first row's top offset, or 0 if there are
     * no rows; when active, returns 0 if a second row exists and -1 if not. With the second row
     * first, it collapses the header through releaseBuffers and returns 1; otherwise it returns
     * -1.
     */
    @Override
    public int computeChecksum() {

        int firstVisibleItem = getFirstVisiblePosition();

        if (firstVisibleItem == 0) {
            if (!scrollCallback.isActive()) {

                View child = getChildAt(0);
                return (child != null) ? child.getTop() : 0;
            }

            return (getChildAt(1) != null) ? 0 : -1;
        }

        if (firstVisibleItem == 1) {

            releaseBuffers();
            return 1;

        }

        return -1;
    }

    @Override
    public int readVersion() {
        return this.scrollStateCode;
    }

    @Override
    public boolean isConnected() {
        return (getFirstVisiblePosition() == 0);
    }

    /**
     * last is one past the last visible row, so last equal to getCount() means the end of the list
     * is on screen. For example 21 rows, first visible 10 and 11 children give 21. While busy the
     * footer is shown at once; otherwise it is shown only if the last row ends exactly at the
     * bottom edge.
     */
    @Override
    public boolean canHandle(int resultCode) {

        int total = getCount();
        int last = getFirstVisiblePosition() + getChildCount();

        boolean handle = false;
        if (last == total) {
            if (scrollCallback.isBusy()) {
                showFooter();
                return true;
            }
            return checkFooterVisible();
        } else if (scrollCallback.isBusy() && last == total - 1) {
            return checkFooterVisible();
        }
        return handle;
    }

    /**
     * Holds only when the last row's bottom, plus one divider while busy, equals the list's height
     * exactly; a one-pixel difference returns false.
     */
    private boolean checkFooterVisible() {
        View lastItem = getChildAt(getChildCount() - 1);
        if (lastItem == null) {
            return false;
        }
        int bottomPosition = lastItem.getBottom();
        if (scrollCallback.isBusy()) {
            bottomPosition += getDividerHeight();
        }
        if (bottomPosition == (getBottom() - getTop())) {
            showFooter();
            return true;
        }
        return false;
    }

    private void showFooter() {
        footerContainer.setVisibility(VISIBLE);
    }

    /**
     * Height of the top row, or -1 when there are no rows; releaseBuffers compares it with
     * headerHeight.
     */
    @Override
    public int nextId() {

        View child = getChildAt(0);
        return (child == null) ? -1 : child.getHeight();
    }

    @Override
    public int peekId() {

        return footerInner.getHeight();
    }

    @Override
    public int currentPriority() {

        return 0;
    }

    @Override
    public void releaseBuffers() {

        // The header is pushed up by its current height plus its measured height; for example 60
        // and 60 give a top margin of -120.
        setHeaderPadding(-(headerInner.getHeight() + headerHeight));

        if (!scrollCallback.isActive()) {
            return;
        }

        if (nextId() <= headerHeight) {
            return;
        }

        // The jump back to row 0 happens only while the callback is active, the top row is taller
        // than the header and the list is already at its first row.
        if (getFirstVisiblePosition() != 0) {
            return;
        }

        setSelection(0);
    }

    @Override
    public void flushBuffers() {

        // Pushes the footer out of view in the same way as the header, then makes it invisible.
        setFooterPadding(-(footerInner.getHeight() + footerHeight));
        hideFooter();
    }

    private void hideFooter() {
        footerContainer.setVisibility(INVISIBLE);
    }

    @Override
    public int getDividerCount() {

        return 0;
    }

    @Override
    public void setOffset(int top, int mainSec) {
        // top is used as the section and mainSec as the row.
        setSize(top, mainSec);
    }

    public void setHeaderPullText(String headerPullTxt) {
        // The key is looked up through the shared locale store; a null key or null result falls
        // back to the default label. The three setters below work the same way.
        String fetched = (headerPullTxt == null) ? null : (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[]{headerPullTxt});
        if (fetched == null || fetched.length() < 0) {
            headerPullText = pullLabel;
        } else {
            headerPullText = fetched;
        }
    }

    public void setFooterPullText(String footerPullTxt) {
        String fetched = (footerPullTxt == null) ? null : (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[]{footerPullTxt});
        if (fetched == null || fetched.length() < 0) {
            footerPullText = pushLabel;
        } else {
            footerPullText = fetched;
        }
    }

    public void setHeaderReleaseText(String headerReleaseTxt) {
        String fetched = (headerReleaseTxt == null) ? null : (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[]{headerReleaseTxt});
        if (fetched == null || fetched.length() < 0) {
            headerReleaseText = releaseLabel;
        } else {
            headerReleaseText = fetched;
        }
    }

    public void setFooterReleaseText(String footerReleaseTxt) {
        String fetched = (footerReleaseTxt == null) ? null : (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[]{footerReleaseTxt});
        if (fetched == null || fetched.length() < 0) {
            footerReleaseText = releaseLabel;
        } else {
            footerReleaseText = fetched;
        }
    }

    public int getSize() {
        return getHeight();
    }

    @Override
    public long getWidthValue() {
        // Both sizes are read from configuration by key rather than from this view.
        return ConfigReader.getLong("SegUIWidth");
    }

    @Override
    public long getHeightValue() {
        return ConfigReader.getLong("SegUIHeight");
    }

    public void setTouchListener(TouchListener decorator) {
        dayDecorator = decorator;
    }

    /**
     * Takes effect at the next measure or size change.
     */
    public void setAutoMeasure(boolean autoMeasure) {

        this.autoMeasure = autoMeasure;
    }

    public boolean isAutoMeasure() {
        return autoMeasure;
    }
}
