package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of every attribute_info of a class, field, method or Code attribute, holding the header
 * every attribute shares: the u2 name index and the u4 length of the body. Subclasses read their
 * body after this constructor and write it after super.write, so write emits the whole attribute.
 */
public abstract class Attribute {

    protected int nameIndex;

    /**
     * The body length as read. An attribute whose body can change sets it before super.write.
     */
    protected int length;

    /**
     * Called after read has consumed the name index, so only the length is read here.
     */
    Attribute(DataInputStream in, int nameIndex) throws IOException {
        this.nameIndex = nameIndex;
        length = in.readInt();
    }

    /**
     * For an attribute built in memory; its length is set when it is written.
     */
    Attribute(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    /**
     * Reads the u2 name index, looks the name up in the pool and hands the rest to the class of
     * that name. Any other name is kept as raw bytes, so every attribute is consumed whole.
     */
    public static Attribute read(DataInputStream in, ConstantInfo[] cpool) throws IOException {
        int nameIndex = in.readUnsignedShort();
        String name = cpool[nameIndex].resolve(cpool);
        if (name.equals("Code"))
            return new CodeAttribute(in, nameIndex, cpool);
        if (name.equals("InnerClasses"))
            return new InnerClassesAttribute(in, nameIndex);
        if (name.equals("SourceFile"))
            return new SourceFileAttribute(in, nameIndex);
        if (name.equals("ConstantValue"))
            return new ConstantValueAttribute(in, nameIndex);
        if (name.equals("Signature"))
            return new SignatureAttribute(in, nameIndex);
        if (name.equals("LocalVariableTable"))
            return new LocalVariableTableAttribute(in, nameIndex);
        if (name.equals("LocalVariableTypeTable"))
            return new LocalVariableTypeTableAttribute(in, nameIndex);
        if (name.equals("MethodParameters"))
            return new MethodParametersAttribute(in, nameIndex);
        if (name.equals("StackMapTable"))
            return new StackMapTableAttribute(in, nameIndex);
        // The CLDC preverifier's attribute: a u2 count, then full frames without a tag byte.
        if (name.equals("StackMap"))
            return new FullFrameArrayAttribute(in, nameIndex);
        if (name.equals("RuntimeVisibleAnnotations"))
            return new RuntimeVisibleAnnotationsAttribute(in, nameIndex);
        if (name.equals("RuntimeVisibleParameterAnnotations"))
            return new RuntimeVisibleParameterAnnotationsAttribute(in, nameIndex);
        if (name.equals("RuntimeVisibleTypeAnnotations"))
            return new RuntimeVisibleTypeAnnotationsAttribute(in, nameIndex);
        return new UnknownAttribute(in, nameIndex);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        out.writeInt(length);
    }
}
