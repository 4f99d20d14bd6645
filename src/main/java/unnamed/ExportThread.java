package unnamed;
// SKELETON: replaced by the real implementation
public final class ExportThread extends Thread {
    public ExportThread(MethodEditor editor, int[] items) { }
}
