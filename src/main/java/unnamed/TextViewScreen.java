package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Graphics;
public final class TextViewScreen extends AppCanvas {
    public TextViewScreen(MethodEditor editor, String title, String text) { }
    protected void paintContent(Graphics g) { }
}
