package unnamed;
// SKELETON: replaced by the real implementation
public final class WorkerThread extends Thread {
    public WorkerThread(MethodEditor editor) { }
}
