package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Displayable;
public final class ClassBrowser extends ListScreen {
    public String path = "";
    public ClassBrowser(Main midlet) { super("Files", 3); }
    public static Displayable restore(ClassBrowser browser) { return browser; }
}
