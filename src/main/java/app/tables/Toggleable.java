/*
 * Contract for resettable objects with an integer level and an enabled flag.
 */
package app.tables;

public interface Toggleable
{
    
    public abstract void reset();

    public abstract void setLevel(int i);

    public abstract void setEnabled2(boolean flag);

    public abstract boolean isEnabled2();
}
