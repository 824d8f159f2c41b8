/*
 * Builds a vertical list of sections, each a LinearLayout holding an optional header, rows and
 * optional separator views, with an optional Prev/Next pager kept below the sections. Rows enter
 * through onItemClick (append) or onItemChildClick (insert) and leave through onItemRangeChanged;
 * each section's rows list must stay in step with its row children, because computeChildIndex maps
 * a row position to a child index from that list. A click on a row runs toggleSelection, which in
 * single (1) or multi (2) selection mode flips an image overlay and the selectedItems list, then
 * reports a flat index across all sections to the selection listener. Row backgrounds are state
 * lists built from the normal, focus, pressed, disabled and selected styles, rounded by row
 * position when roundRows is on, and they are rebuilt whenever refreshSections runs.
 */
package app.tables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Children of this view are the SectionLayouts, kept at the same indexes as in the sections list,
 * followed by the pager layout once setFlags has built it. selectedItem is shared by clicks, the
 * context menu, setSelection2 and the index queries.
 */
public class SegmentView extends LinearLayout implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, ViewControl, WidgetHost {

    public final static Boolean FALSE_VALUE = false;
    public final static Boolean TRUE_VALUE = true;

    public Context context;
    public LinearLayout headerLayout;

    private CellStyle focusStyle;
    private CellStyle normalStyle;

    /**
     * Left, top, right and bottom padding, summed over addPadding calls and applied to every row
     * in decorateItemView; the left and right values also indent section titles.
     */
    private int[] padding = new int[]{0, 0, 0, 0};
    /**
     * TableLayout.LayoutParams extends LinearLayout.LayoutParams; the margins set here reach this
     * view only when applyLayout runs.
     */
    private LinearLayout.LayoutParams containerParams;

    private String uiName = "KonySegmentUI";

    public SegmentView.ClickHandler clickHandler;

    public View anchorView;
    public View hoverView;

    public int lastIndex = -1;
    public boolean interactive = false;
    public boolean focusable = false;

    /**
     * Turned on only by resize; separators are added only to rows inserted after that call.
     */
    private boolean separatorsEnabled;
    /**
     * Passed to BorderCell.setThickness; the name does not match that use.
     */
    private int separatorStart;
    /**
     * Passed to BorderCell.setColor.
     */
    private int separatorEnd;

    public LinearLayout pagerLayout;
    public Button prevButton;
    public Button nextButton;

    public ViewControl.StateListener pagerClickListener;
    public SelectionListener selectionListener;

    private Vector<MenuItem2> contextMenuItems = new Vector();
    private ValueCallback2 contextMenuListener = null;

    /**
     * 0 means no selection tracking, 1 single (radio) selection with an image overlay, 2 multiple
     * selection kept in selectedItems.
     */
    private int selectionMode;

    private String title;
    private String label;

    /**
     * In single mode, the overlay that currently shows the selected image, so the next selection
     * can switch it back.
     */
    private ImageCell selectedWidget;
    /**
     * Rows selected in multi mode, in the order they were selected; created only by
     * setSelectionMode(2) and set to null again by clearAll.
     */
    private ArrayList<AdaptiveLinearLayout> selectedItems;
    /**
     * Kept in step with the child order: createSection inserts into the list and into this view at
     * the same index, which stays ahead of the pager.
     */
    private ArrayList<SegmentView.SectionLayout> sections;

    /**
     * Ten density-independent pixels in screen pixels; the base for all corner radii below.
     */
    private final static float DEFAULT_RADIUS = CellStyle.dpToPx(10);

    private float normalRadius = DEFAULT_RADIUS;
    private boolean selectable = false;
    private float focusRadius = DEFAULT_RADIUS;

    /**
     * Lets applyLayout run its work only once.
     */
    public boolean layoutApplied = false;
    /**
     * Set by setItems so applyLayout keeps caller margins instead of its 10-pixel side default.
     */
    private boolean marginsSet;

    public SegmentView(Context context) {
        super(context);

        // Every state radius starts at the default; the style setters then shrink it by half the
        // border width or replace it with a style's corner radius.
        selectedRadius = DEFAULT_RADIUS;
        disabledRadius = DEFAULT_RADIUS;
        pressedRadius = DEFAULT_RADIUS;
        this.context = context;
        clickHandler = new ClickHandler();
        // Full width, height wrapping the sections; applied only in applyLayout.
        containerParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setOrientation(VERTICAL);
        sections = new ArrayList();
    }

    /**
     * Sets the style for focused and selected rows and pulls focusRadius in by half its border
     * width so the rounded fill sits inside the stroke, for example a border of 4 takes 2 off.
     */
    public void setModel(CellStyle style) {
        focusStyle = style;

        int bcgStyle = 0;
        if (style != null) {
            bcgStyle = style.getBorderWidth();
        }
        // Subtracts from the current value, so a later setRenderer with a nonzero corner radius
        // overwrites this result, and repeated calls subtract again.
        focusRadius = (focusRadius - (bcgStyle * 0.5f));
    }

    /**
     * Sets the style for rows in their normal state and for the section background.
     */
    public void setRenderer(CellStyle style) {
        normalStyle = style;

        int bcgStyle = 0;
        if (style != null) {
            bcgStyle = style.getBorderWidth();
            int mode = style.getCornerRadius();
            // A nonzero corner radius in the normal style becomes the radius of every other state,
            // but not of normalRadius.
            if (mode != 0) {
                focusRadius = mode;
                selectedRadius = mode;
                disabledRadius = mode;
                pressedRadius = mode;
            }
        }
        // Computed from the default rather than the current value, so with a border of 2
        // normalRadius is DEFAULT_RADIUS minus 1 whatever was set before.
        normalRadius = (DEFAULT_RADIUS - (bcgStyle * 0.5f));
    }

    /**
     * Takes left, top, right and bottom margins for this view; the array must hold at least four
     * values.
     */
    public void setItems(int[] dimensions) {
        marginsSet = true;
        containerParams.leftMargin = dimensions[0];
        containerParams.topMargin = dimensions[1];
        containerParams.rightMargin = dimensions[2];
        containerParams.bottomMargin = dimensions[3];
    }

    /**
     * Adds to the padding already held rather than replacing it; rows decorated earlier keep their
     * old padding.
     */
    public void addPadding(int[] dimensions) {
        for (int i = 0; i < 4; i++) {
            padding[i] += dimensions[i];
        }
    }

