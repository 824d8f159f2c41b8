/*
 * Shows a list of image paths as an auto-fitting grid of image cells and keeps track of which one
 * is selected. Each GridItem in the shared items vector holds its path and, once the adapter's
 * getView has built it, its ImageCell, which later calls reuse. Taps and selections record the
 * position, take focus, repaint backgrounds through updateSelectionState and report the position
 * to the PropertyCallback. addItem, removeItem and clearItems only change the vector, so the grid
 * shows the change after notifyDataChanged. Style sources set before applyLayout decide the border
 * padding.
 */
package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Vector;

public class ImageGrid extends GridView implements ScrollBase {

    /**
     * These sizes are converted from dp to pixels once, when the class loads. Because they are
     * static, setItemHorizontalSpacing changes the spacing for every ImageGrid.
     */
    public static int imageWidth = CellStyle.dpToPx(85);
    public static int imageHeight = CellStyle.dpToPx(85);
    public static int verticalSpacing = CellStyle.dpToPx(10);
    public static int horizontalSpacing = CellStyle.dpToPx(10);
    public static int columnWidth = CellStyle.dpToPx(90);
    /**
     * State codes read by updateSelectionState and applyItemBackground to pick the selected or
     * unselected drawable.
     */
    public static int unselectedState = 1;
    public static int selectedState = 0;
    /**
     * Backing data for the adapter; an index in this vector is the grid position.
     */
    public Vector<GridItem> items = new Vector<>();
    public ImageView imageView;
    /**
     * Stays -1 until an item is tapped or selected.
     */
    public int selectedPosition = -1;
    public ImageAdapter adapter;
    public OnItemClickListener onItemClickHandler;
    public OnItemSelectedListener onItemSelectedHandler;
    public SelectionListener selectionListener;
    /**
     * setItemMargins edits this object in place; applyLayout installs it as this view's layout
     * params.
     */
    private LinearLayout.LayoutParams layoutParams;
    private String primaryText = null;
    private String secondaryText = null;
    private boolean loopAtStart;
    private boolean loopAtEnd;
    public Context hostContext;
    public OnClickListener itemClickListener;
    private CellStyle selectedSource = null;
    private CellStyle unselectedSource = null;
    /**
     * Makes applyLayout run only once; relayout clears it.
     */
    private boolean layoutDone = false;
    private Drawable selectedDrawable = null;
    private Drawable unselectedDrawable = null;
    /**
     * Border padding last set by applyLayout, which getView gives to each new cell.
     */
    private int padding = 0;
    private PropertyCallback eventHandler;

    public ImageGrid(Context context) {
        super(context);

        // On a tap, records the position and takes touch focus. It then repaints the backgrounds
        // so only the tapped cell shows the selected drawable, and calls the click listener before
        // the event handler.
        class ItemClickHandler implements OnItemClickListener {

            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {
                selectedPosition = position;
                requestFocusFor(ImageGrid.this);

                ImageGrid.this.updateSelectionState(selectedState);
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
                if (getEventHandler(ImageGrid.this) != null) {
                    // The position is sent boxed as a Double, so tapping the third item reports
                    // 2.0.
                    getEventHandler(ImageGrid.this).onPropertySet(
                            EventType.ITEM_CHANGED,
                            new Double(selectedPosition));
                }
            }

        }

        onItemClickHandler = new ItemClickHandler();

        // Does the same for keyboard or trackball selection, and also tells the selection listener
        // when the first or last item is reached and the matching flag is set.
        class ItemSelectedHandler implements OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedPosition = position;
                requestFocusFor(ImageGrid.this);
                updateSelectionState(selectedState);

                if (selectionListener != null) {
                    // Positions run from 0 to items.size() - 1, so the last item is at
                    // items.size() - 1.
                    if (isLoopAtEnd(ImageGrid.this) && position == items.size() - 1) {
                        selectionListener.onEdgeReached(false);
                    } else if (isLoopAtStart(ImageGrid.this) && position == 0) {
                        selectionListener.onEdgeReached(true);
                    }
                }
                if (getEventHandler(ImageGrid.this) != null) {
                    getEventHandler(ImageGrid.this).onPropertySet(
                            EventType.ITEM_CHANGED,
                            new Double(selectedPosition));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Right now there is no callback to client if nothing is to be
                // selected.
            }
        }
        onItemSelectedHandler = new ItemSelectedHandler();

