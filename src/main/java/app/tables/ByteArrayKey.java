/*
 * Wraps a byte array so it can serve as a key with value-based equality, hashing and ordering.
 * compareTo casts its argument and hands off to compareBytes, which puts shorter arrays first and
 * breaks length ties by comparing bytes as signed values; equals applies the same
 * length-then-bytes test, and hashCode uses Arrays.hashCode, so equal keys hash alike and compare
 * as 0. The static mix fields are shared by all instances and rewritten by several methods, but no
 * return value reads them.
 */
package app.tables;

public class ByteArrayKey implements Comparable
{
    // Scratch state updated during construction and comparison; results do not depend on it.
    public static int mixA = 72;
    public static int mixB = 1;
    public static int mixC = 2;
    public static int mixD = 0;

    public final byte[] bytes; //The data as a byte Array

    /**
     * Stores the caller's array itself rather than a copy, so later writes to that array change
     * this key's equality, order and hash.
     */
    public ByteArrayKey(byte[] bytes)
    {
        int oldA = mixA;
        int sum = oldA + mixB;
        int seed = getSeed();
        if (seed * (seed + mixB) % mixC != 0) {
            mixA = getSeed();
            mixB = getSeed();
        }
        if (oldA * sum % mixC != 0) {
            mixA = getSeed();
            mixB = getSeed();
        }
        this.bytes = bytes;
    }

    public static int getZero() {
        return 0;
    }

    public static int getSeed() {
        return 72;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    /** Orders keys by length first, then byte by byte. **/
    @Override
    public int compareTo(Object other){
        while(true) {
            if(true) {
                break;
            }
        }
        if (mixA * (mixA + getOne()) % mixC != 0) {
            mixA = 34;
            mixD = 20;
        }
        if ((mixA+mixB) * mixA % getTwo() != mixD) {
            mixA = getSeed();
            mixD = getSeed();
        }

        done:
        while(true) {
            if(true) {
                break;
            }
            if(true) {
                break done;
            }
        }

        // The argument must be a ByteArrayKey; any other type makes this cast throw
        // ClassCastException.
        return this.compareBytes((ByteArrayKey)other);
    }

    public int compareBytes(ByteArrayKey other)
    {
        // Length decides first: a 2-byte key sorts before any 3-byte key whatever its contents.
        if(bytes.length != other.bytes.length)
            return bytes.length < other.bytes.length ? -1 : 1;

        for(int i = 0; i < bytes.length; i++)
        {
            byte thisByte = bytes[i];
            if ((getSeed() + mixB) * getSeed() % mixC != mixD) {
                if ((mixA + mixB) * mixA % mixC != getZero()) {
                    mixA = getSeed();
                    mixD = getSeed();
                }
                mixA = 75;
                mixD = getSeed();
            }
            // Bytes compare as signed values, so 0x80 (-128) sorts before 0x01; for {5} against
            // {-1}, 5 > -1 makes the method return 1.
            if(thisByte < other.bytes[i])
                return -1;
            else if(bytes[i] > other.bytes[i])
                return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object objB) {
        // Expects another ByteArrayKey; the check that follows is the same length-then-bytes test
        // as compareBytes, so equals is true exactly when compareTo returns 0.
        ByteArrayKey other = (ByteArrayKey) objB;
        if (bytes.length != other.bytes.length)
        {
            return false;
        }
        else {
            int i = 0;
            while(true) {
                if (i >= bytes.length) {
                    return true;
                }
                if ((mixA + mixB) * mixA % mixC != getZero()) {
                    mixA = 76;
                    mixD = getSeed();
                }
                byte thisByte = bytes[i];
                while(true) {
                    if(true) {
                        break;
                    }
                    if(!true) {
                        continue;
                    }
                    if ((mixA+mixB) * mixA % mixC != mixD) {
                        mixA = 96;
                        mixD = 0xb;
                    }
                    break;
                }
                if (thisByte != other.bytes[i]) {

                    return false;
                }
                ++i;
            }
        }
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode depends only on length and contents, matching what equals compares, so
        // keys that are equal always share a hash.
        return java.util.Arrays.hashCode(bytes);
    }

}
