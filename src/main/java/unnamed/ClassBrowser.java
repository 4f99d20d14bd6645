package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * File browser over the JSR-75 roots. As the start screen it opens class files; opened from the
 * editor (Main.returnToEditor set) it picks a method file for MethodEditor.loadMethodFile.
 */
public final class ClassBrowser extends ListScreen implements CommandListener
{
  /**
   * The folder shown, e.g. "e:/dir/"; "" is the list of roots.
   */
  public String path;

  private Main midlet;
  private boolean picking;
  private Command openCommand = new Command(Main.localeStrings.getString(62), Command.OK, 0);
  private Command backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 0);

  public ClassBrowser(Main midlet)
  {
    super("", List.IMPLICIT);
    this.midlet = midlet;
    picking = midlet.returnToEditor;
    path = picking ? EditorSettings.savedPath : "";
    setSelectCommand(openCommand);
    addCommand(backCommand);
    setCommandListener(this);
    list();
  }

  /**
   * Shown by Main in place of the start screen once a class was opened from it: the folder is
   * listed again, so files saved meanwhile appear.
   */
  public static Displayable restore(ClassBrowser browser)
  {
    browser.list();
    return browser;
  }

  /**
   * Fills the rows with the roots or the entries of path. Folder and root names end with '/'.
   */
  private void list()
  {
    deleteAll();
    setTitle(path.length() == 0 ? "/" : path);
    try
    {
      if (path.length() == 0)
      {
        for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements(); )
        {
          append((String) e.nextElement(), midlet.icons[8]);
        }
      }
      else
      {
        FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
        try
        {
          for (Enumeration e = fc.list(); e.hasMoreElements(); )
          {
            String name = (String) e.nextElement();
            append(name, midlet.icons[name.endsWith("/") ? 0 : 1]);
          }
        }
        finally
        {
          fc.close();
        }
      }
    }
    catch (Exception e)
    {
      midlet.showAlert(Main.localeStrings.getString(154), e.getMessage(), null, AlertType.ERROR);
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == openCommand)
    {
      String name = getString(getSelectedIndex());
      if (name.endsWith("/"))
      {
        path += name;
        list();
      }
      else if (picking)
      {
        midlet.returnToEditor = false;
        midlet.controller.loadMethodFile(path + name);
      }
      else if (midlet.loadClassFile(path + name))
      {
        midlet.showingStart = true;
        midlet.showMainList();
      }
    }
    else if (c == backCommand)
    {
      if (picking)
      {
        midlet.returnToEditor = false;
        midlet.controller.showScreen(MethodEditor.EMPTY);
      }
      else if (path.length() > 0)
      {
        // "e:/dir/" goes up to "e:/", and a root to the list of roots
        path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
        list();
      }
    }
  }
}
