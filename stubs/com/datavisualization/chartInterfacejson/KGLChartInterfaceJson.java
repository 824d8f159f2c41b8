package com.datavisualization.chartInterfacejson;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the JSON chart engine's interface (a renderer that can't be had here), with the
 * members that ChartWidget and the chart widget call.
 */
public interface KGLChartInterfaceJson {
    void SetWidgetID(String widgetId);

    /** The chart's description in JSON: "series", a list of lists of numbers, and "height". */
    void SetChartData(String json);

    /** The chart's height in percent of the screen, 0 when the description gives none. */
    float GetChartHeight();

    /** A new view that draws the chart as it is described now. */
    View getChartView(Context context);
}
