/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

/** The shape of an allocation: its element and its sizes (no faces, no mipmaps). */
public class Type extends BaseObj {
    private final Element element;
    private final int x;
    private final int y;

    Type(RenderScript rs, Element element, int x, int y) {
        super(rs);
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Always 0 in this stub; the library's Type gives the Z size set by its Builder's setZ.
     */
    public int getZ() {
        return 0;
    }

    public boolean hasFaces() {
        return false;
    }

    public boolean hasMipmaps() {
        return false;
    }

    public int getCount() {
        return x * Math.max(y, 1);
    }

    public static class Builder {
        private final RenderScript rs;
        private final Element element;
        private int x = 1;
        private int y;

        public Builder(RenderScript rs, Element e) {
            this.rs = rs;
            this.element = e;
        }

        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Type create() {
            return new Type(rs, element, x, y);
        }
    }
}
