/*
 * Lays out a row of WheelView pickers side by side in this horizontal LinearLayout, which itself
 * sits inside a separate outer LinearLayout that callers place through getContainer. Callers
 * create wheels by index with addItem, refill them with updateItem, and read or set their
 * selections. Each wheel reports its selection to onItemSelected, which works out the wheel's
 * index for the ItemClickListener. Two CellStyle objects and the style mode drive applyStyles,
 * which attach, relayout and setStyleMode rerun. Size setters only change the shared layout
 * params, which take effect when attach or relayout applies them.
 */
package app.tables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Collection;

public class WheelContainer extends LinearLayout implements WheelView.OnItemSelectedListener {
    /**
     * Layout resource id looked up by name through the activity context when the class loads;
     * every wheel adapter inflates its items from it.
     */
    private static final int ITEM_LAYOUT_ID =
            KonyMain.getActContext().getResources().getIdentifier("wheel_item", "layout", KonyMain.getActContext().getPackageName());
    private Context context;
    /**
     * Outer layout that attach adds this view into; getContainer returns it so callers place the
     * whole control.
     */
    private LinearLayout container;
    private boolean attached;
    /**
     * Style mode starts as STYLE_CARD when KonyMain.platformVersion is below 7000 and as STYLE_PLAIN
     * otherwise. setStyleMode can change it later.
     */
    private int styleMode = (KonyMain.platformVersion < 7000) ? STYLE_CARD : STYLE_PLAIN;
    /**
     * Receives each touch event sent to a wheel created by addItem, before the wheel handles it;
     * may be null.
     */
    public TouchListener scrollListener;

    /**
     * Plain mode hides the selected-style fill on wheels and draws no frame, while card mode draws
     * a gray gradient frame with padding.
     */
    public static final int STYLE_PLAIN = 2000;
    public static final int STYLE_CARD = 2001;

    /**
     * childParams place this view inside container and containerParams place container in its
     * parent; the size setters change them in place.
     */
    private LinearLayout.LayoutParams childParams, containerParams;
    private CellStyle normalStyle, selectedStyle;
    private ItemClickListener listener;
    private boolean wrapContent;

    public WheelContainer(Context context) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setNormalStyle(CellStyle normalStyle) {
        if (this.normalStyle != normalStyle) this.normalStyle = normalStyle;
    }

    public void setSelectedStyle(CellStyle selectedStyle) {
        if (this.selectedStyle != selectedStyle) this.selectedStyle = selectedStyle;
    }

    public void applyLayoutWeights(int[] weights) {
        InsetsHelper.applyInsets(weights, container, containerParams);
    }

