package unnamed;
// SKELETON: replaced by the real implementation
import java.io.*;
public final class CodeAttribute extends Attribute2 {
    public int maxStack, maxLocals;
    CodeAttribute(DataInputStream in, int nameIndex, ConstantInfo[] cpool) throws IOException { super(in, nameIndex); }
    public int[] getCode() { return new int[0]; }
    public ExceptionEntry[] getExceptionTable() { return null; }
    public void setExceptionTable(ExceptionEntry[] table, int length) { }
    public void dumpCode(int[] code, int length) { }
}
