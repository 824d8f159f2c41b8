package com.solvavo.chartinterface;

/**
 * Stand-in for the chart engine's data set of several series (a renderer's type that can't be had
 * here): ChartContainerView only holds one and hands it to the engine.
 */
public interface IXYMultiSeriesDataSet {
}
