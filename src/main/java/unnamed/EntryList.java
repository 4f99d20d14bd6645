package unnamed;
// SKELETON: replaced by the real implementation
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
public final class EntryList extends AppCanvas {
    public int fromTop, matchCount;
    public Rows poolEntries = new Rows();
    public static final class Rows { public Vector items = new Vector(); public int[] indices = new int[0]; public int currentIndex() { return 0; } public void select(int column, int row) { } }
    public EntryList(PoolEntryEditor editor, Vector entries) { }
    protected void paintContent(Graphics g) { }
}
