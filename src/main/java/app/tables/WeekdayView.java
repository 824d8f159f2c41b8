package app.tables;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A weekday's name over a column of the calendar's grid: one of seven equal columns, in pixels
 * at least the width of a day cell, the height of the weekday row, with its text the given size.
 */
public class WeekdayView extends TextView {

    public WeekdayView(Context context, int width, int height, int textSize) {
        super(context);
        // A width of 0 with weight 1 shares the row's width equally among the seven columns.
        // setMinWidth keeps each column at least a day cell wide.
        setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
        setMinWidth(width);
        setGravity(Gravity.CENTER);
        // The size is in raw pixels, not scaled by the user's font setting.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setLabel(String label) {
        setText(label);
    }
}
