package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Form;
public final class MethodInfoForm extends Form {
    public MethodInfoForm(Main midlet, int accessFlags, String name, String descriptor) { super(name); }
    public MethodInfoForm(Main midlet) { super(""); }
}
