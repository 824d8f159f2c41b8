package app.tables;

import com.solvavo.api.ui.LuaWidget;

/**
 * The base of the segment widgets (also called SegmentBase): SectionAdapter and NonAdapterSegment
 * extend it, and the segments that WidgetFactory2 makes sit under it. A box that holds a segment
 * takes its touch interception from it (ManagedEntry: hasInterceptor() and not
 * isNotInterceptor()), and a segment that a box joins registers the box's children by id.
 * Only what the box uses is here; the segment's sections, rows and data belong to the segment
 * family.
 */
public abstract class WidgetModel extends LuaWidget {

	/** Set while the segment takes the touches that move over it. */
	protected boolean interceptor;

	/** Set while the segment leaves the moves over it to its parents. */
	protected boolean notInterceptor;

	/** True when the segment takes the touches that move over it. */
	public boolean hasInterceptor() {
		return interceptor;
	}

	/** True when the segment leaves the moves over it to its parents. */
	public boolean isNotInterceptor() {
		return notInterceptor;
	}
}
