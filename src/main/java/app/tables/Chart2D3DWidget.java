/*
 * Builds a chart view and hands the stored data to its engine as JSON, converted by the JSON
 * library's method 0. A later data value is converted the same way, and the chart is then detached
 * and reset so it draws again. Other keys go to the base class.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * The chart widget (the library's Chart2D3D): its view is a ChartWidget over the chart engine, which
 * draws the property "data", the chart's description (its "series", lists of numbers, and its
 * "height" in percent of the screen) handed to the engine as JSON; a new "data" redraws the chart.
 */
public class Chart2D3DWidget extends LuaWidget {

	/** The chart's description. */
	public static final String KEY_DATA = "data";

	/** The chart's view, built by getWidget. */
	private transient ChartWidget chart;

	/** A chart of the constructor's one table. */
	public Chart2D3DWidget(LuaTable main) {
		super(main, null);
	}

	/** A chart of the constructor's main, layout and platform tables. */
	public Chart2D3DWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	protected View buildView(Context context) {
		chart = new ChartWidget(context, getID());
		chart.getChartInterface().SetChartData(jsonOf(super.getTable(KEY_DATA)));
		chart.setFullWidth(true);
		chart.attachChart();
		return chart;
	}

	/** The description as JSON, null when it is not a table. */
	private static String jsonOf(Object data) {
		// Method 0 of the JSON library returns the JSON string as its first result.
		return data instanceof LuaTable ? (String) new JsonLibrary().execute(0, new Object[] {data})[0] : null;
	}

	/** The value stored; a built chart draws a new description. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		if (chart == null || !(key instanceof String)) {
			return;
		}
		if (((String) key).equals(KEY_DATA)) {
			// After the new data is set, the chart is detached and reset so it draws again.
			chart.getChartInterface().SetChartData(jsonOf(value));
			chart.detachChart();
			chart.resetChart();
		} else {
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return "Chart2D3D";
	}

	@Override
	public void cleanup() {
		// Marks the chart unbuilt, so showProperty ignores changes until a new view is built.
		chart = null;
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
