/*
 * Parses an attribute whose body, after the common Attribute header, is a parameter count followed
 * by that many MethodParameterEntry records, and writes them back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MethodParametersAttribute extends Attribute
{
    private int parameterCount;
    private MethodParameterEntry[] parameters;

    MethodParametersAttribute(final DataInputStream dataInputStream, final int nameIndex) throws IOException
    {
        super(dataInputStream, nameIndex);
        // The count is a single unsigned byte rather than a short, so there are at most 255
        // entries, and write must use writeByte to match.
        this.parameterCount = dataInputStream.readUnsignedByte();
        this.parameters = new MethodParameterEntry[this.parameterCount];
        for (int i = 0; i < this.parameterCount; i++) {
            this.parameters[i] = new MethodParameterEntry(dataInputStream);
        }
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeByte(this.parameterCount);
        for (int i = 0; i < this.parameterCount; i++) {
            this.parameters[i].write(dataOutputStream);
        }
    }

}
