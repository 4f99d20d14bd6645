package unnamed;
// SKELETON: replaced by the real implementation
import java.io.*;
public class Attribute2 extends Attribute {
    protected int nameIndex;
    protected int length;
    Attribute2(DataInputStream in, int nameIndex) throws IOException { this.nameIndex = nameIndex; length = in.readInt(); }
    public void write(DataOutputStream out) throws IOException { out.writeShort(nameIndex); out.writeInt(length); }
}
