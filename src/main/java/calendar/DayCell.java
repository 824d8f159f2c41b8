package calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import app.tables.CalendarView;
import app.tables.DateNames;
import app.tables.LocaleStore;

import java.util.Calendar;

public class DayCell extends TextView {
    private static final int DISABLED_ALPHA = 0x88;
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private DayCellListener listener = null;
    private Paint textPaint = new Paint();
    private RectF bounds = new RectF();
    private String label = "";
    private boolean selected = false;
    private boolean focusRingEnabled = false;
    private boolean current = false;
    private boolean needsRefresh = false;
    private boolean enabled = true;
    private boolean inCurrentMonth = false;
    private boolean pressed = false;
    private CalendarView style;
    private int inset = 1;
    private int alignment;
    private boolean hasIcon = false;
    private boolean secondary = false;
    private boolean clickable = false;
    private DayContainer container = null;
    public Context context;
    public GestureDetector gestureDetector = new GestureDetector(new DayGestureListener());
    private View child = null;
    private int alignmentValue = 5;

    public View getContainer() {
        return container;
    }

    /**
     * Create a single day cell in a month
     * @param style Style for day cells
     * @param context Context of the cell
     * @param alignment Alignment value stored for this cell
     * @param textSize Text size of the day label
     */
    public DayCell(CalendarView style, Context context, int alignment, int textSize) {
        super(context);
        this.context = context;
        this.style = style;
        this.alignment = alignment;
        this.setFocusable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        inset = style.getInset();
        // Configure the text
        textPaint.setTypeface(null);
        textPaint.setAntiAlias(true);
        textPaint.setShader(null);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(textSize);
        textPaint.setUnderlineText(false);

        container = new DayContainer(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.weight = 1;

        container.setLayoutParams(viewParams);

        // The cell lives inside its own container, and callers add the container to the grid, not
        // the cell itself.
        container.addView(this, params);
    }

    /**
     * @return True if this day is currently selected
     */
    public boolean isChosen() {
        return selected;
    }

    /**
     * Marks this day cell as selected or de-selected
     */
    @Override
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            this.invalidate();
        }
    }

    /**
     * Enables or disables the focus ring.
     * @param focusRingEnabled
     */
    public void setFocusRingEnabled(boolean focusRingEnabled) {
        this.focusRingEnabled = focusRingEnabled;
    }

    public boolean isFocusRingEnabled() {
        return focusRingEnabled;
    }

    /**
     * Sets the day, month, and year for this day cell.
     * @param year
     * @param month
     * @param day
     * @param current
     * @param needsRefresh
     * @param currentMonth The month currently shown
     */
    public void setDate(int year, int month, int day, boolean current, boolean needsRefresh, int currentMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        String dayLabel = "";
        // The localized label is looked up per day number; when there is no non-empty entry, the
        // plain number is shown.
        String dayLbl = "platform.calendar." + this.day;
        String MLabel = (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(dayLbl);
        if (MLabel != null && MLabel.length() > 0)
            dayLabel = MLabel;
        else
            dayLabel = Integer.toString(this.day);

        label = dayLabel;

        // Cells that belong to adjacent months get the dimmed or disabled styles because this flag
        // is false for them.
        this.inCurrentMonth = this.month == currentMonth;
        this.current = current;
        this.needsRefresh = needsRefresh;
    }

    public boolean isInCurrentMonth() {
        return inCurrentMonth;
    }

    /**
     * Sets the refresh flag of this day cell
     */
    public void markNeedsRedraw() {
        this.needsRefresh = true;
    }

    /**
     * Enables or disables the highlight
     */
    public void setHighlightEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the listener for this day
     * @param listener
     */
    public void setListener(DayCellListener listener) {
        this.listener = listener;
    }

    private int getLabelHeight() {
        return (int) (-textPaint.ascent() + textPaint.descent());
    }

    /**
     * Notifies the listener when enter or the center key is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass is called first so its key handling still runs; the click is reported
        // whatever the superclass returns, and its result is passed through.
        boolean handled = super.onKeyDown(keyCode, event);
        if ((keyCode == KeyEvent.KEYCODE_ENTER)
                || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            notifyDayClicked();
        }
        return handled;
    }

    /**
     * Calls the DayCell listener, if one exists
     */
    public void notifyDayClicked() {
        if (listener != null) {
            listener.onDayClicked(this);
        }
    }

    /**
     * Overridden so that we can adjust the focus ring
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction,
                               Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.invalidate();
    }

    /**
     * Overridden to provide an appropriate caption
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        String monthLabel = "";
        // month indexes MONTH_KEYS directly, so it must be a 0-based Calendar month that lies
        // within that array.
        String MLabel = (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(CalendarView.MONTH_NAMES[month]);
        if (MLabel != null && MLabel.length() > 0)
            monthLabel = MLabel;
        else
            monthLabel = DateNames.getMonthName(month);

        String full_date = style.getDateFormatPattern();
        String description = "";

        // Only formats starting with dd, MM or mm get a description; for any other format the
        // content description is set to an empty string.
        if (full_date.startsWith("dd")) {
            description = day + " " + monthLabel + " " + year;
        } else if (full_date.startsWith("MM") || full_date.startsWith("mm")) {
            description = monthLabel + " " + day + " " + year;
        }

        setContentDescription(description);
        super.sendAccessibilityEvent(eventType);
    }

    /**
     * @return The calendar representing the day, month, and year
     */
    public Calendar getCalendar() {
        Calendar toReturn = Calendar.getInstance();
        // clear() resets the time fields to their minimum, so the result is midnight of that date,
        // not the current time of day.
        toReturn.clear();
        toReturn.set(Calendar.YEAR, year);
        // month uses Calendar's 0-based numbering. Because the Calendar is lenient, out-of-range
        // days roll over into the next month.
        toReturn.set(Calendar.MONTH, month);
        toReturn.set(Calendar.DAY_OF_MONTH, day);
        return toReturn;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility is mirrored onto the container so that a hidden cell does not leave an empty
        // square in the grid.
        container.setVisibility(visibility);
    }

    /**
     * Draws the background and label
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (super.getVisibility() == View.GONE) {
            return;
        }
        super.onDraw(canvas);
        // Leave room for inset
        final int containerWidth = (int) container.getMeasuredWidth();
        // Both sides use the container's measured width because the container is square; before
        // the first measure this is 0, so the bounds collapse and the drawables get empty bounds.
        bounds.set(0, 0, containerWidth, containerWidth);
        // The inset shrinks each edge, so an inset of 1 on a 40 px cell gives bounds from 1 to 39.
        bounds.inset(inset, inset);

        boolean usePressedStyle = shouldShowFocus();

        drawBackground(canvas, usePressedStyle);

        drawLabel(canvas, usePressedStyle);
    }

    /**
     * Draws the background drawable depending on state
     * @param canvas
     */
    private void drawBackground(Canvas canvas, boolean usePressedStyle) {

        // Branch order sets precedence: selected or pressed first, then clickable in the current
        // month, then icon or secondary, then today, then the plain focus-ring, highlight or
        // disabled styles.
        if (!selected && !usePressedStyle) {
            Drawable toDraw = null;
            if (clickable && inCurrentMonth) {
                toDraw = style.getMarkedDrawable();
                if (toDraw != null) {
                    toDraw.setBounds((int) bounds.left, (int) bounds.top,
                            (int) bounds.right, (int) bounds.bottom);
                    toDraw.draw(canvas);
                }
            } else if (hasIcon || secondary) {
                if (inCurrentMonth) {
                    // Icon days use the marked style
                    toDraw = (hasIcon) ? style.getMarkedBackground() : null;
                    // If still null, then use focus ring or disabled style
                    if (toDraw == null) {
                        toDraw =
                                (focusRingEnabled) ? style.getNormalBackground()
                                        : style.getHolidayBackground();
                    }
                } else {
                    toDraw = style.getHolidayBackground();
                }

                if (toDraw != null) {
                    toDraw.setBounds((int) bounds.left, (int) bounds.top,
                            (int) bounds.right, (int) bounds.bottom);
                    toDraw.draw(canvas);
                }
            } else {
                if (current) {
                    toDraw = style.getTodayBackground();
                    if (toDraw != null) {
                        toDraw.setBounds((int) bounds.left, (int) bounds.top,
                                (int) bounds.right, (int) bounds.bottom);
                        toDraw.draw(canvas);
                    }
                } else {
                    if (focusRingEnabled && inCurrentMonth) {
                        // Unlike the other branches, these three are drawn without a null check,
                        // so the style must supply the highlight, focus-ring and disabled
                        // backgrounds or drawing throws.
                        toDraw =
                                (needsRefresh) ? style.getWeekendBackground() : style
                                        .getNormalBackground();
                        toDraw.setBounds((int) bounds.left, (int) bounds.top,
                                (int) bounds.right, (int) bounds.bottom);
                        toDraw.draw(canvas);
                    } else if (!enabled && inCurrentMonth) {
                        toDraw = style.getWeekendBackground();
                        toDraw.setBounds((int) bounds.left, (int) bounds.top,
                                (int) bounds.right, (int) bounds.bottom);
                        toDraw.draw(canvas);
                    } else {
                        toDraw = style.getHolidayBackground();
                        toDraw.setBounds((int) bounds.left, (int) bounds.top,
                                (int) bounds.right, (int) bounds.bottom);
                        toDraw.draw(canvas);
                    }
                }
            }
        } else {
            // Chosen style has precedence over pressed style
            Drawable toUse = null;
            if (usePressedStyle) {
                toUse = style.getPressedBackground();
            }
            // Checked after the pressed style so that the selected background overrides it.
            if (selected) {
                toUse = style.getSelectedBackground();
            }
            if (toUse != null) {
                toUse.setBounds((int) bounds.left, (int) bounds.top,
                        (int) bounds.right, (int) bounds.bottom);
                toUse.draw(canvas);
            }
        }
    }

    /**
     * Draws the day label at the position given by the alignment value
     * @param canvas
     */
    public void drawLabel(Canvas canvas, boolean usePressedStyle) {
        // The underline is reset on every draw because the Paint is shared between draws; without
        // the reset, a cell that stops being current would keep its underline.
        textPaint.setUnderlineText(false);

        if (current && !clickable) {
            textPaint.setUnderlineText(true);
        }

        // Each term is truncated to int before subtracting, so the centre can shift by up to a
        // pixel; for bounds 1..39 and a 15.6 px label, x is 39 - 19 - 7 = 13.
        float x = (int) bounds.right - (int) bounds.width() / 2 - (int) textPaint.measureText(label) / 2;
        // The baseline is placed so the ascent-to-descent box is vertically centred; the extra 1
        // nudges the text down by one pixel.
        float y = (int) bounds.bottom - (int) bounds.height() / 2 - getLabelHeight() / 2
                - (int) textPaint.ascent() + 1;

        // Alignment follows a 3x3 keypad layout, 1 to 9 from top left to bottom right. Values
        // outside 1 to 9 fall through to the centred position computed above.
        switch (alignmentValue) {
            //top left
            case 1:
                x = bounds.left;
                // Placing the baseline at text size minus descent keeps the glyphs inside the top
                // edge of the bounds.
                y = bounds.top + textPaint.getTextSize() - textPaint.descent();
                break;
            //top center
            case 2:
                y = bounds.top + textPaint.getTextSize() - textPaint.descent();
                break;
            //top right
            case 3:
                x = bounds.right - textPaint.measureText(label);
                y = bounds.top + textPaint.getTextSize() - textPaint.descent();
                break;
            //center left
            case 4:
                x = (int) bounds.left;
                break;
            //center right
            case 6:
                x = (int) bounds.right - (int) textPaint.measureText(label);
                break;
            //bottom left
            case 7:
                x = bounds.left;
                // The baseline sits one pixel above the bottom edge, so descenders may extend past
                // the bounds.
                y = bounds.bottom - 1;
                break;
            //bottom center
            case 8:
                y = bounds.bottom - 1;
                break;
            //bottom right
            case 9:
                x = bounds.right - textPaint.measureText(label);
                y = bounds.bottom - 1;
                break;
            //center center
            case 5:
            default:
                break;
        }

        // When a cell is both selected and pressed, the pressed colour is set last and wins. This
        // is the reverse of drawBackground, where the selected drawable wins.
        if (selected || usePressedStyle) {
            if (selected) {
                textPaint.setColor(style.selectedTextColor);
            }
            if (usePressedStyle) {
                textPaint.setColor(style.pressedTextColor);
            }
        } else {
            if (clickable && inCurrentMonth) {
                textPaint.setColor(style.markedColor);
            } else if (hasIcon || secondary) {
                if (inCurrentMonth) {
                    // A rangeColor of -1 means none is set. This also makes the opaque white
                    // colour value unusable as a holiday colour.
                    if (hasIcon && (style.rangeColor != -1)) {
                        textPaint.setColor(style.rangeColor);
                    } else if (focusRingEnabled) {
                        textPaint.setColor(style.normalTextColor);
                    } else {
                        textPaint.setColor(style.todayTextColor);
                        // setAlpha is applied after setColor because setColor replaces the alpha
                        // with the colour's own; reversing the two calls would lose the dimming.
                        textPaint.setAlpha(DISABLED_ALPHA);
                    }
                } else {
                    textPaint.setColor(style.todayTextColor);
                    textPaint.setAlpha(DISABLED_ALPHA);
                }
            } else {
                if (current) {
                    textPaint.setColor(style.markedColor);
                } else if (focusRingEnabled && inCurrentMonth) {
                    if (needsRefresh) {
                        textPaint.setColor(style.weekendTextColor);
                    } else {
                        textPaint.setColor(style.normalTextColor);
                    }
                } else if (!enabled && inCurrentMonth) {
                    textPaint.setColor(style.weekendTextColor);
                } else {
                    textPaint.setColor(style.todayTextColor);
                    textPaint.setAlpha(DISABLED_ALPHA);
                }
            }
        }
        canvas.drawText(label, x, y, textPaint);
    }

    public boolean shouldShowFocus() {
        // Pressed feedback is shown only while the focus ring is enabled; otherwise neither focus
        // nor touch changes the look.
        return (focusRingEnabled) ? (isFocused() || pressed) : false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // Check for swipe events
        if (gestureDetector.onTouchEvent(event)) {
            result = true;
        } else {
            // Returning true for ACTION_DOWN is what makes the view receive the later MOVE and UP
            // events of the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                result = true;
                pressed = true;
                invalidate();
                DayCell.animatePress(container);
            }

            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                result = true;
                pressed = false;
                invalidate();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move clears the pressed flag without invalidating, so the pressed look stays
                // until the next redraw. The UP that follows still fires a click.
                pressed = false;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                result = true;
                pressed = false;
                // A click is reported on every UP that the detector did not consume, including
                // after a move, because nothing here checks whether the finger stayed within the
                // cell.
                notifyDayClicked();
            }
        }
        return result;
    }

    public static void animatePress(View targetView) {
        // The pressed container fades from half to full opacity over 100 ms.
        AlphaAnimation fade = new AlphaAnimation(0.5f, 1);
        fade.setDuration(100);
        fade.startNow();
        targetView.startAnimation(fade);
    }

    /**
     * Toggles whether or not this cell represents a day in which an icon would be placed
     *
     * @param hasIcon True if this day represents a day with an icon
     */
    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    /**
     * Sets whether or not this cell is a secondary cell
     *
     * @param secondary True for secondary cell
     */
    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    /**
     * Sets whether or not this day is clickable
     *
     * @param clickable True if this day is clickable
     */
    public void setClickableDay(boolean clickable) {
        this.clickable = clickable;

    }

    /**
     * Adds a child view to this day cell
     *
     * @param view View to use as the child
     */
    public void setChild(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Linear gravity is translated into RelativeLayout rules. Top wins over bottom, and centre
        // is used only when neither top nor bottom is set.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(linearParams.width, linearParams.height);
            int gravity = linearParams.gravity;
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if ((gravity & Gravity.CENTER) == Gravity.CENTER) {
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            container.addView(view, relativeParams);
        } else {
            container.addView(view);
        }
        // Only the last child is tracked, so removeChild removes only the most recently set view.
        child = view;
    }

    /**
     * Removes the child from this day cell
     */
    public void removeChild() {
        if (child != null) {
            container.removeView(child);
            child = null;
        }
    }

    /**
     * Sets the alignment of the day number, 1-9 with 5 (center) as the default
     *
     * @param value Alignment
     */
    public void setAlignment(int value) {
        alignmentValue = value;
    }

    /**
     * Listener interface for clicking a day cell
     */
    public interface DayCellListener {
        void onDayClicked(DayCell dayCell);
    }

    public class DayGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean handled = false;
            // A fling counts as a swipe only when its horizontal distance exceeds
            // touchSlop. Left to right goes to the previous month, and right to left goes
            // to the next month.
            if ((e1.getX() < e2.getX())
                    && ((e2.getX() - e1.getX()) > getStyle(DayCell.this).touchSlop)) {
                getStyle(DayCell.this).goToPreviousMonth();
                handled = true;
            } else if ((e1.getX() > e2.getX())
                    && ((e1.getX() - e2.getX()) > getStyle(DayCell.this).touchSlop)) {
                getStyle(DayCell.this).goToNextMonth();
                handled = true;
            } else {
                invalidate();
                handled = false;
            }
            return handled;
        }
    }

    private class DayContainer extends RelativeLayout {
        public DayContainer(Context context) {
            super(context);
        }

        // Keeps the container square, sized by its width
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The container is forced square at the width it was offered, whatever height the
            // parent allows; onDraw relies on this by using the width for both sides of the
            // bounds.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int w = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(w, w);
        }

    }

    public static CalendarView getStyle(DayCell day) {
        return day.style;
    }
}
