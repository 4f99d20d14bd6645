/*
 * Reads and writes a type annotation target made of an unsigned 16-bit offset followed by an
 * unsigned byte type argument index, both after the target type byte. TypeAnnotation uses it for
 * target types 71 to 75.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TypeArgumentTargetInfo extends TypeAnnotationTargetInfo
{
    private int offset;
    private int typeArgumentIndex;

    public TypeArgumentTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.offset = dataInputStream.readUnsignedShort();
        this.typeArgumentIndex = dataInputStream.readUnsignedByte();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.offset);
        dataOutputStream.writeByte(this.typeArgumentIndex);
    }

}
