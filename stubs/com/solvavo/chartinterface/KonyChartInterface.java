package com.solvavo.chartinterface;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the interface of the chart engine that ChartContainerView loads by name (a renderer
 * that can't be had here), with the one member that it calls.
 */
public interface KonyChartInterface {
    View getChartView(Context context, IXYMultiSeriesDataSet dataSet, IXYMultiSeriesRenderer renderer,
            int chartType);
}
