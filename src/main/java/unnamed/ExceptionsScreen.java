/*
 * Edits the exception table of the method editor's current instruction list, keeping list row i
 * paired with table entry i. The caller fills the rows, and each row's text is the entry's catch
 * class or "null". The screen listens both to its own list and to the form it builds for one
 * entry, so Back acts according to which displayable sent it. Remove builds a shorter array and
 * leaves null once the table is empty. The form's OK parses the three offsets, adds the catch
 * class to the pool of the item's class, and then appends or replaces an entry.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * The exception table of the active item, one row per entry (the caller appends the rows).
 * Selecting a row shows its entry in a form that edits it; Add and Remove change the table, which
 * the next export writes into the class.
 */
public final class ExceptionsScreen extends ListScreen implements CommandListener {

    private MethodEditor editor;

    private Command addEntryCommand;
    private Command removeEntryCommand;
    private Command backCommand;
    private Command okCommand;

    private Form form;
    private TextField startField;
    private TextField endField;
    private TextField handlerField;
    private TextField catchField;

    /**
     * Row edited by the form, or -1 when it adds an entry.
     */
    private int row;

    public ExceptionsScreen(MethodEditor editor) {
        super(Main.localeStrings.getString(64), List.IMPLICIT);
        this.editor = editor;
        addEntryCommand = new Command(Main.localeStrings.getString(244), Command.SCREEN, 1);
        removeEntryCommand = new Command(Main.localeStrings.getString(245), Command.SCREEN, 2);
        backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 3);
        okCommand = new Command(Main.localeStrings.getString(27), Command.OK, 0);
        addCommand(addEntryCommand);
        addCommand(removeEntryCommand);
        addCommand(backCommand);
        setCounterMode(1);
        setCommandListener(this);
    }

    private InstructionList item() {
        return editor.methodListCanvas.instructions;
    }

    /**
     * A null table counts as zero entries; removing the last entry leaves the table in this state.
     */
    private int size() {
        return item().exceptionTable == null ? 0 : item().exceptionTable.length;
    }

    public void commandAction(Command c, Displayable d) {
        // Back from the form returns to this list; Back from the list leaves for the editor's
        // empty screen.
        if (c == backCommand) {
            if (d == form)
                editor.display.setCurrent(this);
            else
                editor.showScreen(MethodEditor.EMPTY);
        } else if (c == ListScreen.selectCommand) {
            // getSelectedIndex is -1 on an empty list, and then nothing is opened.
            if (getSelectedIndex() >= 0)
                showForm(getSelectedIndex());
        } else if (c == addEntryCommand) {
            showForm(-1);
        } else if (c == removeEntryCommand) {
            int i = getSelectedIndex();
            if (i >= 0) {
                // Example: with three entries and i = 1, entry 0 is copied first, then entry 2
                // moves into slot 1, giving two entries. Deleting row i afterwards keeps rows and
                // entries at the same indices.
                ExceptionEntry[] table = new ExceptionEntry[size() - 1];
                System.arraycopy(item().exceptionTable, 0, table, 0, i);
                System.arraycopy(item().exceptionTable, i + 1, table, i, table.length - i);
                item().exceptionTable = table.length == 0 ? null : table;
                delete(i);
            }
        } else if (c == okCommand) {
            store();
        }
    }

    /**
     * The entry of a row (or a new one at -1) in a form.
     */
    private void showForm(int row) {
        this.row = row;
        // A new entry starts with all offsets at 0.
        ExceptionEntry e = row < 0 ? new ExceptionEntry(0, 0, 0, 0) : item().exceptionTable[row];
        form = new Form(Main.localeStrings.getString(139));
        startField = new TextField(Main.localeStrings.getString(140), String.valueOf(e.startPc), 10, TextField.NUMERIC);
        endField = new TextField(Main.localeStrings.getString(141), String.valueOf(e.endPc), 10, TextField.NUMERIC);
        handlerField = new TextField(Main.localeStrings.getString(142), String.valueOf(e.handlerPc), 10, TextField.NUMERIC);
        // The row text serves as the catch class name, so an existing entry is edited under the
        // name it shows.
        catchField = new TextField(Main.localeStrings.getString(143), row < 0 ? "null" : getString(row), 500, TextField.ANY);
        form.append(startField);
        form.append(endField);
        form.append(handlerField);
        form.append(catchField);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        editor.display.setCurrent(form);
    }

    /**
     * Puts the form's entry in the table: the catch class goes into the pool of the item's class,
     * "null" (or nothing) catches any.
     */
    private void store() {
        ExceptionEntry e;
        try {
            // The fields are NUMERIC, so parseInt can fail only on empty text; in that case the
            // form stays open unchanged.
            e = new ExceptionEntry(Integer.parseInt(startField.getString()), Integer.parseInt(endField.getString()),
                Integer.parseInt(handlerField.getString()), 0);
        } catch (NumberFormatException x) {
            // a field left empty: the form stays
            return;
        }
        String name = catchField.getString().trim();
        if (name.length() > 0 && !name.equals("null")) {
            Main midlet = editor.midlet;
            // addConstant works on the loaded class file, so the item's own class is loaded first
            // when another one is current; the value it returns becomes the catch type.
            if (!item().className.equals(midlet.currentPath))
                midlet.loadClassFile(item().className);
            e.catchType = midlet.classFile.addConstant(new ClassRef(name));
        } else {
            // Any blank catch name is shown as "null", matching catch type 0.
            name = "null";
        }
        if (row < 0) {
            // The new entry goes at the end of the table, and its row is appended and selected, so
            // both keep the same order.
            ExceptionEntry[] table = new ExceptionEntry[size() + 1];
            if (size() > 0)
                System.arraycopy(item().exceptionTable, 0, table, 0, size());
            table[table.length - 1] = e;
            item().exceptionTable = table;
            setSelectedIndex(append(name, editor.midlet.icons[10]), true);
        } else {
            // Editing replaces the entry in place and rewrites its row text.
            item().exceptionTable[row] = e;
            set(row, name, editor.midlet.icons[10]);
        }
        // In both cases the form is closed and the list is shown again.
        editor.display.setCurrent(this);
    }
}
