/*
 * Receives a key and its value when a property is set.
 */
package app.tables;

public interface PropertyCallback {
	void onPropertySet(String key, Object val);
}
