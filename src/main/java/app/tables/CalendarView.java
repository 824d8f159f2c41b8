/*
 * Shows one month as a grid of day cells under a header that holds previous and next buttons and a
 * month title, and reports the selected date and the displayed month through a property callback.
 * attachViews builds the views once. After that, refreshLayout, refreshView and the month-stepping
 * methods move displayCalendar and call updateDays, which recomputes each of the 42 cells: its
 * date, whether it is today, selected, marked or special, and whether it can be tapped. The
 * selection is held twice, in selectedYear, selectedMonth and selectedDay and in selectedCalendar,
 * and the code keeps the two in step. The min and max bounds, the special-date lists and the
 * marked dates are only stored when set, and updateDays reads them on every pass. Setters that
 * change dates redraw only once layoutReady is true.
 */
package app.tables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import calendar.DayCell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarView extends LinearLayout implements WidgetBase, Toggleable {
    private CellStyle headerStyle;
    private CellStyle dayStyle;
    private Drawable dayStyleDrawable = null;
    private Drawable headerStyleDrawable = null;
    /**
     * -1 in any of the three selected fields means there is no date: refreshView returns early,
     * and updateMonthTitle sends nil for that part.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;

    public final static int ALIGN_FIRST = 0x13;
    public final static int ALIGN_SECOND = 0x11;
    public final static int ALIGN_THIRD = 0x15;
    private String dateText = "";
    private Drawable prevIconDrawable;
    private Drawable nextIconDrawable;
    public static final String TAG = "KonyCalendar";

    private ArrayList<DayCell> dayCells = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
    /**
     * Formats dateText. It is built in the constructor with the locale from the locale store, and
     * setPattern changes its pattern.
     */
    private SimpleDateFormat monthFormat;
    private String dateFormatPattern = "dd/MM/yyyy";

    /**
     * After setDisplayFromCalendar runs, this holds the first date shown in the grid, which is
     * often in the previous month. displayMonth and displayYear keep the month itself.
     */
    private Calendar displayCalendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();
    /**
     * Cursor for updateDays. It starts at the grid's first date and moves forward one day per
     * cell.
     */
    private Calendar tempCalendar = Calendar.getInstance();
    /**
     * A time of 0 means no selection. updateDays then selects no cell, and prepareDisplayCalendar
     * falls back to today.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    /**
     * In both bound calendars, 0 millis means the bound is unset. setMinDate, setMaxDate,
     * isValidDate and updateDays all test for 0.
     */
    private Calendar minDateCalendar = Calendar.getInstance();
    private Calendar maxDateCalendar = Calendar.getInstance();
    public LinearLayout daysContainer = null;
    public Button previousButton = null;
    public Button nextButton = null;
    private TextView monthTitleView;
    private int firstDayOfWeek = Calendar.SUNDAY;
    /**
     * displayMonth is 0-based and stays in 0..11, because the month-stepping methods wrap it and
     * move displayYear.
     */
    private int displayMonth = 0;
    private int displayYear = 0;
    public static final int BASE_ID = 111;
    /**
     * These sizes are in sp until scaleDimensions overwrites them with pixel values.
     */
    private int cellHeight = 38;
    private int weekdayHeight = 24;
    private int cellPadding = 12;
    private int cellTextSize = 22;
    private int weekdayLabelMode = 1;
    private static final int LIGHT_GRAY_COLOR = 0xffAAAAAA;
    private static final int LIGHT_GREEN_COLOR = 0xff88BB88;
    private static final int GRAY_COLOR = 0xff888888;
    private static final int BLUE_COLOR = 0xff115599;
    private static final int ORANGE_COLOR = 0xffAA5500;
    private Drawable normalBackground;
    private Drawable weekendBackground;
    private Drawable todayBackground;
    private Drawable selectedBackground;
    private Drawable holidayBackground;
    private Drawable markedBackground;
    private Drawable pressedBackground;
    public int normalTextColor = 0xffDDDDDD;
    public int holidayTextColor = 0xfff0f0f0;
    public int selectedTextColor = 0xfff0f0f0;
    public int markedTextColor = 0xff002200;
    public int todayTextColor = 0xff001122;
    public int weekendTextColor = 0xff221100;
    public int pressedTextColor = 0xfff0f0f0;
    /**
     * Special dates are given either as an explicit list or, in dates, as a range of the array's
     * first two entries. isSpecialDate checks the list whenever it is set and ignores the range
     * array then.
     */
    private ArrayList<GregorianCalendar> multiDates;
    private GregorianCalendar[] dates;
    /**
     * With rangeMode true, only special dates can be selected. With it false, special dates are
     * blocked and the other in-range weekdays are selectable.
     */
    private boolean rangeMode = false;
    private Drawable rangeDrawable;
    public int rangeColor = Color.WHITE;
    private ArrayList<GregorianCalendar> markedDates;
    private Drawable markedDrawable;
    public int markedColor = Color.WHITE;
    public OnPrepareListener prepareListener;
    public TouchListener touchListener;
    public PropertyCallback eventHandler;
    public boolean selectionEnabled = true;
    public static String[] MONTH_NAMES = {"platform.calendar.january", "platform.calendar.february", "platform.calendar.march", "platform.calendar.april",
            "platform.calendar.may", "platform.calendar.june", "platform.calendar.july", "platform.calendar.august", "platform.calendar.september", "platform.calendar.october",
            "platform.calendar.november", "platform.calendar.december"};
    /**
     * Used as the left and right margin in monthLayoutParams.
     */
    private int cellMargin = 8;
    public DayViewProvider dayViewProvider;
    private int touchStartY, touchStartX;
    /**
     * Distance in pixels that a horizontal move must exceed before onInterceptTouchEvent asks the
     * parent to stop intercepting.
     */
    public int touchSlop;
    private int dayAlignment = 5;
    private int weekdayVisibility = 0;
    private int headerVisibility = View.VISIBLE;
    private RelativeLayout headerLayout = null;
    private Rect bounds = null;
    /**
     * Set at the end of attachViews. Date setters check it so that they redraw only after the grid
     * exists.
     */
    private boolean layoutReady = false;
    private View weekdayRow = null;
    /**
     * Static, so every instance reads the same value. setupHeader uses it as the id of
     * previousButton.
     */
    public static int idCounter = 1;
    private EnabledChangeListener selectionListener = null;
    /**
     * When true, updateDays hides the sixth week row if it begins outside the displayed month.
     */
    private boolean titleVisible = false;
    /**
     * When false, weekend days that are otherwise in range are disabled.
     */
    private boolean highlightFlag = true;
    private boolean selectionChangeEnabled = false;
    private boolean currentMonthOnly;
    /**
     * Once true, refreshLayout and prepareDisplayCalendar stop moving the view to the selected
     * date.
     */
    private boolean keepDisplayDate = false;
    private CellStyle titleStyle;
    private LinearLayout.LayoutParams monthLayoutParams;
    private LinearLayout.LayoutParams weekLayoutParams;
    public DayCell.DayCellListener dayCellListener;

    public CalendarView(Context context) {
        super(context);
        dayCellListener = new DayCell.DayCellListener() {
            public void onDayClicked(DayCell cell) {
                // A cell whose focus ring is enabled becomes the selection, unless
                // currentMonthOnly is set and the cell belongs to a neighbouring month. The three
                // selected fields are copied from the cell's calendar so that they match
                // selectedCalendar before updateMonthTitle reports them.
                if (cell.isFocusRingEnabled() && (!isCurrentMonthOnly(CalendarView.this) ||
                        cell.isInCurrentMonth())) {
                    clearSelectedDates();
                    getSelectedCalendar(CalendarView.this).setTimeInMillis(cell.getCalendar().getTimeInMillis());
                    setYearValue(CalendarView.this, getSelectedCalendar(CalendarView.this).get(Calendar.YEAR));
                    setMonthValue(CalendarView.this, getSelectedCalendar(CalendarView.this).get(Calendar.MONTH));
                    setDayValue(CalendarView.this, getSelectedCalendar(CalendarView.this).get(Calendar.DAY_OF_MONTH));
                    updateMonthTitle();
                }
                // Tapping a leading or trailing cell from another month moves the view in that
                // direction. In the same year, a later month goes forward. Across years, a later
                // year goes forward, so a trailing cell from the next January, shown while
                // December is displayed, counts as next.
                if (!cell.isInCurrentMonth()) {
                    if (!isCurrentMonthOnly(CalendarView.this)) {
                        int month = cell.getCalendar().get(Calendar.MONTH);
                        int year = cell.getCalendar().get(Calendar.YEAR);
                        if (year == getDisplayYear(CalendarView.this)) {
                            if (month > getDisplayMonth(CalendarView.this)) {
                                goToNextMonth();
                            } else {
                                goToPreviousMonth();
                            }
                        } else if (year > getDisplayYear(CalendarView.this))
                            goToNextMonth();
                        else
                            goToPreviousMonth();
                    } else {
                        // With currentMonthOnly set, a tap on an other-month cell only redraws
                        // that cell: nothing is selected and the view does not move.
                        cell.invalidate();
                    }
                } else if (cell.isFocusRingEnabled())
                    cell.setSelected(true);
                if (!isCurrentMonthOnly(CalendarView.this) || cell.isInCurrentMonth())
                    restoreState();
                // The listener receives the tapped cell's focus-ring flag, so a tap on a disabled
                // day reports false.
                if (getSelectionListener(CalendarView.this) != null && (!isCurrentMonthOnly(CalendarView.this) || cell.isInCurrentMonth()))
                    getSelectionListener(CalendarView.this).onEnabledChanged(cell.isFocusRingEnabled());
            }
        };
        // monthLayoutParams are this view's own layout params. setWeight, setHeight, setInsets and
        // attachViews apply them, and refreshLayout sets the margins of weekLayoutParams.
        monthLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weekLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        monthLayoutParams.setMargins(cellMargin, 0, cellMargin, 0);
        // Default solid colours. A style setter replaces one of them only when its style yields a
        // drawable.
        normalBackground = makeSolidDrawable(GRAY_COLOR);
        weekendBackground = makeSolidDrawable(ORANGE_COLOR);
        todayBackground = makeSolidDrawable(BLUE_COLOR);
        selectedBackground = makeSolidDrawable(LIGHT_GRAY_COLOR);
        holidayBackground = makeSolidDrawable(LIGHT_GRAY_COLOR);
        markedBackground = makeSolidDrawable(LIGHT_GREEN_COLOR);
        pressedBackground = makeSolidDrawable(LIGHT_GRAY_COLOR);
        // The widget starts with today selected, so refreshView and refreshLayout have a full date
        // to work with before any setter runs.
        selectedCalendar.setTimeInMillis(System.currentTimeMillis());
        selectedYear = selectedCalendar.get(Calendar.YEAR);
        selectedMonth = selectedCalendar.get(Calendar.MONTH);
        selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        // Both bounds start unset, so isValidDate accepts any real date until setMinDate or
        // setMaxDate runs.
        maxDateCalendar.setTimeInMillis(0);
        minDateCalendar.setTimeInMillis(0);
        String localeString =
                LocaleStore.getInstance(KonyMain.getAppContext()).getCurrentLocale();
        // Only the first two parts of the locale string are used. For example, "en_US" gives
        // Locale("en", "US"), and "fr" gives Locale("fr").
        String[] localeArray = localeString.split("_");
        Locale locale = null;
        if (localeArray.length > 1) {
            locale = new Locale(localeArray[0], localeArray[1]);
        } else {
            locale = new Locale(localeArray[0]);
        }
        // Uses dateFormatPattern's initial value. A later setPattern call changes this formatter
        // in place.
        monthFormat = new SimpleDateFormat(dateFormatPattern,
                                           locale);
        // The platform's scaled touch slop for this context, so the swipe threshold follows screen
        // density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if(KonyMain.sdkVersion > 14)
            setDrawingCacheEnabled(true);
    }

    /*
    * Returns the formatted selected date.
    */

    public String getDateText() {
        return dateText;
    }



    /**
     * Does nothing while any part of the selected date is -1, for example after resetValues.
     * Otherwise both calendars jump to the selected date, listeners are told, and the grid is
     * rebuilt.
     */
    public void refreshView() {
        if (selectedDay == -1 || selectedMonth == -1 || selectedYear == -1) {
            return;
        }
        // Calendar.set changes only the year, month and day, which also gives selectedCalendar a
        // date again after clearSelectedDates had set its time to 0.
        selectedCalendar.set(selectedYear, selectedMonth, selectedDay);
        displayCalendar.set(selectedYear, selectedMonth, selectedDay);
        updateMonthTitle();
        // setDisplayFromCalendar must follow the set call, because it reads the month and then
        // moves displayCalendar back to the grid start that updateDays walks from.
        setDisplayFromCalendar();
        updateDays();
    }

    /**
     * The Skin style for the Header
     *
     * @param paramSkinStyle the paramSkinStyle value
     */
    public void setHeaderStyle(CellStyle paramSkinStyle) {
        headerStyle = paramSkinStyle;
        // The drawable is kept in a field so that onDetach can clear its callback and release it.
        headerStyleDrawable = paramSkinStyle.createBackgroundDrawable();
    }

    /**
     * The Skin style for the day cell
     *
     * @param paramSkinStyle the paramSkinStyle value
     */
    public void setDayStyle(CellStyle paramSkinStyle) {
        dayStyle = paramSkinStyle;
        // Only stored here. refreshLayout reads the style's border width when it sets the week
        // margins.
        dayStyleDrawable = paramSkinStyle.createBackgroundDrawable();
    }

    public void setNormalStyle(CellStyle paramSkinStyle) {
        // A style with no background leaves the current drawable in place, but its text colour
        // always replaces the old one.
        Drawable localDrawable = paramSkinStyle.createBackgroundDrawable();
        if (localDrawable != null) {
            normalBackground = localDrawable;
        }
        normalTextColor = paramSkinStyle.getTextColor();
    }

    public void setWeekendStyle(CellStyle paramSkinStyle) {
        // As with the normal style, a null drawable keeps the current weekend background while the
        // text colour is replaced.
        Drawable localDrawable = paramSkinStyle.createBackgroundDrawable();
        if (localDrawable != null) {
            weekendBackground = localDrawable;
        }
        weekendTextColor = paramSkinStyle.getTextColor();
    }

    public void setTodayStyle(CellStyle paramSkinStyle) {
        Drawable localDrawable = paramSkinStyle.createBackgroundDrawable();
        if (localDrawable != null) {
            todayBackground = localDrawable;
        }
        todayTextColor = paramSkinStyle.getTextColor();
    }

    public void setSelectedStyle(CellStyle paramSkinStyle) {
        Drawable localDrawable = paramSkinStyle.createBackgroundDrawable();
        if (localDrawable != null) {
            selectedBackground = localDrawable;
        }
        selectedTextColor = paramSkinStyle.getTextColor();
    }

    public void setHolidayStyle(CellStyle paramSkinStyle) {
        Drawable localDrawable = paramSkinStyle.createBackgroundDrawable();
        if (localDrawable != null) {
            holidayBackground = localDrawable;
        }
        holidayTextColor = paramSkinStyle.getTextColor();
    }

    public void setMarkedStyle(CellStyle paramSkinStyle) {
        Drawable localDrawable = paramSkinStyle.createBackgroundDrawable();
        if (localDrawable != null) {
            markedBackground = localDrawable;
        }
        markedTextColor = paramSkinStyle.getTextColor();
    }

    /** The skin of a day cell while it has focus or is pressed. */
    public void setFocusedStyle(CellStyle paramSkinStyle) {
        // This background and colour serve pressed and focused cells. onDetach does not touch this
        // drawable.
        Drawable localDrawable = paramSkinStyle.createBackgroundDrawable();
        if (localDrawable != null) {
            pressedBackground = localDrawable;
        }
        pressedTextColor = paramSkinStyle.getTextColor();
    }

    public void setFlag(boolean paramBoolean) {
    }

    /**
     * Applies the Skin style for the Title
     */
    public void applyTitleStyle(){
        // Needs buildLayout to have run first, because daysContainer and monthTitleView are used
        // without a null check.
        if (titleStyle != null) {
        daysContainer
                .setBackgroundColor(titleStyle.getBackgroundColor());
        titleStyle.applyStyle(monthTitleView);
    } else {
        monthTitleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        monthTitleView.setTextSize(19);
        // Without a title style, the title is bold at size 19, and its text is white only after
        // enableSelectionChange has been called.
        if (selectionChangeEnabled) {
            monthTitleView.setTextColor(Color.WHITE);
        } else {
            monthTitleView.setTextColor(-12303292);
        }
    }
    }

    /**
     * Set the insets for the Layout
     */
    public void setInsets(int[] paramArrayOfInt) {
        // The array is read as left, top, right and bottom, so it needs at least four entries. The
        // Rect keeps a copy of them.
        bounds = new Rect();
        bounds.left = paramArrayOfInt[0];
        bounds.top = paramArrayOfInt[1];
        bounds.right = paramArrayOfInt[2];
        bounds.bottom = paramArrayOfInt[3];
        InsetsHelper.applyInsets(paramArrayOfInt, this, monthLayoutParams);
        setLayoutParams(monthLayoutParams);
    }

    public void setPadding(int[] paramArrayOfInt) {
    }

    public int getCurrentYear() {
        return selectedYear;
    }

    public int getCurrentMonth() {
        return selectedMonth;
    }

    public int getCurrentDay() {
        return selectedDay;
    }

    public static int parseMonth(String paramString) {
        // Matching is against the whole lowercased string, so "Mar" gives 2, while "March" or "
        // mar" gives -1.
        String str = paramString.toLowerCase();
        String[] arrayOfString = {"jan", "feb", "mar", "apr", "may", "jun", "jul",
                "aug", "sep", "oct", "nov", "dec"};
        for (int i = 0; i < arrayOfString.length; i++) {
            if (arrayOfString[i].equals(str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Arguments are day, 0-based month and year. setLenient(false) makes getTime throw
     * IllegalArgumentException when a field is out of range. For example, day 30 with month 1
     * returns false.
     */
    public static boolean isValidCalendarDate(int ui_day, int ui_month,
                                              int ui_year) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setLenient(false);
        localCalendar.set(ui_year, ui_month, ui_day);
        try {
            localCalendar.getTime();
            return true;
        } catch (IllegalArgumentException localIllegalArgumentException) {
        }
        return false;
    }

    /**
     * Clearing to -1 makes refreshView a no-op and sends nil values from updateMonthTitle until
     * a new date is set.
     */
    public void resetValues() {
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;
        clearSelectedDates();
    }

    public void setPattern(String paramString) {
        // applyPattern throws IllegalArgumentException for a malformed pattern, and by then
        // dateFormatPattern has already been replaced.
        dateFormatPattern = paramString;
        // Changes the formatted text only from the next updateMonthTitle. The current dateText
        // is left as it is.
        monthFormat.applyPattern(dateFormatPattern);
    }

    public String getDateFormatPattern() {
        return dateFormatPattern;
    }

    public void setCellVisibility(int flag) {
        // A flag of 0 shows the widget. Any other value hides it with GONE, which also frees its
        // space.
        setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Set the Visibility value for the Calendar UI Component
     */

    public void setLabelVisibility(int widget, int value) {
        // The widget argument is not read. value goes straight to setVisibility, so it must be one
        // of the View visibility constants.
        setVisibility(value);
    }

    /**
     * Sets The weight of Calendar UI Component
     *
     * @param value
     */

    public void setWeight(float value) {
        // A width of 0 with a weight lets a LinearLayout parent hand out its spare width by
        // weight.
        monthLayoutParams.width = 0;
        monthLayoutParams.weight = value;
        setLayoutParams(monthLayoutParams);
    }

    /**
     * Sets the Height value of Calendar UI Component
     *
     * @param value
     */

    public void setHeight(int value) {
        monthLayoutParams.height = value;
        setLayoutParams(monthLayoutParams);
    }

    /**
     * Sets the match width value for Calendar UI Component
     *
     * @param val
     */

    public void setMatchWidth(boolean val) {
        // Only the params object changes here. It takes effect the next time setHeight, setWeight,
        // setInsets or attachViews calls setLayoutParams.
        monthLayoutParams.width = val ?
                LayoutParams.MATCH_PARENT :
                LayoutParams.WRAP_CONTENT;
    }

    public void applyFocusState(boolean paramBoolean) {
    }

    /**
     * Sets the gravity for the Calendar view
     *
     * @param paramInt
     */

    public void setCellGravity(int paramInt) {
        setGravity(paramInt);
    }

    public void setLabelGravity(int paramInt) {
    }

    private void scaleDimensions() {
        // SCALE is the pixel size of 1 sp. At a scale of 2.0, cellHeight goes from 38 to 76 and
        // cellTextSize from 22 to 44. The added 0.5 rounds to the nearest pixel instead of
        // truncating.
        float SCALE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0F, this
                .getContext().getResources().getDisplayMetrics());
        // These fields are overwritten with their scaled values, so this must run only once.
        // attachViews guards it with layoutReady, and a second run would scale the sizes twice.
        this.cellHeight = (int)(SCALE * cellHeight + 0.5);
        this.weekdayHeight = (int)(SCALE * weekdayHeight + 0.5);
        this.cellPadding = (int)(SCALE * cellPadding + 0.5);
        this.cellTextSize = (int)(SCALE * cellTextSize + 0.5);
    }


    public void attachViews() {
        // Building is done once, and later calls return at once. Style and date changes after this
        // go through refreshLayout, refreshView or updateDays.
        if (layoutReady) {
            return;
        }
        // Must come before buildLayout, which passes cellHeight, weekdayHeight, cellPadding and
        // cellTextSize to every cell and weekday label it creates.
        scaleDimensions();
        // Set before buildLayout so that the weekday labels and the rewind in
        // setDisplayFromCalendar use the same week start.
        firstDayOfWeek = 1;
        buildLayout();
        setLayoutParams(monthLayoutParams);
        // Must run after buildLayout, because refreshLayout styles monthTitleView and fills the
        // dayCells list that buildLayout creates.
        refreshLayout();
        layoutReady = true;
}

    public void refreshLayout() {
    // The larger of the header and day border widths becomes all four week margins. For example,
    // header 2 and day 3 give margins of 3, and with no styles both are 0.
    int i = 0;

    int j=0;
    if (headerStyle != null) {
        i = headerStyle.getBorderWidth();
    }
    if (dayStyle != null) {
        j = dayStyle.getBorderWidth();
    }
    if (i > j) {
        weekLayoutParams.setMargins(i, i, i, i);
    } else {
        weekLayoutParams.setMargins(j, j, j, j);
    }
        applyTitleStyle();
    // selectedCalendar is rebuilt from the fields here, so a selection cleared by
    // clearSelectedDates shows again on the next refreshLayout.
    selectedCalendar.set(selectedYear, selectedMonth, selectedDay);
    if (!keepDisplayDate) {
        displayCalendar.set(selectedYear, selectedMonth, selectedDay);
    }
    updateMonthTitle();
    // Puts displayCalendar on the grid start. updateMonthTitle above has already reported the
    // selected date, so listeners hear the date before the displayed month.
    displayCalendar = prepareDisplayCalendar();
    // The returned cell shows the selection. It is null when that date is not in the grid or
    // updateDays dropped it as blocked. Only a found cell is given focus.
    DayCell selectedDayCell = updateDays();
    if (selectedDayCell != null) {
        selectedDayCell.requestFocus();
    }
}

    private void buildLayout() {
        setOrientation(VERTICAL);
        // The header comes first and the grid container below it, because the view is vertical and
        // views are added in that order.
        headerLayout = new RelativeLayout(getContext());
        headerLayout.setVisibility(headerVisibility);
        // Uses DayRowLayout so the grid's width is measured as a multiple of seven.
        daysContainer = newDayRowLayout(VERTICAL);
        setupHeader(headerLayout);
        populateDayRows();
        addView(headerLayout);
        addView(daysContainer);
}

    public void restoreState() {
    }

    public void updateMonthTitle() {
        // DAY, MONTH and YEAR are sent even when unset, as nil. MONTH is sent 1-based, so
        // selectedMonth 0 goes out as 1.0. The formatter object itself follows as DATE_FORMAT.
        if(eventHandler != null) {
            eventHandler.onPropertySet(FieldKeys.DAY, (selectedDay != -1?new Double(selectedDay):LuaNil.nil));
            eventHandler.onPropertySet(FieldKeys.MONTH, (selectedMonth != -1?Double.valueOf(new Double(selectedMonth).doubleValue() + 1.0D):LuaNil.nil));
            eventHandler.onPropertySet(FieldKeys.YEAR, (selectedYear != -1?new Double(selectedYear):LuaNil.nil));
            eventHandler.onPropertySet(FieldKeys.DATE_FORMAT, monthFormat);
        }
    // Only a complete date is formatted. The calendar is non-lenient, so getTime throws
    // IllegalArgumentException if the three fields do not form a real date.
    if (selectedDay != -1 && selectedMonth != -1 && selectedYear != -1) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setLenient(false);
        localCalendar.set(selectedYear, selectedMonth, selectedDay);
        dateText = monthFormat.format(localCalendar.getTime());
        if(eventHandler != null) {
            eventHandler.onPropertySet(FieldKeys.DATE_TEXT, dateText);
            LuaTable dateTable = new LuaTable(6, 0);
            // Unlike the MONTH property, this array keeps the month 0-based, followed by three 0.0
            // entries. A selected month of 0 is 0.0 here but 1.0 in MONTH.
            dateTable.list.add(selectedDay != -1?new Double(selectedDay):LuaNil.nil);
            dateTable.list.add(selectedMonth != -1?new Double(selectedMonth):LuaNil.nil);
            dateTable.list.add(selectedYear != -1?new Double(selectedYear):LuaNil.nil);
            dateTable.list.add(Double.valueOf(0.0D));
            dateTable.list.add(Double.valueOf(0.0D));
            dateTable.list.add(Double.valueOf(0.0D));
            eventHandler.onPropertySet(FieldKeys.DATE_ARRAY, dateTable);
        }
    }
}

    private View createDayRow() {
        // Each DayCell is appended to dayCells as it is created, so the list runs row by row, left
        // to right, in the same order as the dates updateDays assigns.
        LinearLayout localLinearLayout = newWeekRowLayout(0);
        for (int i = 0; i < 7; i++) {
            DayCell dayCell = new DayCell(this, getContext(), cellHeight, cellTextSize);
            dayCell.setListener(dayCellListener);
            dayCells.add(dayCell);
            localLinearLayout.addView(dayCell.getContainer());
        }
        return localLinearLayout;
    }

    private View createWeekdayRow() {
        LinearLayout localLinearLayout = newLinearLayout(0);
        for (int i = 0; i < 7; i++) {
            WeekdayView localWeekdayView = new WeekdayView(getContext(),
                    cellHeight, weekdayHeight, cellPadding);
            // The label index is shifted by firstDayOfWeek, so the header columns line up with the
            // rewind in setDisplayFromCalendar.
            localWeekdayView.setLabel(DateNames.getShortDayName(DateNames.shiftWeekday(i, firstDayOfWeek)));
            localLinearLayout.addView(localWeekdayView);
        }
        return localLinearLayout;
}

    public LinearLayout newLinearLayout(int paramInt) {
        LinearLayout localLinearLayout = new LinearLayout(getContext());
        localLinearLayout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        localLinearLayout.setOrientation(paramInt);
        localLinearLayout.setGravity(17);
        return localLinearLayout;
}

    private void populateDayRows() {
    daysContainer.setGravity(17);
    weekdayRow = createWeekdayRow();
    // Uses the visibility last stored by setWeekdayRowHidden, so a call made before the build is
    // kept.
    weekdayRow.setVisibility(weekdayVisibility);
    daysContainer.addView(weekdayRow);
    // The list is cleared before the six rows add seven cells each, leaving exactly 42 entries,
    // with indices 35..41 forming the sixth row.
    dayCells.clear();
    for (int i = 0; i < 6; i++) {
        daysContainer.addView(createDayRow());
    }
}
    private Calendar prepareDisplayCalendar() {
    // Today is refreshed on every call, so the today highlight follows the wall clock at each
    // layout pass.
    todayCalendar.setTimeInMillis(System.currentTimeMillis());
    todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
    // With no selection, the view opens on the current month. Otherwise it opens on the selected
    // date's month. keepDisplayDate stops both moves but still sets the week start.
    if (selectedCalendar.getTimeInMillis() == 0) {
        if (!keepDisplayDate) {
            displayCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
    } else {
        if (!keepDisplayDate) {
            displayCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
        }
        displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
    }
    // Also rewinds displayCalendar to the grid start, so the returned object is already the first
    // date shown.
    setDisplayFromCalendar();
    return displayCalendar;
}

    public LinearLayout newDayRowLayout(int paramInt) {
        CalendarView.DayRowLayout localDayRowLayout = new CalendarView.DayRowLayout
                (getContext());
        localDayRowLayout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        localDayRowLayout.setOrientation(paramInt);
        localDayRowLayout.setGravity(17);
        return localDayRowLayout;
}

    public LinearLayout newWeekRowLayout(int paramInt) {
        LinearLayout localLinearLayout = new LinearLayout(getContext());
        localLinearLayout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        localLinearLayout.setOrientation(paramInt);
        localLinearLayout.setGravity(17);
        return localLinearLayout;
}

    public void setupHeader(RelativeLayout paramRelativeLayout) {
    paramRelativeLayout.setLayoutParams(
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    paramRelativeLayout.setPadding(0, 0, 0, 1);
    monthTitleView = new TextView(getContext());
    monthTitleView.setText("");
    // The title takes focus only while accessibility is enabled, so screen readers can reach the
    // month name.
    AccessibilityManager manager = (AccessibilityManager)KonyMain.getAppContext().getSystemService("accessibility");
    if(manager.isEnabled()) {
        monthTitleView.setFocusable(true);
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    monthTitleView.setLayoutParams(params);
    monthTitleView.setGravity(Gravity.CENTER);
    previousButton = new Button(getContext());
    previousButton.setContentDescription("Previous Month");
    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    previousButton.setLayoutParams(params1);
    // previousButton gets the shared idCounter as its id. nextButton is given no id here.
    previousButton.setId(idCounter);
    // A custom icon from setPrevIcon is used when one was loaded. Otherwise the stock icon name is
    // loaded.
    previousButton.setBackgroundDrawable(prevIconDrawable != null?prevIconDrawable:CellStyle.loadDrawable("ic_cal_prev"));
    nextButton = new Button(getContext());
    nextButton.setContentDescription("Next Month");
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    nextButton.setLayoutParams(params2);
    nextButton.setBackgroundDrawable(nextIconDrawable != null?nextIconDrawable:CellStyle.loadDrawable("ic_cal_next"));

    previousButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            goToPreviousMonth();
        }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            goToNextMonth();
        }
    });
    paramRelativeLayout.setGravity(17);
    paramRelativeLayout.addView(previousButton);
    paramRelativeLayout.addView(monthTitleView);
    paramRelativeLayout.addView(nextButton);
}

    public void setTitleStyle(CellStyle skinStyle) {
        titleStyle = skinStyle;
    }

    public void setPrevIcon(String paramString) {
        prevIconDrawable = CellStyle.loadDrawable(paramString);
    }

    public void setNextIcon(String paramString) {
        nextIconDrawable = CellStyle.loadDrawable(paramString);
    }

    public void resetToToday() {
        // Moves only the displayed month to the current one. The selection and the selected fields
        // stay as they were.
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
        displayCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
        displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
        setDisplayFromCalendar();
        updateDays();
    }

    public void goToNextMonth() {
    // The month wraps at the year end. With displayMonth 11 it becomes 0, and displayYear goes up
    // by one.
    displayMonth += 1;
    if (displayMonth == 12) {
        displayMonth = 0;
        displayYear += 1;
    }
    fireDisplayedMonth();
    // These set calls write into displayCalendar before setDisplayFromCalendar reads its month and
    // year back into the fields and rewinds it.
    displayCalendar.set(5, 1);
    displayCalendar.set(2, displayMonth);
    displayCalendar.set(1, displayYear);
    setDisplayFromCalendar();
    updateDays();
}

    public void advanceYear() {
        // Only the year moves. displayMonth stays the same, so the view jumps twelve months.
        displayYear += 1;
        fireDisplayedMonth();
        displayCalendar.set(5, 1);
        displayCalendar.set(2, displayMonth);
        displayCalendar.set(1, displayYear);
        setDisplayFromCalendar();
        updateDays();
    }


    private void setDisplayFromCalendar() {
        // Reads the month before anything else changes displayCalendar, because the rewind below
        // can move it into the previous month.
        displayMonth = displayCalendar.get(Calendar.MONTH);
        displayYear = displayCalendar.get(Calendar.YEAR);
        fireDisplayedMonth();
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Runs while displayCalendar is still on the 1st. After the rewind it may fall in the
        // previous month, and the title would then name the wrong month.
        updateTitleText();
        // Step back to the first day of the week that contains the 1st of the month.
        int k = 0;
        // With a Sunday start, k is DAY_OF_WEEK minus 1: a 1st whose DAY_OF_WEEK is 4 steps back 3
        // days. With a Monday start, a 1st whose DAY_OF_WEEK is 1 gives -1, which is turned into
        // 6. Any other week start leaves k at 0.
        int i = this.firstDayOfWeek;
        if (i == Calendar.MONDAY) {
            k = displayCalendar.get(Calendar.DAY_OF_WEEK) - 2;
            if (k < 0)
                k = 6;
        }
        if (i == Calendar.SUNDAY) {
            k = displayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (k < 0)
                k = 6;
        }
        // Adding a negative amount to DAY_OF_WEEK moves the date back k days, across a month or
        // year boundary if needed.
        displayCalendar.add(Calendar.DAY_OF_WEEK, -k);
    }
    private void updateTitleText() {
        int l = displayCalendar.get(Calendar.MONTH);
        // The month name comes from the locale store by key. When that yields null or an empty
        // string, DateNames supplies the name.
        String monthName = (String) LocaleStore.getInstance(KonyMain.getAppContext()).getString(new Object[]{MONTH_NAMES[l]});
        if (monthName == null || monthName.length() == 0)
            monthName = DateNames.getMonthName(l);
        String titleLabel = monthName + " " + displayCalendar.get(Calendar.YEAR);
        if (titleStyle != null) {
            // A title style can change the text before it is shown. Without one, the plain "month
            // year" label is used.
            monthTitleView.setText(titleStyle.decorateText(titleLabel));
        } else {
            monthTitleView.setText(titleLabel);
        }
    }

    public void goToPreviousMonth() {
    // The month wraps at the year start. With displayMonth 0 it becomes 11, and displayYear goes
    // down by one.
    displayMonth -= 1;
    if (displayMonth == -1) {
        displayMonth = 11;
        displayYear -= 1;
    }
    fireDisplayedMonth();
    displayCalendar.set(5, 1);
    displayCalendar.set(2, displayMonth);
    displayCalendar.set(1, displayYear);
    setDisplayFromCalendar();
    updateDays();
}

    public void rewindYear() {
        // Only the year moves back, so the view jumps twelve months and keeps the month.
        displayYear -= 1;
        fireDisplayedMonth();
        displayCalendar.set(5, 1);
        displayCalendar.set(2, displayMonth);
        displayCalendar.set(1, displayYear);
        setDisplayFromCalendar();
        updateDays();
    }


    /**
     * prepareListener and dayViewProvider must be set before this runs, because both are called
     * without a null check.
     */
    public DayCell updateDays() {
        DayCell selectedDayCell = null;
        // Selection is tested by millis, not by the -1 fields, so after clearSelectedDates no cell
        // is selected even while the fields still hold a date.
        boolean hasSelection = selectedCalendar.getTimeInMillis() != 0L;
        int selYear = selectedCalendar.get(Calendar.YEAR);
        int selMonth = selectedCalendar.get(Calendar.MONTH);
        int selDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        int maxYear = maxDateCalendar.get(Calendar.YEAR);
        int maxMonth = maxDateCalendar.get(Calendar.MONTH);
        int maxDay = maxDateCalendar.get(Calendar.DAY_OF_MONTH);
        int minYear = minDateCalendar.get(Calendar.YEAR);
        int minMonth = minDateCalendar.get(Calendar.MONTH);
        int minDay = minDateCalendar.get(Calendar.DAY_OF_MONTH);
        // The cursor starts from displayCalendar's grid start, so displayCalendar itself is never
        // advanced here.
        tempCalendar.setTimeInMillis(displayCalendar.getTimeInMillis());
        prepareListener.onPrepare();
        boolean lastRowShown = false;
        for (int i = 0; i < dayCells.size(); i++) {
            int month = tempCalendar.get(Calendar.MONTH);
            DayCell dayCell = dayCells.get(i);
            // Any custom child from the last pass is removed first, so applyDayView below starts
            // from an empty cell.
            dayCell.removeChild();
            // The sixth week row is hidden when it starts outside the displayed month.
            if (titleVisible && i > 34) {
                // The sixth row is hidden when its first cell is outside the displayed month.
                // continue skips the add at the end, so tempCalendar stays on that date and the
                // rest of the row is hidden too.
                if (!lastRowShown && month != displayMonth) {
                    dayCell.setVisibility(View.GONE);
                    continue;
                }
                dayCell.setVisibility(View.VISIBLE);
                lastRowShown = true;
            }
            int year = tempCalendar.get(Calendar.YEAR);
            int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = tempCalendar.get(Calendar.DAY_OF_WEEK);
            boolean marked = false;
            if (markedDates != null)
                marked = isMarkedDate(year, month, day);
            dayCell.setClickableDay(marked);
            boolean isToday = false;
            if (todayCalendar.get(Calendar.YEAR) == year && todayCalendar.get(Calendar.MONTH) == month
                    && todayCalendar.get(Calendar.DAY_OF_MONTH) == day)
                isToday = true;
            boolean isWeekend = false;
            if (dayOfWeek == 7 || dayOfWeek == 1)
                isWeekend = true;
            dayCell.setDate(year, month, day, isToday, isWeekend, displayMonth);
            boolean isSelected = false;
            if (hasSelection && selDay == day && selMonth == month && selYear == year)
                isSelected = true;
            dayCell.setSelected(isSelected);
            if (isSelected)
                selectedDayCell = dayCell;
            boolean enabled = false;
            boolean afterMin = false;
            // afterMin compares year, then month, then day. An unset min at 0 millis reads as the
            // epoch date, so any later date passes.
            if (year > minYear) {
                afterMin = true;
            } else if (year == minYear) {
                if (month > minMonth) {
                    afterMin = true;
                } else if (month == minMonth && day >= minDay) {
                    afterMin = true;
                }
            }
            // An unset max leaves every date from min onward enabled. A set max allows dates up to
            // and including its day.
            if (maxDateCalendar.getTimeInMillis() != 0L) {
                if (afterMin) {
                    if (year < maxYear) {
                        enabled = true;
                    } else if (year == maxYear) {
                        if (month < maxMonth) {
                            enabled = true;
                        } else if (month == maxMonth && day <= maxDay) {
                            enabled = true;
                        }
                    }
                }
            } else if (maxDateCalendar.getTimeInMillis() == 0L && afterMin) {
                enabled = true;
            }
            // inRange keeps the bounds result before the weekend and special-date rules below
            // change enabled.
            boolean inRange = enabled;
            // With highlightFlag off, weekend days inside the bounds are disabled and lose their
            // highlight. Every other cell gets the highlight back.
            if (!highlightFlag && enabled && isWeekend) {
                enabled = false;
                dayCell.setHighlightEnabled(false);
            } else {
                dayCell.setHighlightEnabled(true);
            }
            dayCell.setHasIcon(false);
            dayCell.setSecondary(false);
            GregorianCalendar date = new GregorianCalendar(year, month, day);
            // Special dates are only checked for in-range days. A special date is enabled only in
            // rangeMode. A non-special weekday is secondary and enabled only outside rangeMode. A
            // non-special weekend keeps its earlier flag.
            if (inRange && (multiDates != null || dates != null)) {
                if (isSpecialDate(date)) {
                    enabled = rangeMode;
                    dayCell.setHasIcon(true);
                    // A selected cell that becomes blocked is deselected and no longer returned,
                    // unless it is today.
                    if (!rangeMode && isSelected && !isToday) {
                        selectedDayCell = null;
                        dayCell.setSelected(false);
                    }
                } else if (!isWeekend) {
                    dayCell.setSecondary(true);
                    enabled = !rangeMode;
                    if (isSelected && !enabled && !isToday) {
                        selectedDayCell = null;
                        dayCell.setSelected(false);
                    }
                }
            }
            // The provider may return null, and the cell then keeps no custom child.
            applyDayView(date, dayCell);
            // The focus-ring flag is what the click listener checks, so this decides whether a tap
            // can select the day.
            dayCell.setFocusRingEnabled(enabled);
            dayCell.setAlignment(dayAlignment);
            dayCell.invalidate();
            // The cursor moves one day per cell, and month and year change inside Calendar.add.
            tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return selectedDayCell;
    }

    public View getDisplayView() {
        return this;
    }

    public View getStretchedView() {
        return this;
    }

    /**
     * Releases the drawables and removes all child views
     */
    public void onDetach() {
        // Each drawable's callback is cleared before it is handed to recycleDrawable, so the
        // drawable no longer points back at a view.
        if(dayStyleDrawable != null) {
            dayStyleDrawable.setCallback(null);
        }

        CellStyle.recycleDrawable(dayStyleDrawable);
        if(headerStyleDrawable != null) {
            headerStyleDrawable.setCallback(null);
        }

        CellStyle.recycleDrawable(headerStyleDrawable);
        if(normalBackground != null) {
            normalBackground.setCallback(null);
        }

        CellStyle.recycleDrawable(normalBackground);
        if(weekendBackground != null) {
            weekendBackground.setCallback(null);
        }

        CellStyle.recycleDrawable(weekendBackground);
        if(todayBackground != null) {
            todayBackground.setCallback(null);
        }

        CellStyle.recycleDrawable(todayBackground);
        if(selectedBackground != null) {
            selectedBackground.setCallback(null);
        }

        CellStyle.recycleDrawable(selectedBackground);
        if(markedBackground != null) {
            markedBackground.setCallback(null);
        }

        CellStyle.recycleDrawable(markedBackground);
        if(holidayBackground != null) {
            holidayBackground.setCallback(null);
        }

        CellStyle.recycleDrawable(holidayBackground);
        if(prevIconDrawable != null) {
            prevIconDrawable.setCallback(null);
        }

        CellStyle.recycleDrawable(prevIconDrawable);
        if(nextIconDrawable != null) {
            nextIconDrawable.setCallback(null);
        }

        CellStyle.recycleDrawable(nextIconDrawable);
        if(rangeDrawable != null) {
            rangeDrawable.setCallback(null);
        }

        CellStyle.recycleDrawable(rangeDrawable);
        if(markedDrawable != null) {
            markedDrawable.setCallback(null);
        }

        CellStyle.recycleDrawable(markedDrawable);
        // The child views go, so a later attachViews would return early because layoutReady is
        // still true while nothing is shown.
        removeAllViews();
        touchListener = null;
}

    public void setIconName(String text) {}

    public void setClickEnabled(boolean paramBoolean) {
        setClickable(paramBoolean);
        setFocusable(paramBoolean);
    }

    public void clearSelectedDates() {
        // Sets the time to 0, which updateDays reads as no selection. The selected fields keep
        // their values, so refreshView or refreshLayout can bring the date back.
        selectedCalendar.setTimeInMillis(0);
        for (int i = 0; i < dayCells.size(); i++) {
            DayCell localObject = dayCells.get(i);
            if (localObject.isChosen()) {
                localObject.setSelected(false);
            }
        }
    }

    /**
     * Arguments are day, month (0-based) and year. Dates that do not exist or lie outside the
     * min/max bounds are ignored without any signal. Before attachViews, the date is only stored.
     */
    public void setCurrentDate(int paramInt3, int paramInt2, int paramInt1) {
        // By the code, the first argument becomes the year and the third the day. The date must be
        // a real calendar date and lie within the min and max bounds.
        if (isValidCalendarDate(paramInt1, paramInt2, paramInt3) && isValidDate(paramInt1, paramInt2, paramInt3)) {
            selectedMonth = paramInt2;
            selectedDay = paramInt1;
            selectedYear = paramInt3;
            // Before attachViews, the date is only stored. refreshLayout picks it up from the
            // fields at build time.
            if (layoutReady)
                refreshView();
        }
    }

    private boolean isValidDate(int paramInt1, int paramInt2, int paramInt3) {
        Calendar localCalendar = Calendar.getInstance();
        // Starting from 0 millis gives this calendar the same time of day as the bound calendars,
        // which are also set from 0, so a date on a bound can match with equals.
        localCalendar.setTimeInMillis(0L);
        localCalendar.set(paramInt3, paramInt2, paramInt1);
        boolean bool = false;
        // Both unset: every date passes. With only min set, a date passes if it is on or after
        // min. With only max set, it passes if it is on or before max.
        if ((minDateCalendar.getTimeInMillis() == 0L) && (maxDateCalendar.getTimeInMillis() == 0L)) {
            bool = true;
        } else if (maxDateCalendar.getTimeInMillis() == 0L) {
            if ((localCalendar.equals(minDateCalendar)) || (localCalendar.after(minDateCalendar)))
                bool = true;
        } else if (minDateCalendar.getTimeInMillis() == 0L) {
            if ((localCalendar.equals(maxDateCalendar)) ||
                    (localCalendar.before(maxDateCalendar)))
                bool = true;
        } else if (!localCalendar.equals(minDateCalendar) && !localCalendar.equals(maxDateCalendar)) {
            // With both bounds set, a date equal to neither must lie strictly between them. A date
            // equal to either bound falls to the last branch and passes.
            if ((localCalendar.after(minDateCalendar)) && (localCalendar.before(maxDateCalendar)))
                bool = true;
        } else {
            bool = true;
        }
        return bool;
    }

    public void setMaxDate(int paramInt1, int paramInt2, int paramInt3) {
        // Arguments are day, month and year. A max earlier than min is cleared to 0. While min is
        // unset at 0, only a max before the epoch is cleared.
        maxDateCalendar.set(paramInt3, paramInt2, paramInt1);
        if (maxDateCalendar.getTimeInMillis() < minDateCalendar.getTimeInMillis())
            maxDateCalendar.setTimeInMillis(0L);
    }

    public void setMinDate(int paramInt1, int paramInt2, int paramInt3) {
        // A min later than a set max is cleared to 0, so that setter call has no effect. While max
        // is unset, any min is kept.
        minDateCalendar.set(paramInt3, paramInt2, paramInt1);
        if (maxDateCalendar.getTimeInMillis() != 0L)
            if (maxDateCalendar.getTimeInMillis() < minDateCalendar.getTimeInMillis())
                minDateCalendar.setTimeInMillis(0L);
    }

    public void setWeekdayLabelMode(int paramInt) {
        weekdayLabelMode = paramInt;
    }

    public int getWeekdayLabelMode() {
        return weekdayLabelMode;
    }

    private Drawable makeSolidDrawable(int paramInt) {
        return new PaintDrawable(paramInt);
    }

    public Drawable getNormalBackground() {
        return normalBackground;
    }

    public Drawable getWeekendBackground() {
        return weekendBackground;
    }

    public Drawable getTodayBackground() {
        return todayBackground;
    }

    public Drawable getSelectedBackground() {
        return selectedBackground;
    }

    public Drawable getMarkedBackground() {
        return markedBackground;
    }

    public Drawable getHolidayBackground() {
        return holidayBackground;
    }

    public Drawable getPressedBackground() {
        return pressedBackground;
    }

    /** The gap, in pixels, left around each day's background. */
    public int getInset() {
        return 1;
    }

    /**
     * The second flag wins: marked colour first, then holiday colour, then normal.
     */
    public int getTextColorForState(boolean paramBoolean1, boolean paramBoolean2) {
        if (paramBoolean2)
            return markedTextColor;
        if (paramBoolean1)
            return holidayTextColor;
        return normalTextColor;
    }

    public Drawable getBackgroundForState(boolean paramBoolean1, boolean paramBoolean2) {
        // Same order as the text colour: marked before holiday before normal.
        if (paramBoolean2)
            return markedBackground;
        if (paramBoolean1)
            return holidayBackground;
        return normalBackground;
    }

    public void setSelectionListener(EnabledChangeListener paramSelectionListener) {
        selectionListener = paramSelectionListener;
    }

    public void setDateListener(SelectionListener2 dateListener) {
    }

    public void setTitleVisible(boolean paramBoolean) {
        titleVisible = paramBoolean;
    }

    public void setHighlightFlag(boolean paramBoolean) {
        highlightFlag = paramBoolean;
    }

    public void requestGridFocus() {
        // Touch-mode focus is on only for this request, so requestFocus can succeed while the user
        // is touching, and the view does not stay focusable afterwards.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    public void enableSelectionChange() {
        selectionChangeEnabled = true;
    }

    public void setMultiDates(ArrayList<GregorianCalendar> multiDates, CellStyle skinStyle, boolean rangeMode) {
        // clearSpecialDates first drops any range array, so only the new list stays in effect.
        clearSpecialDates();
        this.multiDates = multiDates;
        this.rangeMode = rangeMode;
        // Without a style, rangeDrawable stays null and rangeColor stays at the -1 that
        // clearSpecialDates left.
        if (skinStyle != null) {
            rangeDrawable = skinStyle.createBackgroundDrawable();
            rangeColor = skinStyle.getTextColor();
        }
        // May move the selection to today before the redraw, so refreshView then shows the
        // corrected date.
        validateSelectedDate();
        if (layoutReady) {
            refreshView();
        }
    }

    public void setDateRange(GregorianCalendar[] dates, CellStyle skinStyle, boolean rangeMode) {
        // Drops any list set earlier. isSpecialDate checks the list first, so a leftover list
        // would hide this range.
        clearSpecialDates();
        this.dates = dates;
        this.rangeMode = rangeMode;
        if (skinStyle != null) {
            rangeDrawable = skinStyle.createBackgroundDrawable();
            rangeColor = skinStyle.getTextColor();
        }
        validateSelectedDate();
        if (layoutReady) {
            refreshView();
        }
    }

    public void resetSpecialDates() {
        // Selection is not checked again here. A date that was blocked becomes selectable on the
        // next redraw.
        clearSpecialDates();
        if (layoutReady) {
            refreshView();
        }
    }

    public Drawable getRangeDrawable() {
        return rangeDrawable;
    }

    /**
     * Checks the date against the date list, or against the inclusive
     * range formed by the first two entries of the date array.
     */
    private boolean isSpecialDate(GregorianCalendar calendar) {
        boolean result = false;
        if (multiDates != null) {
            int size = multiDates.size();
            for (int i = 0; i < size; i++) {
                // GregorianCalendar equals needs the same instant and settings, so list entries
                // must be at local midnight, like the GregorianCalendar(year, month, day) built in
                // updateDays.
                if (multiDates.get(i).equals(calendar)) {
                    return true;
                }
            }
            return result;
        }
        // Reached only when the list is null, so dates must then hold at least a start and an end.
        // Both ends are inclusive.
        GregorianCalendar rangeStart = dates[0];
        GregorianCalendar rangeEnd = dates[1];
        if (calendar.equals(rangeStart) || calendar.equals(rangeEnd)
                || calendar.after(rangeStart) && calendar.before(rangeEnd)) {
            result = true;
        }
        return result;
    }

    private void clearSpecialDates() {
        multiDates = null;
        dates = null;
        rangeMode = false;
        rangeDrawable = null;
        rangeColor = -1;
    }

    public void setMarkedDates(ArrayList<GregorianCalendar> markedDates, CellStyle skinStyle) {
        this.markedDates = markedDates;
        // The drawable and colour are reset first, so a null style clears the marked look left by
        // an earlier call.
        markedDrawable = null;
        markedColor = -1;
        if (skinStyle != null) {
            markedDrawable = skinStyle.createBackgroundDrawable();
            markedColor = skinStyle.getTextColor();
        }
        if (layoutReady) {
            // Only updateDays runs, so the displayed month and the selection stay as they are.
            updateDays();
        }
    }

    private boolean isMarkedDate(int year, int month, int day) {
        boolean result = false;
        if (markedDates != null) {
            // Built at local midnight so that equals can match entries made the same way.
            GregorianCalendar calendar = new GregorianCalendar(year, month, day);
            int size = markedDates.size();
            for (int i = 0; i < size; i++) {
                if (markedDates.get(i).equals(calendar)) {
                    return true;
                }
            }
            return result;
        }
        return result;
    }

    public Drawable getMarkedDrawable() {
        return markedDrawable;
    }

    /**
     * Falls back to today when the selected date is not selectable
     * under the current special dates.
     */
    private void validateSelectedDate() {
        // Outside rangeMode, a selected special date is swapped for today. In rangeMode, a
        // selected date outside the special dates is swapped for today. selectionEnabled is false
        // after either swap.
        if (selectedDay != -1 && selectedMonth != -1 && selectedYear != -1) {
            selectionEnabled = true;
            GregorianCalendar calendar = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
            if (multiDates != null || dates != null) {
                if (!rangeMode) {
                    if (isSpecialDate(calendar)) {
                        selectionEnabled = false;
                        selectedCalendar.setTimeInMillis(System.currentTimeMillis());
                        selectedYear = selectedCalendar.get(Calendar.YEAR);
                        selectedMonth = selectedCalendar.get(Calendar.MONTH);
                        selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
                    }
                } else if (!isSpecialDate(calendar)) {
                    selectionEnabled = false;
                    selectedCalendar.setTimeInMillis(System.currentTimeMillis());
                    selectedYear = selectedCalendar.get(Calendar.YEAR);
                    selectedMonth = selectedCalendar.get(Calendar.MONTH);
                    selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
                }
            }
        }
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (touchListener != null) {
            // The listener sees every intercepted event before the switch, including those that do
            // not start or move a gesture.
            touchListener.onTouch(event);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) event.getY();
                touchStartX = (int) event.getX();
                // Every branch returns false, so children keep receiving the events. The down
                // position is only recorded for the move check.
                return false;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                float x = event.getX();
                int deltaY = (int) Math.abs(y - touchStartY);
                int deltaX = (int) Math.abs(x - touchStartX);
                // A horizontal swipe keeps the parent from taking over the gesture.
                if (deltaX > deltaY && deltaX > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
                return false;
            }
            default:
                return false;
        }
    }

    public void updatePrevIcon(String iconName) {
        // Does nothing before setupHeader has created the button or when the name is null. If the
        // name loads no drawable, the stock icon is shown instead.
        if (previousButton != null && iconName != null) {
            prevIconDrawable = CellStyle.loadDrawable(iconName);
            previousButton.setBackgroundDrawable(prevIconDrawable != null ? prevIconDrawable
                    : CellStyle.loadDrawable("ic_cal_prev"));
        }
    }

    public void updateNextIcon(String iconName) {
        // Same guard as for the previous icon. A name that loads nothing falls back to the stock
        // next icon.
        if (nextButton != null && iconName != null) {
            nextIconDrawable = CellStyle.loadDrawable(iconName);
            nextButton.setBackgroundDrawable(nextIconDrawable != null ? nextIconDrawable
                    : CellStyle.loadDrawable("ic_cal_next"));
        }
    }

    public void invalidateDays() {
        for (DayCell dayCell : dayCells) {
            dayCell.invalidate();
        }
    }

    public void setCustomPattern(String text) {}

    public void setCurrentMonthOnly(boolean currentMonthOnly) {
        this.currentMonthOnly = currentMonthOnly;
    }

    public void setDescriptionPrefix(String text) {
        if (KonyMain.sdkVersion > 3) {
            setContentDescription(text);
        }
    }

    public void setEventHandler(PropertyCallback eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setHeaderHidden(boolean hidden) {
        // Stored so that a call made before buildLayout still applies when the header is created.
        headerVisibility = !hidden ? View.VISIBLE : View.GONE;
        if (headerLayout != null) {
            headerLayout.setVisibility(headerVisibility);
        }
    }

    public void setWeekdayRowHidden(boolean hidden) {
        // Stored so that populateDayRows applies it when the weekday row is built later.
        weekdayVisibility = !hidden ? View.VISIBLE : View.GONE;
        if (weekdayRow != null) {
            weekdayRow.setVisibility(weekdayVisibility);
        }
    }

    /**
     * The month is 0-based. keepDisplayDate stays true from here on, so refreshLayout and
     * prepareDisplayCalendar no longer move the view to the selected date.
     */
    public void setDisplayedMonth(int displayMonth, int displayYear) {
        this.displayMonth = displayMonth;
        this.displayYear = displayYear;
        // Listeners hear the new month before displayCalendar is updated.
        fireDisplayedMonth();
        keepDisplayDate = true;
        displayCalendar.set(5, 1);
        displayCalendar.set(2, this.displayMonth);
        displayCalendar.set(1, this.displayYear);
        // Before attachViews, the month is only stored. Because keepDisplayDate is now set,
        // refreshLayout keeps this month instead of jumping to the selection.
        if (layoutReady) {
            setDisplayFromCalendar();
            updateDays();
        }
    }

    private LuaTable createDisplayedMonthTable() {
        LuaTable table = new LuaTable(2, 0);
        // The month goes out 1-based, so displayMonth 11 is sent as 12.0.
        table.list.add(new Double(displayMonth + 1));
        table.list.add(new Double(displayYear));
        return table;
    }

    private void fireDisplayedMonth() {
        if (eventHandler != null) {
            eventHandler.onPropertySet(FieldKeys.DISPLAYED_MONTH, createDisplayedMonthTable());
        }
    }

    private void applyDayView(GregorianCalendar calendar, DayCell dayCell) {
        // dayViewProvider must not be null here, because updateDays calls this for every visible
        // cell.
        View view = dayViewProvider.getDayView(calendar);
        if (view != null) {
            dayCell.setChild(view);
        }
    }

    public void setDayAlignment(int dayAlignment) {
        this.dayAlignment = dayAlignment;
    }

    public void setDayViewProvider(DayViewProvider dayViewProvider) {
        this.dayViewProvider = dayViewProvider;
    }

    public void setPrepareListener(OnPrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    public void setDecorator(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void reset() {
    }

    public void setLevel(int mode) {
    }

    public void setEnabled2(boolean paramBoolean) {
    }

    public boolean isEnabled2() {
        return true;
    }

    public void clearMinDate() {
        // 0 millis marks the bound as unset for isValidDate and updateDays. The grid changes only
        // on the next updateDays.
        minDateCalendar.setTimeInMillis(0L);
    }

    public void clearMaxDate() {
        maxDateCalendar.setTimeInMillis(0L);
    }

    /**
     * These static accessors are how the day-cell listener in the constructor reads and writes
     * this view's private state.
     */
    public static boolean isCurrentMonthOnly(CalendarView view) {
        return view.currentMonthOnly;
    }

    public static Calendar getSelectedCalendar(CalendarView view) {
        return view.selectedCalendar;
    }

    /**
     * Sets only the field and not selectedCalendar. The listener sets selectedCalendar itself
     * before calling this.
     */
    public static int setYearValue(CalendarView view, int selectedYear) {
        view.selectedYear = selectedYear;
        return selectedYear;
    }

    public static int setMonthValue(CalendarView view, int selectedMonth) {
        view.selectedMonth = selectedMonth;
        return selectedMonth;
    }

    public static int setDayValue(CalendarView view, int selectedDay) {
        view.selectedDay = selectedDay;
        return selectedDay;
    }

    public static int getDisplayYear(CalendarView view) {
        return view.displayYear;
    }

    public static int getDisplayMonth(CalendarView view) {
        return view.displayMonth;
    }

    public static EnabledChangeListener getSelectionListener(CalendarView view) {
        return view.selectionListener;
    }

    public interface DayViewProvider {
        View getDayView(GregorianCalendar paramGregorianCalendar);
    }

    public interface OnPrepareListener {
        void onPrepare();
    }

    private class DayRowLayout extends LinearLayout {
        public DayRowLayout(Context context) {
            super(context);
        }

        /**
         * Measures the children with a width rounded down to a multiple of seven.
         */
        @Override
        public void onMeasure(int i, int j) {
            // The default pass sets this layout's own size first, and the children are then
            // measured again at the adjusted width.
            super.onMeasure(i, j);
            int k = getMeasuredHeight();
            // The width is rounded down to a multiple of seven so that each day column gets whole
            // pixels. For example, 500 becomes 71 × 7 = 497.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.floor(getMeasuredWidth() / 7.0) * 7,
                    MeasureSpec.EXACTLY);
            // The height spec is UNSPECIFIED, so children may grow past the height measured in the
            // first pass.
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(k, MeasureSpec.UNSPECIFIED);
            int m = getChildCount();
            for (int n = 0; n < m; n++) {
                measureChild(getChildAt(n), widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
