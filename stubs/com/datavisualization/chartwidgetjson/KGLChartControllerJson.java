package com.datavisualization.chartwidgetjson;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JSON chart engine (a renderer that can't be had here), at the name by which
 * ChartWidget loads it: it keeps the chart's description and draws its series as plain bars, one
 * solid colour a series, each value's bars side by side, scaled to the largest value.
 */
public class KGLChartControllerJson implements KGLChartInterfaceJson {
    private static final int[] COLORS = {0xFF1E63C8, 0xFFD03A2F, 0xFF2E9D45, 0xFFF09A1A};

    private String widgetId;
    private double[][] series = new double[0][];
    private float height;

    public void SetWidgetID(String widgetId) {
        this.widgetId = widgetId;
    }

    public void SetChartData(String json) {
        double[][] values = new double[0][];
        float percent = 0;
        if (json != null) {
            try {
                JSONObject chart = new JSONObject(json);
                percent = (float) chart.optDouble("height", 0);
                JSONArray list = chart.optJSONArray("series");
                values = new double[list == null ? 0 : list.length()][];
                for (int s = 0; s < values.length; s++) {
                    JSONArray one = list.getJSONArray(s);
                    values[s] = new double[one.length()];
                    for (int i = 0; i < one.length(); i++) {
                        values[s][i] = one.getDouble(i);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("chart " + widgetId + ": " + e.getMessage());
            }
        }
        series = values;
        height = percent;
    }

    public float GetChartHeight() {
        return height;
    }

    public View getChartView(Context context) {
        final double[][] drawn = series;
        return new View(context) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
                int count = 0;
                double max = 0;
                for (double[] values : drawn) {
                    count = Math.max(count, values.length);
                    for (double v : values) {
                        max = Math.max(max, v);
                    }
                }
                if (count == 0 || max <= 0) {
                    return;
                }
                float group = (float) getWidth() / count;
                float bar = group / (drawn.length + 1);
                for (int s = 0; s < drawn.length; s++) {
                    paint.setColor(COLORS[s % COLORS.length]);
                    for (int i = 0; i < drawn[s].length; i++) {
                        float left = i * group + bar / 2 + s * bar;
                        float top = (float) (getHeight() * (1 - Math.max(0, drawn[s][i]) / max));
                        canvas.drawRect(left, top, left + bar, getHeight(), paint);
                    }
                }
            }
        };
    }
}
