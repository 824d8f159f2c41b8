package app.tables;

/**
 * Keys under which a label view (StyledLabel) reports its state to its widget through
 * PropertyCallback.onPropertySet, and reads it back from the state table it is given.
 */
public final class PropertyKeys {

	/** The font metrics table (ascent, top, descent, bottom, leading, line height, font size). */
	public static final String FONT_METRICS = "fontMetrics";
	/** The number of lines shown, at most the line limit. */
	public static final String LINE_COUNT = "lineCount";
	/** The letter spacing (in the state table). */
	public static final String LETTER_SPACING = "letterSpacing";
	/** The line spacing (in the state table). */
	public static final String LINE_SPACING = "lineSpacing";
	/** Whether the text is struck through (in the state table). */
	public static final String STRIKE_THROUGH = "strikeThrough";
	/** The state table itself. */
	public static final String STATE_TABLE = "stateTable";

	/**
	 * This class holds only constants; the private constructor keeps it from being instantiated.
	 */
	private PropertyKeys() {
	}
}
