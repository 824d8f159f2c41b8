/*
 * Builds a chart widget from a Lua table of id and data, through the first function of library 15.
 * It then replaces the data and checks two things: the ChartWidget's single child is redrawn as a
 * new view, and its height follows the data's height percentage.
 */
package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.util.DisplayMetrics;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Chart2D3DWidgetTest {

    /**
     * data holds a height in percent and series, a list of lists of values; here there is one
     * series.
     */
    private static LuaTable chartData(double height, double... values) {
        LuaTable series = new LuaTable();
        LuaTable one = new LuaTable();
        for (double v : values) {
            one.list.add(v);
        }
        series.list.add(one);
        LuaTable data = new LuaTable();
        data.setTable("height", height);
        data.setTable("series", series);
        return data;
    }

    /** The chart's height in pixels for a height in percent, as ChartWidget sizes it. */
    private static int heightFor(double percent) {
        DisplayMetrics metrics = KonyMain.getActContext().getResources().getDisplayMetrics();
        // Uses the longer screen side. Example: on a 480×800 screen, 40 percent gives (800 − 100)
        // × 0.4 = 280 px.
        return (int) ((Math.max(metrics.heightPixels, metrics.widthPixels) - 100) * (float) (percent / 100));
    }

    @Test
    public void theChartDrawsTheAppsDataAndRedrawsWhenItChanges() {
        Robolectric.buildActivity(KonyMain.class).setup();
        LuaTable main = new LuaTable();
        main.setTable("id", "sales");
        main.setTable("data", chartData(40, 3, 5, 2));
        Chart2D3DWidget widget = (Chart2D3DWidget) LibraryFactory.createLibrary15().execute(0, new Object[] {main})[0];
        ChartWidget chart = (ChartWidget) widget.getWidget();
        View drawn = chart.getChildAt(0);
        assertEquals(heightFor(40), chart.getLayoutParams().height);

        // Setting "data" again must replace the drawn child rather than add another, and must
        // resize the chart.
        widget.setTable("data", chartData(60, 1, 2, 3, 4));
        assertEquals(1, chart.getChildCount());
        assertNotSame(drawn, chart.getChildAt(0));
        assertEquals(heightFor(60), chart.getLayoutParams().height);
    }
}
