/*
 * Wraps a chart engine's view in a LinearLayout and sizes it on screen. A constructor gets the
 * KGLChartInterfaceJson engine, either passed in or created by reflection, and gives it the widget
 * id. The width, height, gravity, weight and margin setters only edit one held LayoutParams.
 * attachChart then fetches the engine's view, picks a height from the screen unless lockHeight was
 * called, applies those params and adds the view once; resetChart and detachChart undo that, and
 * adjustHeight resizes later when full height was requested.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;

public class ChartWidget extends LinearLayout implements Measurable2 {

	public final static String TYPE_NAME = "KonyChart2D3D";
	private KGLChartInterfaceJson chartInterface;
	private View chartView;
	private Context context;
	private LayoutParams layoutParams = null;
	public boolean attached = false;
	private Rect padding = null;
	private Rect margins = null;
	private boolean fillHeight;
	private boolean explicitHeight = false;

	// gravity values (top/center/bottom combined with left/center/right)
	public static final int GRAVITY_TOP_LEFT = 51;
	/**
	 * These match android.view.Gravity bit combinations, e.g. TOP (48) | CENTER_HORIZONTAL (1) =
	 * 49, and are meant for setChartGravity.
	 */
	public static final int GRAVITY_TOP_CENTER = 49;
	public static final int GRAVITY_TOP_RIGHT = 53;
	public static final int GRAVITY_CENTER_LEFT = 19;
	public static final int GRAVITY_CENTER = 17;
	public static final int GRAVITY_CENTER_RIGHT = 21;
	public static final int GRAVITY_BOTTOM_LEFT = 83;
	public static final int GRAVITY_BOTTOM_CENTER = 81;
	public static final int GRAVITY_BOTTOM_RIGHT = 85;

	public ChartWidget(Context context, String widgetId) {
		super(context);
		this.context = context;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A null engine here means the reflective load failed, so construction aborts instead of
		// leaving a widget with no engine.
		chartInterface = createChartInterface();
		if (chartInterface != null)
			chartInterface.SetWidgetID(widgetId);
		else
			throw new RuntimeException("Chart Engine Not Initialized");
	}

	public ChartWidget(Context context, KGLChartInterfaceJson chartEngine,
			String widgetId) {
		super(context);
		this.context = context;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// No null check on this path: chartEngine must be non-null or SetWidgetID throws.
		chartInterface = chartEngine;		
		chartInterface.SetWidgetID(widgetId);
	}

	/**
	 * Loads the controller class by name and calls its no-arg constructor; each of the three
	 * caught exceptions is printed and turns into a null return.
	 */
	private KGLChartInterfaceJson createChartInterface() {
		try {
            Class<?> clazz = Class.forName("com.datavisualization.chartwidgetjson.KGLChartControllerJson");
			return (KGLChartInterfaceJson) clazz.newInstance();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public KGLChartInterfaceJson getChartInterface() {
		return chartInterface;
	}

	public void setChartInterface(KGLChartInterfaceJson chartInterface) {
		this.chartInterface = chartInterface;
	}

	public void setChartVisibility(int visibility) {
		int realVisibility = (visibility == View.VISIBLE)? View.VISIBLE : View.GONE;
		setVisibility(realVisibility);
		setVisibility(visibility);
	}

	public void applyVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Like the other layout setters, this has no visible effect until attachChart passes
	 * layoutParams to setLayoutParams.
	 */
	public void setFullWidth(boolean b) {
		layoutParams.width = b ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;
	}

	public void setChartGravity(int gravity) {
		layoutParams.gravity = gravity;
	}

	public void setFullHeight(boolean b) {
		layoutParams.height = b ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;
		// Recorded so adjustHeight only acts on widgets asked to fill their parent's height.
		fillHeight = b;
	}

	public void setChartWeight(float weight) {
		layoutParams.weight = weight;
	}

	/**
	 * The array is read as left, top, right, bottom and needs at least four entries; the Rect is
	 * kept because adjustHeight subtracts its top and bottom.
	 */
	public void setMargins(int[] margin) {
		margins = new Rect();
		margins.left = margin[0];
		margins.top = margin[1];
		margins.right = margin[2];
		margins.bottom = margin[3];
		layoutParams.setMargins(margins.left, margins.top, margins.right,
				margins.bottom);
	}

	public void setChartPadding(int[] padding) {
		this.padding = new Rect();
		this.padding.left = padding[0];
		this.padding.top = padding[1];
		this.padding.right = padding[2];
		this.padding.bottom = padding[3];
	}

	public void attachChart() {
		
		// Makes repeated calls no-ops until resetChart clears the flag.
		if(attached) return;
		
		if(chartView == null){
			 chartView = chartInterface.getChartView(context);
		}
	
		if(!explicitHeight){
			DisplayMetrics metrics = new DisplayMetrics();
			metrics = this.getContext().getResources().getDisplayMetrics();
			float height = metrics.heightPixels;
			float width = metrics.widthPixels;
			// the longer screen side, less a 100 px margin
			float dpHeight = height > width ? height : width;
			dpHeight = dpHeight - 100;
			float dpChartHeight = dpHeight * (chartInterface.GetChartHeight() / 100);
	
			if(dpChartHeight > 0 && dpChartHeight < dpHeight){
				dpHeight = dpChartHeight;
			}		
			layoutParams.height = (int)dpHeight;
		}
	   
		this.setLayoutParams(layoutParams);
		
		// The child chart view gets its own params and fills this widget.
		if (chartView != null) {
			// The child chart view gets its own params and fills this widget.
			this.addView(chartView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}

		attached = true;
	}

	public View asView() {
		return this;
	}

	public void adjustHeight(int height) {

		if (!fillHeight) {
			return;
		}

		// Precondition: setMargins must have run. E.g. height 800 with margins top 10 and bottom
		// 20 gives 770.
		int h = height - (margins.top + margins.bottom);

		// Skips the layout pass when the measured height already fits.
		if (this.getMeasuredHeight() == h) {
			return;
		}

		this.setMinimumHeight(h);
		this.requestLayout();
	}

	public void setChildVisibility(int visibility) {
		if(this.chartView != null)
			this.chartView.setVisibility(visibility);
	}

	public void detachChart() {
		// Dropping the reference makes the next attach ask the engine for a new view, but attached
		// stays true, so attachChart returns early until resetChart runs.
		this.removeView(this.chartView);
		this.chartView = null;
	}

	public void refresh() {
	}

	public void resetChart() {
		// The reference is kept, so the same chart view is re-added and the height recomputed.
		if (this.chartView != null)
			this.removeView(this.chartView);
		this.attached = false;
		attachChart();
	}

	public void lockHeight() {
	  // After this, attachChart keeps whatever height setFullHeight or the constructor put in
	  // layoutParams.
	  explicitHeight = true;
	}
	
	public long getWidthValue(){
		long width = ConfigReader.getLong("ChartWidth");
		return width;
	}
	
	public long getHeightValue(){
		float heightPct = chartInterface.GetChartHeight();
		long height = ConfigReader.getLong("ChartHeight");
		// The config long is treated as the bits of a double: e.g. the bits of 600.0 scaled by 50
		// give the bits of 300.0.
		if(heightPct > 0 && heightPct < 100){
			height = Double.doubleToLongBits(Double.longBitsToDouble(height) * heightPct / 100.0);			
		}
		return height;
	}
}
