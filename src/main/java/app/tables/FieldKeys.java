package app.tables;

/**
 * The keys under which the calendar views report the selected date's properties to their
 * PropertyCallback, which the calendar widget keeps as its own properties.
 */
public class FieldKeys {
    /** The day of the month. */
    public static final String DAY = "day";
    /** The month, 1 to 12. */
    public static final String MONTH = "month";
    /**
     * The selected date's year. These strings are the property names scripts read, so renaming one
     * changes what they see.
     */
    public static final String YEAR = "year";
    /** The SimpleDateFormat of the date's text. */
    public static final String DATE_FORMAT = "dateFormat";
    /** The date as text, in that format. */
    public static final String DATE_TEXT = "formattedDate";
    /** The date as a table: day, month and year, then hours, minutes and seconds. */
    public static final String DATE_ARRAY = "dateComponents";
    /** The month that the grid shows: {month (1 to 12), year}. */
    public static final String DISPLAYED_MONTH = "displayedMonth";
}
