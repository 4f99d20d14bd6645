package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Form;
public final class LimitsScreen extends Form {
    public LimitsScreen(MethodEditor editor, int[] limits) { super(""); }
}
