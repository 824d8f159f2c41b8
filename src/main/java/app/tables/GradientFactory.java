package app.tables;

import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * A linear gradient that is turned into a shader once the size to fill is known. The angle follows
 * the CSS convention: 0 runs bottom to top, 90 left to right, 180 top to bottom (a vertical
 * gradient, as CellStyle's "vg" pattern asks for).
 */
public class GradientFactory {
    private final int angle;
    private final int[] colors;
    private final float[] stops;

    private GradientFactory(int angle, int[] colors, float[] stops) {
        this.angle = angle;
        this.colors = colors;
        this.stops = stops;
    }

    /** Two colours split at the middle: the first fills the top half, the second the bottom half. */
    public static GradientFactory createSimple(int topColor, int bottomColor) {
        // The repeated stop at 0.5 gives a hard edge between the two colours instead of a blend.
        return new GradientFactory(180, new int[] { topColor, topColor, bottomColor, bottomColor },
                new float[] { 0f, 0.5f, 0.5f, 1f });
    }

    /** Colours along the angle; null stops spread them evenly. */
    public static GradientFactory createMultiStop(int angle, int[] colors, float[] stops) {
        return new GradientFactory(angle, colors, stops);
    }

    /** One colour over the whole area. */
    public static GradientFactory createSolid(int color) {
        // LinearGradient needs at least two colours, so the one colour is given twice.
        return new GradientFactory(180, new int[] { color, color }, null);
    }

    /** The shader for an area of this size, or null when there are no colours. */
    public Shader createShader(float width, float height) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        // A single colour is doubled for the same reason.
        int[] shaderColors = colors.length == 1 ? new int[] { colors[0], colors[0] } : colors;
        // Stops are used only when there is one per colour; otherwise null positions spread the
        // colours evenly.
        float[] positions = (stops != null && stops.length == shaderColors.length) ? stops : null;
        double radians = Math.toRadians(angle);
        float dx = (float) Math.sin(radians);
        // Screen y grows downward, so the cosine is negated: angle 0 gives (0, -1), pointing up,
        // and 90 gives (1, 0).
        float dy = (float) -Math.cos(radians);
        // Half the length of the gradient line that reaches the corners of the area.
        float half = (Math.abs(width * dx) + Math.abs(height * dy)) / 2f;
        float cx = width / 2f;
        float cy = height / 2f;
        // For example, angle 180 over 100x40 gives dx≈0, dy=1 and half=20, so the line runs from
        // (50,0) to (50,40).
        return new LinearGradient(cx - dx * half, cy - dy * half, cx + dx * half, cy + dy * half,
                shaderColors, positions, Shader.TileMode.CLAMP);
    }
}
