package unnamed;
// SKELETON: replaced by the real implementation
public final class ExceptionsScreen extends ListScreen {
    public ExceptionsScreen(MethodEditor editor) { super("", 3); }
}
