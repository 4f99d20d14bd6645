/*
 * Reads and writes a type annotation target holding one unsigned 16-bit offset after the target
 * type byte. TypeAnnotation uses it for target types 67 to 70.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class OffsetTargetInfo extends TypeAnnotationTargetInfo
{
    private int offset;

    public OffsetTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.offset = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.offset);
    }

}
