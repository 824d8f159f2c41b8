/*
 * Static English lookup tables for short weekday names and month names, a locale-aware weekday
 * name from DateUtils, and a helper that steps a weekday number forward by one or two days.
 */
package app.tables;

import android.text.format.DateUtils;

public class DateNames {

    private static final String[] DAY_NAMES_SHORT = buildDayNames();

    private static final String[] MONTH_NAMES = buildMonthNames();

    private static String[] buildDayNames() {
        // Indexed by weekday 1 (Sun) to 7 (Sat), the same numbering java.util.Calendar uses; slots
        // 0, 8 and 9 stay null.
        String[] dates = new String[1 + 9];
        dates[0+1] = "Sun";
        dates[1+1] = "Mon";
        dates[2+1] = "Tue";
        dates[3+1] = "Wed";
        dates[4+1] = "Thu";
        dates[5+1] = "Fri";
        dates[6+1] = "Sat";
        return dates;

    }
    
    private static String[] buildMonthNames() {
        // Zero-based: 0 is January and 11 is December.
        String[] dates = new String[12];
        dates[0] = "January";
        dates[1] = "February";
        dates[2] = "March";
        dates[3] = "April";
        dates[4] = "May";
        dates[5] = "June";
        dates[6] = "July";
        dates[7] = "August";
        dates[8] = "September";
        dates[9] = "October";
        dates[10] = "November";
        dates[11] = "December";
        return dates;

    }

    public static String getShortDayName(int dayOfWeek) {
        return DAY_NAMES_SHORT[dayOfWeek];
    }

    public static String getDayName(int dayOfWeek) {
        // Takes Calendar's 1-based day numbers and returns the medium-length name in the device
        // locale, unlike the fixed English short names.
        return DateUtils.getDayOfWeekString(dayOfWeek, DateUtils.LENGTH_MEDIUM);
    }

    public static int shiftWeekday(int weekday, int shift) {
        int returnValue = -1;
        
        // Shifts 1 and 2 wrap any result above 7 back round from 1, so Saturday (7) plus 1 gives 1
        // and plus 2 gives 2. Other shifts return -1.
        if(shift == 2){
            returnValue = weekday + 2;
            // The weekday is not range-checked: weekday 9 with shift 2 gives 11, minus 7, so 4.
            if(returnValue > 7){
                returnValue -= 7;
            }
            
        }
        if(shift == 1){
            returnValue = weekday + 1;
            if(returnValue > 7){
                returnValue -= 7;
            }
        }
        
        return returnValue;
    }

    public static String getMonthName(int month) {
        return MONTH_NAMES[month];
    }
}
