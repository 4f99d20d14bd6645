package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Graphics;
public final class ValueEditScreen extends AppCanvas {
    public ValueEditScreen(PoolEntryEditor editor, String text) { }
    protected void paintContent(Graphics g) { }
}
