/*
 * Builds an editing screen for the class-level access flags, this class name and super class name
 * held in the owner's class file, and applies or discards the edits when a command arrives. The
 * constructor turns the flag bitmask into seven checkbox selections. On OK, commandAction rebuilds
 * the bitmask from the checkboxes, writes all three values back and marks the owner unsaved. Both
 * OK and Back return to the owner's main list.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ClassEditForm extends Form implements CommandListener
{
    private Main owner;

    private Command backCommand;
    private Command okCommand;

    private ChoiceGroup flagChoices;
    private TextField nameField;
    private TextField superNameField;

    public ClassEditForm(final Main owner)
    {
        // The title and the two command labels come from Main.localeStrings by numeric key.
        super(Main.localeStrings.getString(157));

        this.owner = owner;

        // The order of these labels fixes the choice indices that both the constructor and
        // commandAction map to flag bits, so reordering them means changing both mappings.
        final String[] flagTexts = new String[]{"public", "final", "super", "interface", "abstract", "annotation", "enum"};
        this.flagChoices = new ChoiceGroup("AccessFlags", ChoiceGroup.MULTIPLE, flagTexts, null);
        this.backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 0);
        this.okCommand = new Command(Main.localeStrings.getString(27), Command.OK, 0);

        // Example: flags 0x21 has bits 0x1 and 0x20 set, so entries 0 (public) and 2 (super) start
        // checked.
        final int flags = this.owner.classFile.getAccessFlags();
        final boolean[] flagSelection = new boolean[this.flagChoices.size()];
        // access flag bits in the order of the choice entries
        if ((flags & 0x1) > 0) {
            flagSelection[0] = true;
        }
        if ((flags & 0x10) > 0) {
            flagSelection[1] = true;
        }
        if ((flags & 0x20) > 0) {
            flagSelection[2] = true;
        }
        if ((flags & 0x200) > 0) {
            flagSelection[3] = true;
        }
        if ((flags & 0x400) > 0) {
            flagSelection[4] = true;
        }
        if ((flags & 0x2000) > 0) {
            flagSelection[5] = true;
        }
        if ((flags & 0x4000) > 0) {
            flagSelection[6] = true;
        }
        this.flagChoices.setSelectedFlags(flagSelection);

        // Both fields accept any text up to 500 characters and are prefilled from the current
        // names.
        this.nameField = new TextField("Name", owner.classFile.getThisClassName(), 500, TextField.ANY);
        this.superNameField = new TextField("Super Class", owner.classFile.getSuperClassName(), 500, TextField.ANY);

        this.append(this.flagChoices);
        this.append(this.nameField);
        this.append(this.superNameField);

        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command == this.okCommand) {
            // The owner is marked unsaved before anything else, even when the values entered equal
            // the current ones.
            this.owner.isSaved = false;
            final boolean[] flagSelection = new boolean[this.flagChoices.size()];
            this.flagChoices.getSelectedFlags(flagSelection);
            // The result starts from zero, so only the seven bits the checkboxes map to can be
            // set, and any other bit in the class's previous flags is not kept.
            int flags = 0;
            for (int i = 0; i < flagSelection.length; i++) {
                if (flagSelection[i]) {
                    // Index i maps to the same bit the constructor tested for entry i, so a form
                    // left unchanged writes those seven bits back as they were.
                    switch (i) {
                        case 0:
                            flags |= 0x1;
                            break;
                        case 1:
                            flags |= 0x10;
                            break;
                        case 2:
                            flags |= 0x20;
                            break;
                        case 3:
                            flags |= 0x200;
                            break;
                        case 4:
                            flags |= 0x400;
                            break;
                        case 5:
                            flags |= 0x2000;
                            break;
                        case 6:
                            flags |= 0x4000;
                            break;
                        default:
                            break;
                    }
                }
            }
            this.owner.classFile.setAccessFlags(flags);
            // The names are passed on as typed, with no check here that they are non-empty or well
            // formed.
            this.owner.classFile.setThisClassName(this.nameField.getString());
            this.owner.classFile.setSuperClassName(this.superNameField.getString());
            this.owner.showMainList();
        }
        else if (command == this.backCommand) {
            // Back leaves the class file and the saved state untouched.
            this.owner.showMainList();
        }
    }

}
