/*
 * Holds one method parameter record: a name index and a flags value, each an unsigned 16-bit value
 * read and written in that order, so each record takes four bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MethodParameterEntry
{
    private int nameIndex;
    private int flags;

    MethodParameterEntry(final DataInputStream dataInputStream) throws IOException
    {
        this.nameIndex = dataInputStream.readUnsignedShort();
        this.flags = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeShort(this.nameIndex);
        dataOutputStream.writeShort(this.flags);
    }

}
