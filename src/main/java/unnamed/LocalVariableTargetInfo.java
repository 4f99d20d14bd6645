/*
 * Reads and writes a type annotation target made of an unsigned 16-bit table length followed by
 * that many entries. Each entry holds three unsigned 16-bit values, start pc, length and index,
 * written after the superclass's target type byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LocalVariableTargetInfo extends TypeAnnotationTargetInfo
{
    private int tableLength;
    private LocalVariableTargetEntry[] entries;

    public LocalVariableTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.tableLength = dataInputStream.readUnsignedShort();
        this.entries = new LocalVariableTargetEntry[this.tableLength];
        for (int i = 0; i < this.tableLength; i++) {
            // The three arguments are evaluated left to right, so the stream order start pc,
            // length, index matches the order write uses.
            this.entries[i] = new LocalVariableTargetEntry(
                    dataInputStream.readUnsignedShort(), dataInputStream.readUnsignedShort(), dataInputStream.readUnsignedShort());
        }
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.tableLength);
        for (int i = 0; i < this.tableLength; i++) {
            dataOutputStream.writeShort(this.entries[i].startPc);
            dataOutputStream.writeShort(this.entries[i].length);
            dataOutputStream.writeShort(this.entries[i].index);
        }
    }

}
