package app.tables;

/**
 * A choice view whose items take a skin when checked and another when not, with padding around
 * the group and inside each item (left, top, right, bottom).
 */
public interface Styleable {

	void setCheckedSkin(CellStyle skin);

	void setUncheckedSkin(CellStyle skin);

	CellStyle getCheckedSkin();

	CellStyle getUncheckedSkin();

	/**
	 * Each array holds four values in order: left, top, right, bottom.
	 */
	void setOuterPadding(int[] padding);

	void setInnerPadding(int[] padding);
}
