/*
 * Offers seven file tools as rows of a list and runs the chosen one on paths the user types. The
 * rotate row acts at once by flipping the shared rotation flag. Every other row goes through
 * showForm, which sets the form and fields that commandAction and run read later, so showForm must
 * run before OK can be handled. run calls FileUtil and then judges success by checking, through
 * the file connection API, whether paths exist afterwards. The result is shown as a message on the
 * list.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * File tools on typed paths (a folder path ends with '/'), the CRC32 of a file, and the rotated
 * display. Each result is shown as a message on the list.
 */
public final class ToolsScreen extends ListScreen implements CommandListener {

    // rows
    private static final int NEW_FOLDER = 0;
    private static final int NEW_FILE = 1;
    private static final int DELETE = 2;
    private static final int RENAME = 3;
    private static final int COPY = 4;
    private static final int CRC = 5;
    private static final int ROTATE = 6;

    /**
     * Label keys are indexed by the row constants above, so their order must match those
     * constants; showForm reuses the same entry as the form title.
     */
    private static final int[] LABELS = {106, 108, 109, 110, 111, 112, 113};

    private MethodEditor editor;

    private Command backCommand;
    private Command okCommand;

    private Form form;
    private TextField pathField;
    private TextField secondField;

    /**
     * Tool of the form shown.
     */
    private int tool;

    public ToolsScreen(MethodEditor editor) {
        super(Main.localeStrings.getString(86), List.IMPLICIT);
        this.editor = editor;
        for (int i = 0; i < LABELS.length; i++)
            append(Main.localeStrings.getString(LABELS[i]), null);
        backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 0);
        // okCommand is only added to the forms, never to the list, so OK can only arrive from a
        // form.
        okCommand = new Command(Main.localeStrings.getString(27), Command.OK, 0);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // Back from a form returns to this list, and Back from the list leaves the tools.
            if (d == form)
                editor.display.setCurrent(this);
            else
                editor.showScreen(MethodEditor.EMPTY);
        } else if (c == ListScreen.selectCommand) {
            tool = getSelectedIndex();
            // Rotation needs no form: the flag is flipped and onShow runs again before the message
            // is shown.
            if (tool == ROTATE) {
                AppCanvas.rotated = !AppCanvas.rotated;
                onShow();
                showMessage(Main.localeStrings.getString(AppCanvas.rotated ? 136 : 137));
            } else {
                showForm();
            }
        } else if (c == okCommand) {
            // The list is made current first, so the message appears on it; tools without a second
            // field pass null.
            editor.display.setCurrent(this);
            showMessage(run(pathField.getString(), secondField == null ? null : secondField.getString()));
        }
    }

    /**
     * The path of the tool, starting from the folder of the loaded class; rename asks for the
     * new name and copy for the target too.
     */
    private void showForm() {
        form = new Form(Main.localeStrings.getString(LABELS[tool]));
        pathField = new TextField(Main.localeStrings.getString(125), editor.midlet.currentDir, 500, TextField.ANY);
        form.append(pathField);
        // The field is reset on each form so that, for example, a rename field left from an
        // earlier form is not read by a later delete.
        secondField = null;
        if (tool == RENAME)
            secondField = new TextField(Main.localeStrings.getString(126), "", 500, TextField.ANY);
        if (tool == COPY)
            secondField = new TextField(Main.localeStrings.getString(127), editor.midlet.currentDir, 500, TextField.ANY);
        if (secondField != null)
            form.append(secondField);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        editor.display.setCurrent(form);
    }

    /**
     * Runs the tool and says how it went.
     */
    private String run(String path, String second) {
        // A path is treated as a folder only when it ends with '/'.
        boolean folder = path.endsWith("/");
        boolean done;
        switch (tool) {
        case NEW_FOLDER:
            FileUtil.createDir(path);
            // Success only means the path exists afterwards, so a path that already existed also
            // reports success.
            done = exists(path);
            break;
        case NEW_FILE:
            FileUtil.createFile(path);
            done = exists(path);
            break;
        case DELETE:
            // Delete succeeds only if the path existed before and is gone after, so deleting a
            // missing path reports failure.
            done = exists(path);
            if (folder)
                FileUtil.deleteDir(path);
            else
                FileUtil.deleteFile(path);
            done = done && !exists(path);
            break;
        case RENAME:
            done = exists(path);
            FileUtil.renameFile(path, second);
            // The new name is resolved in the source's parent folder, and the search starts one
            // character before the end so a folder's trailing '/' is skipped. For example,
            // "e/tools/Copy.class" gives index 7, so the target is "e/tools/" plus the new name. A
            // path with no '/' gives -1 + 1 = 0, leaving the new name alone.
            done = done && !exists(path) && exists(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1) + second);
            break;
        case COPY:
            if (folder)
                FileUtil.copyDir(path, second);
            else
                FileUtil.copyFile(path, second);
            // Copy is judged only by whether the target exists, so a target that was already there
            // also counts.
            done = exists(second);
            break;
        // Only CRC reaches this branch, because ROTATE never calls run; an unreadable file gives
        // null data and the failure message.
        default:
            byte[] data = FileUtil.readFile(path);
            done = data != null;
            if (!done)
                break;
            Crc32 crc = new Crc32();
            crc.update(data, 0, data.length);
            String hex = Long.toString(crc.getValue(), 16);
            // The hex is left-padded to eight digits; for example, hex "1a2b" takes the prefix
            // "0000".
            return Main.localeStrings.getString(112) + " " + path + ": " + "00000000".substring(hex.length()) + hex;
        }
        return Main.localeStrings.getString(done ? 128 : 129) + path;
    }

    private static boolean exists(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path);
            boolean exists = fc.exists();
            fc.close();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }
}
