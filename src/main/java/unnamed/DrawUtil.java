package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Graphics;
public final class DrawUtil {
    public static void fillPanel(Graphics g, int x, int y, int w, int h, int rgb, int k, boolean flag) { g.setColor(rgb); g.fillRect(x, y, w, h); }
}
