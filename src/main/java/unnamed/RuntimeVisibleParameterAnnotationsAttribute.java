package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Per-parameter annotation lists. The parameter count is one unsigned byte (0 to 255), and each
 * per-parameter count is an unsigned 16-bit value.
 */
public final class RuntimeVisibleParameterAnnotationsAttribute extends Attribute
{
    private int parameterCount;
    private int[] annotationCounts;
    private Annotation[][] parameterAnnotations;

    RuntimeVisibleParameterAnnotationsAttribute(final DataInputStream dataInputStream, final int nameIndex) throws IOException
    {
        super(dataInputStream, nameIndex);
        this.parameterCount = dataInputStream.readUnsignedByte();
        // Each parameter's count is followed by its own annotations. With counts 2 and 0, the
        // first count is followed by two annotations, then comes the second count.
        this.annotationCounts = new int[this.parameterCount];
        this.parameterAnnotations = new Annotation[this.parameterCount][];
        for (int i = 0; i < this.parameterCount; i++) {
            this.annotationCounts[i] = dataInputStream.readUnsignedShort();
            final int annotationCount = this.annotationCounts[i];
            this.parameterAnnotations[i] = new Annotation[annotationCount];
            for (int j = 0; j < annotationCount; j++) {
                this.parameterAnnotations[i][j] = new Annotation(dataInputStream);
            }
        }
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        super.write(dataOutputStream);
        dataOutputStream.writeByte(this.parameterCount);
        // Each count goes out just before its annotations, in the layout the constructor reads.
        for (int i = 0; i < this.parameterCount; i++) {
            dataOutputStream.writeShort(this.annotationCounts[i]);
            final int annotationCount = this.annotationCounts[i];
            for (int j = 0; j < annotationCount; j++) {
                this.parameterAnnotations[i][j].write(dataOutputStream);
            }
        }
    }

}
