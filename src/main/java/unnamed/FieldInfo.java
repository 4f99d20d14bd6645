/*
 * Holds one field entry of a class: its access flags, its name and descriptor pool indexes, and
 * its attributes. The entry is read from a stream and written back in the same order: four
 * unsigned 16-bit values, then each attribute in turn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field struct of class.<br>
 */
public final class FieldInfo
{
    /**
     * These are raw u2 values as read; the name and descriptor fields are constant-pool indexes,
     * not text.
     */
    public int accessFlags;
    public int nameIndex;
    public int descriptorIndex;


    private int attributesCount;
    private Attribute[] attributes;

    /**
     * Reads fields in stream order, and each attribute is parsed with the pool so it can look up
     * its own entries.
     */
    public FieldInfo(DataInputStream dstream, ConstantInfo[] cpool)
            throws IOException
    {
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
     * The count is not checked against the array. write loops over attributesCount, so the count
     * must not exceed attributes.length.
     */
    public FieldInfo(int accessFlags, int nameIndex, int descriptorIndex, int attributesCount, Attribute[] attributes)
    {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
        this.attributesCount = attributesCount;
        this.attributes = attributes;
    }

    /**
     * 将字段结构写入输出流
     *
     * @param dstream
     */
    public final void write(DataOutputStream dstream)
            throws IOException
    {
        // writeShort keeps the low 16 bits, so values read with readUnsignedShort are written back
        // unchanged.
        dstream.writeShort(accessFlags);
        dstream.writeShort(nameIndex);
        dstream.writeShort(descriptorIndex);
        dstream.writeShort(attributesCount);
        for (int i = 0; i < attributesCount; i++)
        {
            attributes[i].write(dstream);
        }
    }

}
