/*
 * Reads and writes a type annotation target holding a single unsigned byte type parameter index
 * after the target type byte. TypeAnnotation creates it for target types 0 and 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TypeParameterTargetInfo extends TypeAnnotationTargetInfo
{
    private int typeParameterIndex;

    public TypeParameterTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.typeParameterIndex = dataInputStream.readUnsignedByte();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeByte(this.typeParameterIndex);
    }

}
