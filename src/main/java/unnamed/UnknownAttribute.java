/*
 * Keeps the body of an attribute that has no dedicated parser as raw bytes, sized from the
 * inherited length field, and writes them back unchanged after the header.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UnknownAttribute extends Attribute
{
    private final byte[] data;

    UnknownAttribute(final DataInputStream dataInputStream, final int nameIndex) throws IOException
    {
        super(dataInputStream, nameIndex);
        this.data = new byte[super.length];
        // readFully throws EOFException if the stream ends before length bytes arrive.
        dataInputStream.readFully(this.data);
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.write(this.data);
    }

}