    /**
     * Expects at least four values in left, top, right, bottom order, and a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setPaddingValues(int[] padding) {
        Rect paddingRect = new Rect();
        paddingRect.left = padding[0];
        paddingRect.top = padding[1];
        paddingRect.right = padding[2];
        paddingRect.bottom = padding[3];
        setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
    }

    public void attach() {
        if (attached) return;

        container.setLayoutParams(containerParams);
        this.setGravity(Gravity.CENTER);
        // The check stops a repeat call from adding this view a second time, which would throw
        // because a view can have only one parent.
        if (container.indexOfChild(this) == -1)
            container.addView(this, childParams);
        // Runs after placement, so wheels added before attach are styled here.
        applyStyles();
    }

    /**
     * The setters only store values, so call this after changing styles, mode or wheels to restyle
     * each wheel and then the control itself.
     */
    public void applyStyles() {
        final int count = this.getChildCount();
        final WheelView.TextStyle style;

        // Text style comes from the selected style when one is set; plain mode without one falls
        // back to a fixed color, size 18 and style 1, and card mode without one passes null.
        if (selectedStyle != null) {
            style = new WheelView.TextStyle(
                    selectedStyle.getTextColor(), selectedStyle.getFontSize(),
                    selectedStyle.getFontStyle(), selectedStyle.getTypeface()
            );
        } else if (styleMode == STYLE_PLAIN) {
            style = new WheelView.TextStyle(
                0x7f000000, 18, 1,
            null);
        } else {
            style = null;
        }

        // Применяем стили к колёсам
        WheelView wheel;
        Drawable selectedFill, normalFill;
        for (int i = 0; i < count; i++) {
            wheel = (WheelView) getChildAt(i);

            selectedFill = null;
            normalFill = null;
            if (selectedStyle != null) {
                selectedFill = selectedStyle.createPrimaryDrawable();
                // Plain mode makes the selected fill fully transparent on each wheel; the same
                // style still supplies the control's background below.
                if (styleMode == STYLE_PLAIN) {
                    selectedFill.setAlpha(0);
                }
            }
            if (normalStyle != null) {
                normalFill = normalStyle.createPrimaryDrawable();
                // The normal style's text color becomes the wheel's selected-item text color;
                // plain mode without a normal style uses opaque black.
                wheel.setSelectedTextColor(normalStyle.getTextColor());
            } else if (styleMode == STYLE_PLAIN) {
                wheel.setSelectedTextColor(0xff000000);
            }
            wheel.setWheelDrawables(selectedFill, normalFill);
            wheel.setTextStyle(style);
        }

        // Стиль всего контрола
        if (styleMode == STYLE_CARD) {
            // Card frame: a top-to-bottom gray, black, gray gradient with a 5 px corner radius, a
            // 1 px black stroke and 5 dp of padding on each side.
            GradientDrawable containerFill = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.GRAY, 0xff000000, Color.GRAY});
            containerFill.setCornerRadius(5);
            containerFill.setStroke(1, 0xff000000);
            int padding = CellStyle.dpToPx(5);
            setPadding(padding, padding, padding, padding);
            setBackgroundDrawable(containerFill);
        } else if (styleMode == STYLE_PLAIN) {
            // Without a selected style, plain mode keeps whatever background was set before,
            // including an earlier card frame.
            setPadding(0,0,0,0);
            if (selectedStyle != null) setBackgroundDrawable(selectedStyle.createPrimaryDrawable());
        }
    }

    /**
     * False uses GONE, so the control also gives up its layout space.
     */
    public void setShown(boolean value) {
        setVisibility((value) ? VISIBLE : GONE);
    }

    public void setDisplayVisibility(int visibility) {
        setVisibility(visibility);
    }

    /**
     * Reuses the wheel at index or inserts a new one there, so index must not exceed the current
     * child count, or addView throws.
     */
    public void addItem(int index, Collection<WheelItemData> items, int weight) {
        WheelView wheel = (WheelView)this.getChildAt(index);
        if (wheel == null) {
            // Wheels created here get no item-selected listener, so setItemListener must be called
            // after they exist. The subclass reads scrollListener at touch time, so a later
            // setScrollListener still applies.
            wheel = new WheelView(context, 1985, styleMode) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    if (WheelContainer.this.scrollListener != null)
                        WheelContainer.this.scrollListener.onTouch(ev);
                    return super.dispatchTouchEvent(ev);
                }
            };

            addView(wheel, index);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight is a percentage: 100 makes the wheel match the parent width, and any other
        // positive value gives zero width with weight/100 as its layout weight, so 40 becomes 0.4.
        // Zero or a negative value keeps wrap content.
        if (weight > 0 && weight != 100) {
            params.width = 0;
            params.weight = weight / 100f;
        } else if (weight == 100) {
            params.width = LayoutParams.MATCH_PARENT;
        }
        params.gravity = Gravity.CENTER;
        wheel.setLayoutParams(params);

        // Items are copied into a new list, so later changes to the caller's collection do not
        // reach the adapter.
        wheel.setAdapter(wheel.new ItemAdapter(context, ITEM_LAYOUT_ID, new ArrayList<>(items)));
    }

    /**
     * Removes every wheel from index onward; an index at or past the child count does nothing.
     */
    public void removeItemsFrom(int index) {
        final int count = getChildCount();
        if (count > index) removeViews(index, count - index);
    }

    /**
     * A missing index is ignored instead of creating a wheel.
     */
    public void updateItem(int index, Collection<WheelItemData> items) {
        WheelView child = (WheelView)getChildAt(index);
        if (child != null) {
            child.setAdapter(child.new ItemAdapter(context, ITEM_LAYOUT_ID, new ArrayList<>(items)));
        }
    }

    public View getContainer() {
        return container;
    }

    /**
     * True sets both the container and this view to match the parent width, false to wrap content;
     * nothing is laid out again here.
     */
    public void setWrapContent(boolean value) {
        containerParams.width = value
                ? LayoutParams.MATCH_PARENT
                : LayoutParams.WRAP_CONTENT;
        childParams.width = value
                ? LayoutParams.MATCH_PARENT
                : LayoutParams.WRAP_CONTENT;
        wrapContent = value;
    }

    public void setReadOnly(boolean value) {
    }

    /**
     * Zero width plus a weight makes the outer container share the parent's spare width.
     */
    public void setWeight(float value) {
        containerParams.width = 0;
        containerParams.weight = value;
    }

    /**
     * Registers this container, not the given listener, on each existing wheel so onItemSelected
     * can add the wheel index. A null listener leaves any earlier registration on the wheels in
     * place.
     */
    public void setItemListener(ItemClickListener listener) {
        this.listener = listener;
        WheelView wheel = null;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            wheel = (WheelView)getChildAt(i);
            if (listener != null && wheel != null)
                wheel.setOnItemSelectedListener(this);
        }
    }

    /**
     * Finds the wheel by identity; a wheel that is not a child leaves index equal to the child
     * count. The cast needs WheelItemData items, which addItem and updateItem supply.
     */
    public void onItemSelected(WheelView child, WheelView.Item item) {
        final int count = getChildCount();
        int index;
        for (index = 0; index < count; index++) {
            if (child == getChildAt(index)) {
                break;
            }
        }

        if (listener != null) {
            listener.onItemClick(index, (WheelItemData)item);
        }
    }

    /**
     * Reads the wheel's selected position and looks the item up in its adapter; returns null when
     * no wheel exists at index.
     */
    public WheelItemData getItemData(int index) {
        WheelView child = (WheelView)getChildAt(index);
        if (child != null) {
            int id = child.getSelectedIndex();
            return (WheelItemData) ((WheelView.ItemAdapter)child.getAdapter()).getWheelItem(id);
        }
        return null;
    }

    /**
     * The wheel at index must exist; a missing one throws NullPointerException.
     */
    public void setChildValue(int index, int value) {
        ((WheelView)getChildAt(index)).setSelectedIndex(value);
    }

    /**
     * Detaches this view from the outer container, removes all wheels and drops scrollListener,
     * whereas clearChildViews removes only the wheels.
     */
    public void clearItems() {
        container.removeAllViews();
        removeAllViews();
        scrollListener = null;
    }

    public void clearChildViews() {
        super.removeAllViews();
    }

    public void relayout() {
        container.setLayoutParams(containerParams);
        applyStyles();
    }

    /**
     * Each wheel gets an equal share by integer division, so a width of 300 over 3 wheels gives
     * 100 each, and 100 over 3 gives 33.
     */
    public void setItemWidth(int width) {
        WheelView wheel = null;

        // Вычисляем ширину колеса
        containerParams.width = width;
        childParams.width = width;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            wheel = (WheelView)getChildAt(i);
            if (listener != null && wheel != null) {
                wheel.setItemWidth(width / count);
            }
        }

        if (wheel != null) {
            wheel.requestLayout();
        }
    }

    /**
     * Every wheel gets the full height rather than a share, because the wheels sit side by side.
     */
    public void setItemHeight(int height) {
        WheelView wheel = null;

        // Вычисляем высоту колеса
        containerParams.height = height;
        childParams.height = height;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            wheel = (WheelView)getChildAt(i);
            if (listener != null && wheel != null) {
                wheel.setItemHeight(height);
                wheel.requestLayout();
            }
        }

        if (wheel != null) {
            wheel.requestLayout();
        }
    }

    public interface ItemClickListener {
        void onItemClick(int rowIndex, WheelItemData wheelItemData);
    }

    /**
     * The key goes to label and the value to the inherited text field; the description is trimmed,
     * and null stays null.
     */
    public static class WheelItemData extends WheelView.Item {

        public String label;
        public int percent;

        public WheelItemData(String key, String value, int percentage, String description) {
            this.label = key;
            this.text = value;
            this.percent = percentage;
            this.description = description != null ? description.trim() : null;
        }
    }

    public void setAccessibilityLabel(String value) {
        // Nothing happens unless KonyMain.sdkVersion is above 3. The importance flag
        // is only set when it is 16 or more. Below 16, a null label clears the description
        // instead.
        if (KonyMain.sdkVersion > 3) {
            if (value != null) {
                setContentDescription(value);
                if (KonyMain.sdkVersion >= 16)
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                if (KonyMain.sdkVersion >= 16)
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                else
                    setContentDescription("");
            }
        }
    }

    public void setScrollListener(TouchListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Existing wheels get the mode at once and are restyled; wheels created later get it through
     * their constructor in addItem.
     */
    public void setStyleMode(int mode) {
        styleMode = mode;
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            ((WheelView)getChildAt(i)).setWheelStyle(mode);
        }
        applyStyles();
    }
}
