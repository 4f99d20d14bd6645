/*
 * Parses an attribute whose body, after the common Attribute header, is a single unsigned 16-bit
 * signature index, and writes that index back after the header.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SignatureAttribute extends Attribute
{
    private int signatureIndex;

    SignatureAttribute(final DataInputStream dataInputStream, final int nameIndex) throws IOException
    {
        super(dataInputStream, nameIndex);
        this.signatureIndex = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.signatureIndex);
    }

}
