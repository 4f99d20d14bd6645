/*
 * Parses an attribute body made of an unsigned 16-bit annotation count followed by that many
 * Annotation records. It writes the header, the count and the annotations back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RuntimeVisibleAnnotationsAttribute extends Attribute
{
    private int annotationCount;
    private Annotation[] annotations;

    RuntimeVisibleAnnotationsAttribute(final DataInputStream dataInputStream, final int nameIndex) throws IOException
    {
        super(dataInputStream, nameIndex);
        this.annotationCount = dataInputStream.readUnsignedShort();
        this.annotations = new Annotation[this.annotationCount];
        // Each Annotation consumes its own bytes from the shared stream, so the annotations must
        // be read one after another in this order.
        for (int i = 0; i < this.annotationCount; i++) {
            this.annotations[i] = new Annotation(dataInputStream);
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
