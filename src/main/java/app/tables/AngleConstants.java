/*
 * Defines rotation angles as integer degrees in 45-degree steps from 0 through 315, plus -1 to
 * mean that no angle applies.
 */
package app.tables;

/**
 * Constants for Rotation angles
 */

public interface AngleConstants {

	public static final int ANGLE_0 = 0;
	public static final int ANGLE_45 = 45;
	public static final int ANGLE_90 = 90;
	public static final int ANGLE_135 = 135;
	public static final int ANGLE_180 = 180;
	public static final int ANGLE_225 = 225;
	public static final int ANGLE_270 = 270;
	public static final int ANGLE_315 = 315;
	public static final int ANGLE_NONE = -1;
}