        // The grid fills its parent's width and wraps its height once applyLayout installs these
        // params.
        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // AUTO_FIT lets GridView work out the column count from the width, the column width and
        // the spacing.
        this.setNumColumns(GridView.AUTO_FIT);
        this.setGravity(Gravity.CENTER);
        this.setVerticalSpacing(verticalSpacing);
        this.setHorizontalSpacing(horizontalSpacing);
        this.setColumnWidth(columnWidth);
        adapter = new ImageAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(onItemClickHandler);
        setOnItemSelectedListener(onItemSelectedHandler);
        this.setScrollContainer(false);

    }

    public void setItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setVisible(boolean visible) {

        // false maps to GONE rather than INVISIBLE, so the hidden grid also gives up its layout
        // space.
        super.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void applyVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setPrimaryText(String key) {
        this.primaryText = key;
    }

    public static String getSecondaryText(ImageGrid imageGrid) {
        return imageGrid.secondaryText;
    }

    public static String getPrimaryText(ImageGrid imageGrid) {
        return imageGrid.primaryText;
    }

    public static void requestFocusFor(ImageGrid imageGrid) {
        imageGrid.requestTouchFocus();
    }

    public void setSecondaryText(String value) {
        this.secondaryText = value;
    }

    private void requestTouchFocus() {
        requestFocusFromTouch();
    }

    public static PropertyCallback getEventHandler(ImageGrid imageGrid) {
        return imageGrid.eventHandler;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With an unbounded height, grow to fit every row of items.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int height = this.getPaddingTop() + this.getPaddingBottom();
            int contentWidth = this.getMeasuredWidth() - this.getPaddingLeft()
                    - this.getPaddingRight();
            // n columns fit when n*columnWidth + (n-1)*spacing is no more than the content width.
            // For example, a 300 px width, 90 px columns and 10 px spacing give (300+10)/(90+10) =
            // 3.
            int numColumns = (contentWidth + horizontalSpacing)
                    / (columnWidth + horizontalSpacing);

            // A grid narrower than one column still counts one column, which also keeps the loop
            // step above zero.
            if (numColumns <= 0)
                numColumns = 1;

            int currentSize = items.size();
            // Steps one row at a time. With 3 columns and 7 items, i is 0, 3 and 6, giving three
            // image heights and two gaps.
            for (int i = 0; i < currentSize; i += numColumns) {
                height += imageHeight;
                // The gap goes only between rows, never after the last one. It is verticalSpacing.
                if ((i + numColumns) < currentSize) {
                    height += verticalSpacing;
                }
            }
            // The width stays as GridView measured it; only the height is replaced.
            setMeasuredDimension(this.getMeasuredWidth(), height);
        }
    }

    public void addItem(String imagePath) {
        // Only stores the path; getView creates the cell when the position is first shown.
        GridItem item = new GridItem(imagePath);
        items.add(item);
    }

    public void clearItems() {
        // Each built cell is released before the items are dropped.
        for (int i = 0;i < items.size(); i++) {
            if (items.elementAt(i).cell != null) {
                items.elementAt(i).cell.release();
                items.elementAt(i).cell = null;
            }
        }
        items.clear();
    }

    /**
     * Removes the item at the given index.
     *
     * @param index
     */
    public void removeItem(int index) {
        // Later items move down one index and selectedPosition keeps its value. An index outside
        // the vector makes Vector throw ArrayIndexOutOfBoundsException.
        items.removeElementAt(index);
    }

    public void notifyDataChanged() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds Selection Listener
     */
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void applyPadding() {
        // Apply the computed padding to every existing cell.
        int backgroundStyle = -1;
        backgroundStyle = computePadding();
        // -1 means neither style source is set, and the cells are left as they are.
        if (backgroundStyle != -1) {
            int currentSize = items != null ? items.size() : 0;
            for (int i = 0; i < currentSize; i++) {
                // An item whose view has not been created yet has a null cell and is skipped.
                if (items.elementAt(i).cell == null) {
                    continue;
                }
                items.elementAt(i).cell.setPadding(backgroundStyle,
                        backgroundStyle, backgroundStyle, backgroundStyle);
            }
        }
    }

    /**
     * Returns the larger border width of the two style sources, the width of the only one that is
     * set, or -1 if neither is set. For example, borders of 2 and 4 give 4.
     */
    public int computePadding() {
        int backgroundStyle = -1;
        if (selectedSource != null && unselectedSource != null) {
            // Use the larger of the two borders.
            if (selectedSource.getBorderWidth() > unselectedSource
                    .getBorderWidth()) {
                backgroundStyle = selectedSource.getBorderWidth();
            } else {
                backgroundStyle = unselectedSource.getBorderWidth();
            }
        } else if (selectedSource != null) {
            backgroundStyle = selectedSource.getBorderWidth();
        } else if (unselectedSource != null) {
            backgroundStyle = unselectedSource.getBorderWidth();
        }
        return backgroundStyle;
    }

    public void relayout() {
        // Clearing the guard makes applyLayout apply the padding from the current style sources
        // and the layout params again.
        layoutDone = false;
        applyLayout();
    }

    public void applyLayout() {
        if (layoutDone) {
            return;
        }
        int backgroundStyle = -1;
        backgroundStyle = computePadding();

        // With no style source set, both the grid's padding and the padding for new cells keep
        // their previous values.
        if (backgroundStyle != -1) {
            padding = backgroundStyle;
            this.setPadding(backgroundStyle, backgroundStyle, backgroundStyle,
                    backgroundStyle);
        }

        setLayoutParams(layoutParams);
        layoutDone = true;
    }

    public int getSelectedPosition() {
        // Reports -1 while the grid has no child views, even if a position was recorded earlier.
        if (this.getChildCount() == 0)
            return -1;
        else
            return selectedPosition;
    }

    public void setItemMargins(int[] value) {
        // Expects the values in left, top, right, bottom order; an array shorter than four throws.
        layoutParams.setMargins(value[0], value[1], value[2], value[3]);
    }

    public void setGridPadding(int[] value) {
        setPadding(value[0], value[1], value[2], value[3]);
    }

    /**
     * When true, the selection listener is notified when the first item is
     * selected.
     */
    public void setLoopAtStart(boolean loopAtStart) {
        this.loopAtStart = loopAtStart;
    }

    /**
     * When true, the selection listener is notified when the selection
     * reaches the end of the items.
     */
    public void setLoopAtEnd(boolean loopAtEnd) {
        this.loopAtEnd = loopAtEnd;
    }

    /**
     * Sets the source for how items in the list will appear when the item is
     * selected.
     */
    public void setSelectedSource(CellStyle cell) {
        selectedSource = cell;
        if (cell != null) {
            // The drawable is built once here, and the same instance is given to the cell that
            // shows the selected background.
            selectedDrawable = cell.createBackgroundDrawable();
        } else {
            selectedDrawable = null;
        }
    }

    /**
     * Sets the source for how items in the list will appear when the item is
     * not selected.
     */
    public void setUnselectedSource(CellStyle cell) {
        unselectedSource = cell;
        if (cell != null) {
            // Built once here; getView and updateSelectionState give this same instance to every
            // unselected cell.
            unselectedDrawable = cell.createBackgroundDrawable();
        } else {
            unselectedDrawable = null;
        }
    }

    private void applyItemBackground(GridItem target, int state) {
        // Items whose cell has not been built yet are skipped; getView later gives them the
        // unselected drawable.
        if (target == null || target.cell == null)
            return;

        if (state == selectedState) {
            target.cell.setBackgroundDrawable(selectedDrawable);
        } else if (state == unselectedState) {
            target.cell.setBackgroundDrawable(unselectedDrawable);
        }
    }

    public static Drawable getUnselectedDrawable(ImageGrid imageGrid) {
        return imageGrid.unselectedDrawable;
    }

    /**
     * Every cell except the one at selectedPosition gets the unselected background. That cell gets
     * the selected background only when newState is selectedState and a position is set; otherwise
     * it keeps the background it has.
     */
    public void updateSelectionState(int newState) {
        int currentSize = items.size();
        for (int i = 0; i < currentSize; i++) {
            if (i == selectedPosition) {
                continue;
            }
            applyItemBackground(items.elementAt(i), unselectedState);
        }
        if (newState == selectedState && selectedPosition != -1) {
            // selectedPosition must still be a valid index into items here, or elementAt throws.
            applyItemBackground(items.elementAt(selectedPosition), selectedState);
        }
    }

    /**
     * Detaches both drawables from their callbacks; they stay set as the cells' backgrounds.
     */
    public void releaseDrawables() {
        if (unselectedDrawable != null) {
            unselectedDrawable.setCallback(null);
        }
        if (selectedDrawable != null) {
            selectedDrawable.setCallback(null);
        }
    }

    public void setItemHorizontalSpacing(int value) {
        // Writing the static field also changes the column count that onMeasure works out for
        // every ImageGrid.
        horizontalSpacing = value;
        setHorizontalSpacing(value);
    }

    public void setItemText(String value, int pos) {
        // A null value is ignored; pos must be a valid index into items.
        if (value == null || items == null)
            return;
        GridItem target = items.elementAt(pos);
        // Releasing the old cell makes the next getView build a fresh ImageCell that loads the new
        // path.
        if (target.cell != null) {
            target.cell.release();
            target.cell = null;
        }
        target.text = value;
        notifyDataChanged();
    }

    public void setEventHandler(PropertyCallback eventHandler) {
        this.eventHandler = eventHandler;
    }

    public static boolean isLoopAtEnd(ImageGrid imageGrid) {
        return imageGrid.loopAtEnd;
    }

    public static boolean isLoopAtStart(ImageGrid imageGrid) {
        return imageGrid.loopAtStart;
    }

    public static int getItemPadding(ImageGrid imageGrid) {
        return imageGrid.padding;
    }

    public interface SelectionListener {
        /**
         * Called when the selection reaches the first or the last item.
         *
         * @param isFirstChild
         *            true if the selection is on the first item
         */
        public void onEdgeReached(boolean isFirstChild);
    }

    /**
     * Creates the image cells shown in the grid.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context cellContext;

        public ImageAdapter(Context ctx) {
            cellContext = ctx;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Both the item and its id are just the position; the data itself lives in items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a cell the first time a position is shown and returns that same cell afterwards,
         * without using convertView. The item text becomes the image URL, the secondary text the
         * placeholder image and the primary text the fallback image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItem item = items.elementAt(position);
            if (item.cell == null) {
                item.cell = new ImageCell(cellContext);
                item.cell.setImageUrl(item.text);
                if (getSecondaryText(ImageGrid.this) != null) {
                    item.cell.setPlaceholderImage(getSecondaryText(ImageGrid.this));
                }

                if (getPrimaryText(ImageGrid.this) != null) {
                    item.cell.setFallbackImage(getPrimaryText(ImageGrid.this));
                }

                item.cell.setLayoutParams(new AbsListView.LayoutParams(imageWidth,
                        imageHeight));
                item.cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The padding comes from the last applyLayout, so cells built before it have zero
                // padding until applyPadding runs.
                item.cell.setPadding(getItemPadding(ImageGrid.this),
                        getItemPadding(ImageGrid.this),
                        getItemPadding(ImageGrid.this),
                        getItemPadding(ImageGrid.this));
                // New cells start unselected; the selected background appears only on the next
                // updateSelectionState.
                item.cell.setBackgroundDrawable(getUnselectedDrawable(ImageGrid.this));
            }
            return item.cell;
        }
    }

    /**
     * Pairs an image path with its cell. The cell is null until getView builds it, and again after
     * clearItems or setItemText releases it.
     */
    public class GridItem {
        public String text;
        public ImageCell cell;

        public GridItem(String text) {
            this.text = text;
        }
    }
}
