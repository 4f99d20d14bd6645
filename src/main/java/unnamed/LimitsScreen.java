/*
 * Lets the user set max stack and max locals for the item open in the method editor's canvas. The
 * two numeric fields start from limits[0] and limits[1]. On OK both fields are parsed and stored
 * on that InstructionList. Back, or OK after a successful parse, returns to the editor's empty
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Max stack and max locals of the active item; the next export writes them into the class.
 */
public final class LimitsScreen extends Form implements CommandListener {

    private MethodEditor editor;

    private Command okCommand;
    private Command backCommand;

    private TextField stackField;
    private TextField localsField;

    public LimitsScreen(MethodEditor editor, int[] limits) {
        super(Main.localeStrings.getString(65));
        this.editor = editor;
        stackField = new TextField(Main.localeStrings.getString(144), String.valueOf(limits[0]), 5, TextField.NUMERIC);
        localsField = new TextField(Main.localeStrings.getString(145), String.valueOf(limits[1]), 5, TextField.NUMERIC);
        append(stackField);
        append(localsField);
        okCommand = new Command(Main.localeStrings.getString(27), Command.OK, 0);
        backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 0);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            InstructionList item = editor.methodListCanvas.instructions;
            try {
                // Max stack is parsed into a local first, so a locals field that fails to parse
                // leaves both limits unchanged; assigning maxStack directly would leave it updated
                // on its own.
                int maxStack = Integer.parseInt(stackField.getString());
                item.maxLocals = Integer.parseInt(localsField.getString());
                item.maxStack = maxStack;
            } catch (NumberFormatException e) {
                // a field left empty: the form stays
                return;
            }
        }
        editor.showScreen(MethodEditor.EMPTY);
    }
}
