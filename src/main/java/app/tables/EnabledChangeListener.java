/*
 * Callback that receives the new enabled state when it changes.
 */
package app.tables;

public interface EnabledChangeListener
{
	public void onEnabledChanged(boolean enabled);
}
