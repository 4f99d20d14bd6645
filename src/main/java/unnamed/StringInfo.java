/*
 * Holds a string-literal constant with tag 8, which stores only the pool index of the entry
 * holding the text. resolve follows that index, and write emits the tag followed by the index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is represent a constant the type of a string literal in a Java program.
 * 字符串常量
 */
public final class StringInfo
        extends ConstantInfo
{
    private final int stringIndex;

    public StringInfo(DataInputStream dstream)
            throws IOException
    {
        // Reads only the two index bytes, so the stream must already be past the tag byte.
        stringIndex = dstream.readUnsignedShort();
    }

    public StringInfo(int stringIndex)
    {
        this.stringIndex = stringIndex;
    }

    public final int getTag()
    {
        return 8;
    }

    public final int getStringIndex()
    {
        return stringIndex;
    }

    public final void write(DataOutputStream dstream)
            throws IOException
    {
        dstream.writeByte(8);
        dstream.writeShort(stringIndex);
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof StringInfo))
        {
            return false;
        }

        // Two entries are equal when they point to the same pool index, whatever the text there.
        return (stringIndex == ((StringInfo) obj).stringIndex);
    }

    public final String toString()
    {
        return "String_Info: string=" + this.stringIndex;
    }

    public final String resolve(ConstantInfo[] cpool)
    {
        // Returns the referenced entry's text as is, without quotes or escaping.
        return cpool[stringIndex].resolve(cpool);

    }

}
