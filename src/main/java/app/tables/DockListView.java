/*
 * A ListView that keeps a table of section start rows with titles and docks a header for the
 * current section over the top of the list. Titles are recorded by setTitle(text, index) keyed by
 * row and rebuilt by shiftSections when rows are inserted or removed. They are read back through
 * the row and section lookups that getRowType builds on. The docked header is created by
 * initStickyView, measured and placed in onMeasure and onLayout, drawn over the rows in
 * dispatchDraw, and updated from the scroll listener through updateStickyHeader, which pushes it
 * up as the next section reaches the top. stickyPosition holds the last selected or reported row
 * and is scrolled back to on attach unless setActive turned that off.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DockListView extends ListView implements SectionIndexer, ViewControl, WidgetHost {

    public static final String TAG = "KonySegUIDockListView";

    /**
     * Last selected or reported row; -1 means none, which getCount2 returns and onAttachedToWindow
     * skips.
     */
    private int stickyPosition = -1;
    /**
     * Filled by setIndices with up to four values.
     */
    private int[] paddings = new int[4];
    /**
     * Guards scrollToStart so its setup runs only once.
     */
    private boolean initialized = false;
    /**
     * Applied in scrollToStart; margins start at 2 px and setItems can override them.
     */
    private LinearLayout.LayoutParams containerParams;
    private DockAdapter adapter;
    private SelectionListener dockListener;
    public static final int[] STATE_SELECTED_SET = new int[]{android.R.attr.state_selected};
    public static final int[] STATE_ENABLED_SET = new int[]{android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED_SET = new int[]{android.R.attr.state_pressed};
    public static final int[] STATE_FOCUSED_SET = new int[]{android.R.attr.state_focused};
    private Drawable savedSelector;
    private ViewControl.StateListener stateListener;
    private CellStyle sectionStyle;
    private static float scale;
    private static final float minTextSize = CellStyle.dpToPx(10);
    private CellStyle headerStyle;
    private CellStyle footerStyle;
    private CellStyle dividerStyle;
    private CellStyle itemStyle;
    /**
     * Given to every adapter by setDockAdapter: stores the reported row as stickyPosition and
     * passes it to the SelectionListener, if one is set, with true; the fromDock flag is not read.
     */
    public OnSectionChangeListener sectionListener = new OnSectionChangeListener() {
        public void onSectionSelected(int relativePosition, boolean fromDock) {

            stickyPosition = relativePosition;
            if (dockListener != null) {
                dockListener.onSelectionChanged(stickyPosition, true);
            }
        }
    };
    /**
     * Docked header drawn over the rows; null until initStickyView and again after
     * removeStickyView, and each method that touches it checks for null first.
     */
    private View stickyView;
    private boolean stickyShown;
    /**
     * Measured in onMeasure; with sections present, stickyHeight is also the top offset
     * scrollToPosition uses.
     */
    private int stickyWidth, stickyHeight;
    /**
     * Number of rows ahead of the first adapter row; the scroll listener subtracts it, and when it
     * is positive onLayout leaves header updates to scrolling.
     */
    private int headerOffset = 0;
    /**
     * Maps each section's first row to its title in insertion order; the lookups below walk the
     * keys in that order and expect them ascending.
     */
    private LinkedHashMap<Integer, String> sections = new LinkedHashMap<>();
    /**
     * Values for the operation argument of shiftSections, which tests only for SHIFT_REMOVE (1).
     */
    public static final int SHIFT_INSERT = 0;
    public static final int SHIFT_REMOVE = 1;

    public View getView() {
        return this;
    }

    /**
     * The argument must be a DockAdapter or the cast throws ClassCastException. The section
     * listener is wired before the adapter is attached, and a positive header offset hides the
     * docked header, which does nothing if it has not been created.
     */
    public void setDockAdapter(Object adapter) {

        this.adapter = (DockAdapter) adapter;

        this.adapter.setSectionListener(sectionListener);
        if(headerOffset > 0){
            setHeaderVisible(false);
        }
        super.setAdapter(this.adapter);
    }

    /**
     * Fills its parent, keeps at least 320 dp of height, draws no fading edges and no header or
     * footer dividers, and uses a transparent cache color hint.
     */
    public DockListView(Context context) {

        super(context);

        setLayoutParams(new AbsListView.LayoutParams(-1, -1));

        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        setClipChildren(false);

        setMinimumHeight(CellStyle.dpToPx(320));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setCacheColorHint(0);

        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.leftMargin = containerParams.topMargin = containerParams.rightMargin = containerParams.bottomMargin = 2;
    }

    public void setEventHandler(SelectionListener callback) {
        this.dockListener = callback;
    }

    public void onItemsChanged() {
        refreshAdapter();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setBooleanCallback(StateListener callback) {
        this.stateListener = callback;
    }

    /**
     * Returns stickyPosition rather than a row count; -1 until something sets it.
     */
    @Override
    public int getCount2() {
        return stickyPosition;
    }

    @Override
    public View getActiveView() {
        return null;
    }

    /**
     * Ignores negative indices and indices above the adapter count; an index equal to the count is
     * still accepted. The list scrolls to the row before stickyPosition is stored.
     */
    public void setSelection2(int index) {

        if (index < 0) {
            return;
        }

        if (adapter != null && index > adapter.getCount()) {
            return;
        }

        scrollToPosition(index);
         stickyPosition = index;
    }

    /**
     * One-time setup: switches to containerParams, clears the background, keeps the current
     * selector for getSavedSelector, uses the header style's background as selector when one is
     * set, and starts the scroll listener.
     */
    public void scrollToStart() {

        if (initialized) {
            return;
        }

        setLayoutParams(containerParams);
        setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        savedSelector = getSelector();
        if (headerStyle != null) {
            setSelector(headerStyle.createBackgroundDrawable());
        }

        setOnScrollListener(scrollListener);

        initialized = true;
    }

    /**
     * clearSections also drops the docked header and the scroll listener; click, selection and
     * focus listeners are then removed.
     */
    public void scrollToEnd() {
        clearSections();

        setOnItemClickListener(null);
        setOnItemSelectedListener(null);
        setOnFocusChangeListener(null);

        reset();
        clearDisappearingChildren();
    }

    public void setAnimationEnabled(boolean enabled) {
         super.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The argument goes straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or
     * GONE.
     */
    public void setDirection(int direction) {
         super.setVisibility(direction);
    }
    public void start() {
        setFocusableInTouchMode(true);
        requestFocus();//so edittext in anyother view in this form won't be having the focus..
        setFocusableInTouchMode(false);
    }
    public void stop() {
    }

    public void onItemClick(View view, int index, ViewDrawableState d) {
    }

    public void onItemChildClick(View view, int arg1, int arg2, ViewDrawableState d) {
    }

    public void onItemRangeChanged(int from, int to) {
    }

    public void reset() {
    }

    public void setLooping(boolean loop) {
    }

    public void setTitle(String string) {
    }

    /**
     * A repeated index replaces the title but keeps that section's earlier place in the order.
     */
    public void setTitle(String text, int index) {
        sections.put(index, text);
    }

    /**
     * Moves section starts after rows are inserted or removed. For SHIFT_REMOVE a positive rows
     * becomes negative and any other value becomes 0. Entries whose place in the map, not their
     * row, is index + 1 or later get rows added to their key; earlier entries are kept. Example:
     * keys {0, 5, 12}, index 0, rows 2, insert gives {0, 7, 14}.
     */
    public void shiftSections(int index, int rows, int operation) {

        if (sections.size() > 0) {
            if (operation == 1) {
                rows = rows > 0 ? -rows : 0;
            }

            Set<Map.Entry<Integer, String>> set = sections.entrySet();
            int length = set.size();

            if (length <= 0) {
                return;
            }
            // The entries are copied out before clear so the loop can read the old keys and titles
            // while the map is refilled.
            Map.Entry[] sectionArray = new Map.Entry[length];
            set.toArray(sectionArray);

            sections.clear();
            int i = 0, j = i;

                // A shifted key that lands on a key already re-added replaces that title and keeps
                // the earlier place.
                for (int k = 0; k < length; k++) {

                    if (k >= (index + 1)) {

                        ((LinkedHashMap) sections).put(((Integer) sectionArray[k].getKey()) + rows, sectionArray[k].getValue());
                    } else {
                        ((LinkedHashMap) sections).put(sectionArray[k].getKey(), sectionArray[k].getValue());
                    }
                }
            }
    }
    public void setDelay(int delay) {
    }

    public void setLabel(String string) {
    }

    public int[] getSelectedIndices() {
        return null;
    }

    public View[] getChildViews() {
        return null;
    }

    /**
     * Reads four values as left, top, right and bottom margins, so a shorter array throws
     * ArrayIndexOutOfBoundsException; a zero keeps the current margin.
     */
    public void setItems(int[] flags) {
        int length = flags.length;

        for (int i = 0; i < length; i++) {
        }

        if (flags[0] != 0)
            containerParams.leftMargin = flags[0];
        if (flags[1] != 0)
            containerParams.topMargin = flags[1];
        if (flags[2] != 0)
            containerParams.rightMargin = flags[2];
        if (flags[3] != 0)
            containerParams.bottomMargin = flags[3];
    }

    /**
     * An array longer than four throws ArrayIndexOutOfBoundsException; a shorter one leaves the
     * remaining slots unchanged.
     */
    public void setIndices(int[] paddings) {
        int length = paddings.length;

        for (int i = 0; i < length; i++) {
            this.paddings[i] = paddings[i];
        }
    }

    /**
     * headerStyle supplies the selector background in scrollToStart.
     */
    public void setModel(CellStyle skinStyle) {
        headerStyle = skinStyle;
    }

    public void setRenderer(CellStyle skinStyle) {
        sectionStyle = skinStyle;
    }

    /**
     * Header and footer views are added as rows that cannot be selected.
     */
    public void appendHeader(View view) {
        addHeaderView(view, null, false);
    }

    public void appendFooter(View view) {
        addFooterView(view, null, false);
    }

    public CellStyle getSectionStyle() {
        return sectionStyle;
    }

    public CellStyle getHeaderStyle() {
        return headerStyle;
    }

    public CellStyle getFooterStyle() {
        return footerStyle;
    }

    public Drawable getSavedSelector() {
        return savedSelector;
    }

    public void setDividerStyle(CellStyle style) {
        dividerStyle = style;
    }

    /**
     * The second argument becomes the divider color and the first, in dp, the divider height;
     * resize(1, Color.GRAY) draws 1 dp gray lines.
     */
    public void resize(int width, int height) {

        setDivider(new ColorDrawable(height));
        setDividerHeight(CellStyle.dpToPx(width));
    }

    public void setOrder(int[] orders) {
    }

    public void setBinder(CellStyle style) {
        itemStyle = style;
    }

    public CellStyle getItemStyle() {
        return itemStyle;
    }

    public void clearSelection() {
    }

    public void setFlags(boolean flag1, boolean flag2) {
    }

    public void setVisible(boolean visible) {
    }

    public void setSelectable(boolean selectable) {
    }

    public void setReversed(boolean reversable) {
    }

    /**
     * Only stores the style returned by getFooterStyle.
     */
    public void detachView(CellStyle style) {
        footerStyle = style;
    }

    public void refresh() {
    }

    /**
     * The view's tag must be a DockAdapter.ViewHolder; its sectionPosition becomes stickyPosition
     * and no view is removed.
     */
    public void removeChild(View view) {
        stickyPosition = ((DockAdapter.ViewHolder) view.getTag()).sectionPosition;
    }

    /**
     * Read by onAttachedToWindow; setActive changes it.
     */
    private boolean restoreOnAttach = true;

    public void setActive(boolean active) {
        restoreOnAttach = active;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (restoreOnAttach && stickyPosition > -1) {
            scrollToPosition(stickyPosition);
        }
    }

    /**
     * Focus from touch is requested first. With sections, the row is placed stickyHeight pixels
     * below the top so the docked header does not cover it.
     */
    public void scrollToPosition(int position) {

        this.requestFocusFromTouch();

        if (sections.size() <= 0) {
            setSelection(position);
        } else {
            setSelectionFromTop(position, stickyHeight);
        }
    }

    /**
     * The docked header is never added as a child, so it is measured here with the list's own
     * specs and its size is kept for onLayout and scrollToPosition.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        super.onMeasure(widthSpec, heightSpec);

        if (stickyView != null) {
            measureChild(stickyView, widthSpec, heightSpec);
            stickyWidth = stickyView.getMeasuredWidth();
            stickyHeight = stickyView.getMeasuredHeight();
        }
    }

    /**
     * The header is first placed at the top edge; without a header offset its text and position
     * are then synced to the first visible row.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        if (stickyView != null) {
            stickyView.layout(0, 0, stickyWidth, stickyHeight);

            if (headerOffset <= 0) {
                updateStickyHeader(getFirstVisiblePosition());
            }
        }
    }

    /**
     * Drawn after the rows so the header sits on top of them; stickyShown comes from
     * updateStickyHeader.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        if (stickyShown && stickyView != null) {
            drawChild(canvas, stickyView, getDrawingTime());
        }
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Treats the argument as a row and returns the start row of the section holding it: the
     * largest key not above it, or 0 when it is before the first key. Keys {0, 5, 12}: 7 gives 5,
     * 12 gives 12, 20 gives 12.
     */
    public int getPositionForSection(int sectionIndex) {

        int position = 0;
        for (Integer section : sections.keySet()) {

            if (sectionIndex == section) {
                return section;
            } else if (sectionIndex < section) {
                return position;
            }

            position = section;
        }

        return position;
    }

    /**
     * Returns the start row of the section at this place in the order; an index past the end
     * returns the number of sections. Keys {0, 5, 12}: 1 gives 5, 3 gives 3.
     */
    public int getSectionPositionAt(int sectionIndex) {

        int i = 0;
        for (Integer section : sections.keySet()) {

            if (i == sectionIndex) {
                return section;
            }

            i++;
        }

        return i;
    }

    /**
     * Returns the index of the section holding a row: 0 with no sections, and -1 for a row before
     * the first start. Keys {0, 5, 12}: 7 gives 1, 20 gives 2; with keys {3, 8}, row 1 gives -1.
     */
    public int getSectionForPosition(int position) {

        Set<Integer> set = sections.keySet();
        int length = set.size();
        if (length <= 0)
            return 0;

        Integer[] sectionArray = new Integer[length];
        set.toArray(sectionArray);

        int section = 0;
        for (section = 0; section < (length - 1); section++) {

            if (position >= sectionArray[section] && position < sectionArray[section + 1]) {
                return section;
            }
        }

        // After the loop, section is the last index, so this catches rows at or past the last
        // start.
        if (position >= sectionArray[section]) {
            return section;
        }

        return -1;
    }

    /**
     * Takes a row and returns its section title; null when the row lies before the first section
     * start and 0 is not a key.
     */
    public String getSectionTitle(int sectionPosition) {
        return sections.get(getPositionForSection(sectionPosition));
    }

    /**
     * The header must be a SectionHeaderView or setContent throws ClassCastException; it is added
     * ahead of the row view in one LinearLayout.
     */
    public View wrapWithHeader(View header, View view) {

        View wrapper = new StickyHeaderLayout(KonyMain.getAppContext());
        ((StickyHeaderLayout) wrapper).setContent(header, view);

        return wrapper;
    }

    public boolean isSectionStart(int position) {
        return sections.keySet().contains(position);
    }

    /**
     * Also drops the docked header and the scroll listener, so initStickyView must run again
     * before a header can dock.
     */
    public void clearSections() {
        if(sections != null)
        sections.clear();

        removeStickyView();
    }

    public void setHeaderOffset(int offset) {
        headerOffset = offset;
    }

    /**
     * Classifies a row for the docked header. TYPE_ITEM: negative, empty list, or before the first
     * section. TYPE_STICKY: the first row of its section. TYPE_HEADER: any other row. Keys {0, 5}:
     * row 5 is TYPE_STICKY, row 6 is TYPE_HEADER.
     */
    public int getRowType(int currentPosition) {

        if (currentPosition < 0 || getCount() == 0) {
            return DockAdapter.TYPE_ITEM;
        }

        int currentSection = getSectionForPosition(currentPosition);

        if (currentSection == -1) {

            return DockAdapter.TYPE_ITEM;
        }

        int realPosition = getSectionPositionAt(currentSection);

        if (realPosition != -1) {
            if (currentPosition == realPosition) {

                return DockAdapter.TYPE_STICKY;
            } else {

                return DockAdapter.TYPE_HEADER;
            }
        }

        return DockAdapter.TYPE_HEADER;
    }

    /**
     * Each scroll passes the first visible row minus headerOffset so it lines up with the section
     * keys.
     */
    public OnScrollListener scrollListener = new OnScrollListener() {
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }

        public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
            updateStickyHeader(firstVisibleItem - headerOffset);
        }
    };

    /**
     * Styled with dividerStyle, so setDividerStyle should come first; the fading edge is turned
     * off and the scroll listener started.
     */
    public void initStickyView() {

        stickyView = new SectionHeaderView(KonyMain.getAppContext());
        ((SectionHeaderView) stickyView).applyStyle(dividerStyle);

        if (stickyView != null) {
            setFadingEdgeLength(0);
        }
        setOnScrollListener(scrollListener);
    }

    /**
     * After this, onMeasure, onLayout, dispatchDraw and updateStickyHeader skip the header.
     */
    public void removeStickyView() {

        stickyView = null;
        setOnScrollListener(null);
    }

    public int getSectionCount() {
        return sections != null ? sections.size() : 0;
    }

    public void setHeaderVisible(boolean visible) {

        if (stickyView == null) {
            return;
        }

        if (visible) {
            stickyView.setVisibility(View.VISIBLE);
        } else {
            stickyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a per-row section header styled like the docked one.
     */
    public View createSectionHeader() {

        SectionHeaderView header = new SectionHeaderView(KonyMain.getAppContext());
        header.applyStyle(dividerStyle);

        return header;
    }

    /**
     * Both overloads need a SectionHeaderView and set only its label text.
     */
    public void setHeaderText(View view, String text, int alpha) {
        ((SectionHeaderView) view).setText(text);
    }

    public void setHeaderText(View view, String text) {
        ((SectionHeaderView) view).setText(text);
    }

    // Shows, hides or pushes up the docked header depending on the row that follows the first visible one
    public void updateStickyHeader(int position) {

        if (stickyView == null) {
            return;
        }

        // A negative row or an empty section table hides the header. Otherwise the row after the
        // first visible one decides: before any section the header hides, inside a section it sits
        // at the top, and at a section's first row it is pushed up.
        if (position >= 0 && sections.size() > 0) {
            switch (getRowType(position + 1)) {
                case DockAdapter.TYPE_ITEM:
                    stickyShown = false;
                    break;
                case DockAdapter.TYPE_HEADER:
                    // The title is that of the section holding the first visible row; layout runs
                    // again only when an earlier push left the header shifted.
                    setHeaderText(stickyView, sections.get(getPositionForSection(position)), 255);
                    if (stickyView.getTop() != 0) {
                        stickyView.layout(0, 0, stickyWidth, stickyHeight);
                    }
                    stickyShown = true;
                    break;
                case DockAdapter.TYPE_STICKY: {
                    // With no children there is no edge to follow, so the header state is left as
                    // it was.
                    View firstChild = getChildAt(0);
                    if (firstChild != null) {
                        int bottom = firstChild.getBottom();
                        int height = stickyView.getHeight();
                        int top;
                        int alpha;
                        // The header slides up with the first row's bottom edge: height 40 and
                        // bottom 10 give top -30 and alpha 255 * 10 / 40 = 63.
                        if (bottom < height) {
                            top = bottom - height;
                            alpha = 255 * (height + top) / height;
                        } else {
                            top = 0;
                            alpha = 255;
                        }
                        setHeaderText(stickyView, sections.get(getPositionForSection(position)), alpha);
                        if (stickyView.getTop() != top) {
                            stickyView.layout(0, top, stickyWidth, stickyHeight + top);
                        }
                        stickyShown = true;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }

        stickyShown = false;
    }

    /**
     * Used for both the docked header and the per-row headers: a full-width label with a skin
     * background.
     */
    public class SectionHeaderView extends LinearLayout {

        public TextView label;
        public SkinDrawable background;
        public boolean highlighted = false;

        public SectionHeaderView(Context context) {

            super(context);

            LayoutParams layoutParams = new LayoutParams(-1, -2);

            label = new TextView(context);
            label.setLayoutParams(layoutParams);
            setLayoutParams(layoutParams);

            addView(label);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        public void setText(String text) {
            label.setText(text);
        }

        /**
         * A non-null style clears the label's background and applies the style to it. Its drawable
         * is kept only when it is a SkinDrawable; otherwise the background becomes null. A null
         * style gives 10 dp bold sans-serif white text on blue.
         */
        public void applyStyle(CellStyle style) {

            if (style != null) {
                if (label != null) {
                    label.setBackgroundColor(0);
                    style.applyStyle(label);
                }
                Drawable background = style.createDrawable(true);
                this.background = background instanceof SkinDrawable ? (SkinDrawable) background : null;
            } else {
                if (label != null) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, CellStyle.dpToPx(10));
                    label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    label.setTextColor(Color.WHITE);
                    background = new SkinDrawable(Color.BLUE);
                }
            }

            // This reads the field, because the local declared in the first branch is out of scope
            // here.
            setBackgroundDrawable(background);
        }
    }

    /**
     * Row wrapper built by wrapWithHeader to hold a section header and its row view.
     */
    public class StickyHeaderLayout extends LinearLayout {

        public SectionHeaderView header;
        public View content;
        public LayoutParams layoutParams = new LayoutParams(-1, -2);

        public StickyHeaderLayout(Context context) {

            super(context);
            setLayoutParams(layoutParams);
        }

        public void setContent(View header, View content) {

            this.header = (SectionHeaderView) header;
            this.content = content;
            addView(this.header);
            addView(this.content);
        }
    }

    /**
     * setDockAdapter takes only subclasses of this. The TYPE_ constants are the row kinds
     * getRowType returns, and the ViewHolder tag lets removeChild read a row's section.
     */
    public abstract static class DockAdapter extends BaseAdapter {

        public static final int TYPE_ITEM = 0;
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_STICKY = 2;

        public OnSectionChangeListener sectionListener;

        public void setSectionListener(OnSectionChangeListener listener) {
            sectionListener = listener;
        }

        public class ViewHolder {
            public int sectionPosition;
        }
    }

    /**
     * sectionListener above implements this and is handed to the adapter; the second flag is not
     * read there.
     */
    public interface OnSectionChangeListener {
        public void onSectionSelected(int sectionPosition, boolean isDockSelected);
    }
}
