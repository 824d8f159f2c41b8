/*
 * Stand-in: the RenderScript support library (android.support.v8.renderscript) comes with the SDK
 * build tools, is served by no Maven repository reachable here, and its runtime is a native
 * renderer that a JVM host does not have. This plain stand-in keeps, on the CPU, the members that
 * the app uses (BitmapEffects and its scripts).
 */
package android.support.v8.renderscript;

/** A 5x5 convolution of U8_4 cells; the coefficients run row by row. */
public final class ScriptIntrinsicConvolve5x5 extends ScriptIntrinsic {
    private final float[] coefficients = new float[25];
    private Allocation input;

    private ScriptIntrinsicConvolve5x5(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsicConvolve5x5 create(RenderScript rs, Element e) {
        if (!e.isCompatible(Element.U8_4(rs))) {
            throw new RSRuntimeException("Unsuported element type.");
        }
        ScriptIntrinsicConvolve5x5 script = new ScriptIntrinsicConvolve5x5(rs);
        script.coefficients[12] = 1f;
        return script;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void setCoefficients(float[] v) {
        System.arraycopy(v, 0, coefficients, 0, coefficients.length);
    }

    public void forEach(Allocation aout) {
        convolve(input, aout, coefficients, 5);
    }
}
