/*
 * Wraps a Spinner in a LinearLayout container that holds its own layout params, apart from the
 * spinner's. The size, weight and gravity setters only take effect when attachToContainer or
 * refreshLayout pushes those params onto the container. Items are ComboItem value/label pairs held
 * in a private ArrayAdapter subclass. That adapter draws the selected view and each drop-down row
 * through a ViewHolder, reading the box's gravity, padding, single-line and ellipsize settings and
 * its skin text colours. Background skins become a StateListDrawable in buildBackground, while
 * text skins reset a cached ColorStateList that is rebuilt lazily the next time a view is styled.
 */
package app.tables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public class ComboBox extends Spinner {
    public static final String COMBO_BOX_NAME = "KonyComboBox";

    //尺寸
    private LinearLayout.LayoutParams containerParams = null;
    /**
     * Params used when the spinner itself is added to the container; containerParams go on the
     * container instead. Both start as wrap-content (-2).
     */
    private LinearLayout.LayoutParams spinnerParams = null;

    private CellStyle normalBackgroundSkin; //正常背景皮肤
    private CellStyle focusBackgroundSkin;  //焦点背景皮肤
    /**
     * Created by the adapter's constructor and filled by getDropDownView with each distinct row
     * view; clearItems empties it and release sets it to null.
     */
    public ArrayList<View> dropDownViews;  //弹出框视图
    private Context context;
    /**
     * Kept so adjustHeight only acts when the spinner was set to fill its height.
     */
    private boolean fillHeight;

    private Drawable spareDrawable;
    private Drawable spareDrawable2;
    /**
     * Guards attachToContainer so the spinner is added to the container at most once.
     */
    public boolean attached = false;
    /**
     * Built from the background skins; buildBackground fills whichever of these is still null with
     * a bundled default image.
     */
    private Drawable normalDrawable;
    private Drawable focusDrawable;

    /**
     * Cached text colours; null means applyTextColor rebuilds them from the current skins on its
     * next call.
     */
    private ColorStateList textColors;
    private CellStyle focusSkin = null;  //焦点皮肤
    private CellStyle normalSkin = null; //正常皮肤

    /**
     * Four insets copied by setInnerPadding, applied to the container and subtracted from the
     * target height in adjustHeight.
     */
    private int[] innerPadding = {0, 0, 0, 0};

    //样式
    private int textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

    public static final int GRAVITY_TOP_START = Gravity.TOP | Gravity.LEFT;
    public static final int GRAVITY_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_TOP_END = Gravity.TOP | Gravity.RIGHT;
    public static final int GRAVITY_CENTER_VERTICAL_START = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_CENTER_VERTICAL_END = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    public static final int GRAVITY_BOTTOM_START = Gravity.BOTTOM | Gravity.LEFT;
    public static final int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_BOTTOM_END = Gravity.BOTTOM | Gravity.RIGHT;

    /**
     * Inputs to toEllipsizeMode; the ellipsize setters ignore any value outside 0 to 2.
     */
    public static final int ELLIPSIZE_MODE_START = 0;
    public static final int ELLIPSIZE_MODE_MIDDLE = 1;
    public static final int ELLIPSIZE_MODE_END = 2;

    public boolean singleLine = false;
    public boolean dropDownSingleLine = false;
    public TruncateAt ellipsize = TruncateAt.END;
    public TruncateAt dropDownEllipsize = TruncateAt.END;
    /**
     * Default ellipsize of the inflated item view, captured in getView and restored when
     * single-line is off; it stays null until the first view is made.
     */
    public TruncateAt viewEllipsize = null;
    public TruncateAt dropDownViewEllipsize = null;

    /**
     * Value is what selectItemByValue matches on, label is the shown text, and description becomes
     * the content description of the drop-down row.
     */
    public static class ComboItem {
        public String value;
        public String label;
        public String description = "";

        public ComboItem(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label.toString();
        }

        public void setDescription(String str) {
            description = str;
        }
    }

    /**
     * Stored as the row view's tag so a recycled row reuses its TextView and its drawables without
     * another lookup or createDrawable call.
     */
    public class ViewHolder {
        public Drawable normalDrawable;
        public Drawable focusedDrawable;
        public StateListDrawable stateDrawable;
        public TextView textView;
    }

    /**
     * Null until setPaddingRect is called; once set, it pads the TextView of the selected view and
     * of every drop-down row.
     */
    private Rect dropDownPadding = null;
    private LinearLayout container = null;
    private float minWeight = 0;
    private ArrayAdapter<ComboItem> adapter = null;

    private StateListDrawable stateDrawable;

    /**
     * A negated attribute in a state set matches when that state is absent, so this entry applies
     * to disabled views.
     */
    private static final int[] disabledStateSet = new int[]{-android.R.attr.state_enabled};

    public ComboBox(Context context) {
        super(context);
        this.context = context;
        // The container, params and adapter must exist before any setter runs; creating the
        // adapter also creates dropDownViews.
        initViews();
    }

    public ComboBox(Context context, int style) {
        super(context, style);
        this.context = context;
        initViews();
    }

    private void initViews() {
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(-2, -2);
        spinnerParams = new LinearLayout.LayoutParams(-2, -2);
        adapter = new DropDownAdapter(context);
        adapter.setDropDownViewResource(17367049);
        this.setAdapter(adapter);
    }

    //焦点皮肤
    public void setFocusSkin(CellStyle skin) {
        // Clearing the cache makes the next applyTextColor rebuild the colours with this skin's
        // text colour.
        focusSkin = skin;
        textColors = null;
    }

    //正常皮肤
    public void setNormalSkin(CellStyle skin) {
        normalSkin = skin;
        textColors = null;
    }

    //焦点背景
    public void setFocusBackgroundSkin(CellStyle skin) {
        focusBackgroundSkin = skin;
        // The drawable is built now; a null skin clears it so buildBackground falls back to the
        // default focus image.
        if (focusBackgroundSkin != null) {
            focusDrawable = focusBackgroundSkin.createDrawable(true);
        } else {
            focusDrawable = null;
        }
    }

    //正常背景
    public void setNormalBackgroundSkin(CellStyle skin) {
        normalBackgroundSkin = skin;
        if (normalBackgroundSkin != null) {
            normalDrawable = normalBackgroundSkin.createDrawable(true);
        }
    }

    public CellStyle getFocusSkin() {
        return focusSkin;
    }

    public CellStyle getNormalSkin() {
        return normalSkin;
    }

    public void setInnerPadding(int[] paddings) {
        // Reads exactly four entries, so a shorter array throws ArrayIndexOutOfBoundsException;
        // only the container is affected, not the spinner.
        for (int i = 0; i < 4; i++)
            innerPadding[i] = paddings[i];
        InsetsHelper.applyInsets(innerPadding, container, containerParams);
    }

    public void setPaddingRect(int[] _rect) {
        // Array order is left, top, right, bottom; the rect pads the spinner and is also kept for
        // item TextViews.
        dropDownPadding = new Rect();
        dropDownPadding.left = _rect[0];
        dropDownPadding.top = +_rect[1];
        dropDownPadding.right = _rect[2];
        dropDownPadding.bottom = +_rect[3];
        setPadding(dropDownPadding.left, dropDownPadding.top, dropDownPadding.right, dropDownPadding.bottom);
    }

    public void setItems(ComboItem[] comboItems) {
        // Items are appended to what the adapter already holds, so call clearItems first to
        // replace the list; a null array or null entries add nothing.
        setAdapter(adapter);
        if (comboItems != null) {
            for (int i = 0; i < comboItems.length; i++) {
                if (comboItems[i] != null)
                    adapter.add(comboItems[i]);
            }
        }
    }

    public void clearItems() {
        adapter.clear();
        dropDownViews.clear();
    }

    public boolean selectItemByValue(String value) {
        // Linear search for the first item whose value equals the argument; a null argument
        // matches nothing, and with no match the selection is left unchanged.
        boolean found = false;
        int i;
        // The break leaves i at the matching index, which is then passed to setSelection.
        for (i = 0; i < adapter.getCount(); i++) {
            ComboItem comboItem = adapter.getItem(i);
            if (comboItem.value.equals(value)) {
                found = true;
                break;
            }
        }
        if (found) {
            super.setSelection(i);
        }
        return found;
    }

    public void setContainerVisible(boolean visible) {
        // Hiding the container with GONE also hides the spinner inside it without changing the
        // spinner's own visibility.
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVisibilityWithContainer(int visibility) {
        setVisibility(visibility);
        container.setVisibility(visibility);
    }

    public void setWeight(float weight) {
        // A width of 0 lets the parent LinearLayout share out space by weight; refreshLayout or
        // attachToContainer is needed to apply it.
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    public void setFillWidth(boolean fillWidth) {
        // -1 is match-parent and -2 is wrap-content in LayoutParams.
        containerParams.width = fillWidth ? -1 : -2;
        spinnerParams.width = fillWidth ? -1 : -2;
    }

    public void setFillHeight(boolean fillHeight) {
        spinnerParams.height = fillHeight ? -1 : -2;
        this.fillHeight = fillHeight;
    }

    public void setContainerGravity(int gravity) {
        containerParams.gravity = gravity;
        container.setGravity(gravity);
    }

    public void refreshLayout() {
        // Call after changing size or background setters: it rebuilds the state background and
        // reassigns containerParams so the container lays out again.
        buildBackground();
        container.setLayoutParams(containerParams);
    }

    public void attachToContainer() {
        if (attached) {
            return;
        }
        // The spinner is added with spinnerParams before the background is built and the container
        // params are set.
        container.addView(this, spinnerParams);
        buildBackground();
        container.setLayoutParams(containerParams);
        attached = true;
    }

    //容器
    public View getContainer() {
        return container;
    }

    //释放资源
    public void release() {
        // Callbacks are detached before the drawables are recycled so they no longer refer back to
        // this view.
        if (this.dropDownViews != null) {
            this.dropDownViews.clear();
            this.dropDownViews = null;
        }

        if (this.stateDrawable != null) {
            this.stateDrawable.setCallback(null);
        }
        this.stateDrawable = null;

        if (this.focusDrawable != null) {
            this.focusDrawable.setCallback(null);
        }
        CellStyle.recycleDrawable(this.focusDrawable);

        if (this.normalDrawable != null) {
            this.normalDrawable.setCallback(null);
        }
        CellStyle.recycleDrawable(this.normalDrawable);
        setBackgroundDrawable(null);
        adapter.clear();
    }

    public void setEnabledAll(boolean enabled) {
        super.setEnabled(enabled);
        super.setClickable(enabled);
        // Only the currently shown selected view is updated; rows built later get their colours
        // from applyTextColor.
        TextView textView = (TextView) getSelectedView();
        if (textView != null) {
            textView.setEnabled(enabled);
        }
    }

    //状态背景
    public void buildBackground() {
        // A new state list is made on every call, so drawables changed by the skin setters appear
        // after the next build.
        if (focusDrawable == null) {
            focusDrawable = KonyMain.getActContext().getImageDrawable("combo_box_focus_skin.9.png");
        }
        if (normalDrawable == null) {
            normalDrawable = KonyMain.getActContext().getImageDrawable("combo_box_normal_skin.9.png");
        }
        stateDrawable = new StateListDrawable();
        //焦点状态
        stateDrawable.addState(ENABLED_FOCUSED_STATE_SET, this.focusDrawable);
        //按下状态
        stateDrawable.addState(PRESSED_ENABLED_STATE_SET, this.focusDrawable);
        //不能使用状态
        stateDrawable.addState(disabledStateSet, this.normalDrawable);
        //正常状态
        stateDrawable.addState(ENABLED_STATE_SET, this.normalDrawable);
        this.setBackgroundDrawable(this.stateDrawable);
    }

    public void notifyItemsChanged() {
        adapter.notifyDataSetChanged();
    }

    //下拉项背景：只有正常背景时直接使用，有选中背景时组合为状态背景
    public void applyItemBackground(ComboBox.ViewHolder holder) {
        // Skin drawables are created once per holder and reused on later binds.
        if (holder.normalDrawable == null && this.normalSkin != null) {
            holder.normalDrawable = this.normalSkin.createDrawable(true);
        }

        if (holder.focusedDrawable == null && this.focusSkin != null) {
            holder.focusedDrawable = this.focusSkin.createDrawable(true);
        }

        Drawable normal = holder.normalDrawable;
        Drawable focused = holder.focusedDrawable;
        boolean noNormal = normal == null;
        boolean noFocused = focused == null;
        // Example: with only a normal skin the row gets that drawable directly; with a focus skin
        // the row always gets a state list, even when there is no normal skin.
        if (noFocused && noNormal) {
            holder.textView.setBackgroundDrawable(null);
        } else if (!noNormal && noFocused) {
            if (normal instanceof SkinDrawable) {
                ((SkinDrawable) normal).setUsePadding(false);
            }

            holder.textView.setBackgroundDrawable(normal);
        } else if (!noFocused) {
            if (noNormal) {
                // A plain SkinDrawable fills the unselected states and is stored in the holder so
                // it is reused.
                normal = new SkinDrawable(0);
                holder.normalDrawable = normal;
            }

            if (normal instanceof SkinDrawable) {
                ((SkinDrawable) normal).setUsePadding(false);
            }

            if (focused instanceof SkinDrawable) {
                ((SkinDrawable) focused).setUsePadding(false);
            }

            // The state list is built once per holder, so skin changes after a row exists do not
            // alter that row's background.
            if (holder.stateDrawable == null) {
                holder.stateDrawable = new StateListDrawable();
                holder.stateDrawable.addState(SELECTED_STATE_SET, focused);
                holder.stateDrawable.addState(PRESSED_ENABLED_STATE_SET, focused);
                holder.stateDrawable.addState(disabledStateSet, normal);
                holder.stateDrawable.addState(ENABLED_STATE_SET, normal);
            }

            holder.textView.setBackgroundDrawable(holder.stateDrawable);
        }
    }

    /**
     * Static accessors that the inner adapter uses to read this box's settings.
     */
    public static int getTextGravity(ComboBox comboBox) {
        return comboBox.textGravity;
    }

    public static Rect getDropDownPadding(ComboBox comboBox) {
        return comboBox.dropDownPadding;
    }

    public static void applyTextStyle(ComboBox comboBox, TextView textView, boolean selected) {
        comboBox.applyTextColor(textView, selected);
    }

    public static ArrayAdapter getComboAdapter(ComboBox comboBox) {
        return comboBox.adapter;
    }

    private void applyTextColor(TextView textView, boolean selected) {
        int normalColor;
        // Example: normal skin text colour C and no focus skin gives focusColor = C, so selected,
        // pressed and enabled all show C while disabled shows gray.
        if (this.textColors == null) {
            normalColor = normalSkin != null ? this.normalSkin.getTextColor() : Color.BLACK;
            int focusColor = focusSkin != null ? focusSkin.getTextColor() : normalColor;
            int[][] states = new int[][]{ENABLED_SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, disabledStateSet, ENABLED_STATE_SET};
            int[] colors = new int[]{focusColor, focusColor, Color.GRAY, normalColor};
            this.textColors = new ColorStateList(states, colors);
        }

        textView.setTextColor(this.textColors);
        // The style comes from the focus skin only when selected and a focus skin exists;
        // otherwise it comes from the normal skin, or from the default text style when there is
        // none.
        if (selected && this.focusSkin != null) {
            this.focusSkin.applyStyle(textView);
        } else if (this.normalSkin != null) {
            this.normalSkin.applyStyle(textView);
        } else {
            CellStyle.applyDefaultText(textView, false);
        }

    }

    @Override
    public void drawableStateChanged() {
        // Text colour is reapplied on every drawable state change so the selected view follows
        // focus, press and enabled changes.
        super.drawableStateChanged();
        TextView textView = (TextView) this.getSelectedView();
        if (textView != null) {
            this.applyTextColor(textView, this.isSelected());
        }

    }

    public void reapplySkins() {
        // Passing each skin back through its setter clears the cached text colours so they are
        // rebuilt.
        setNormalSkin(this.normalSkin);
        setFocusSkin(this.focusSkin);
    }

    public void setPromptText(String prompt) {
        this.setPrompt(prompt);
    }

    public void adjustHeight(int height) {
        // Example: with fill height on, a target of 100 has the inner insets removed first; if the
        // spinner already measures that height nothing changes, otherwise it becomes the
        // container's minimum height.
        if (!this.fillHeight) {
            return;
        }

        if (this.innerPadding != null) {
            height = InsetsHelper.subtractInsets(height, this.innerPadding);
        }

        if (super.getMeasuredHeight() == height) {
            return;
        }

        container.setMinimumHeight(height);
        container.requestLayout();
    }

    public void setTextGravity(int gravity) {
        this.textGravity = gravity;
        // Only the current selected view is updated here; drop-down rows pick up gravity when they
        // are first created.
        TextView textView = (TextView) this.getSelectedView();
        if (textView != null) {
            textView.setGravity(this.textGravity);
        }

    }

    public void setMinWidth(int minWidth) {
        // Sets the container's exact width, not a minimum, while the spinner gets the value as its
        // minimum width.
        this.containerParams.width = minWidth;
        this.setMinimumWidth(minWidth);
    }

    public void setMinHeight(int minHeight) {
        this.containerParams.height = minHeight;
        this.setMinimumHeight(minHeight);
    }

    public void setAccessibilityLabel(String desc) {
        // A non-null label sets the content description and, when sdkVersion is at least 16, the
        // accessibility importance; a null label sets a different importance, or clears the
        // description on lower versions.
        if (desc != null) {
            this.setContentDescription(desc);
            if (KonyMain.sdkVersion >= 16) {
                this.setImportantForAccessibility(1);
            }
        } else if (KonyMain.sdkVersion >= 16) {
            this.setImportantForAccessibility(2);
        } else {
            this.setContentDescription("");
        }
    }

    public void setSingleLine(boolean singleLine) {
        // When single-line is off, the ellipsize captured from the inflated view is restored
        // instead of the chosen mode.
        this.singleLine = singleLine;
        TextView textView = (TextView) this.getSelectedView();
        if (textView != null) {
            textView.setSingleLine(this.singleLine);
            if (this.singleLine) {
                textView.setEllipsize(ellipsize);
            } else {
                textView.setEllipsize(viewEllipsize);
            }
        }

    }

    public void setDropDownSingleLine(boolean singleLine) {
        this.dropDownSingleLine = singleLine;
    }

    public void setEllipsizeMode (int mode) {
        // Out-of-range modes are ignored; a new mode reaches the current view only while
        // single-line is on.
        if ((mode >= 0) && (mode <= 2)) {
            this.ellipsize = toEllipsizeMode(mode);
            if (this.singleLine) {
                TextView textView = (TextView) this.getSelectedView();
                if (textView != null) {
                    textView.setEllipsize(ellipsize);
                }
            }
        }
    }

    public void setDropDownEllipsizeMode (int mode) {
        if ((mode >= 0) && (mode <= 2)) {
            this.dropDownEllipsize = toEllipsizeMode(mode);
        }
    }

    private TruncateAt toEllipsizeMode(int mode) {
        // END is also the result for any mode the switch does not list.
        TruncateAt ellipsis = TruncateAt.END;
        switch (mode) {
            case ELLIPSIZE_MODE_START:
                ellipsis = TruncateAt.START;
                break;
            case ELLIPSIZE_MODE_MIDDLE:
                ellipsis = TruncateAt.MIDDLE;
                break;
            case ELLIPSIZE_MODE_END:
                ellipsis = TruncateAt.END;
                break;
        }
        return ellipsis;
    }

    /**
     * Reads and writes the enclosing box's fields directly, including dropDownViews and the
     * captured ellipsize values.
     */
    private class DropDownAdapter extends ArrayAdapter<ComboItem> {
        public Context context;

        public DropDownAdapter(Context context) {
            super(context, 17367048);
            this.context = context;
            dropDownViews = new ArrayList<>();
        }

        @Override
        public View getView(int itemIndex, View selectedView, ViewGroup parentView) {
            ComboBox.ViewHolder holder;
            // A new view is inflated, tagged with a holder and styled once as unselected; recycled
            // views reuse the holder from their tag.
            if (selectedView == null) {
                selectedView = super.getView(itemIndex, selectedView, parentView);
                holder = new ComboBox.ViewHolder();
                holder.textView = (TextView) selectedView.findViewById(16908308);
                holder.textView.setGravity(ComboBox.getTextGravity(ComboBox.this));
                ComboBox.applyTextStyle(ComboBox.this, holder.textView, false);
                // Overwritten each time a new item view is inflated.
                viewEllipsize = holder.textView.getEllipsize();
                selectedView.setTag(holder);
            } else {
                holder = (ComboBox.ViewHolder) selectedView.getTag();
            }

            if (ComboBox.getDropDownPadding(ComboBox.this) != null) {
                holder.textView.setPadding(ComboBox.getDropDownPadding(ComboBox.this).left,
                        ComboBox.getDropDownPadding(ComboBox.this).top,
                        ComboBox.getDropDownPadding(ComboBox.this).right,
                        ComboBox.getDropDownPadding(ComboBox.this).bottom);
            }

            // The label is read from the adapter item rather than from toString.
            holder.textView.setText(((ComboItem) ComboBox.getComboAdapter(ComboBox.this).getItem(itemIndex)).label);
            holder.textView.setSingleLine(singleLine);
            if (singleLine) {
                holder.textView.setEllipsize(ellipsize);
            } else {
                holder.textView.setEllipsize(viewEllipsize);
            }

            return selectedView;
        }

        @Override
        public View getDropDownView(int itemIndex, View selectedView, ViewGroup parentView) {
            ComboBox.ViewHolder holder;
            if (selectedView == null) {
                // Backgrounds are applied only when the row is created, but text, line mode and
                // text style are reapplied on every bind.
                selectedView = super.getDropDownView(itemIndex, selectedView, parentView);
                holder = new ComboBox.ViewHolder();
                holder.textView = (TextView) selectedView.findViewById(16908308);
                holder.textView.setGravity(ComboBox.getTextGravity(ComboBox.this));
                dropDownViewEllipsize = holder.textView.getEllipsize();
                selectedView.setTag(holder);
                ComboBox.this.applyItemBackground(holder);
            } else {
                holder = (ComboBox.ViewHolder) selectedView.getTag();
            }

            holder.textView.setText(((ComboItem) ComboBox.getComboAdapter(ComboBox.this).getItem(itemIndex)).label);
            holder.textView.setSingleLine(dropDownSingleLine);
            if (dropDownSingleLine) {
                holder.textView.setEllipsize(dropDownEllipsize);
            } else {
                holder.textView.setEllipsize(dropDownViewEllipsize);
            }

            ComboBox.applyTextStyle(ComboBox.this, holder.textView, false);
            // The contains check keeps a recycled row from being recorded twice.
            if (!dropDownViews.contains(selectedView)) {
                dropDownViews.add(selectedView);
            }

            ComboBox.ComboItem item = (ComboItem) ComboBox.getComboAdapter(ComboBox.this).getItem(itemIndex);
            // Description defaults to an empty string, so only an explicit null takes the other
            // branch, which changes the row's accessibility importance when sdkVersion is at least
            // 16.
            if (item.description != null) {
                selectedView.setContentDescription(item.description);
            } else if (KonyMain.sdkVersion >= 16) {
                selectedView.setImportantForAccessibility(2);
            }

            return selectedView;
        }
    }
}
