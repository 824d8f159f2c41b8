/*
 * A cover-flow view built on CoverFlow2 that owns one LinearLayout.LayoutParams, fixed at
 * construction and later applied by refresh or setWeight, and tracks a single selected flat
 * position in selectedIndex. That position is written by addView2 from a child's tag, by
 * notifySelection, and by setSize through the LayoutIndexMapper. onAttachedToWindow reads it back
 * to restore the selection. Cell styles are only stored here and handed back through getters.
 * Intercepted touch events go first to an optional TouchListener.
 */
package app.tables;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

public class CoverFlow3 extends CoverFlow2 implements ViewContract, ContextMenuHost, Measurable2 {
    public static final String WIDGET_TAG = "KonySegUI" + "Cover" + "Flow";

    /**
     * -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    public int itemWidth2 = -2;
    public int itemHeight = -2;

    private DimensionsListener selectionListener;

    private CellStyle normalDrawable;
    private CellStyle focusedDrawable;
    private CellStyle disabledDrawable;
    private CellStyle selectedDrawable;

    /**
     * -1 means nothing is selected. onAttachedToWindow re-selects only when the value is above -1.
     */
    private int selectedIndex = -1;
    private int[] paddings = new int[4];
    /**
     * Set by the first refresh call, so layoutParams is applied through refresh only once.
     */
    private boolean layoutApplied = false;

    private LinearLayout.LayoutParams layoutParams;

    private boolean autoScrollOnAttach = true;
    private LayoutIndexMapper dataAdapter;
    public TouchListener touchListener;

    /**
     * Each of these arrays holds one state attribute, in the form Android drawable state lists
     * match against.
     */
    public static final int[] SELECTED_STATE_SET = {
            android.R.attr.state_selected
    };
    
    public static final int[] ENABLED_STATE_SET = {
        android.R.attr.state_enabled
    };

    public static final int[] PRESSED_STATE_SET = {
        android.R.attr.state_pressed
    };

    public static final int[] FOCUSED_STATE_SET = {
        android.R.attr.state_focused
    };

