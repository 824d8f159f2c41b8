/*
 * Drives calendars of three view types through the app's JavaScript. Each test starts the program
 * and builds a form of a label and a calendar from a property string. It then taps day cells or
 * clicks the date field, and reads back what the calendar's onSelection callback wrote into the
 * label. Day cells are found by walking the view tree and matching each DayCell's calendar on
 * month, day and optionally year. settle waits for the script's effects to reach the main looper.
 */
package app.tables;

import static app.tables.AppHarness.find;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.vmintf.KonyJSVM;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import calendar.DayCell;

/** Calendars of each view type, made and shown by the app's script, picked as a user picks. */
@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetTest {

    /**
     * Root view of the started program, set by show and searched by every lookup.
     */
    private View root;

    @Test
    public void theGridPicksOnlyDaysInItsValidRange() {
        // Dates are [day, month, year] with months counted from 1, so March is 3 here while
        // Calendar.MARCH is 2.
        show("viewType: 2, dateComponents: [12, 3, 2024], validStartDate: [4, 3, 2024], validEndDate: [25, 3, 2024]");
        assertTrue(find(root, "March 2024") != null);
        // Day 27 lies after validEndDate and day 3 before validStartDate, so neither tap may reach
        // onSelection and the label keeps "none".
        tap(day(root, 2024, Calendar.MARCH, 27));
        tap(day(root, 2024, Calendar.MARCH, 3));
        assertEquals("none", picked());
        tap(day(root, 2024, Calendar.MARCH, 25));
        settle(() -> !picked().equals("none"));
        // The label holds day/month/year as unpadded numbers, then formattedDate; with no
        // dateFormat given, it comes out as dd/MM/yyyy.
        assertEquals("25/3/2024 25/03/2024", picked());
    }

    @Test
    public void thePopupOpensOnAClickAndClosesAfterAPick() {
        show("viewType: 3, dateComponents: [1, 2, 2024], dateFormat: 'yyyy-MM-dd'");
        // View type 3 shows its date as text in dateFormat; clicking that text opens a dialog
        // whose window holds the grid.
        find(root, "2024-02-01").performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        View grid = popup.getWindow().getDecorView();
        assertTrue(find(grid, "February 2024") != null);
        // 29 February exists because 2024 is a leap year; the pick must also close the popup.
        tap(day(grid, 2024, Calendar.FEBRUARY, 29));
        settle(() -> !picked().equals("none"));
        assertFalse(popup.isShowing());
        assertEquals("29/2/2024 2024-02-29", picked());
        assertTrue(find(root, "2024-02-29") != null);
    }

    @Test
    public void theFieldPicksThroughItsDatePickerWithinTheValidRange() {
        show("viewType: 1, dateComponents: [5, 3, 2024], dateFormat: 'dd MMM yyyy', validStartDate: [4, 3, 2024],"
                + " validEndDate: [25, 3, 2024]");
        find(root, "05 Mar 2024").performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // View type 1 opens a DatePickerDialog bounded by the valid range, so its min and max
        // dates fall on days 4 and 25.
        assertEquals(4, dayOf(picker.getDatePicker().getMinDate()));
        assertEquals(25, dayOf(picker.getDatePicker().getMaxDate()));
        // The date is set on the picker and confirmed through its OK button, as a user does.
        picker.getDatePicker().updateDate(2024, Calendar.MARCH, 21);
        find(picker.getWindow().getDecorView(), "OK").performClick();
        settle(() -> !picked().equals("none"));
        assertEquals("21/3/2024 21 Mar 2024", picked());
    }

    @Test
    public void monthsHaveTheirLengthsAndOnlyRealDatesAndPatternsAreTaken() {
        show("viewType: 2, dateComponents: [10, 2, 2024]");
        // Counting February's in-month cells: the leap year 2024 gives 29, and 2023 below gives
        // 28.
        assertEquals(29, daysShownOf(Calendar.FEBRUARY));
        KonyJSVM.evaluate("cal.dateComponents = [10, 2, 2023]", "t.js");
        settle(() -> find(root, "February 2023") != null);
        assertEquals(28, daysShownOf(Calendar.FEBRUARY));
        // [31, 4, 2023] is no real date because April has 30 days, and 'dd qq' is no valid
        // pattern, so both are refused: the day becomes 30 and the default dd/MM/yyyy format
        // stays.
        KonyJSVM.evaluate("cal.dateComponents = [31, 4, 2023]; cal.dateFormat = 'dd qq';"
                + " cal.dateComponents = [30, 4, 2023]", "t.js");
        settle(() -> find(root, "April 2023") != null);
        // Numbers come back from the script as Double, hence 30.0.
        assertEquals(30.0, KonyJSVM.evaluate("cal.day", "t.js"));
        assertEquals("30/04/2023", KonyJSVM.evaluate("cal.formattedDate", "t.js"));
    }

    /** Starts the program and shows a form of a label and a calendar of the given properties. */
    private void show(String properties) {
        root = AppHarness.start();
        KonyJSVM.evaluate("var picked = Label({id: 'picked', text: 'none'});"
                + " var cal = Calendar({id: 'cal', " + properties + ", onSelection: function (c) {"
                + " picked.text = c.day + '/' + c.month + '/' + c.year + ' ' + c.formattedDate; }});"
                + " var calForm = Form({id: 'calForm'}); kony.ui.FlexContainer.add(calForm, picked, cal);"
                + " showForm(calForm);", "cal.js");
        // The label's "none" on screen means the form is shown.
        settle(() -> find(root, "none") != null);
    }

    private static int dayOf(long millis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        return date.get(Calendar.DAY_OF_MONTH);
    }

    private String picked() {
        return String.valueOf(KonyJSVM.evaluate("picked.text", "p.js"));
    }

    private int daysShownOf(int month) {
        int days = 0;
        for (int day = 1; day <= 31; day++) {
            // A year of -1 matches any year; days past the month's end have no in-month cell and
            // give null, so they are not counted.
            DayCell cell = day(root, -1, month, day);
            days += cell != null ? 1 : 0;
        }
        return days;
    }

    /** The day cell of the shown month's date (any year when year is -1), or null. */
    private static DayCell day(View view, int year, int month, int day) {
        if (view instanceof DayCell) {
            DayCell cell = (DayCell) view;
            Calendar date = cell.getCalendar();
            // Cells outside the shown month are skipped even when their date matches.
            boolean match = cell.isInCurrentMonth() && date.get(Calendar.MONTH) == month
                    && date.get(Calendar.DAY_OF_MONTH) == day && (year == -1 || date.get(Calendar.YEAR) == year);
            // A DayCell ends the search on its branch: its children are never searched.
            return match ? cell : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DayCell found = day(((ViewGroup) view).getChildAt(i), year, month, day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on the view, then a moment for what it sets off. */
    private void tap(View view) {
        // Taps 5 px in from the cell's top-left corner, then runs five settle steps with no stop
        // condition: 100 ms of the app's threads and 500 ms of the looper.
        AppHarness.tap(view, 5, 5);
        settle(() -> false, 5);
    }
}
