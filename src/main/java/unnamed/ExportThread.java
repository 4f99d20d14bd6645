package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * Assembles items back into their classes away from the UI thread. A failure is shown and the
 * next item goes on.
 */
public final class ExportThread extends Thread {

    private MethodEditor editor;
    private int[] items;

    public ExportThread(MethodEditor editor, int[] items) {
        this.editor = editor;
        this.items = items;
    }

    public void run() {
        for (int i = 0; i < items.length; i++) {
            try {
                editor.importMethod(items[i]);
            } catch (Exception e) {
                String message = e.getMessage();
                editor.midlet.showAlert(Main.localeStrings.getString(154), message == null ? e.toString() : message,
                    null, AlertType.ERROR);
            }
        }
    }
}
