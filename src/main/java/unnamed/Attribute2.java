package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The header every attribute shares: the u2 name index and the u4 length of the body. Subclasses
 * read their body after this constructor and write it after super.write.
 */
public class Attribute2 extends Attribute {

    protected int nameIndex;

    /**
     * The body length as read. An attribute whose body can change sets it before super.write.
     */
    protected int length;

    /**
     * Called after Attribute.read has consumed the name index, so only the length is read here.
     */
    Attribute2(DataInputStream in, int nameIndex) throws IOException {
        this.nameIndex = nameIndex;
        length = in.readInt();
    }

    /**
     * For an attribute built in memory; its length is set when it is written.
     */
    Attribute2(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        out.writeInt(length);
    }
}
