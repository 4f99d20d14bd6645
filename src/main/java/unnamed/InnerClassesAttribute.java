package unnamed;
// SKELETON: replaced by the real implementation
import java.io.*;
public final class InnerClassesAttribute extends Attribute2 {
    public InnerClassEntry[] entries = new InnerClassEntry[0];
    InnerClassesAttribute(DataInputStream in, int nameIndex) throws IOException { super(in, nameIndex); }
}