    /**
     * A segmented view fills its parent in both directions. Otherwise it fills the width and gets
     * a fixed height of 160 dp, converted to pixels by CellStyle.dpToPx.
     */
    public CoverFlow3(Context context, boolean segmented) {
        super(context);
        if (segmented) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    CellStyle.dpToPx(160));
        }
    }

    @Override
    public View getParentView() {
        return this;
    }

    @Override
    public View getView2() {
        return this;
    }

    public void setCoverFlowAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Only the first call applies layoutParams and later calls return at once. Edits made to the
     * same object afterwards need another setLayoutParams call, such as the one setWeight posts.
     */
    public void refresh() {
        if (layoutApplied) {
            return;
        }
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    @Override
    public void reset() {
        // With the listener cleared, onInterceptTouchEvent stops forwarding events.
        touchListener = null;
        clearDisappearingChildren();
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAlignment(int horizontalAlignment) {
        setVisibility(horizontalAlignment);
    }

    public void release() {

    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public void setHint(String hint) {

    }


    @Override
    public void setItems(LinkedHashMap<Integer, Object> keyValue) {

    }

    @Override
    public void clearItems() {

    }

    @Override
    public void addListener(ContextMenuHost.GestureListener onGestureListener) {

    }

    @Override
    public void select(MenuItem2 animation) {

    }

    @Override
    public void clear() {

    }

    /**
     * Writes left, top, right and bottom into the layoutParams margins. The array needs at least
     * four entries, and the margins show only when the params are next set.
     */
    @Override
    public void setPadding2(int[] margins) {
        for (int i = 0; i < margins.length; i++) {
        }
        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    @Override
    public void removeView2(View view) {

    }

    /**
     * paddings has length 4, so a longer array throws ArrayIndexOutOfBoundsException.
     */
    public void setMargins(int[] margins) {
        for (int i = 0; i < margins.length; i++) {
            paddings[i] = margins[i];
        }
    }

    /**
     * The value is used as a pixel height. post queues the re-apply on the view's message queue,
     * so it runs after the current call has returned.
     */
    @Override
    public void setWeight(int weight) {
        layoutParams.height = weight;
        post(new Runnable() {
            @Override
            public void run() {
                CoverFlow3.this.setLayoutParams(layoutParams);
            }
        });
    }

    public CellStyle getNormalDrawable() {
        return normalDrawable;
    }

    public CellStyle getFocusedDrawable() {
        return focusedDrawable;
    }

    public CellStyle getDisabledDrawable() {
        return disabledDrawable;
    }

    @Override
    public void setFocusedStyle(CellStyle separatorDrawable) {

    }

    public CellStyle getSeparatorDrawable() {
        return null;
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public void setPosition(int x, int y) {

    }

    @Override
    public void setOffset(int horizontalOffset, int verticalOffset) {
        // Both offsets go to setSize as the channel and the selection index.
        setSize(horizontalOffset, verticalOffset);
    }

    @Override
    public int getSize() {
        // getMeasuredHeight is 0 until the view has been measured.
        return getMeasuredHeight();
    }

    public long getWidthValue() {
        return ConfigReader.getLong("SegUIWidth");
    }

    public long getHeightValue() {
        return ConfigReader.getLong("SegUIHeight");
    }

    @Override
    public void setHeaderStyle(CellStyle selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public CellStyle getSelectedDrawable() {
        return selectedDrawable;
    }

    @Override
    public void addView2(View child) {
        // The child's tag must be an IntTriple; a null or different tag throws. Its third field
        // becomes the selected position.
        selectedIndex = ((IntTriple) child.getTag()).third;
    }

    @Override
    public void update() {

    }

    public void setHeightDp(int heightDp) {
        // dp to px, rounded to the nearest pixel
        float scale = getContext().getResources().getDisplayMetrics().density;
        // For example, 100 dp at density 1.5 gives 150.5, which truncates to 150. 101 dp gives
        // 151.5 + 0.5 = 152.
        int heightPx = (int) (heightDp * scale + 0.5f);
        setWeight(heightPx);
    }

    @Override
    public void show() {

    }

    public void setDataAdapter(LayoutIndexMapper dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    public void setAutoScrollOnAttach(boolean enabled) {
        this.autoScrollOnAttach = enabled;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores a selection recorded while the view was detached once it is back in a window,
        // unless auto-scroll was turned off.
        if (autoScrollOnAttach && selectedIndex > -1) {
            selectItem(selectedIndex);
        }
    }

    public void selectItem(int selectedIndex) {
        // Taking focus first lets the selection show in touch mode. setSelection gets false here,
        // while setSize passes true.
        requestFocusFromTouch();
        setSelection(selectedIndex, false);
    }

    public void setDimensionsListener(DimensionsListener listener) {
        selectionListener = listener;
    }

    /**
     * The flat position is stored before the listener is called. The listener receives only the
     * item bounds and the enabled flag, not the position.
     */
    public void notifySelection(int itemTop, int itemBottom, int flatListPos, boolean itemEnabled) {
        selectedIndex = flatListPos;
        if (selectionListener != null) {
            selectionListener.onDimensionsChanged(itemTop, itemBottom, itemEnabled);
        }
    }

    public void setStyle(CellStyle backgroundDrawable) {
        // A null style removes the background.
        if (backgroundDrawable != null) {
            setBackgroundDrawable(backgroundDrawable.createBackgroundDrawable());
        } else {
            setBackgroundDrawable(null);
        }
    }

    public int getCount3() {
        return selectedIndex;
    }

    public void setDefaultStyle(CellStyle normalDrawable) {
        this.normalDrawable = normalDrawable;
    }

    public void setSelectedStyle(CellStyle focusedDrawable) {
        this.focusedDrawable = focusedDrawable;
    }

    public void setFooterStyle(CellStyle disabledDrawable) {
        this.disabledDrawable = disabledDrawable;
    }

    public void setSelectedDrawable(CellStyle selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public void setSize(int channel, int selectionIndex) {
        // Without a mapper the selection resets to -1 and the view's selection is left untouched.
        // With one, the (channel, index) pair is mapped to a flat position and selected.
        if (dataAdapter == null) {
            selectedIndex = -1;
        } else {
            selectedIndex = dataAdapter.getFlatPosition(channel, selectionIndex);
            setSelection(selectedIndex, true);
        }
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // the touch listener only observes the event; interception stays with the superclass
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }

}
