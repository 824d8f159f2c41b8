/*
 * Wraps a compiled RenderScript kernel, loaded from a raw resource, behind typed Java calls. Two
 * float4 script globals, the low and high clamp bounds, live at slots 0 and 1. Kernel slot 0 runs
 * over a pair of U8_4 allocations. Each setter keeps a Java-side copy for its getter and also
 * packs the value into the script. runColorClampWithOptions checks element type and shape before
 * launching, so a mismatch fails in Java rather than inside the kernel.
 */
package app.tables;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ColorClampScript extends ScriptC {
    /**
     * Looked up as a raw resource in the application's own package by the one-argument
     * constructor.
     */
    private static final String resourceName = "colorclamp";
    private Element float4Element;
    private Element u8Element;

    private FieldPacker fieldPacker;
    
    private static final int firstSlot = 0;
    private Float4 clampLow;

    private static final int secondSlot = 1;
    private Float4 clampHigh;

    private static final int kernelSlot = 0;

    // Constructor
    public ColorClampScript(RenderScript rsContext) {
        // Resolves the resource ID at run time from the package name. Resources.getIdentifier
        // returns 0 when no such raw resource exists, and that 0 is then passed on to the script
        // loader.
        this(rsContext, 
        		rsContext.getApplicationContext().getResources(),
                rsContext.getApplicationContext()
                		.getResources()
                		.getIdentifier(resourceName, "raw", rsContext.getApplicationContext().getPackageName()));
    }

    // Constructor
    public ColorClampScript(RenderScript rsContext, Resources resources, int resourceId) {
        super(rsContext, resources, resourceId);
        
        // Both elements are built once here. The float4 element describes the packed globals for
        // setVar, and the U8_4 element is the reference for the type checks before each launch.
        float4Element = Element.F32_4(rsContext);
        u8Element = Element.U8_4(rsContext);
    }

    // field setter
    public synchronized void setClampLow(Float4 value) {
        // The cached copy only feeds getClampLow; the kernel sees the value packed below.
        clampLow = value;
        // 16 bytes holds one float4: 4 floats of 4 bytes each.
        FieldPacker fp = new FieldPacker(16);
        fp.addF32(value);
        // The dimension array {1} marks the global as a single float4, not an array.
        setVar(firstSlot, fp, float4Element, new int[] {1});
    }
    
    /**
     * Returns the last value passed to the setter, or null if it was never set; it does not read
     * back from the script.
     */
    public Float4 getClampLow() {
    	return clampLow;
    }
    
    public Script.FieldID getClampLowFieldId() {
    	return createFieldID(firstSlot, null);
    }
    
    
    // field setter
    public synchronized void setClampHigh(Float4 value) {
        clampHigh = value;
        FieldPacker fp = new FieldPacker(16);
        fp.addF32(value);
        setVar(secondSlot, fp, float4Element, new int[] {1});
    }
    
    public Float4 getClampHigh() {
    	return clampHigh;
    }
    
    public Script.FieldID getClampHighFieldId() {
    	return createFieldID(secondSlot, null);
    }

    // Method to get the ID of the color clamp kernel
    public Script.KernelID getKernelId() {
        // Gives the kernel's handle for use in a ScriptGroup, as opposed to launching it directly
        // through runColorClamp.
        return createKernelID(kernelSlot, 3, null, null);
    }
    
    // color clamp
    public void runColorClamp(Allocation ain, Allocation aout) {
    	runColorClampWithOptions(ain, aout, null);
    }
    
    public void runColorClampWithOptions(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        // Both allocations must use 4-channel unsigned-byte elements; for example, an F32_4 input
        // throws here before any launch.
        if (!ain.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type inputType = ain.getType();
        Type outputType = aout.getType();
        // The shapes must match exactly: a 640x480 input with a 640x479 output throws, as do
        // differences in face or mipmap layout.
        if (inputType.getCount() != outputType.getCount() || 
        		inputType.getX() != outputType.getX() || 
        		inputType.getY() != outputType.getY() || 
        		inputType.getZ() != outputType.getZ() || 
        		inputType.hasFaces() != outputType.hasFaces() ||
        		inputType.hasMipmaps() != outputType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        
        // A null LaunchOptions covers the whole allocation; a non-null one limits the range the
        // kernel visits.
        forEach(kernelSlot, ain, aout, null, opt);
    }
    
    
}
