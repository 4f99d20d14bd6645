package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Read-only, scrollable text under a title (help, details, debug info, one disassembled line).
 * Back goes where the editor's mode says.
 */
public class TextViewScreen extends Form implements CommandListener
{
  private MethodEditor editor;

  public TextViewScreen(MethodEditor editor, String title, String text)
  {
    super(title);
    this.editor = editor;
    append(text);
    addCommand(new Command(Main.localeStrings.getString(29), Command.BACK, 0));
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d)
  {
    back();
  }

  /**
   * Mode 30 is set by Main before Preview and Details; HELP_OP shows help picked from the opcode
   * list.
   */
  void back()
  {
    if (editor.mode == 30)
    {
      editor.midlet.showMainList();
    }
    else if (editor.mode == MethodEditor.HELP_OP)
    {
      editor.showScreen(MethodEditor.OPCODES);
    }
    else
    {
      editor.showScreen(MethodEditor.EMPTY);
    }
  }
}
