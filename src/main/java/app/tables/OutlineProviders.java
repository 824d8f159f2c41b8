/*
 * Builds a ViewOutlineProvider from a Lua table of options: a shape code, optional bounds (in dp
 * unless boundsInPixel is true) and an optional radius in dp. Keys that are missing or Lua nil
 * keep their defaults, which are a plain rectangle, null bounds and zero radius. The shape code
 * then picks a rectangle, a rounded rectangle or a radius provider.
 */
package app.tables;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public class OutlineProviders {
    private static final int SHAPE_RECT = 0;
    private static final int SHAPE_RECT_RADIUS = 1;
    private static final int SHAPE_ROUND_RADIUS = 2;

    /**
     * Lua numbers arrive as Double, so the shape code is truncated; 1.0 selects SHAPE_RECT_RADIUS,
     * and a code outside 0 to 2 returns null.
     */
    public static ViewOutlineProvider createOutlineProvider(Hashtable param, LuaWidget parent) {

        ViewOutlineProvider provider = null;
        Rect bounds = null;
        int radius = 0;

        int outlineShape = SHAPE_RECT;
        Object shapeChild = param.get("shape");
        if (shapeChild != null && shapeChild != LuaNil.nil) {
            outlineShape = ((Double)shapeChild).intValue();
        }

        boolean inPixels = false;
        Object traitInPixels = param.get("boundsInPixel");
        if (traitInPixels != null && traitInPixels != LuaNil.nil) {
            inPixels = (Boolean) traitInPixels;
        }

        Object boundsChild = param.get("bounds");
        if (boundsChild != null && boundsChild != LuaNil.nil) {
            Object parentView = null;
            // The widget's own parent is the reference for resolving the bounds, and the result is
            // read as left, top, right, bottom.
            int[] frame = parent.resolveBounds(boundsChild, parent.getParent(), inPixels);
            bounds = new Rect(frame[0], frame[1], frame[2], frame[3] );
        }

        Object radiusChild = param.get("radius");
        if (radiusChild != null && radiusChild != LuaNil.nil) {
            // The radius is truncated before dp conversion, so 2.7 becomes 2 dp, and it is
            // converted whatever boundsInPixel says.
            radius =  CellStyle.dpToPx( ((Double)radiusChild).intValue() );
        }

        if ( outlineShape == SHAPE_RECT ) {
            // A plain rectangle ignores any radius given in the table.
            provider = new RectOutlineProvider(bounds, 0);
        } else if ( outlineShape == SHAPE_RECT_RADIUS ) {
            provider = new RectOutlineProvider(bounds, radius);
        } else if ( outlineShape == SHAPE_ROUND_RADIUS ) {
            provider = new RadiusOutlineProvider(bounds, radius);
        }

        return provider;
    }
}
