/*
 * Base for type annotation targets: it keeps the target type, written as one byte before
 * subclasses append their own fields.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class TypeAnnotationTargetInfo
{
    private int targetType;

    public TypeAnnotationTargetInfo(final int targetType)
    {
        this.targetType = targetType;
    }

    public void write(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeByte(this.targetType);
    }

}
