/*
 * Maps a flag word to one of three shared state objects, which the static block creates once.
 */
package app.tables;

public abstract class BumpState {

    public static final BumpState errorState,connectedState,idleState;

    public abstract int computeLevel(int flags);

    public abstract int getCode();

    public abstract boolean matches(int flags);

    public abstract int computeOffset(int flags);

    // High bits (0xf800) select the error state, the 0x0780 bits the connected state.
    public static BumpState forFlags(int flags) {
        // Zero is tested first, so it yields connectedState. For example, 0x0800 gives errorState,
        // 0x0100 gives connectedState and 0x0001 gives idleState.
        if (flags == 0) return connectedState;
        if ((flags & 0xf800) != 0) return errorState;
        if ((flags & 0x0780) != 0) return connectedState;
        return idleState;
    }

    static {
        idleState = new AsciiCodepointEncoder();
        connectedState = new CodePointCompactor();
        errorState = new CodeUnitMapper();
    }
}
