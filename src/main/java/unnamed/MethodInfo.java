package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A method struct definition.<br>
 */
public final class MethodInfo
{
    public int accessFlags;
    public int nameIndex;
    public int descriptorIndex;
    public int attributesCount;
    public  Attribute[] attributes;

    public MethodInfo(DataInputStream dstream, ConstantInfo[] cpool)
            throws IOException
    {
        // Same layout as a field entry: flags, name, descriptor, attribute count, then the
        // attributes.
        accessFlags = dstream.readUnsignedShort();
        nameIndex = dstream.readUnsignedShort();
        descriptorIndex = dstream.readUnsignedShort();
        attributesCount = dstream.readUnsignedShort();
        attributes = new Attribute[attributesCount];
        for (int i = 0; i < attributesCount; i++)
        {
            attributes[i] = Attribute.read(dstream, cpool);
        }
    }

    /**
     * attributesCount must not exceed attributes.length, or setCode indexes past the array.
     */
    public MethodInfo(int accessFlags, int nameIndex, int descriptorIndex, int attributesCount, Attribute[] attributes)
    {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
        this.attributesCount = attributesCount;
        this.attributes = attributes;
    }

    public final void setCode(int[] code, int length, ClassFile classFile)
    {
        String descriptor =  classFile.getUtf8(this.descriptorIndex);
        ClassFile.getArgumentSlots(descriptor);
        // Only the first CodeAttribute receives the code; a method without one, such as an
        // abstract method, is left unchanged.
        for (int i = 0; i < this.attributesCount; i++)
        {
            if (this.attributes[i] instanceof CodeAttribute)
            {
                ((CodeAttribute) this.attributes[i]).setCode(code, length);
                return;
            }
        }
    }

}
