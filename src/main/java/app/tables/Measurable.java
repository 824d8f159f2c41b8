package app.tables;

/**
 * A measuring strategy of the flex container: measures the children of a LayoutContainer.
 */
public interface Measurable {
    /**
     * Bit pattern of the canonical quiet NaN, for use with Double.longBitsToDouble.
     */
    long NAN_LONG = 0x7ff8000000000000L;
    
    int ALIGN_START = 1;
    int ALIGN_END = 2;
    int ALIGN_CENTER = 3;
    
    public void measureChildren(LayoutContainer container);
}
