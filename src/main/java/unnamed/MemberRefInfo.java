package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a member reference (field or method) of a java class instance or interface.
 */
public abstract class MemberRefInfo
        extends ConstantInfo
{
    /**
     * When read from a stream, both indexes are unsigned 16-bit pool positions (0..65535).
     */
    private final int classIndex;
    private final int nameAndTypeIndex;

    /**
     * init from constants pool.
     */
    public MemberRefInfo(DataInputStream dstream)
            throws IOException
    {
        classIndex = dstream.readUnsignedShort();
        nameAndTypeIndex = dstream.readUnsignedShort();
    }

    /**
     * init from the given indexes.
     */
    public MemberRefInfo(int classIndex, int nameAndTypeIndex)
    {
        // No range check here; values above 65535 lose their high bits in write.
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    /**
     * get the reference to the class that declared the member.
     */
    public final int getClassIndex()
    {
        return classIndex;
    }

    /**
     * get the reference to the name and the type of the member.
     */
    public final int getNameAndTypeIndex()
    {
        return nameAndTypeIndex;
    }

    /**
     * write the reference to output stream.
     */
    public final void write(DataOutputStream dstream)
            throws IOException
    {
        // The tag comes from the subclass, so every member reference kind shares this five-byte
        // layout.
        dstream.writeByte(this.getTag());
        dstream.writeShort(classIndex);
        dstream.writeShort(nameAndTypeIndex);
    }
}
