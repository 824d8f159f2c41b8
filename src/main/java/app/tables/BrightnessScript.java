/*
 * Wraps a RenderScript compute script that is loaded from the raw resource named "brightness" and
 * that adjusts the brightness of an image. setBrightness writes the level into script global slot
 * 0 and also keeps a Java-side copy. applyBrightnessWithOptions checks that both allocations hold
 * four-channel unsigned byte elements and have the same shape, then runs kernel 0 from the input
 * to the output. The field and kernel IDs let the script be placed inside a script group.
 */
package app.tables;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class BrightnessScript extends ScriptC {
    private static final String BRIGHTNESS_RES_NAME = "brightness";
    
    private static final int KERNEL_INDEX = 0;

    private static final int SLOT_INDEX = 0;
    private float brightness;
    private FieldPacker fieldPacker;
    private Element floatElement;
    private Element rgbaElement;

    /**
     * Looks up the raw resource ID by name inside the application's own package, so the compiled
     * script must ship as a raw resource called "brightness".
     */
    public BrightnessScript(RenderScript rs) {
        this(rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext().getResources().getIdentifier(BRIGHTNESS_RES_NAME, "raw", rs.getApplicationContext().getPackageName())
        );
    }

    public BrightnessScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        floatElement = Element.F32(rs);
        rgbaElement = Element.U8_4(rs);
    }

    /**
     * Synchronized so that the script global and the cached field change together. getBrightness
     * returns only the cached copy and never reads the value back from the script.
     */
    public synchronized void setBrightness(float brightness) {
        setVar(0, brightness);
        this.brightness = brightness;
    }

    public float getBrightness() {
        return brightness;
    }

    public void applyBrightness(Allocation ain, Allocation aout) {
        applyBrightnessWithOptions(ain, aout, null);
    }

    public void applyBrightnessWithOptions(Allocation ain, Allocation aout,
                                            Script.LaunchOptions lo) {
        // Both allocations must be U8_4, one byte per channel across four channels, because the
        // kernel reads and writes pixels in that layout.
        if (!ain.getType().getElement().isCompatible(rgbaElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(rgbaElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type inType = ain.getType();
        Type outType = aout.getType();
        // The shapes must match in element count, in each dimension, and in faces and mipmaps. For
        // example, a 640x480 input with a 480x640 output fails here even though the counts are
        // equal.
        if ((inType.getCount() != outType.getCount()) ||
            (inType.getX() != outType.getX()) ||
            (inType.getY() != outType.getY()) ||
            (inType.getZ() != outType.getZ()) ||
            (inType.hasFaces() != outType.hasFaces()) ||
            (inType.hasMipmaps() != outType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The usage data is null, and lo may also be null, in which case the kernel runs over the
        // whole allocation.
        forEach(0, ain, aout, null, lo);
    }

    public Script.FieldID getBrightnessFieldID() {
        return createFieldID(0, null);
    }

    public Script.KernelID getForEachKernelID() {
        // Signature 3 sets both the input and the output bits, which matches the in/out forEach
        // launch above.
        return createKernelID(0, 3, null, null);
    }
}
