package unnamed;

/**
 * Saves the settings away from the UI thread, then says so in place of the waiting message.
 */
public final class WorkerThread extends Thread {

    private MethodEditor editor;

    public WorkerThread(MethodEditor editor) {
        this.editor = editor;
    }

    public void run() {
        EditorSettings.save();
        editor.methodListCanvas.showMessage(Main.localeStrings.getString(138));
    }
}
