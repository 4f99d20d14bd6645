/*
 * Parses an attribute body made of an unsigned 16-bit count followed by that many TypeAnnotation
 * records, and writes the header, the count and the records back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RuntimeVisibleTypeAnnotationsAttribute extends Attribute
{
    private int annotationCount;
    private TypeAnnotation[] annotations;

    RuntimeVisibleTypeAnnotationsAttribute(final DataInputStream dataInputStream, final int nameIndex) throws IOException
    {
        super(dataInputStream, nameIndex);
        this.annotationCount = dataInputStream.readUnsignedShort();
        this.annotations = new TypeAnnotation[this.annotationCount];
        // TypeAnnotation throws a RuntimeException for an unknown target type, so one bad entry
        // aborts parsing of the whole attribute.
        for (int i = 0; i < this.annotationCount; i++) {
            this.annotations[i] = new TypeAnnotation(dataInputStream);
        }
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeShort(this.annotationCount);
        for (int i = 0; i < this.annotationCount; i++) {
            this.annotations[i].write(dataOutputStream);
        }
    }

}
