/*
 * Reads and writes the catch-clause target of a type annotation: one unsigned 16-bit exception
 * table index, written after the target type byte that the superclass emits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CatchTargetInfo extends TypeAnnotationTargetInfo
{
    private int exceptionTableIndex;

    public CatchTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.exceptionTableIndex = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.exceptionTableIndex);
    }

}
