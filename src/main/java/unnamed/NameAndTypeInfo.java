package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the name and type information of a member - a field or a method
 * for example.
 * 名称和类型
 */
public final class NameAndTypeInfo
        extends ConstantInfo
{
    private final int nameIndex;
    private final int descriptorIndex;

    /**
     * init from constants pool.
     */
    public NameAndTypeInfo(DataInputStream dstream)
            throws IOException
    {
        // The name index is read before the descriptor index; write keeps the same order.
        nameIndex = dstream.readUnsignedShort();
        descriptorIndex = dstream.readUnsignedShort();
    }

    /**
     * init from the given indexes.
     */
    public NameAndTypeInfo(int nameIndex, int descriptorIndex)
    {
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    public final int getTag()
    {
        // Tag of a name-and-type constant in the class file format.
        return 12;
    }

    /**
     * get the constant pool reference to the name of the identifier.
     */
    public final int getNameIndex()
    {
        return nameIndex;
    }

    /**
     * get the constant pool reference to the type of the identifier.
     */
    public final int getDescriptorIndex()
    {
        return descriptorIndex;
    }

    /**
     * write the reference to output stream.
     */
    public final void write(DataOutputStream dstream)
            throws IOException
    {
        // Five bytes per entry: the tag, then two big-endian indexes; writeShort keeps only the
        // low 16 bits of each.
        dstream.writeByte(12);
        dstream.writeShort(nameIndex);
        dstream.writeShort(descriptorIndex);
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof NameAndTypeInfo))
        {
            return false;
        }
        // Equal only when both the name and the descriptor index match; the text they point to is
        // not compared.
        if (this.nameIndex != ((NameAndTypeInfo) obj).nameIndex)
        {
            return false;
        }
        if (this.descriptorIndex == ((NameAndTypeInfo) obj).descriptorIndex)
        {
            return true;
        }
        return false;
    }

    public final String toString()
    {
        return "NameAndType_Info: name=" + nameIndex + " , descriptor=" + descriptorIndex;
    }

    /**
     * Produces "name:descriptor", e.g. "println:(I)V"; MethodRefInfo.resolve splits this text at
     * its first ':'.
     */
    public final String resolve(ConstantInfo[] cpool)
    {
        return cpool[this.nameIndex].resolve(cpool) + ":" + cpool[this.descriptorIndex].resolve(cpool);
    }
}
