/*
 * Holds a method reference entry with tag 10, using the class and name-and-type indexes it
 * inherits. resolve combines them into one "owner/nameDescriptor" string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class represents a method reference of a class instance.
 */
public final class MethodRefInfo
        extends MemberRefInfo
{
    public MethodRefInfo(DataInputStream dstream)
            throws IOException
    {
        super(dstream);
    }

    public MethodRefInfo(int classIndex, int nameAndTypeIndex)
    {
        super(classIndex, nameAndTypeIndex);
    }

    public final int getTag()
    {
        return 10;
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof MethodRefInfo))
        {
            return false;
        }

        // Equal only to another method reference whose class index and name-and-type index both
        // match.
        if (
                (super.getClassIndex() == ((MethodRefInfo) obj).getClassIndex()) &&
                        (super.getNameAndTypeIndex() == ((MethodRefInfo) obj).getNameAndTypeIndex())
        )
        {

            return true;
        }

        return false;
    }

    public final String toString()
    {

        return "MethodRef_Info: class=" + super.getClassIndex()
                + " , nameAndType=" + super.getNameAndTypeIndex();
    }

    public final String resolve(ConstantInfo[] cpool)
    {
        // 解析名称/类型
        String nameAndString = cpool[super.getNameAndTypeIndex()].resolve(cpool);
        // Splits at the first colon of the "name:descriptor" text that name-and-type entries
        // resolve to.
        int colonIndex = nameAndString.indexOf(":");
        // Worked example: class "java/io/PrintStream" with "println:(I)V" gives
        // "java/io/PrintStream/println(I)V", with the colon dropped.
        return cpool[super.getClassIndex()].resolve(cpool) + "/"
                + nameAndString.substring(0, colonIndex) + nameAndString.substring(colonIndex + 1);
    }
}
