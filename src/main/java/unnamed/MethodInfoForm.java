package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the access flags, name and descriptor of a field. SignatureEditor reuses it for
 * methods. Changes reach the class file only on OK.
 */
public class MethodInfoForm extends Form implements CommandListener
{
  private static final String[] FIELD_FLAG_NAMES = {"public", "private", "protected", "static", "final", "volatile", "transient", "synthetic", "enum"};
  private static final int[] FIELD_FLAG_BITS = {0x1, 0x2, 0x4, 0x8, 0x10, 0x40, 0x80, 0x1000, 0x4000};

  Main midlet;
  // member index in the class, -1 to add a member
  int index;

  private int[] flagBits;
  private ChoiceGroup flagChoices;
  private TextField nameField;
  private TextField descriptorField;
  private Command okCommand = new Command(Main.localeStrings.getString(27), Command.OK, 0);
  private Command backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 0);

  /**
   * Edits the field selected in the fields list.
   */
  public MethodInfoForm(Main midlet, int accessFlags, String name, String descriptor)
  {
    this(midlet, 121, FIELD_FLAG_NAMES, FIELD_FLAG_BITS, accessFlags, name, descriptor, midlet.fieldsList.getSelectedIndex());
  }

  /**
   * Adds a field.
   */
  public MethodInfoForm(Main midlet)
  {
    this(midlet, 121, FIELD_FLAG_NAMES, FIELD_FLAG_BITS, 0, "", "", -1);
  }

  /**
   * flagNames[i] is the choice for the access flag bit flagBits[i]. Bits without a choice are
   * cleared on OK.
   */
  MethodInfoForm(Main midlet, int title, String[] flagNames, int[] flagBits, int accessFlags, String name, String descriptor, int index)
  {
    super(Main.localeStrings.getString(title));
    this.midlet = midlet;
    this.index = index;
    this.flagBits = flagBits;
    flagChoices = new ChoiceGroup(Main.localeStrings.getString(11), ChoiceGroup.MULTIPLE, flagNames, null);
    for (int i = 0; i < flagBits.length; i++)
    {
      flagChoices.setSelectedIndex(i, (accessFlags & flagBits[i]) != 0);
    }
    nameField = new TextField(Main.localeStrings.getString(9), name, 500, TextField.ANY);
    descriptorField = new TextField(Main.localeStrings.getString(10), descriptor, 500, TextField.ANY);
    append(flagChoices);
    append(nameField);
    append(descriptorField);
    addCommand(okCommand);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d)
  {
    if (c == okCommand)
    {
      int flags = 0;
      for (int i = 0; i < flagBits.length; i++)
      {
        if (flagChoices.isSelected(i)) flags |= flagBits[i];
      }
      store(flags, nameField.getString(), descriptorField.getString());
    }
    else
    {
      back();
    }
  }

  /**
   * Writes the member to the class and returns to its list.
   */
  void store(int flags, String name, String descriptor)
  {
    midlet.isSaved = false;
    ClassFile classFile = midlet.classFile;
    int nameIndex = classFile.addConstant(new Utf8Info(name));
    int descriptorIndex = classFile.addConstant(new Utf8Info(descriptor));
    if (index < 0)
    {
      classFile.addField(new FieldInfo(flags, nameIndex, descriptorIndex, 0, null));
    }
    else
    {
      classFile.setFieldInfo(index, flags, nameIndex, descriptorIndex);
    }
    midlet.populateFieldsList();
    back();
  }

  void back()
  {
    midlet.display.setCurrent(midlet.fieldsList);
  }
}