    public void setPrevVisible(boolean visible) {
        if (prevButton != null) {
            prevButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setNextVisible(boolean visible) {
        if (nextButton != null) {
            nextButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Shows or hides the Prev and Next buttons, building the pager on first use and adding it as
     * the last child, below every section added so far.
     */
    public void setFlags(boolean hasPrev, boolean hasNext) {
        // A null pagerLayout, as after reset, means both buttons are built afresh and the pager is
        // added again.
        if (pagerLayout == null) {
            pagerLayout = new LinearLayout(context);
            pagerLayout.setGravity(5);

            if (prevButton == null) {
                prevButton = new Button(context);
                prevButton.setText("Prev");
                prevButton.setOnClickListener(clickListener);
                pagerLayout.addView(prevButton);
                prevButton.setVisibility(hasPrev ? VISIBLE : GONE);
            }

            if (nextButton == null) {
                nextButton = new Button(context);
                nextButton.setText("Next");
                nextButton.setOnClickListener(clickListener);
                pagerLayout.addView(nextButton);
                nextButton.setVisibility(hasNext ? VISIBLE : GONE);
            }

            super.addView(pagerLayout);
        } else {
            // Relies on both buttons existing whenever pagerLayout does, which the first branch
            // ensures.
            prevButton.setVisibility(hasPrev ? VISIBLE : GONE);
            nextButton.setVisibility(hasNext ? VISIBLE : GONE);
        }
    }

    /**
     * Prepares a row for a section: padding, full width, focusability, click and context-menu
     * listeners, and the template tag that applyRowBackgrounds and updateSelection read.
     */
    private void decorateItemView(View row, ViewDrawableState template) {
        row.setPadding(padding[0], padding[1],
                padding[2], padding[3]);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);
        row.setFocusable(true);

        // A row whose template is not visible gets no click handler, so it cannot be selected by
        // touch, and buildRowDrawable also gives it no focus or pressed states.
        if (template == null || template.visible) {
            row.setOnClickListener(clickHandler);
        }
        // Every row shares this view as context-menu listener; onCreateContextMenu then records
        // the long-pressed row as selectedItem.
        row.setOnCreateContextMenuListener(this);
        if (template != null) {
            row.setTag(template);
        }
    }

    /**
     * Adds a separator before the row about to be appended, so separators sit only between rows:
     * none before the first row of a section and none after the last.
     */
    private void appendSeparator(SectionLayout section) {
        if (!(separatorsEnabled && section.rows.size() > 0)) {
            return;
        }

        BorderCell separator = new BorderCell(context);
        separator.setOrientation(1);
        separator.setColor(separatorEnd);
        separator.setThickness(separatorStart);
        separator.setVisible(true);
        separator.attachToContainer();
        section.addView(separator.getContainer());
    }

    /**
     * Same separator as appendSeparator, placed at a given child index; it is skipped while the
     * section holds no rows yet.
     */
    private void insertSeparator(SectionLayout section, int index) {
        if (!(separatorsEnabled && section.rows.size() > 0)) {
            return;
        }

        BorderCell separator = new BorderCell(context);
        separator.setOrientation(1);
        separator.setColor(separatorEnd);
        separator.setThickness(separatorStart);
        separator.setVisible(true);
        separator.attachToContainer();

        section.addView(separator.getContainer(), index);
    }

    /**
     * The index must be at most the current section count, or ArrayList.add throws; inserting at
     * the same index in both places keeps sections and children aligned.
     */
    private SectionLayout createSection(int sectionIndex) {
        SectionLayout newSection = new SectionLayout(context);
        newSection.setOrientation(VERTICAL);
        sections.add(sectionIndex, newSection);
        super.addView(newSection, sectionIndex);
        return newSection;
    }

    /**
     * Appends a row to the end of section index, opening that section when index equals the
     * section count.
     */
    public void onItemClick(View view, int index, ViewDrawableState template) {
        SectionLayout section = (index < sections.size() ? sections.get(index) : null);
        if (section == null) {
            section = createSection(index);
        }

        // Only add it if it has at least one visible descendant.
        if (hasVisibleChild((AdaptiveLinearLayout) view)) {
            // The separator must come first: appendSeparator checks rows before this row is added,
            // so the first row gets none.
            appendSeparator(section);
            decorateItemView(view, template);
            section.rows.add((AdaptiveLinearLayout) view);
            section.addView(view);
        }
    }

    /**
     * Returns true as soon as one child is visible, looking into nested AdaptiveLinearLayouts; an
     * empty group returns false.
     */
    private boolean hasVisibleChild(AdaptiveLinearLayout group) {
        boolean childVisible = false;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            // Overwritten on every pass, so only the child that stopped the loop, or the last
            // child, decides the result.
            childVisible = (child.getVisibility() == VISIBLE);
            // a visible nested layout only counts if it has visible content itself
            if (child instanceof AdaptiveLinearLayout && childVisible) {
                childVisible = hasVisibleChild((AdaptiveLinearLayout) child);
            }
            if (childVisible) {
                break;
            }
        }
        return childVisible;
    }

    /**
     * Gives the child index of row position within the section by counting the header and then
     * each earlier row with its separator. With a header, separators on and position 2, the count
     * is 1 + 2 + 2 = 5.
     */
    private int computeChildIndex(int position, SectionLayout section) {
        // we have to keep track of the index in the actual array list and translate it to the child count of the ViewGroup
        // Due to the presence of separators and the Section heading
        int dataIndex = 0;
        // Starts at 1 when a header exists, which assumes the header sits at child 0.
        int headerCount = 0;

        if (section.labelView != null) headerCount = 1;
        int headerVisible = 0;
        for (View o : section.rows) {
            if (dataIndex == position) {
                break;
            }
            // Each earlier row occupies two children with a separator after it, or one without.
            headerVisible = separatorsEnabled ? 2 : 1;
            headerCount = headerCount + headerVisible;
            ++dataIndex;
        }

        // A position past the last row yields the index just after the count of all rows with
        // separators, which onItemChildClick uses to detect an append.
        return headerCount;
    }

    /**
     * The section at sectIndex must already exist, because sections.get is not guarded here as it
     * is in onItemClick. The view is inserted first, then a separator after it, except past the last
     * row, where the separator is appended before the view. The separator check
     * sees the rows list before this row is added, so an empty section gets no separator.
     */
    public void onItemChildClick(View view, int rowPos, int sectIndex, ViewDrawableState template) {
        // A row with no visible content is dropped without touching the section.
        if (hasVisibleChild((AdaptiveLinearLayout) view)) {
            decorateItemView(view, template);
            SectionLayout section = sections.get(sectIndex);
            int headerIndex = computeChildIndex(rowPos, section);

            // Appending past the last row: with a header, two rows and separators, the children
            // are header, row, separator, row (4), while the computed index is 5, so a separator
            // goes at 4 and the row after it.
            if (headerIndex > section.getChildCount()) {
                insertSeparator(section, section.getChildCount());
                section.addView(view);
            } else {
                // Inserting before an existing row: the new row takes the computed index and its
                // separator follows it, keeping the old row behind a separator; with separators
                // off the index equals the child count and insertSeparator does nothing.
                section.addView(view, headerIndex);
                insertSeparator(section, headerIndex + 1);
            }
            // Rows and children must stay in step, because computeChildIndex and onItemRangeChanged derive
            // child positions from the rows list.
            section.rows.add(rowPos, (AdaptiveLinearLayout) view);

            // Row positions have shifted, so first, last and alternate backgrounds are rebuilt.
            if (roundRows || disabledStyle != null) {
                applyRowBackgrounds(section);
            }
        }
    }


    /**
     * Removes row childPos of section sectIndex with one adjoining separator, then rebuilds the
     * section backgrounds and clears selectedItem.
     */
    public void onItemRangeChanged(int childPos, int sectIndex) {
        SectionLayout section = sections.get(sectIndex);
        // Computed while the row is still in rows, so the index points at the row being removed.
        int headerIndex = computeChildIndex(childPos, section);
        // Drops the row from the multi-selection list, if that list exists.
        if (selectedItems != null) {
            selectedItems.remove(section.getChildAt(headerIndex));
        }
        // The last row has no separator after it, so the separator before it is taken instead;
        // rows.size() still counts this row, so more than one means a separator exists.
        if (headerIndex == (section.getChildCount() - 1)) {
            section.removeViewAt(headerIndex);
            // if there is a separator before it remove it as well
            if ((separatorsEnabled) && (section.rows.size() > 1)) {
                section.removeViewAt(headerIndex - 1);
            }
        } else {
            // Remove the view and the separator that follows it.
            section.removeViewAt(headerIndex);
            // After the first removal the following separator has moved into headerIndex.
            if (separatorsEnabled) {
                section.removeViewAt(headerIndex);
            }
        }
        // The int overload removes by position, matching the child just removed.
        section.rows.remove(childPos);
        if (roundRows || disabledStyle != null) {
            applyRowBackgrounds(section);
        }
        // Cleared even when the removed row was not the selected one.
        selectedItem = null;
    }

    /**
     * Children are detached, then removed, and the section list and selection state are emptied.
     * The pager layout, if one exists, is removed as well and forgotten with its buttons, so the
     * next setFlags builds and adds it again.
     */
    public void reset() {
        super.detachAllViewsFromParent();
        super.removeAllViews();
        pagerLayout = null;
        prevButton = null;
        nextButton = null;
        sections.clear();
        if (selectedItems != null) {
            selectedItems.clear();
        }
        selectedWidget = null;
        selectedItem = null;
    }

    /**
     * The row last set by a click, setSelection2, selectView, setOrder or the context menu; null
     * when none.
     */
    public View getActiveView() {
        if (selectedItem != null) {
            return selectedItem;
        }
        return null;
    }

    public void setVisible(boolean visible) {
        super.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * dir is passed straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
     */
    public void setDirection(int dir) {
        super.setVisibility(dir);
    }

    /**
     * Applies the container margins and styles every section once; later calls return at once.
     */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }

        // Rounded rows without caller margins get 10 pixels on the left and right.
        if (!marginsSet && roundRows) {
            containerParams.leftMargin = 10;
            containerParams.rightMargin = 10;
        }
        setLayoutParams(containerParams);

        // Builds the section and row backgrounds from the styles set so far.
        refreshSections();

        layoutApplied = true;
    }

    public void setBooleanCallback(StateListener stateListener) {
        pagerClickListener = stateListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Turns a row into a flat index across sections by adding the row counts of earlier sections:
     * with sections of 3 and 2 rows, row 1 of the second section gives 3 + 1 = 4. Returns -1 for a
     * view in no rows list.
     */
    private int indexOfItem(View item) {
        int index = 0;
        for (SectionLayout section : sections) {
            int relativePosition = section.rows.indexOf(item);
            if (relativePosition != -1) {
                return index + relativePosition;
            } else {
                index += section.rows.size();
            }
        }
        return -1;
    }

    /**
     * Inverse of indexOfItem: for m = 4 with sections of 3 and 2 rows, 4 minus 3 leaves 1, the
     * second row of the second section. An index past all rows returns null.
     */
    private View itemAt(int m) {
        for (SectionLayout section : sections) {
            ArrayList<AdaptiveLinearLayout> dataView = section.rows;
            int rowCount = dataView.size();
            if (m < rowCount) {
                return dataView.get(m);
            }
            m -= rowCount;
        }

        return null;
    }

    /**
     * Selects the row at a flat index and moves focus to it; -1 clears the selection when rows are
     * selectable.
     */
    public void setSelection2(int index) {
        if (index == -1 && selectable && selectedItem != null) {
            // Deselect current selection
            selectedItem.setSelected(false);
            selectedItem.clearFocus();
            selectedItem = null;
            return;
        }
        // Also reached for -1 when there is no selection or rows are not selectable; then nothing
        // changes.
        if (index < 0) {
            // Silently fail for any negative index.
            return;
        }

        // Counts down through the sections; an index past all rows leaves the selection as it was.
        int position = index;
        for (SectionLayout section : sections) {
            int childCount = section.rows.size();
            if (position >= childCount) {
                position -= childCount;
            } else {
                // Might not have a selection to deselect
                if (selectedItem != null) {
                    selectedItem.setSelected(false);
                }

                selectedItem = section.rows.get(position);
                // The selected state is shown only when setActive(true) was called, but focus
                // moves to the row either way.
                if (selectable) {
                    selectedItem.setSelected(selectable);
                }
                focusSelectedItem();
                return;
            }
        }
    }

    /**
     * Appends to the current items rather than replacing them; a null or empty vector clears them.
     */
    public void setContextMenuItems(Vector<MenuItem2> items) {
        if (items == null || items.size() == 0) {
            contextMenuItems.removeAllElements();

        } else {
            this.contextMenuItems.addAll(items);
        }
    }

    public Vector<MenuItem2> getContextMenuItems() {
        return this.contextMenuItems;
    }

    public void addContextMenuItem(MenuItem2 item) {
        this.contextMenuItems.add(item);
    }

    public void setContextMenuListener(ValueCallback2 contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    /**
     * Fills the menu for a long-pressed row with the stored items, each with the hash code of its
     * menu id as item id, and records the row as selectedItem when there is at least one item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Clearing first keeps items from an earlier menu from being shown twice.
        menu.clear();

        if (!this.contextMenuItems.isEmpty()) {
            for (MenuItem2 item : this.contextMenuItems) {
                MenuItem menuItem = menu.add(0, item.getMenuId().hashCode(), 0, item.getTitle());
                Drawable icon = item.getIcon();
                if (icon != null) {
                    menuItem.setIcon(icon);
                }

                menuItem.setOnMenuItemClickListener(this);
            }
            // The row must be an AdaptiveLinearLayout, as all rows decorated by this view are.
            selectedItem = (AdaptiveLinearLayout) v;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Matches the clicked id against each item's menu id hash and passes the first match to
        // the listener; returns false when no listener is set or no item matches.
        if (this.contextMenuListener != null) {
            for (MenuItem2 value : this.contextMenuItems) {
                if (item.getItemId() == value.getMenuId().hashCode()) {
                    this.contextMenuListener.onResult(value);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Takes effect on the next refreshSections, applyLayout or row insert or removal.
     */
    public void setRoundRows(boolean roundRows) {
        this.roundRows = roundRows;
    }

    /**
     * Turns separators on; the first value becomes their thickness and the second their color.
     */
    public void resize(int separatorStart, int separatorEnd) {
        separatorsEnabled = true;
        this.separatorStart = separatorStart;
        this.separatorEnd = separatorEnd;
    }

    private CellStyle selectedStyle;
    private float selectedRadius;

    /**
     * Sets the style for section headers and pulls selectedRadius in by half its border width,
     * from its current value.
     */
    public void setSelectedStyle(CellStyle selectedStyle) {
        this.selectedStyle = selectedStyle;
        int bcgStyle = 0;
        if (selectedStyle != null) {
            bcgStyle = selectedStyle.getBorderWidth();
        }
        selectedRadius = (selectedRadius - (bcgStyle * 0.5f));
    }

    /**
     * Records a row as selected without marking it selected or focusing it; the previous row is
     * unmarked only when rows are selectable.
     */
    public void selectView(View view) {
        if(selectable && selectedItem != null){
            selectedItem.setSelected(false);
        }
        selectedItem = (AdaptiveLinearLayout) view;
    }

    /**
     * Handles a row click: moves selectedItem to the row and, in single or multi mode, lets
     * updateSelection decide whether the row ends up selected; with mode 0 the result is always
     * true.
     */
    private boolean toggleSelection(View view) {
        if(selectable && selectedItem != null){
            selectedItem.setSelected(false);
        }
        selectedItem = (AdaptiveLinearLayout) view;
        boolean isSelected = true;
        // Only modes 1 and 2 track selection, so only they touch overlays and selectedItems.
        if (selectionMode == 2 || selectionMode == 1) {
            isSelected = updateSelection(selectedItem);
        }
        // Even a row that updateSelection just deselected is marked selected and focused here when
        // rows are selectable.
        if (selectable) {
            selectedItem.setSelected(selectable);
            focusSelectedItem();
        }
        return isSelected;
    }

    public View asView() {
        return this;
    }

    /**
     * Walks direct children, casting each one to LinearLayout. For a child carrying a tag, the tag
     * of its first child is released if it is a ViewDrawableState.
     */
    private void clearItemStates() {
        // Release the row templates kept as tags.
        int cnt = this.getChildCount();
        // Each direct child is cast to LinearLayout, which holds for the sections and the pager.
        for (int j = 0; j < cnt; j++) {
            LinearLayout item = (LinearLayout) this.getChildAt(j);
            if (item.getTag() != null) {
                View child = item.getChildAt(0);
                Object tag = child.getTag();
                if (tag instanceof ViewDrawableState) {
                    ViewDrawableState template = (ViewDrawableState) tag;
                    template.release();
                }
            }
        }
    }

    /**
     * Releases row templates, strips section and header backgrounds, forgets all selection and
     * then empties the view through reset.
     */
    public void clearAll() {
        selectedWidget = null;
        // Runs before reset, while the sections are still children.
        clearItemStates();
        for (SectionLayout section : sections) {
            section.setBackgroundDrawable(null);
            if (section.labelView != null) {
                section.labelView.setBackgroundDrawable(null);
            }
        }

        if (selectedItems != null) {
            selectedItems.clear();
        }
        // After this, multi mode has no list until setSelectionMode(2) runs again, and
        // getSelectedIndices and getChildViews return null.
        selectedItems = null;
        selectedWidget = null;
        selectedItem = null;

        this.reset();
    }

    private CellStyle disabledStyle;
    private float disabledRadius;

    /**
     * Sets the style used for the enabled state of odd rows (see buildAltRowDrawable) and pulls
     * disabledRadius in by half its border width.
     */
    public void detachView(CellStyle disabledStyle) {
        this.disabledStyle = disabledStyle;
        int bcgStyle = 0;
        if (disabledStyle != null) {
            bcgStyle = disabledStyle.getBorderWidth();
        }
        disabledRadius = (disabledRadius - (bcgStyle * 0.5f));
    }

    /**
     * Mode 2 gets a fresh, empty list, dropping any earlier multi selection; other modes keep the
     * list they had.
     */
    public void setSelectionMode(int v) {
        this.selectionMode = v;
        if (v == 2) {
            selectedItems = new ArrayList(1);
        }
    }

    /**
     * Image URL an overlay shows while its row is selected.
     */
    public void setTitle(String t) {
        this.title = t;
    }

    /**
     * Image URL an overlay shows while its row is not selected.
     */
    public void setLabel(String t) {
        this.label = t;
    }

    /**
     * Mode 1 gives the flat index of selectedItem, mode 2 the flat index of each selected row in
     * selection order; mode 0 or no selection gives null.
     */
    public int[] getSelectedIndices() {
        if (selectionMode == 1) {
            // selectedItem may also have been set by the context menu or selectView, not only by a
            // click.
            int selectedItem = this.getCount2();
            return selectedItem == -1 ? null : new int[]{selectedItem};
        } else if (selectionMode == 2) {
            if (selectedItems == null) {
                return null;
            }

            int size = selectedItems.size();
            int[] indices = new int[size];
            for (int j = 0; j < size; j++) {
                View child = selectedItems.get(j);
                // A selected row that no longer sits in any section yields -1 here.
                indices[j] = indexOfItem(child);
            }

            return indices;
        }

        return null;
    }

    /**
     * The selected rows of multi mode in selection order, as a new array; null when no list
     * exists.
     */
    public View[] getChildViews() {
        if (selectedItems == null) {
            return null;
        }

        int size = selectedItems.size();
        View[] views = new View[size];
        for (int j = 0; j < size; j++) {
            views[j] = selectedItems.get(j);
        }

        return views;
    }

    /**
     * Selects the rows at the given flat indexes. Multi mode starts from an empty selection;
     * single mode does not clear first, but updateSelection switches the previous overlay off, so
     * the last valid index wins. Indexes past all rows are skipped.
     */
    public void setOrder(int[] indices) {
        if (selectionMode == 0) {
            return;
        }

        if (selectionMode == 2) {
            clearSelection();
        }

        for (int j = 0; j < indices.length; j++) {
            View view = itemAt(indices[j]);
            if (view != null) {
                updateSelection(view);
                if (selectionMode == 1) {
                    // In single mode the row also becomes selectedItem, which getSelectedIndices
                    // reads.
                    selectedItem = (AdaptiveLinearLayout) view;
                }
            }
        }
    }

    /**
     * Puts every selected overlay back to the unselected image and flag, then forgets the
     * selection; mode 0 changes nothing.
     */
    public void clearSelection() {
        if (selectionMode == 2) {
            // selectedItems must not be null here, which holds after setSelectionMode(2) and until
            // clearAll.
            Iterator i = selectedItems.iterator();

            while (i.hasNext()) {
                View view = (View) i.next();
                // Each selected row must carry a ViewDrawableState tag whose view is an ImageCell.
                ViewDrawableState template = (ViewDrawableState) view.getTag();
                ImageCell iconView = (ImageCell) template.view;
                //resetting to default unselected image
                iconView.setImageUrl(label);
                iconView.setTag(FLAG_DISABLED);
            }

            selectedWidget = null;
            selectedItems.clear();
        } else if (selectionMode == 1) {
            // Nothing changes when no overlay is selected, and selectedItem then stays as it was.
            if (selectedWidget != null) {
                selectedWidget.setImageUrl(label);
                // Using the tag to flag "selected"
                selectedWidget.setTag(FLAG_DISABLED);
                selectedWidget = null;
                selectedItem = null;
            }
        }
    }

    /**
     * The row tag must be a ViewDrawableState, and its overlay tag must hold a Boolean selection
     * flag. The overlay shows the title image when selected and the label image when not. Returns
     * whether the row ends up selected.
     */
    private boolean updateSelection(View view) {
        // Reached only from toggleSelection and setOrder, so the mode here is 1 or 2.
        AdaptiveLinearLayout cell = (AdaptiveLinearLayout) view;
        ViewDrawableState template = (ViewDrawableState) cell.getTag();
        // A row without a selection image that it flags (an ImageCell; the Image widget's view is a
        // container) is flagged by the selected rows.
        ImageCell checkBox = template.view instanceof ImageCell ? (ImageCell) template.view : null;

        // The selected state is read from the overlay flag when an ImageCell exists, otherwise
        // from membership in selectedItems, which is false while that list is null.
        boolean svalue = checkBox != null ? FLAG_ENABLED.equals(checkBox.getTag()) : selectedItems != null && selectedItems.contains(view);
        boolean isSelected;
        if (svalue) {
            //deselected a previously selected item
            if (selectionMode == 2) {
                isSelected = false;
                selectedWidget = null;
                //reset image
                if (checkBox != null) {
                    checkBox.setImageUrl(label);
                    // Using the tag to flag "selected" for checkbox
                    checkBox.setTag(FLAG_DISABLED);
                }
                // remove(Object) drops this row from the multi selection; the overlay, if any, was
                // reset above.
                selectedItems.remove(view);
            } else {
                // Reselecting an already selected item changes nothing
                isSelected = true;
            }
        } else {
            if (checkBox != null) {
                checkBox.setImageUrl(title);
                checkBox.setTag(FLAG_ENABLED);
            }
            isSelected = true;
            // Radio mode: allow only one item to be selected.
            if (selectionMode == 1) {
                if (selectedWidget != null) {
                    selectedWidget.setImageUrl(label);
                    // Deselect current item
                    selectedWidget.setTag(FLAG_DISABLED);
                }
                // A row without an ImageCell overlay leaves selectedWidget null, so the next
                // single selection has no overlay to switch back.
                selectedWidget = checkBox;
            } else {
                // Multi mode keeps the row so getSelectedIndices and getChildViews can report it.
                selectedItems.add((AdaptiveLinearLayout) view);
            }
        }

        return isSelected;
    }

    /**
     * Gives a section a text header, opening the section when sectionIndex equals the section
     * count.
     */
    public void setTitle(String text, int sectionIndex) {
        ItemLabel header = new ItemLabel(context);
        header.setLabelText(text);
        SectionLayout section = (sectionIndex < sections.size() ? sections.get(sectionIndex) : null);
        if (section == null) {
            section = createSection(sectionIndex);
        }
        section.labelView = header;
        // Added at the end of the section, so it lands at child 0 only when the section holds
        // nothing yet; computeChildIndex counts the header as child 0.
        section.addView(header);
        // Indents the header 2 pixels past the row padding on each side, with 3 pixels above and
        // below.
        header.setPadding(padding[0] + 2, 3, padding[2] + 2, 3);
    }

    /** A section's header from a template's view (a title header goes through setTitle). */
    public void setRowData(View view, int sectionIndex, CellStyle style) {
        ItemLabel header = new ItemLabel(context);
        // The default TextView is removed and forgotten, so applyStyle styles only the background
        // of this header.
        header.removeAllViews();
        header.textView = null;
        header.addView(view);
        header.applyStyle(style);
        // An index greater than the section count makes createSection throw.
        SectionLayout section = (sectionIndex < sections.size() ? sections.get(sectionIndex) : createSection(sectionIndex));
        section.labelView = header;
        section.addView(header, 0);
    }

    /**
     * Opens count empty sections at sectionIndex, for the sections that are inserted there: their
     * headers and rows then go into them. An index past the last section opens none (the rows
     * open their section as they are added).
     */
    public void notifySectionInserted(int sectionIndex, int count) {
        // Bounded by count; an index below zero or at or past the section count opens none.
        for (int i = 0; i < count && sectionIndex >= 0 && sectionIndex < sections.size(); i++) {
            createSection(sectionIndex);
        }
    }

    /** Removes a section with its header and rows. */
    public void removeSection(int sectionIndex) {
        // An index at or past the section count does nothing.
        if (sectionIndex < sections.size()) {
            SectionLayout section = sections.remove(sectionIndex);
            selectedItem = null;
            super.removeView(section);
        }
    }

    /**
     * Section header: a centered row holding a TextView or a caller view, with a background that
     * rounds when highlighted.
     */
    public class ItemLabel extends LinearLayout {

        public TextView textView;
        public boolean highlighted = false;
        /**
         * Background held so updateTopCorners and updateBottomCorners can reshape it; null when
         * the style did not give a SkinDrawable.
         */
        public SkinDrawable roundedBackground;

        public ItemLabel(Context context) {
            super(context);
            textView = new TextView(context);
            addView(textView);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        public void setLabelText(String text) {
            textView.setText(text);
        }

        /**
         * With a style, the text takes the style and the background comes from the style; without
         * one, a TextView header gets bold white 14-unit sans text on a blue-to-white gradient. A
         * header with no TextView and no style keeps its earlier background.
         */
        public void applyStyle(CellStyle box) {
            if (box != null) {
                if (textView != null) {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    box.applyStyle(textView);
                }
                Drawable customDrawable = box.createDrawable(true);
                // A drawable of any other type is not kept, and the header ends up with no
                // background.
                roundedBackground = customDrawable instanceof SkinDrawable ? (SkinDrawable) customDrawable : null;
            } else {
                if (textView != null) {
                    textView.setTextSize(14);
                    textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    textView.setTextColor(Color.WHITE);
                    roundedBackground = new SkinDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0.0f, 1.0f});
                }
            }
            // Runs before the background is set so a highlighted header shows its rounded shape at
            // once.
            updateBottomCorners();
            setBackgroundDrawable(roundedBackground);
        }

        /**
         * Rounds all corners of the background while highlighted; false leaves the current shape.
         */
        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            updateBottomCorners();
        }

        /**
         * Called by applyRowBackgrounds when rows follow: sets the first four of the eight radii
         * to selectedRadius and the rest to zero, leaving shapes that the selected style already
         * rounds alone.
         */
        public void updateTopCorners() {
            if (roundedBackground == null) {
                return;
            }

            // A selected style with its own corner radius keeps its own shape.
            int bcgStyle = selectedStyle != null ? selectedStyle.getCornerRadius() : 0;
            if (highlighted && bcgStyle == 0) {
                roundedBackground.setCornerRadii(new float[]{selectedRadius, selectedRadius, selectedRadius, selectedRadius, 0, 0, 0, 0});
            }
        }

        /**
         * Gives every corner selectedRadius while highlighted, for a header that stands alone or
         * has not yet been reshaped by applyRowBackgrounds.
         */
        public void updateBottomCorners() {
            if (roundedBackground == null) {
                return;
            }
            int bcgStyle = selectedStyle != null ? selectedStyle.getCornerRadius() : 0;

            if (highlighted && bcgStyle == 0) {
                roundedBackground.setCornerRadius(selectedRadius);
            }
        }
    }

    /**
     * One section: its header in labelView, its rows in rows, and the row, header and separator
     * children in display order.
     */
    public class SectionLayout extends LinearLayout {
        /**
         * Must list the row children in display order; computeChildIndex, indexOfItem and itemAt
         * all read it.
         */
        public ArrayList<AdaptiveLinearLayout> rows = new ArrayList();
        public ItemLabel labelView;
        /**
         * Full width, wrapping height; applyMargins edits this object in place.
         */
        public LayoutParams sectionParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        public SectionLayout(Context context) {
            super(context);

            setLayoutParams(sectionParams);
        }

        public void applyMargins(int[] dimensions) {
            // Edits the current layout params in place, which are sectionParams unless replaced
            // elsewhere.
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.leftMargin = dimensions[0];
            params.topMargin = dimensions[1];
            params.rightMargin = dimensions[2];
            params.bottomMargin = dimensions[3];
        }

        /**
         * With true, adds 10 pixels above and below the section and highlights its header; false
         * only unhighlights the header and leaves the margins.
         */
        public void setSectionSelected(boolean selected) {
            if (selected) {
                applyMargins(new int[]{0, 10, 0, 10});
            }
            if (labelView != null) {
                labelView.setHighlighted(selected);
            }
        }

        /**
         * Sets the section frame from a style's border drawable, padded by it; with rounded rows
         * it gets the default radius when the style sets none.
         */
        public void applySectionStyle(CellStyle box) {
            Drawable backgroundDrawable = null;

            if (box != null) {
                backgroundDrawable = box.createBorderDrawable();
                if (backgroundDrawable instanceof SkinDrawable) {
                    int mode = box.getCornerRadius();
                    // A style with its own corner radius keeps it.
                    if (roundRows && mode == 0) {
                        ((SkinDrawable) backgroundDrawable).setCornerRadius(DEFAULT_RADIUS);
                    }
                    ((SkinDrawable) backgroundDrawable).setUsePadding(true);
                }
            } else {
                // Without a style, rounded rows get a transparent frame with a 1dp black stroke;
                // otherwise the background is cleared.
                if (roundRows) {
                    SkinDrawable customDrawable = new SkinDrawable(Color.TRANSPARENT);
                    customDrawable.setStrokeInset(CellStyle.dpToPx(1), Color.BLACK);
                    customDrawable.setCornerRadius(DEFAULT_RADIUS);
                    customDrawable.setUsePadding(true);
                    backgroundDrawable = customDrawable;
                }
            }
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Click listener attached to every interactive row.
     */
    public class ClickHandler implements View.OnClickListener {
        private ClickHandler() {
        }

        /**
         * Updates the selection first, so the listener sees the new state; the position is the
         * flat index across sections, or -1 for a view in no section.
         */
        public void onClick(View v) {
            boolean isSelected = toggleSelection(v);

            if (selectionListener != null) {
                int position = indexOfItem(v);
                selectionListener.onSelectionChanged(position, isSelected);
            }
        }
    }

    public void onSelectionEvent() {
    }

    /**
     * The argument is not read; the call only restyles every section.
     */
    public void setLooping(boolean selected) {
        refreshSections();
    }

    /**
     * Flat index of selectedItem across sections, or -1 when none is selected or it is in no
     * section.
     */
    public int getCount2() {
        if (selectedItem == null) {
            return -1;
        }
        int count = indexOfItem(selectedItem);
        return count;
    }

    private CellStyle pressedStyle;
    private float pressedRadius;

    /**
     * Sets the style for pressed rows and pulls pressedRadius in by half its border width; with no
     * pressed style the pressed state reuses the focus drawable.
     */
    public void setBinder(CellStyle pressedStyle) {
        this.pressedStyle = pressedStyle;
        int bcgStyle = 0;
        if (pressedStyle != null) {
            bcgStyle = pressedStyle.getBorderWidth();
        }
        this.pressedRadius = (this.pressedRadius - (bcgStyle * 0.5f));
    }

    /**
     * Pager click handler: Prev reports true, any other button reports false; nothing happens
     * without a listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (pagerClickListener == null) {
                return;
            }
            if (view == prevButton) {
                pagerClickListener.onStateChanged(true);
            } else {
                pagerClickListener.onStateChanged(false);
            }
        }
    };

    /**
     * Shape codes for row backgrounds: POS_FIRST gives the style's own corners, POS_MIDDLE sets
     * the first four radii, POS_LAST the last four, POS_ONLY all corners.
     */
    private static final int POS_FIRST = 0;
    private static final int POS_MIDDLE = 1;
    private static final int POS_LAST = 2;
    private static final int POS_ONLY = 3;

    /**
     * When true, sections and rows get rounded, position-dependent backgrounds and applyLayout
     * adds side margins.
     */
    private boolean roundRows;
    /**
     * The last row selected, clicked or long-pressed.
     */
    public AdaptiveLinearLayout selectedItem;

    public void onItemsChanged() {
        refreshSections();
    }

    /**
     * Restyles every section; run after style changes, since backgrounds are built only here and
     * after row changes.
     */
    public void refreshSections() {
        for (SectionLayout section : sections) {
            refreshSection(section);
        }
    }

    public void refreshSection(SectionLayout section) {
        // Rounded sections get margins and a highlighted header before their backgrounds are
        // built.
        if (roundRows) {
            section.setSectionSelected(true);
        }
        section.applySectionStyle(normalStyle);
        ItemLabel label = section.labelView;
        if (label != null) {
            // Headers use the selected style, not the normal one.
            label.applyStyle(selectedStyle);
        }
        // Row shapes depend on whether labelView exists, so headers must be set before this runs.
        applyRowBackgrounds(section);
    }

    /**
     * Gives each row a state-list background chosen by its position, its template and the
     * alternating row parity.
     */
    private void applyRowBackgrounds(SectionLayout section) {
        int count = section.rows.size();
        if (count == 0) {
            // Without rows the header alone carries the rounded corners.
            View freshHeader = section.labelView;
            if (freshHeader != null) {
                Drawable headerDrawable = freshHeader.getBackground();
                if (headerDrawable instanceof SkinDrawable && roundRows) {
                    ((SkinDrawable) headerDrawable).setCornerRadius(selectedRadius);
                }
            }
            return;
        }
        // For a header with three rounded rows: row 0 gets POS_FIRST (square, the header carries
        // the rounded top), row 1 odd gets the alternate POS_FIRST, row 2 even and last gets
        // POS_LAST.
        for (int i = 0; i < count; i++) {
            AdaptiveLinearLayout row = section.rows.get(i);
            CellStyle indicator = null;
            boolean recycled = true;
            // A row template overrides the section style with its config, and its visible flag
            // decides whether focus and press states are built.
            if (row.getTag() instanceof ViewDrawableState) {
                ViewDrawableState template = (ViewDrawableState) row.getTag();
                indicator = template.config;
                recycled = template.visible;
            }

            Drawable backgroundDrawable;
            // Without rounding every row is POS_FIRST and only the parity changes its builder.
            if (roundRows) {
                // The first row always uses buildRowDrawable, never the alternate one.
                if (i == 0) {
                    // With a header above, the first row leaves its top to the header and rounds
                    // its bottom only when it is also the last row.
                    if (section.labelView != null) {
                        section.labelView.updateTopCorners();
                        if (count > 1) {
                            backgroundDrawable = buildRowDrawable(POS_FIRST, indicator, recycled);
                        } else {
                            backgroundDrawable = buildRowDrawable(POS_LAST, indicator, recycled);
                        }
                    } else {
                        // Without a header, a first row among several rounds its top (POS_MIDDLE)
                        // and a single row rounds all corners.
                        if (count > 1) {
                            backgroundDrawable = buildRowDrawable(POS_MIDDLE, indicator, recycled);
                        } else {
                            backgroundDrawable = buildRowDrawable(POS_ONLY, indicator, recycled);
                        }
                    }
                } else if (i == (count - 1)) {
                    // The last row rounds its bottom; odd rows use the alternate builder so
                    // disabledStyle, if set, paints them.
                    backgroundDrawable = (i % 2 == 0) ? buildRowDrawable(POS_LAST, indicator, recycled) : buildAltRowDrawable(POS_LAST, indicator, recycled);
                } else {
                    backgroundDrawable = (i % 2 == 0) ? buildRowDrawable(POS_FIRST, indicator, recycled) : buildAltRowDrawable(POS_FIRST, indicator, recycled);
                }
            } else {
                // Even rows use the normal style and odd rows the alternate builder.
                backgroundDrawable = (i % 2 == 0) ? buildRowDrawable(POS_FIRST, indicator, recycled) : buildAltRowDrawable(POS_FIRST, indicator, recycled);
            }
            row.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * StateListDrawable picks the first matching state, so focused comes before selected, selected
     * before pressed, and all of them before the plain enabled state.
     */
    private Drawable buildRowDrawable(int position, CellStyle indicator, boolean recycled) {
        StateListDrawable states = new StateListDrawable();
        // Non-interactive rows get only the enabled state and show no feedback for focus,
        // selection or press.
        if (recycled) {
            states.addState(FOCUSED_STATE_SET, buildFocusedDrawable(position));
            states.addState(SELECTED_STATE_SET, buildFocusedDrawable(position));
            // Without a pressed style the pressed state looks the same as the focused one.
            states.addState(PRESSED_ENABLED_STATE_SET, (pressedStyle != null) ? buildPressedDrawable(position) : buildFocusedDrawable(position));
        }
        // Returns null when neither a normal style nor a template config exists, leaving the
        // enabled state without a drawable.
        states.addState(ENABLED_STATE_SET, buildEnabledDrawable(position, indicator));
        return states;
    }

    /**
     * Same as buildRowDrawable except that a disabled style, once set, replaces the normal style
     * for the enabled state of these odd rows.
     */
    private Drawable buildAltRowDrawable(int position, CellStyle indicator, boolean recycled) {
        StateListDrawable states = new StateListDrawable();
        if (recycled) {
            states.addState(FOCUSED_STATE_SET, buildFocusedDrawable(position));
            states.addState(SELECTED_STATE_SET, buildFocusedDrawable(position));
            states.addState(PRESSED_ENABLED_STATE_SET, (pressedStyle != null) ? buildPressedDrawable(position) : buildFocusedDrawable(position));
        }
        // Without a disabled style the alternate rows look the same as the even ones.
        if (disabledStyle == null) {
            states.addState(ENABLED_STATE_SET, buildEnabledDrawable(position, indicator));
        } else {
            states.addState(ENABLED_STATE_SET, buildDisabledDrawable(position, indicator));
        }
        return states;
    }

    /**
     * Returns null when there is no normal style and no template config, otherwise the shape for
     * the position code; an unknown code gives null.
     */
    private Drawable buildEnabledDrawable(int position, CellStyle indicator) {
        // Also covers rows with no tag when normalStyle was never set.
        if (normalStyle == null && indicator == null) {
            return null;
        }
        switch (position) {
            case POS_FIRST:
                return resolveNormalDrawable(indicator);
            case POS_MIDDLE:
                return applyNormalTop(indicator);
            case POS_LAST:
                return applyNormalBottom(indicator);
            case POS_ONLY:
                return applyNormalUniform(indicator);
        }
        return null;
    }

    /**
     * Same dispatch as buildEnabledDrawable, with the disabled style and disabledRadius.
     */
    private Drawable buildDisabledDrawable(int position, CellStyle indicator) {
        if (disabledStyle == null && indicator == null) {
            return null;
        }
        switch (position) {
            case POS_FIRST:
                return resolveDisabledDrawable(indicator);
            case POS_MIDDLE:
                return applyDisabledTop(indicator);
            case POS_LAST:
                return applyDisabledBottom(indicator);
            case POS_ONLY:
                return applyDisabledUniform(indicator);
        }
        return null;
    }

    /**
     * Always yields a drawable for the four position codes, falling back to plain gray without a
     * focus style.
     */
    private Drawable buildFocusedDrawable(int position) {
        switch (position) {
            case POS_FIRST:
                return createDefaultBackground();
            case POS_MIDDLE:
                return createTopBackground();
            case POS_LAST:
                return createBottomBackground();
            case POS_ONLY:
                return createUniformBackground();
        }
        return null;
    }

    /**
     * POS_FIRST keeps the pressed style's own corners; the others reshape them with pressedRadius.
     */
    private Drawable buildPressedDrawable(int position) {
        if (pressedStyle == null) {
            return null;
        }
        switch (position) {
            case POS_FIRST:
                // Builds its drawable without going through an apply method, so no radius is
                // forced for this position.
                return pressedStyle.createDrawable(true);
            case POS_MIDDLE:
                return applyPressedTop();
            case POS_LAST:
                return applyPressedBottom();
            case POS_ONLY:
                return applyPressedUniform();
        }
        return null;
    }

    /**
     * A template config takes precedence; the section's normal style gives its background
     * drawable, not the drawable used for the other styles.
     */
    private Drawable resolveNormalDrawable(CellStyle indicator) {
        Drawable drawable = null;
        if (indicator != null) {
            // The config of a template is built the same way as the focus, disabled and pressed
            // styles.
            drawable = indicator.createDrawable(true);
        } else {
            if (normalStyle != null) {
                drawable = normalStyle.createBackgroundDrawable();
            }
        }
        return drawable;
    }

    /**
     * Rounds the first four radii with normalRadius and zeroes the rest, for the first of several
     * rows with no header above.
     */
    private Drawable applyNormalTop(CellStyle indicator) {
        Drawable normalDrawable;
        normalDrawable = resolveNormalDrawable(indicator);
        int bcgStyle = 0;
        if (indicator != null) {
            bcgStyle = indicator.getCornerRadius();
        } else {
            if (normalStyle != null) {
                bcgStyle = normalStyle.getCornerRadius();
            }
        }

        // Only when the governing style sets no corner radius of its own and the drawable is a
        // SkinDrawable; otherwise it is returned as built.
        if (bcgStyle == 0 && normalDrawable instanceof SkinDrawable) {
            ((SkinDrawable) normalDrawable).setCornerRadii(new float[]{normalRadius, normalRadius, normalRadius, normalRadius, 0, 0, 0, 0});
        }
        return normalDrawable;
    }

    /**
     * Rounds the last four radii with normalRadius, used for the last row of a rounded section.
     */
    private Drawable applyNormalBottom(CellStyle indicator) {
        Drawable normalDrawable;
        normalDrawable = resolveNormalDrawable(indicator);

        int bcgStyle = 0;
        if (indicator != null) {
            bcgStyle = indicator.getCornerRadius();
        } else {
            if (normalStyle != null) {
                bcgStyle = normalStyle.getCornerRadius();
            }
        }

        // The radius check uses the template config when present, else the normal style, matching
        // the drawable chosen above.
        if (bcgStyle == 0 && normalDrawable instanceof SkinDrawable) {
            ((SkinDrawable) normalDrawable).setCornerRadii(new float[]{0, 0, 0, 0, normalRadius, normalRadius, normalRadius, normalRadius});
        }

        return normalDrawable;
    }

    /**
     * Rounds every corner with normalRadius, for a section with one row and no header.
     */
    private Drawable applyNormalUniform(CellStyle indicator) {
        Drawable normalDrawable;
        normalDrawable = resolveNormalDrawable(indicator);

        int bcgStyle = 0;
        if (indicator != null) {
            bcgStyle = indicator.getCornerRadius();
        } else if (normalStyle != null) {
            bcgStyle = normalStyle.getCornerRadius();
        }

        // A corner radius from the style wins over normalRadius.
        if (bcgStyle == 0 && normalDrawable instanceof SkinDrawable) {
            ((SkinDrawable) normalDrawable).setCornerRadius(normalRadius);
        }
        return normalDrawable;
    }

    /**
     * Focus and selection drawable: the focus style when set, otherwise a plain gray SkinDrawable.
     */
    private Drawable createDefaultBackground() {
        Drawable value;
        if (focusStyle != null) {
            value = focusStyle.createDrawable(true);
        } else {
            // The gray fallback has no style radius, so the shaping methods always round it.
            value = new SkinDrawable(Color.GRAY);
        }
        return value;
    }

    /**
     * Focus drawable with the first four radii set to focusRadius.
     */
    private Drawable createTopBackground() {
        Drawable value;
        value = createDefaultBackground();
        int bcgStyle = 0;
        if (focusStyle != null) {
            bcgStyle = focusStyle.getCornerRadius();
        }

        // focusRadius already reflects setModel and setRenderer.
        if (bcgStyle == 0 && value instanceof SkinDrawable) {
            ((SkinDrawable) value).setCornerRadii(new float[]{focusRadius, focusRadius, focusRadius, focusRadius, 0, 0, 0, 0});
        }
        return value;
    }

    /**
     * Focus drawable with the last four radii set to focusRadius.
     */
    private Drawable createBottomBackground() {
        Drawable value;
        value = createDefaultBackground();
        int bcgStyle = 0;
        if (focusStyle != null) {
            bcgStyle = focusStyle.getCornerRadius();
        }
        if (bcgStyle == 0 && value instanceof SkinDrawable) {
            ((SkinDrawable) value).setCornerRadii(new float[]{0, 0, 0, 0, focusRadius, focusRadius, focusRadius, focusRadius});
        }
        return value;
    }

    /**
     * Focus drawable rounded on every corner with focusRadius.
     */
    private Drawable createUniformBackground() {
        Drawable value;
        value = createDefaultBackground();
        int bcgStyle = 0;
        if (focusStyle != null) {
            bcgStyle = focusStyle.getCornerRadius();
        }

        if (bcgStyle == 0 && value instanceof SkinDrawable) {
            ((SkinDrawable) value).setCornerRadius(focusRadius);
        }

        return value;
    }

    /**
     * A template config takes precedence over the disabled style; null when neither exists.
     */
    private Drawable resolveDisabledDrawable(CellStyle indicator) {
        Drawable drawable = null;
        if (indicator != null) {
            drawable = indicator.createDrawable(true);
        } else if (disabledStyle != null) {
            drawable = disabledStyle.createDrawable(true);
        }
        return drawable;
    }

    /**
     * Disabled drawable with the first four radii set to disabledRadius, unless the governing
     * style has its own radius.
     */
    private Drawable applyDisabledTop(CellStyle indicator) {
        Drawable normalDrawable;
        normalDrawable = resolveDisabledDrawable(indicator);
        int bcgStyle = 0;
        if (indicator != null) {
            bcgStyle = indicator.getCornerRadius();
        } else if (disabledStyle != null) {
            bcgStyle = disabledStyle.getCornerRadius();
        }
        if (bcgStyle == 0 && normalDrawable instanceof SkinDrawable) {
            ((SkinDrawable) normalDrawable).setCornerRadii(new float[]{disabledRadius, disabledRadius, disabledRadius, disabledRadius, 0, 0, 0, 0});
        }
        return normalDrawable;
    }

    /**
     * Disabled drawable with the last four radii set to disabledRadius.
     */
    private Drawable applyDisabledBottom(CellStyle indicator) {
        Drawable normalDrawable;
        normalDrawable = resolveDisabledDrawable(indicator);
        int bcgStyle = 0;
        if (indicator != null) {
            bcgStyle = indicator.getCornerRadius();
        } else if (disabledStyle != null) {
            bcgStyle = disabledStyle.getCornerRadius();
        }
        if (bcgStyle == 0 && normalDrawable instanceof SkinDrawable) {
            ((SkinDrawable) normalDrawable).setCornerRadii(new float[]{0, 0, 0, 0, disabledRadius, disabledRadius, disabledRadius, disabledRadius});
        }
        return normalDrawable;
    }

    /**
     * Disabled drawable rounded on every corner with disabledRadius.
     */
    private Drawable applyDisabledUniform(CellStyle indicator) {
        Drawable normalDrawable;
        normalDrawable = resolveDisabledDrawable(indicator);
        int bcgStyle = 0;
        if (indicator != null) {
            bcgStyle = indicator.getCornerRadius();
        } else if (disabledStyle != null) {
            bcgStyle = disabledStyle.getCornerRadius();
        }
        if (bcgStyle == 0 && normalDrawable instanceof SkinDrawable) {
            ((SkinDrawable) normalDrawable).setCornerRadius(disabledRadius);
        }

        return normalDrawable;
    }

    /**
     * Pressed drawable with the first four radii set to pressedRadius; null without a pressed
     * style.
     */
    private Drawable applyPressedTop() {
        if (pressedStyle == null) {
            return null;
        }
        Drawable drawable = pressedStyle.createDrawable(true);
        int bcgStyle = pressedStyle.getCornerRadius();
        if (bcgStyle == 0 && drawable instanceof SkinDrawable) {
            ((SkinDrawable) drawable).setCornerRadii(new float[]{pressedRadius, pressedRadius, pressedRadius, pressedRadius, 0, 0, 0, 0});
        }
        return drawable;
    }

    /**
     * Pressed drawable with the last four radii set to pressedRadius.
     */
    private Drawable applyPressedBottom() {
        if (pressedStyle == null) {
            return null;
        }
        Drawable drawable = pressedStyle.createDrawable(true);
        int bcgStyle = pressedStyle.getCornerRadius();
        if (bcgStyle == 0 && drawable instanceof SkinDrawable) {
            ((SkinDrawable) drawable).setCornerRadii(new float[]{0, 0, 0, 0, pressedRadius, pressedRadius, pressedRadius, pressedRadius});
        }
        return drawable;
    }

    /**
     * Pressed drawable rounded on every corner with pressedRadius.
     */
    private Drawable applyPressedUniform() {
        if (pressedStyle == null) {
            return null;
        }
        Drawable drawable = pressedStyle.createDrawable(true);
        int bcgStyle = pressedStyle.getCornerRadius();
        if (bcgStyle == 0 && drawable instanceof SkinDrawable) {
            ((SkinDrawable) drawable).setCornerRadius(pressedRadius);
        }
        return drawable;
    }

    /**
     * Empties the items so the next context menu adds none and leaves selectedItem as it is.
     */
    public void clearContextMenuItems() {
        contextMenuItems.clear();
    }

    /**
     * Gives this view focus even in touch mode.
     */
    public void start() {
        // requestFocus is refused in touch mode unless the view is focusable in touch mode, so the
        // flag is set only for that call and then turned off; focus stays.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * Decides whether rows are marked selected and focused when they are chosen.
     */
    public void setActive(boolean selected) {
        selectable = selected;
    }

    /**
     * Moves focus back to the selected row when the view is attached again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (selectedItem != null && selectable) {
            focusSelectedItem();
        }
    }

    /**
     * Callers must make sure selectedItem is not null; it uses the same focus sequence as start.
     */
    private void focusSelectedItem() {
        selectedItem.setFocusableInTouchMode(true);
        selectedItem.requestFocus();
        selectedItem.setFocusableInTouchMode(false);
    }

    /**
     * Restyles all sections through setLooping.
     */
    public void refresh() {
        setLooping(false);
    }
}
