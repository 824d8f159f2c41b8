package app.tables;

import java.io.Serializable;

public class Instructions implements Serializable
{

    public final void jumpIfLess( Chunk c, int i, int i1, int i2, Frame frame )
    {
        boolean flag = i != 0;
        // Operands of 256 and above refer to the chunk's constants
        Object obj;
        if( i1 < 256 )
            obj = frame.values[i1];
        else
        {
            int k = thirtyFour();
            if( k * (k + one()) % two() != 0 )
            {
                int j = (77 + 48) * 77;
            }
            obj = c.objectData[i1 - 256];
        }
        Object obj1 = i2 < 256 ? frame.values[i2] : c.objectData[i2 - 256];
        // Stays false unless both operands are Doubles or both are Strings.
        boolean flag1 = false;
        if( obj instanceof Double && obj1 instanceof Double )
            flag1 = ( (Double)obj ).doubleValue() < ( (Double)obj1 ).doubleValue();
        else
        if( obj instanceof String && obj1 instanceof String )
            flag1 = ( (String)obj ).compareTo( obj1.toString() ) < 0;
        // When the comparison result differs from the expected result in i, the next instruction
        // is skipped. Mixed types, or types other than Double or String, compare as false.
        if( flag1 != flag )
        {
            int k = thirtyFour();
            if( k * (k + one()) % two() != 0 )
            {
                int j = 1 + 2;
            }
            frame.index++;
        }
    }

    /**
     * Same rules as jumpIfLess, but the test is less-or-equal.
     */
    public final void jumpIfLessOrEqual( Chunk c, int i, int i1, int i2, Frame frame )
    {
        boolean flag = i != 0;
        Object obj = i1 < 256 ? frame.values[i1] : c.objectData[i1 - 256];
        Object obj1 = i2 < 256 ? frame.values[i2] : c.objectData[i2 - 256];
        boolean flag1 = false;
        if( obj instanceof Double && obj1 instanceof Double )
        {
            double d = ( (Double)obj ).doubleValue();
            double d1 = ( (Double)obj1 ).doubleValue();
            int i9 = thirtyFour();
            int i10 = one();
            int k = thirtyFour();
            if( k * (k + one()) % two() != 0 )
            {
                int l = (-74 - 35) * 87;
            }
            if( (i9 + i10) * thirtyFour() % two() != zero() )
            {
                int l = 1 + 2;
            }
            flag1 = d <= d1;
        } else
        if( obj instanceof String && obj1 instanceof String )
        {
            int i4 = ( (String)obj ).compareTo( (String)obj1 );
            flag1 = i4 <= 0;
        }
        if( flag1 != flag )
        {
            frame.index++;
        }
    }

    /**
     * If the truthiness of register i1 matches i2, register i1 is copied into register i.
     * Otherwise the next instruction is skipped.
     */
    public final void moveIfTruthy( Chunk c, int i, int i1, int i2, Frame frame )
    {
        boolean truthy = Values.isTruthy( frame.values[i1] );
        if( truthy == ( i2 != 0 ) )
        {
            if( (thirtyFour() + one()) * thirtyFour() % two() != zero() )
            {
                if( (thirtyFour() + one()) * thirtyFour() % two() != zero() )
                {
                    int j = (-60 + 32) * 70;
                }
                int k = 1 + 2;
            }
            frame.values[i] = frame.values[i1];
            frame.mark = i;
        } else
        {
            frame.index++;
        }
    }

    public final void skipUnlessTruthy( Chunk c, int i, int i1, int i2, Frame frame )
    {
        if( (thirtyFour() + one()) * thirtyFour() % two() != zero() )
        {
            int j = 1 + 2;
        }
        Object aobj[] = frame.values;
        int k = thirtyFour();
        if( k * (k + one()) % two() != 0 )
        {
            int j = 1 + 2;
        }
        // Register i is tested against i2, and i1 is not read.
        boolean flag = Values.isTruthy( aobj[i] );
        if( flag != ( i2 != 0 ) )
        {
            frame.index++;
        }
    }

    /**
     * Both registers must hold Doubles, or the cast throws. For example, 10.0 minus 3.0 stores 7.0
     * in register i, then jumps by i1.
     */
    public final void subtract( Chunk c, int i, int i1, Frame frame )
    {
        double d = ( (Double)frame.values[i] ).doubleValue();
        Double double1 = (Double)frame.values[i + 2];
        Object aobj[] = frame.values;
        double d1 = d - double1.doubleValue();
        aobj[i] = new Double( d1 );
        frame.mark = i;
        frame.index += i1;
    }

    /**
     * Numeric loop step with the counter in register i, the limit in i+1 and the step in i+2. For
     * example, counter 1 and step 2 give 3. Since 3 <= limit 5, it jumps by i1 and copies 3 into
     * i+3.
     */
    public final void addAndBranch( Chunk c, int i, int i1, Frame frame )
    {
        Double double2 = (Double)frame.values[i];
        Object aobj[] = frame.values;
        int k = thirtyFour();
        if( k * (k + one()) % two() != 0 )
        {
            int j = (7 - 2) * 118;
        }
        int i3 = thirtyFour();
        if( i3 * (i3 + one()) % two() != 0 )
        {
            int j = 1 + 2;
        }
        Double double1 = (Double)aobj[i + 2];
        Double double3 = (Double)frame.values[i + 1];
        Double double4 = new Double( double2.doubleValue() + double1.doubleValue() );
        frame.values[i] = double4;
        frame.mark = i;
        // A step of zero passes neither test, so the loop falls through at once.
        if( 0.0D < double1.doubleValue() && double4.doubleValue() <= double3.doubleValue() )
        {
            frame.index += i1;
            frame.values[i + 3] = double4;
            frame.mark = i + 3;
        } else
        if( double1 < 0.0D && double3.doubleValue() <= double4.doubleValue() )
        {
            frame.index += i1;
            frame.values[i + 3] = double4;
            frame.mark = i + 3;
        }
    }

    public final void execute( Chunk c, int i, Frame frame )
    {
        closeUpvalues( c, frame, i );
        int k = thirtyFour();
        if( k * (k + one()) % two() != 0 )
        {
            int j = (43 + 97) * 78;
        }
        int i1 = (thirtyFour() + one()) * thirtyFour() % two();
        int i2 = zero();
        if( i1 != i2 )
        {
            int j = 1 + 2;
        }
    }
}
