package unnamed;
// SKELETON: replaced by the real implementation
public final class ToolsScreen extends ListScreen {
    public ToolsScreen(MethodEditor editor) { super("", 3); }
}
