package app.tables;

import android.view.View;

/**
 * A calendar's view, whichever WidgetFactory makes: the on-screen grid (CalendarView), the grid in
 * a popup (PopupCalendarCell) or the date field with a picker dialog (CalendarView2). Months are
 * 0-based, as java.util.Calendar counts them.
 */
public interface WidgetBase {
    /**
     * Date pattern with the day first, then the month, then a four-digit year, separated by
     * slashes.
     */
    String DATE_PATTERN = "dd/MM/yyyy";

    /** The skin of the view in its plain state. */
    void setNormalStyle(CellStyle style);

    /** The skin of the view while it has focus or is pressed. */
    void setFocusedStyle(CellStyle style);

    /** Receives the selected date's properties (FieldKeys) as the view changes them. */
    void setEventHandler(PropertyCallback handler);

    /** Told, after a pick, whether the date picked could be selected. */
    void setSelectionListener(EnabledChangeListener listener);

    /** The SimpleDateFormat pattern of the date's text. */
    void setPattern(String pattern);

    void setCurrentDate(int year, int month, int day);

    void setMinDate(int day, int month, int year);

    void setMaxDate(int day, int month, int year);

    void clearMinDate();

    void clearMaxDate();

    /** Builds the view's layout; once only. */
    void attachViews();

    /** Applies the skins and the date to the built layout. */
    void refreshLayout();

    /** The view that the calendar's parent holds. */
    View getDisplayView();

    /** Releases the drawables and closes what the view opened. */
    void onDetach();
}
