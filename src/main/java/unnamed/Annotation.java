package unnamed;
// SKELETON: replaced by the real implementation
import java.io.*;
public class Annotation {
    public Annotation(DataInputStream in) throws IOException { }
    public void write(DataOutputStream out) throws IOException { }
    public static int computeMaxStack(int[] code, int start, ClassFile cf) { return 0; }
    public static int computeMaxLocals(int[] code) { return 0; }
}
