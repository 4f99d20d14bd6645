/*
 * Reads and writes a type annotation target holding one unsigned 16-bit supertype index.
 * TypeAnnotation creates it for target type 16, and write emits the index after the type byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SupertypeTargetInfo extends TypeAnnotationTargetInfo
{
    private int supertypeIndex;

    public SupertypeTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.supertypeIndex = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.supertypeIndex);
    }

}
