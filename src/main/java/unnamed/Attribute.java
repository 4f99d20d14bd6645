package unnamed;
// SKELETON: replaced by the real implementation
import java.io.*;
public abstract class Attribute {
    public static Attribute read(DataInputStream in, ConstantInfo[] cpool) throws IOException { throw new IOException("skeleton"); }
    public abstract void write(DataOutputStream out) throws IOException;
}
