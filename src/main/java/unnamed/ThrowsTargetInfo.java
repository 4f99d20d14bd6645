/*
 * Reads and writes a type annotation target holding one unsigned 16-bit throws type index.
 * TypeAnnotation creates it for target type 23, and write emits the index after the type byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ThrowsTargetInfo extends TypeAnnotationTargetInfo
{
    private int throwsTypeIndex;

    public ThrowsTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.throwsTypeIndex = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.throwsTypeIndex);
    }

}
