/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

/** The kind of one cell of an allocation. */
public class Element extends BaseObj {
    private final String kind;

    private Element(RenderScript rs, String kind) {
        super(rs);
        this.kind = kind;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(rs, "U8_4");
    }

    public static Element U32(RenderScript rs) {
        return new Element(rs, "U32");
    }

    public static Element I32(RenderScript rs) {
        return new Element(rs, "I32");
    }

    public static Element F32(RenderScript rs) {
        return new Element(rs, "F32");
    }

    public static Element F32_4(RenderScript rs) {
        return new Element(rs, "F32_4");
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element(rs, "ALLOCATION");
    }

    public boolean isCompatible(Element e) {
        return e != null && kind.equals(e.kind);
    }
}
