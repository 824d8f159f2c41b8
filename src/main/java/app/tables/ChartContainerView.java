package app.tables;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;
import com.solvavo.chartinterface.KonyChartInterface;

/**
 * Hosts exactly one chart view, produced by a chart engine that is loaded by class name at
 * runtime.
 */
public class ChartContainerView extends LinearLayout {

    private Context context;
    /**
     * @see {@link LinearLayout.LayoutParams}
     */
    private LinearLayout.LayoutParams chartLayoutParams = null;

    /* margins of type LEFT, TOP, RIGHT, BOTTOM */
    private int[] margins = {0, 0, 0, 0};

    /* padding of type LEFT, TOP, RIGHT, BOTTOM */
    private int[] padding = {0, 0, 0, 0};

    private View chartView = null;
    private KonyChartInterface chartEngine;
    private IXYMultiSeriesDataSet dataSet;
    private IXYMultiSeriesRenderer renderer;
    private int chartType;
    public boolean chartAttached = false;

    public ChartContainerView(Context context) {
        super(context);
        this.context = context;

        chartLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        chartEngine = createChartEngine();

        // Any reflection failure is printed and turned into a null engine. That null is rethrown
        // here, so a constructed instance always has an engine.
        if (chartEngine == null) {
            throw new RuntimeException("Chart Engine Not Initialized");
        }
    }

    private KonyChartInterface createChartEngine() {
        try {
            return (KonyChartInterface) Class.forName("com.solvavo.chartenginterface.AChartEngineInterface").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param visibility: a {@link View} visibility constant
     */
    public void setVisibilityState(int visibility) {
        setVisibility(visibility);
    }

    /**
     * @param margin is an int array of size 4 for
     *               the margins to be added to the
     *               existing ones.
     */
    public void addMargins(int[] margin) {
        // Adds to the existing margins instead of replacing them. The array needs at least four
        // entries, in the order left, top, right, bottom.
        for (int i = 0; i < 4; i++) {
            margins[i] += margin[i];
        }
        chartLayoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
    }

    public void setWeight(float weight) {
        // A width of 0 combined with a weight lets a horizontal LinearLayout parent share out the
        // width by weight.
        chartLayoutParams.width = 0;
        chartLayoutParams.weight = weight;

    }

    public void attachChart() {
        // Safe to call repeatedly. The chart view is built at most once, even if chartAttached is
        // reset.
        if (chartAttached) return;

        if (chartView == null) {
            // The data set, renderer and chart type must be set before the first attach. Changing
            // them afterwards does not rebuild the view.
            chartView = chartEngine.getChartView(context, dataSet, renderer, chartType);

            float scale = getContext().getResources().getDisplayMetrics().density;
            // 200dp, truncated to whole pixels. At density 2 this gives 400px.
            int heightOfWidget = (int) (200 * scale);

            // Keeps the params object, so margins and weight set earlier still apply to this
            // container's layout.
            chartLayoutParams.height = heightOfWidget;

            setLayoutParams(chartLayoutParams);

            addView(chartView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
            );
        }
        chartAttached = true;
    }

    public View asView() {
        return this;
    }

    public void onResetChart() {
        //hook to implement chart reset functionalities
    }

    public void setChartBackground(CellStyle Object) {
        //hook to implement setChartBackground functionalities
    }

    /**
     * @param padding is an int array of size 4 for
     *                the paddings to be added to the
     *                existing ones.
     */
    public void addPaddings(int[] padding) {

        // Accumulates onto the existing padding and then applies the totals. The array needs at
        // least four entries.
        for (int i = 0; i < 4; i++) {
            this.padding[i] += padding[i];
        }
        this.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
    }


    public void setDataSet(IXYMultiSeriesDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setRenderer(IXYMultiSeriesRenderer renderer) {
        this.renderer = renderer;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public KonyChartInterface getChartEngine() {
        return chartEngine;
    }
}
