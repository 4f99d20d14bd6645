package unnamed;
// SKELETON: replaced by the real implementation
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
public final class MethodListCanvas extends AppCanvas {
    public static int defaultFlags;
    public Vector items = new Vector();
    public int current, selectedIndex = -1, replacedCount;
    public InstructionList instructions, lastEntry;
    public boolean messagePending, freeScroll, refreshRequested;
    public MethodListCanvas(MethodEditor editor) { lastEntry = instructions = new InstructionList("", -1, "", "", "", "", null, 0, 0, 0, 0); }
    protected void paintContent(Graphics g) { }
    public InstructionList getItem(int index) { return index < 0 ? lastEntry : (InstructionList) items.elementAt(index); }
    public int getCount() { return items.size(); }
    public String getItemText(int index) { return ""; }
    public String getSourceText(int index) { return ""; }
    public void selectItem(int index) { }
    public void commitEdits() { }
    public void removeAt(int index) { }
    public void clearAll() { }
    public void closeEditor() { }
    public void gotoLine(int line) { }
    public void updateItem(int index, String text, boolean withHeader) { }
    public void setBottomBar(int x, int y, int w, int h) { }
    public void setPaintTarget(AppCanvas target) { }
}
