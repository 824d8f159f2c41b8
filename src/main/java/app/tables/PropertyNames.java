package app.tables;

/** The names under which a text box reports its selection to its listener as it changes. */
public class PropertyNames {
	/**
	 * The listener tells start from end only by these exact strings.
	 */
	public static final String SELECTION_START = "selectionStart";
	public static final String SELECTION_END = "selectionEnd";
}
