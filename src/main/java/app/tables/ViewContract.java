/*
 * Declares the operations a table view element must offer: per-state styles, layout settings,
 * visibility, item content, child views, scroll offset and listeners, plus shared state and flag
 * constants. It declares no behavior; each implementation decides how these calls combine.
 */
package app.tables;

import android.view.View;

import java.util.LinkedHashMap;

public interface ViewContract {
	public static final int STATE_NONE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DONE = 2;
	/**
	 * Boxed Boolean constants, so they can be stored wherever an Object is expected.
	 */
	public static final Boolean FLAG_TRUE = true;
	public static final Boolean FLAG_FALSE = false;

	public abstract void setStyle(CellStyle skin);

	public abstract void setDefaultStyle(CellStyle skin);

	public abstract void setHeaderStyle(CellStyle skin);

	public abstract void setFooterStyle(CellStyle skin);

	public abstract void setSelectedStyle(CellStyle skin);

	public abstract void setFocusedStyle(CellStyle skin);

	public abstract void setDimensionsListener(DimensionsListener listener);

	public abstract void setVisible(boolean status);

	public abstract void setAlignment(int alignment);

	public abstract void setSize(int width, int height);

	public abstract void setPadding2(int[] padding);

	public abstract void setMargins(int[] margins);

	public abstract void setWeight(int weight);

	public abstract View getView2();

	public abstract void refresh();

	public abstract void reset();

	public abstract void show();

	public abstract void hide();

	public abstract void setIndex(int index);

	public abstract void setTag(String tag);

	public abstract void setHint(String text);

	public abstract int getCount3();

	/**
	 * Items are keyed by Integer in a LinkedHashMap, so implementations can read them in insertion
	 * order rather than key order.
	 */
	public abstract void setItems(LinkedHashMap<Integer, Object> items);

	public abstract void clearItems();

	public abstract void addView2(View view);

	public abstract void removeView2(View view);

	public abstract void update();

	public abstract void setPosition(int left, int top);

	public abstract void setEnabled(boolean enabled);

	public abstract int getOffset();

	public abstract void setOffset(int offset, int speed);

	public abstract int getSize();

	public abstract void setTouchListener(TouchListener callback);

	abstract public View getParentView();

}
