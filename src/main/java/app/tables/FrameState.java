/*
 * Holds a call frame with a value and a state number defaulting to -99.
 */
package app.tables;

import java.io.Serializable;

public class FrameState implements Serializable
{
	public CallFrame frame = null;
	public Object value = null;
	public int state = -99;
}
