/*
 * Reads and writes a type annotation target that holds one formal parameter index, stored as a
 * single unsigned byte after the superclass's target type byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FormalParameterTargetInfo extends TypeAnnotationTargetInfo
{
    private int formalParameterIndex;

    public FormalParameterTargetInfo(final DataInputStream dataInputStream, final int targetType) throws IOException
    {
        super(targetType);
        // Read as one unsigned byte, so the index runs from 0 to 255.
        this.formalParameterIndex = dataInputStream.readUnsignedByte();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeByte(this.formalParameterIndex);
    }

}
