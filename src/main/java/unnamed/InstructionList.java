package unnamed;
// SKELETON: replaced by the real implementation
import java.util.Vector;
public final class InstructionList {
    public String className, methodName, methodDesc;
    public int methodIndex, accessFlags, maxStack, maxLocals;
    public ExceptionEntry[] exceptionTable;
    public Vector lines = new Vector();
    public int[] offsets = new int[] {0};
    public boolean selecting;
    public InstructionList(String className, int methodIndex, String classPrefix, String methodName, String methodDesc, String text,
            ExceptionEntry[] exceptionTable, int maxStack, int maxLocals, int accessFlags, int viewFlags) { this.className = className; lines.addElement(""); }
    public int getLineIndex(int which) { return 0; }
    public int cursorLine() { return 0; }
    public void setCursor(int column, int line) { }
    public void normalize() { }
    public void rebuild() { }
    public String getMethodPath() { return ""; }
    public String getText() { return ""; }
    public String getSourceName() { return ""; }
    public void startSelection() { }
    public String copySelection() { return ""; }
    public String cutSelection() { return ""; }
    public void paste(String text) { }
}
