/*
 * Declares the operations of a list-like view control: adding, inserting, selecting and clearing
 * items; setting visual properties such as sizes, colors, spacing and alpha; showing, hiding and
 * collapsing; and handing back its Android View. It holds no state or code, so each implementation
 * decides how these calls affect one another.
 */
package app.tables;

import android.view.View;

public abstract interface ListControl {
	/**
	 * Items are identified by a string key, and the image is given as an int index rather than as
	 * an image object.
	 */
	public abstract void addItem(String key, int imgIndex, String text);

	public abstract void setElevation(int elevation);

	public abstract int getSelectedIndex();

	public abstract void insertItem(String key, int index);

	public abstract void setZDepth(int zDepth);

	public abstract void show();

	public abstract void addAdapter(CellStyle adapterData);

	public abstract void setTitle3(String title);

	public abstract void setLabels(String name, String payload);

	public abstract void setMargin(int margin);

	public abstract void setColors(int[] colors);

	public abstract void setSizes(int[] sizes);

	public abstract void setClickable2(boolean clickable);

	public abstract void setHeight(int height);

	public abstract void setAdapter2(CellStyle adapterData);

	public abstract void setScrollable(boolean scrollable);

	public abstract void setAlpha(float alpha);

	public abstract void collapse();

	public abstract void setOnItemClickListener2(View.OnClickListener listener);

	public abstract void setHint2(String hint);

	public abstract void setLayoutRes(int layoutRes);

	public abstract void setVisibleFlag(boolean visible);

	public abstract void setEnabledState(boolean enabled);

	public abstract void setSelectedIndex(int index);

	public abstract void setGravity(int gravity);

	public abstract void selectItem(int index);

	public abstract void refresh();

	public abstract void setPadding3(int padding);

	public abstract void hide();

	public abstract void reset();

	public abstract void setMaxRotation(int maxRotation);

	public abstract void setSubtitle(String subtitle);

	public abstract void clear();

	public abstract void setSpacing(int spacing);

	public abstract void setWidth(int width);

	/**
	 * This is the only member that returns a View, so a caller that places the control in a layout
	 * must go through it.
	 */
	public abstract View getContentView();

	public abstract void setDecoration(PropertyCallback callback);
}
