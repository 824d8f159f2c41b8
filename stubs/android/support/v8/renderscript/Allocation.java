/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/** A block of cells, one int each: a U8_4 cell holds a pixel as an ARGB colour. */
public class Allocation extends BaseObj {
    public static final int USAGE_SCRIPT = 0x0001;
    public static final int USAGE_SHARED = 0x0080;

    public enum MipmapControl {
        MIPMAP_NONE, MIPMAP_FULL, MIPMAP_ON_SYNC_TO_TEXTURE
    }

    private final Type type;
    final int[] data;

    private Allocation(RenderScript rs, Type type) {
        super(rs);
        this.type = type;
        this.data = new int[type.getCount()];
    }

    public Type getType() {
        return type;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(rs, type);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return createFromBitmap(rs, b, MipmapControl.MIPMAP_NONE, USAGE_SHARED | USAGE_SCRIPT);
    }

    /**
     * Mipmap control and usage are ignored here, unlike RenderScript, which applies them to the
     * allocation.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(rs, new Type(rs, Element.U8_4(rs), b.getWidth(), b.getHeight()));
        allocation.copyFrom(b);
        return allocation;
    }

    public void copyFrom(Bitmap b) {
        b.getPixels(data, 0, type.getX(), 0, 0, type.getX(), Math.max(type.getY(), 1));
    }

    public void copyTo(Bitmap b) {
        b.setPixels(data, 0, type.getX(), 0, 0, type.getX(), Math.max(type.getY(), 1));
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, int[] d) {
        for (int j = 0; j < h; j++) {
            System.arraycopy(d, j * w, data, (yoff + j) * type.getX() + xoff, w);
        }
    }
}
