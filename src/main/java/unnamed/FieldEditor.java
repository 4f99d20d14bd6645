package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Form;
public final class FieldEditor extends Form {
    public FieldEditor(Main midlet, String name) { super(name); }
    public FieldEditor(Main midlet) { super(""); }
}
