package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the name of one interface of the class. Changes reach the class file only on OK.
 */
public final class FieldEditor extends Form implements CommandListener
{
  private Main midlet;
  // position in the interfaces list, -1 to add an interface
  private int row;
  private TextField nameField;
  private Command okCommand = new Command(Main.localeStrings.getString(27), Command.OK, 0);
  private Command backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 0);

  /**
   * Edits the interface selected in the interfaces list.
   */
  public FieldEditor(Main midlet, String name)
  {
    this(midlet, name, midlet.interfacesList.getSelectedIndex());
  }

  /**
   * Adds an interface.
   */
  public FieldEditor(Main midlet)
  {
    this(midlet, "", -1);
  }

  private FieldEditor(Main midlet, String name, int row)
  {
    super(Main.localeStrings.getString(242));
    this.midlet = midlet;
    this.row = row;
    nameField = new TextField(Main.localeStrings.getString(9), name, 500, TextField.ANY);
    append(nameField);
    addCommand(okCommand);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == okCommand)
    {
      midlet.isSaved = false;
      ClassFile classFile = midlet.classFile;
      int index = classFile.addConstant(new ClassRef(nameField.getString()));
      // the row shows the name as stored, with dots turned to slashes
      String name = classFile.getClassConstantName(index);
      if (row < 0)
      {
        classFile.addInterface(index);
        midlet.interfacesList.append(name, midlet.icons[11]);
      }
      else
      {
        classFile.setInterface(row, index);
        midlet.interfacesList.set(row, name, midlet.icons[11]);
      }
    }
    midlet.display.setCurrent(midlet.interfacesList);
  }
}
