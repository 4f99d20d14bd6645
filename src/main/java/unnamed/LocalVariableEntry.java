/*
 * Holds one local variable record of five unsigned 16-bit fields, ten bytes in all, read in the
 * constructor and written by write in the same field order. Changing the order on either side
 * alone breaks the round trip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LocalVariableEntry
{
    private int startPc;
    private int length;
    /**
     * The name and type descriptor are kept as indices and are not resolved here.
     */
    private int nameIndex;
    private int typeDescriptorIndex;
    private int localSlot;

    LocalVariableEntry(final DataInputStream dataInputStream) throws IOException
    {
        this.startPc = dataInputStream.readUnsignedShort();
        this.length = dataInputStream.readUnsignedShort();
        this.nameIndex = dataInputStream.readUnsignedShort();
        this.typeDescriptorIndex = dataInputStream.readUnsignedShort();
        this.localSlot = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        // writeShort keeps the low 16 bits, so a value read as unsigned 0 to 65535 is written back
        // unchanged.
        dataOutputStream.writeShort(this.startPc);
        dataOutputStream.writeShort(this.length);
        dataOutputStream.writeShort(this.nameIndex);
        dataOutputStream.writeShort(this.typeDescriptorIndex);
        dataOutputStream.writeShort(this.localSlot);
    }

}
