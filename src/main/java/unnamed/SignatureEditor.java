package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Form;
public final class SignatureEditor extends Form {
    public SignatureEditor(Main midlet, int accessFlags, String name, String descriptor, byte origin) { super(name); }
    public SignatureEditor(Main midlet) { super(""); }
}
