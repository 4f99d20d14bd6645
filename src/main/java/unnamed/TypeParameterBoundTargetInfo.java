/*
 * Reads and writes a type annotation target of two unsigned bytes, the type parameter index and
 * then the bound index, after the target type byte. TypeAnnotation creates it for target types 17
 * and 18, and the two bytes must stay in this order on both sides.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TypeParameterBoundTargetInfo extends TypeAnnotationTargetInfo
{
    private int typeParameterIndex;
    private int boundIndex;

    public TypeParameterBoundTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        this.typeParameterIndex = dataInputStream.readUnsignedByte();
        this.boundIndex = dataInputStream.readUnsignedByte();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeByte(this.typeParameterIndex);
        dataOutputStream.writeByte(this.boundIndex);
    }

}
