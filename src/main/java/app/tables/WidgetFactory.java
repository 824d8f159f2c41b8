package app.tables;

import com.solvavo.android.KonyMain;

/**
 * Creates the cell widget for a type; unknown types get a CalendarView2.
 */
public class WidgetFactory {

    /**
     * Types 2 and 3 map to specific cells; every other value, including zero and negatives, falls
     * through to CalendarView2.
     */
    public static WidgetBase create(int type){
        WidgetBase result = null;
        if(type==2)
            result = new CalendarView(KonyMain.getActContext());
        else if(type==3){
            result = new PopupCalendarCell(KonyMain.getActContext());
        }else{
            result = new CalendarView2(KonyMain.getActContext());
        }
        return result;
    }

}
