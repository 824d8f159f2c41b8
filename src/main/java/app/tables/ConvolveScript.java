package app.tables;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Binds the script's globals by fixed slot numbers; each slot constant must match the global order
 * in the loaded script.
 */
public class ConvolveScript extends ScriptC {
	
	private static final String RESOURCE_NAME = "convolve";

    private Allocation inputAllocation;
    private static final int INPUT_SLOT = 0;

    private Allocation outputAllocation;
    private static final int OUTPUT_SLOT = 1;

    private long firstLongValue;
    private static final int FIRST_LONG_SLOT = 2;

    private long secondLongValue;
    private static final int SECOND_LONG_SLOT = 3;

    private int intValue;
    private static final int INT_SLOT = 4;

    /**
     * The kernel slot is numbered separately from the global slots, so sharing the value 0 with
     * INPUT_SLOT is intended.
     */
    private static final int KERNEL_SLOT = 0;

    private Element allocationElement;
    private Element uint32Element;
    private Element int32Element;
    private Element uint8x4Element;

    // Reused packer for the 32-bit unsigned globals; fieldPacker only holds it during a set call.
    private FieldPacker spareFieldPackerA;
    private FieldPacker fieldPacker;

    /**
     * Complex constructor.
     *
     * @param rs               the renderscript context
     * @param resources        used to load the resource
     * @param resourceRawIdent the RenderScript resource raw id
     */
    public ConvolveScript(RenderScript rs, Resources resources, int resourceRawIdent) {
        super(rs, resources, resourceRawIdent);
        // Elements are cached once so forEachConvolve can check types without building new
        // elements on every launch.
        initCachedElements(rs);
    }

