/*
 * Wraps an Android Switch in its own LinearLayout so that margins, weight, fill and gravity go on
 * the wrapper while the switch keeps its own size settings. Layout setters only edit two
 * LayoutParams objects, and they take effect when attachToContainer, addToContainer or
 * refreshLayout hands containerParams to the wrapper. A CellStyle set through setStyle drives
 * updateDrawables, which colours the on/off labels and builds the thumb and a checked/unchecked
 * track. One switch height, measured once from a stock Switch, is shared by every instance; it
 * gates text styling and sizes both track drawables.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Switch;

import com.solvavo.android.KonyMain;

import java.util.Vector;

/**
 * Callers place getContainer(), not the switch itself, into the parent layout; the switch sits
 * inside that wrapper with switchParams.
 */
public class KonySwitch extends Switch implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "KonySwitch";
    private CellStyle style = null;
    private Rect padding = null;
    private LinearLayout container;
    /**
     * Margins, weight, gravity and the width and height from setWidth and setHeight go here; the
     * wrapper only sees them when setLayoutParams is called again.
     */
    private LayoutParams containerParams;
    private LayoutParams switchParams;
    private Rect margins = null;
    public PropertyCallback checkListener = null;
    private boolean duplicateParentState = false;
    private SkinDrawable offDrawable = null;
    private SkinDrawable onDrawable = null;
    /**
     * Static, so the measurement in the constructor runs once per process; -1 means not yet
     * measured, and 0 leaves applyTextStyle doing nothing.
     */
    private static int switchHeight = -1;
    /**
     * Each constant ORs a vertical and a horizontal Gravity flag, for example TOP | LEFT, and is
     * meant for setLayoutGravity.
     */
    public static final int GRAVITY_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int GRAVITY_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int GRAVITY_CENTER_VERTICAL_LEFT = Gravity.CENTER_VERTICAL
            | Gravity.LEFT;
    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_CENTER_VERTICAL_RIGHT = Gravity.CENTER_VERTICAL
            | Gravity.RIGHT;
    public static final int GRAVITY_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

    /**
     * Set by addToContainer so the switch is added to the wrapper at most once.
     */
    public boolean added = false;
    /**
     * Recorded by setFillHeight and read by applyMinimumHeight, which does nothing while it is
     * false.
     */
    private boolean fillHeight;
    private ValueCallback2 clickListener = null;
    private Vector<MenuItem2> listeners = null;

    public KonySwitch(Context context) {
        super(context);
        container = new LinearLayout(context);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Enable button for Accessibility
        AccessibilityManager accessibilityManager = (AccessibilityManager) KonyMain
                .getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only on API levels below 16, and only while an accessibility service is running, is the
        // switch made focusable here.
        if (accessibilityManager.isEnabled() && KonyMain.sdkVersion < 16) {
            setFocusable(true);
        }

        if (switchHeight == -1) {
            // Figure out the height of the widget. Switch doesn't offer
            // minHeight constant like Spinners and other views.
            Switch temp = new Switch(context);
            // Measure specs of 0 mean UNSPECIFIED with size 0, so the measured height is the stock
            // switch's natural height.
            temp.measure(0, 0);
            switchHeight = temp.getMeasuredHeight();
            temp = null;
        }
    }

    public void setOffText(String offLabel) {
        if (offLabel != null) {
            // Below API 16 the label is ignored; from API 21 the labels are also drawn on the
            // thumb.
            if (KonyMain.sdkVersion >= 16) {
                setTextOff(offLabel);
                updateDrawables();
            }
            if (KonyMain.sdkVersion >= 21) {
                setShowText(true);
            }
        }
    }

    public void setOnText(String onLabel) {
        if (onLabel != null && KonyMain.sdkVersion >= 16) {
            setTextOn(onLabel);
            updateDrawables();
        }
        // Unlike setOffText, this turns label display on for API 21 and up even when onLabel is
        // null.
        if (KonyMain.sdkVersion >= 21) {
            setShowText(true);
        }
    }

    public void setStyle(CellStyle style) {
        this.style = style;
        // With a null style, updateDrawables returns at once, so passing null leaves the current
        // drawables in place.
        updateDrawables();
    }

    /**
     * Expects at least four values in the order left, top, right, bottom; the stored Rect is read
     * again by applyMinimumHeight.
     */
    public void setSwitchMargins(int[] insets) {
        margins = new Rect();
        margins.left = insets[0];
        margins.top = insets[1];
        margins.right = insets[2];
        margins.bottom = insets[3];

        InsetsHelper.applyInsets(insets, container, containerParams);
    }

    public void applyPadding(int[] insets) {
        padding = new Rect();
        padding.left = insets[0];
        padding.top = insets[1];
        padding.right = insets[2];
        padding.bottom = insets[3];

        // Padding goes on the switch itself, while setSwitchMargins insets the wrapper.
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    public void applyTextStyle() {
        if (switchHeight > 0 && style != null
                && KonyMain.sdkVersion >= 14) {
            int fontColor = style.getTextColor();
            int fontColorSelected = style.getSelectedTextColor();
            style.getFontSize();
            int lineHeight = style.getFontStyle();
            // The value passed as the second argument comes from getFontStyle, not from the font
            // size.
            setSwitchTypeface(style.getTypeface(), lineHeight);

            CharSequence switchOff = getTextOff();
            CharSequence switchOn = getTextOn();
            SpannableString SSoff = new SpannableString(switchOff);
            // Each label gets one colour span over its whole length: the text colour for off and
            // the selected text colour for on.
            SSoff.setSpan(new ForegroundColorSpan(fontColor), 0, switchOff.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableString SSon = new SpannableString(switchOn);
            SSon.setSpan(new ForegroundColorSpan(fontColorSelected), 0, switchOn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            if (style.isUnderline()) {
                // Flags of 0 fall back to the span's default behaviour; the underline covers the
                // same full range as the colour.
                SSoff.setSpan(new UnderlineSpan(), 0, switchOff.length(), 0);
                SSon.setSpan(new UnderlineSpan(), 0, switchOn.length(), 0);
            }

            // Replacing the labels with spanned copies keeps the same text but carries the style
            // colours.
            setTextOff(SSoff);
            setTextOn(SSon);

            if (KonyMain.sdkVersion >= 21) {
                setShowText(true);
            }
        }
    }

    public void updateDrawables() {
        if (style == null) {
            return;
        }
        applyTextStyle();
        if (KonyMain.sdkVersion >= 16) {
            // Each background is built only the first time; later calls reuse these drawables and
            // only set height, corner and stroke on them again.
            if (onDrawable == null) {
                onDrawable = new SkinDrawable(style.getOnBackground());
            }

            if (offDrawable == null) {
                offDrawable = new SkinDrawable(style.getOffBackground());
            }

            if (offDrawable != null && onDrawable != null) {
                // Both states get the shared measured height, so the track keeps the stock switch
                // height whatever the backgrounds are.
                offDrawable.setIntrinsicHeight(switchHeight);
                onDrawable.setIntrinsicHeight(switchHeight);

                int strokeWidth = style.getBorderWidth();
                int strokeColor = style.getBorderColor();

                boolean isAutoCorner = style.isAutoCornerRadius();
                if (isAutoCorner) {
                    offDrawable.enableAutoCornerRadius();
                    onDrawable.enableAutoCornerRadius();
                }

                offDrawable.setStrokeInset(strokeWidth, strokeColor);
                onDrawable.setStrokeInset(strokeWidth, strokeColor);

                // A thumb colour of 0 keeps the current thumb; otherwise the thumb is inset by the
                // stroke width on every side, so a border of 2 shifts it 2 pixels inward.
                if (style.getThumbColor() != 0) {
                    SkinDrawable leftThumb = new SkinDrawable(style.getThumbColor());
                    leftThumb.setUsePadding(true);
                    if (strokeWidth > 0) {
                        leftThumb.setPaddingOffset(new Rect(strokeWidth, strokeWidth,
                                strokeWidth, strokeWidth));
                    }
                    setThumbDrawable(leftThumb);
                }
                StateListDrawable sDrawable = new StateListDrawable();
                // The checked entry is added first because a StateListDrawable uses the first
                // state set that matches.
                sDrawable.addState(new int[]{android.R.attr.state_checked}, onDrawable);
                sDrawable.addState(new int[]{-android.R.attr.state_checked}, offDrawable);

                setTrackDrawable(sDrawable);
                // Keep the track the same size in both states
                ((DrawableContainer.DrawableContainerState) sDrawable.getConstantState()).setConstantSize(true);
            }
        }
    }

    public void setWidgetVisibility(int v) {
        // Any value other than VISIBLE hides the switch with GONE, while the wrapper gets v as
        // given; INVISIBLE therefore keeps the wrapper's space but removes the switch.
        setVisibility(v == View.VISIBLE ? View.VISIBLE : View.GONE);
        container.setVisibility(v);
    }

    public void setContainerVisibility(int container, int v) {
        // A container value of -1 gives the same mapping as setWidgetVisibility; any other value
        // passes v to the switch unchanged.
        if (container == -1) {
            setVisibility(v == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            setVisibility(v);
        }
        this.container.setVisibility(v);
    }

    public void setWeight(float weight) {
        // Width 0 with a weight lets the parent LinearLayout share out leftover space; a weight of
        // 1 against a sibling's 1 gives each half.
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    public void setFillWidth(boolean isFillWidth) {
        // Both wrapper and switch are changed so that a filled wrapper also stretches the switch.
        containerParams.width = isFillWidth ? LayoutParams.MATCH_PARENT
                : LayoutParams.WRAP_CONTENT;
        switchParams.width = isFillWidth ? LayoutParams.MATCH_PARENT
                : LayoutParams.WRAP_CONTENT;
    }

    public void setFillHeight(boolean isFillHeight) {
        switchParams.height = isFillHeight ? LayoutParams.MATCH_PARENT
                : LayoutParams.WRAP_CONTENT;
        fillHeight = isFillHeight;
    }

    public void setLayoutGravity(int gravity) {
        // Sets where the wrapper sits in its parent and also where the switch sits inside the
        // wrapper.
        containerParams.gravity = gravity;
        container.setGravity(gravity);
    }

    /**
     * Applies styling and wrapper parameters without adding the switch; it is for when the switch
     * is already inside the wrapper.
     */
    public void attachToContainer() {
        updateDrawables();
        container.setLayoutParams(containerParams);
        container.setTag(this);

    }

    public void addToContainer() {
        if (added) {
            return;
        }
        // Adding a View that already has a parent throws IllegalStateException, which the added
        // flag avoids on repeated calls.
        container.addView(this, switchParams);
        updateDrawables();
        container.setLayoutParams(containerParams);
        container.setTag(this);
        added = true;
    }

    public View getContainer() {
        return container;
    }

    /** Applies changed layout values (margins, weight, size): the container's parameters again. */
    public void refreshLayout() {
        container.setLayoutParams(containerParams);
    }

    /** After a rotation, once margins and padding were set again: lays the switch out again. */
    public void onOrientationChanged() {
        refreshLayout();
    }

    public void clearContainerBackground() {
        // Removes only the wrapper's background; the switch's track and thumb are not affected.
        container.setBackgroundDrawable(null);
    }

    public void setWidgetEnabled(boolean isEnable) {
        setEnabled(isEnable);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }

    public void applyMinimumHeight(int containerHeight) {
        // Set the computed container height as minimum height of the switch.
        if (!fillHeight) {
            return;
        }
        // Starts from the full container height and takes the stored margins off through
        // InsetsHelper when margins were set.
        int switchHeight = containerHeight;
        if (margins != null) {
            int[] bounds = {margins.left, margins.top, margins.right, margins.bottom};
            switchHeight = InsetsHelper.subtractInsets(containerHeight, bounds);
        }

        int measured = getMeasuredHeight();
        // When the switch is already that tall, no new minimum height or layout pass is requested.
        if (measured == switchHeight) {
            return;
        }

        // The minimum height goes on the wrapper, not the switch, and requestLayout schedules a
        // new measure pass.
        container.setMinimumHeight(switchHeight);
        container.requestLayout();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public void setClickListener(ValueCallback2 callback) {
        clickListener = callback;
    }

    public void setCheckListener(PropertyCallback eventHandler) {
        checkListener = eventHandler;
    }

    public void setHeight(int height) {
        // Only the wrapper's height is set; the switch keeps the height given by switchParams.
        containerParams.height = height;
    }

    @Override
    public void setWidth(int width) {
        // The wrapper gets the width as a layout value, and the switch also gets it as its own
        // exact pixel width through TextView.setWidth.
        containerParams.width = width;
        super.setWidth(width);
    }

    public void onReset() {
    }

    public void setAccessibilityInfo(String contentDesc, int accessibilityProp) {
        if (KonyMain.sdkVersion > 3) {
            // A value of 0 makes the switch unfocusable and 1 makes it focusable; any other value
            // leaves focusability as it is.
            if (accessibilityProp == 0) {
                setFocusable(false);
            } else if (accessibilityProp == 1) {
                setFocusable(true);
            }
            if (null != contentDesc) {
                setContentDescription(contentDesc);
                if (KonyMain.sdkVersion >= 16) {
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                // Without a description, API 16 and up drop the switch from accessibility; older
                // levels get an empty description.
                if (KonyMain.sdkVersion >= 16) {
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    setContentDescription("");
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDuplicateState(boolean enabled) {
        duplicateParentState = enabled;
        // With this on, both wrapper and switch take pressed and focused states from their parent,
        // so pressing an enclosing row also changes how the switch is drawn.
        container.setDuplicateParentStateEnabled(enabled);
        setDuplicateParentStateEnabled(enabled);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
