/*
 * Parses a table attribute whose body, after the common header handled by Attribute, is an
 * unsigned 16-bit entry count followed by that many LocalVariableTypeEntry records. write emits
 * the header, the count and the entries in that same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LocalVariableTypeTableAttribute extends Attribute
{
    private int entryCount;
    private LocalVariableTypeEntry[] entries;

    LocalVariableTypeTableAttribute(final DataInputStream dataInputStream, final int nameIndex) throws IOException
    {
        super(dataInputStream, nameIndex);
        this.entryCount = dataInputStream.readUnsignedShort();
        this.entries = new LocalVariableTypeEntry[this.entryCount];
        // A count of zero leaves an empty array and reads nothing more.
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i] = new LocalVariableTypeEntry(dataInputStream);
        }
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.entryCount);
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i].write(dataOutputStream);
        }
    }

}