    /**
     * Simple constructor. Resolves the resource id and passes it to the complex constructor.
     *
     * @param rs the renderscript context
     */
    public ConvolveScript(RenderScript rs) {
        // Looks up the raw resource named "convolve" in the application package; getIdentifier
        // returns 0 when no such resource exists.
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext().getResources().getIdentifier(
                        RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()
                )
        );
    }

    private void initCachedElements(RenderScript rs) {
        allocationElement = Element.ALLOCATION(rs);
        uint32Element = Element.U32(rs);
        int32Element = Element.I32(rs);
        uint8x4Element = Element.U8_4(rs);
    }

    
    public synchronized void setInputAllocation(Allocation input) {
        // The script global is updated first; the Java field changes only after setVar returns, so
        // a failed call leaves the old value readable.
        setVar(INPUT_SLOT, input);
        inputAllocation = input;
    }

    
    public Allocation getInputAllocation() {
        return inputAllocation;
    }

    /**
     * Returns the {@link FieldID} of the input {@link Allocation} field.
     *
     * @return the {@link FieldID} for the input {@link Allocation} field
     */
    public FieldID getInputFieldID() {
        return createFieldID(INPUT_SLOT, null);
    }

    
    public synchronized void setOutputAllocation(Allocation output) {
        setVar(OUTPUT_SLOT, output);
        outputAllocation = output;
    }

    
    public Allocation getOutputAllocation() {
        return outputAllocation;
    }

    /**
     * Returns the {@link FieldID} of the output {@link Allocation} field.
     *
     * @return the {@link FieldID} for the output {@link Allocation} field
     */
    public FieldID getOutputFieldID() {
        return createFieldID(OUTPUT_SLOT, null);
    }

    
    public synchronized void setFirstLongValue(long first_long) {
        // Reuses the one spare packer so repeated calls do not allocate. The method is
        // synchronized, so two callers never share the packer at the same time.
        if (spareFieldPackerA != null) {
            fieldPacker = spareFieldPackerA;
            spareFieldPackerA = null;
            fieldPacker.reset();
        } else {
            // Four bytes hold the single unsigned 32-bit value written below.
            fieldPacker = new FieldPacker(4);
        }
        // addU32 writes the low 32 bits of the long, so the value is meant to lie between 0 and
        // 4294967295.
        fieldPacker.addU32(first_long);
        setVar(FIRST_LONG_SLOT, fieldPacker);
        firstLongValue = first_long;
        // The packer goes back to the spare slot, so fieldPacker is non-null only during a set
        // call.
        spareFieldPackerA = fieldPacker;
        fieldPacker = null;
    }

    
    public long getFirstLongValue() {
        return firstLongValue;
    }

    /**
     * Returns the {@link FieldID} of the first {@code long} field.
     *
     * @return the {@link FieldID} for the first {@code long} field
     */
    public FieldID getFirstLongFieldID() {
        return createFieldID(FIRST_LONG_SLOT, null);
    }

    
    public synchronized void setSecondLongValue(long second_long) {
        // Same packer reuse as setFirstLongValue; both setters share one spare.
        if (spareFieldPackerA != null) {
            fieldPacker = spareFieldPackerA;
            spareFieldPackerA = null;
            fieldPacker.reset();
        } else {
            fieldPacker = new FieldPacker(4);
        }
        fieldPacker.addU32(second_long);
        setVar(SECOND_LONG_SLOT, fieldPacker);
        secondLongValue = second_long;
        spareFieldPackerA = fieldPacker;
        fieldPacker = null;
    }

    
    public long getSecondLongValue() {
        return secondLongValue;
    }

    /**
     * Returns the {@link FieldID} of the second {@code long} field.
     *
     * @return the {@link FieldID} for the second {@code long} field
     */
    public FieldID getSecondLongFieldID() {
        return createFieldID(SECOND_LONG_SLOT, null);
    }

    
    public synchronized void setIntValue(int int_value) {
        setVar(INT_SLOT, int_value);
        intValue = int_value;
    }

    
    public int getIntValue() {
        return intValue;
    }

    /**
     * Returns the {@link FieldID} of the {@code int} field.
     *
     * @return the {@link FieldID} for the {@code int} field
     */
    public FieldID getIntFieldID() {
        return createFieldID(INT_SLOT, null);
    }

    /**
     * Returns the {@link KernelID} of the script's kernel.
     *
     * @return the {@link KernelID} for the script's kernel
     */
    public KernelID getConvolveKernelID() {
        // The signature value 3 marks a kernel with both an input and an output, matching the two
        // allocations passed to forEachConvolve.
        return createKernelID(KERNEL_SLOT, 3, null, null);
    }

    /**
     * Runs the script's kernel over the input allocation.
     *
     * @param ain  an allocation containing data to be processed
     * @param aout an allocation to store the processed data
     */
    public void forEachConvolve(Allocation ain, Allocation aout) {
        forEachConvolve(ain, aout, null);
    }

    /**
     * Runs the script's kernel over the input allocation.
     *
     * @param ain     an allocation containing data to be processed
     * @param aout    an allocation to store the processed data
     * @param options extra options to pass to the kernel
     */
    public void forEachConvolve(Allocation ain, Allocation aout, LaunchOptions options) {
        // Input elements must be 32-bit unsigned and output elements RGBA bytes; any other pair
        // throws before launch.
        if (!ain.getType().getElement().isCompatible(uint32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        if (!aout.getType().getElement().isCompatible(uint8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type InputType = ain.getType();
        Type OutputType = aout.getType();
        // Both allocations must have the same count, dimensions, faces and mipmaps, because the
        // kernel writes one output cell per input cell.
        if ((InputType.getCount() != OutputType.getCount()) ||
                (InputType.getX() != OutputType.getX()) ||
                (InputType.getY() != OutputType.getY()) ||
                (InputType.getZ() != OutputType.getZ()) ||
                (InputType.hasFaces()   !=  OutputType.hasFaces()) ||
                (InputType.hasMipmaps() !=  OutputType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(KERNEL_SLOT, ain, aout, null, options);
    }
}
