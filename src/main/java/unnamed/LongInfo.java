/*
 * Holds a 64-bit long constant-pool entry with tag 5. The entry is written as the tag byte
 * followed by the eight big-endian value bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a 64-bit signed value in the constants pool.
 * 64位带符号整数
 */
public final class LongInfo
        extends ConstantInfo
{
    private long value;

    /**
     * init from constants pool.
     */
    public LongInfo(DataInputStream dstream)
            throws IOException
    {
        // Reads only the eight value bytes, while write emits the tag byte first, so the stream
        // must already be positioned past the tag.
        value = dstream.readLong();
    }

    public LongInfo(long value)
    {
        this.value = value;
    }

    public final int getTag()
    {
        return 5;
    }

    public final long getValue()
    {
        return this.value;
    }

    public final void setValue(long value)
    {
        this.value = value;
    }

    public final void write(DataOutputStream dstream)
            throws IOException
    {
        dstream.writeByte(5);
        dstream.writeLong(this.value);
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof LongInfo))
        {
            return false;
        }

        // Two entries are equal when their long values match; the pool position plays no part.
        return (this.value == ((LongInfo) obj).value);
    }

    public final String toString()
    {
        return "Long_Info: " + this.value;
    }

    /**
     * Ignores the pool and returns the decimal text, e.g. -5 gives "-5".
     */
    public final String resolve(ConstantInfo[] cpool)
    {
        return String.valueOf(value);
    }
}
