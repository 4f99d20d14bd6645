/*
 * Holds a text constant with tag 1. It reads and writes through DataInputStream.readUTF and
 * DataOutputStream.writeUTF, which use a two-byte length followed by modified UTF-8. Other entries
 * reach this text through their pool indexes when they resolve.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is represent a Unicode constant string value.
 * Utf-8类型字符串常量
 */
public final class Utf8Info
        extends ConstantInfo
{
    private String value;

    public Utf8Info(DataInputStream dstream)
            throws IOException
    {
        // readUTF first reads the unsigned 16-bit byte length and then decodes that many bytes.
        value = dstream.readUTF();
    }

    public Utf8Info(String value)
    {
        this.value = value;
    }

    public final int getTag()
    {
        return 1;
    }

    public final String getValue()
    {
        return this.value;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    /**
     * write the reference to output stream.
     */
    public final void write(DataOutputStream dstream)
            throws IOException
    {
        dstream.writeByte(1);
        // writeUTF writes the byte length before the encoded text, and throws
        // UTFDataFormatException if the encoding exceeds 65535 bytes.
        dstream.writeUTF(this.value);
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof Utf8Info))
        {
            return false;
        }

        // Equality compares the stored text with String.equals.
        return this.value.equals(((Utf8Info) obj).value);
    }

    /**
     * debug value represent.
     */
    public final String toString()
    {
        return "Utf8_Info: " + this.value;
    }

    public final String resolve(ConstantInfo[] cpool)
    {
        // Returns the text itself; string, method-type and name-and-type entries all end their
        // resolving here.
        return this.value;
    }
}
