package app.tables;

/**
 * Keys of the configuration tables that the runtime builds for its own calls.
 */
public class LuaKeys {
	/** How long a shown message stays, as the toast's "duration" key. */
	public static final String KEY_DURATION = "duration";
}
