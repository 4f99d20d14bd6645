/*
 * Holds a method-type constant with tag 16, which stores only the pool index of a descriptor
 * string; resolve returns that string's text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * method descriptor index
 */
public final class MethodTypeInfo
        extends ConstantInfo
{
    private final int descriptorIndex;

    /**
     * init from constants pool.
     */
    public MethodTypeInfo(DataInputStream dstream)
            throws IOException
    {
        // Reads only the two index bytes, so the tag byte must already have been consumed from the
        // stream.
        descriptorIndex = dstream.readUnsignedShort();
    }

    public final int getTag()
    {
        return 16;
    }

    /**
     * write the reference to output stream.
     */
    public final void write(DataOutputStream dstream)
            throws IOException
    {
        dstream.writeByte(16);
        dstream.writeShort(descriptorIndex);
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof MethodTypeInfo))
        {
            return false;
        }

        // Equality depends only on the descriptor index.
        return (descriptorIndex == ((MethodTypeInfo) obj).descriptorIndex);
    }

    public final String toString()
    {
        return "MethodType_Info: descriptor=" + descriptorIndex;
    }

    public final String resolve(ConstantInfo[] cpool)
    {
        // Resolves through the referenced entry, e.g. a descriptor such as "(I)V" is returned
        // unchanged.
        return cpool[descriptorIndex].resolve(cpool);
    }
}
