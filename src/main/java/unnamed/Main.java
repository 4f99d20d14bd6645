/*
 * A MIDlet that opens a class file from the device file system, parses it into a ClassFile and
 * lets the user browse and change its constant pool, interfaces, fields and methods through list
 * screens. commandAction dispatches each command first on the command (save, reset) and then on
 * the screen it came from, sharing classFile, currentPath, filter and the isSaved flag across all
 * screens. loadClassFile must succeed before the list screens open, since they read classFile
 * directly. Opening a method disassembles its code into an InstructionList on the MethodEditor
 * canvas. Saving serializes the ClassFile, runs it through the preverifier and writes the result
 * back, writing the unverified bytes instead if that step throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import QuangVinh.Preverify.ClassReader;
import QuangVinh.Preverify.PreverifyWriter;

/**
 * Acts as both the MIDlet and the single CommandListener for the main, interfaces, fields,
 * methods, filter and search screens.
 */
public class Main extends MIDlet
  implements CommandListener
{
  
  /**
   * Static initializers run in textual order, so LOCALE is read before the language file path is
   * built from it; for example "en-US" gives "/res/en-US.lang". The instance commands below depend
   * on localeStrings being ready.
   */
  public static final String LOCALE = System.getProperty("microedition.locale");  
  public static final LocaleStrings localeStrings = new LocaleStrings("/res/" + LOCALE + ".lang");
  
  // GUI screens
  public Display display = Display.getDisplay(this);
  /**
   * Its five rows are built in the constructor in the order pool, interfaces, fields, methods,
   * filter, and commandAction relies on that order when it branches on the selected index.
   */
  private ListScreen mainList;
  private Form pathForm;
  private Form searchForm;
  private TextField pathField;
  private TextField searchField;

  // commands
  private Command okCommand = new Command(localeStrings.getString(27), Command.OK, 0);
  /**
   * The last Command argument is the priority, which orders the SCREEN commands within each menu.
   */
  private Command saveCommand = new Command(localeStrings.getString(67), Command.SCREEN, 0);
  private Command infoCommand = new Command(localeStrings.getString(63), Command.SCREEN, 1);
  private Command detailsCommand = new Command(localeStrings.getString(131), Command.SCREEN, 2);
  private Command resetCommand = new Command(localeStrings.getString(117), Command.SCREEN, 3);
  private Command previewCommand = new Command(localeStrings.getString(66), Command.SCREEN, 4);
  private Command clearCommand = new Command(localeStrings.getString(158), Command.SCREEN, 5);
  private Command backCommand = new Command(localeStrings.getString(29), Command.BACK, 0);

  // interfaces screen
  public ListScreen interfacesList;
  private Command editInterfaceCommand = new Command(localeStrings.getString(243), Command.OK, 0);
  private Command addInterfaceCommand = new Command(localeStrings.getString(244), Command.SCREEN, 1);
  private Command removeInterfaceCommand = new Command(localeStrings.getString(245), Command.SCREEN, 2);

  // fields screen
  public ListScreen fieldsList;
  private Command editFieldCommand = new Command(localeStrings.getString(63), Command.OK, 0);
  private Command addFieldCommand = new Command(localeStrings.getString(70), Command.SCREEN, 1);
  private Command removeFieldCommand = new Command(localeStrings.getString(71), Command.SCREEN, 2);

  // methods screen
  public ListScreen methodsList;
  private Command openMethodCommand = new Command(localeStrings.getString(62), Command.OK, 0);
  private Command editMethodCommand = new Command(localeStrings.getString(63), Command.SCREEN, 1);
  private Command addMethodCommand = new Command(localeStrings.getString(68), Command.SCREEN, 2);
  private Command removeMethodCommand = new Command(localeStrings.getString(69), Command.SCREEN, 3);
  private Command searchCommand = new Command(localeStrings.getString(118), Command.SCREEN, 4);
  private Command findNextCommand = new Command(localeStrings.getString(119), Command.SCREEN, 5);
  
  // icons loaded from the resource bundle
  public Image[] icons;
    
  public String clipboard = "";
  public boolean returnToEditor;
  public ClassBrowser startScreen;
  public MethodEditor controller; 
   
  /**
   * When true, methodsList shows only some methods, and a row index must be translated through
   * filter.map before it is used as a method index.
   */
  public boolean filterEnabled;
  public boolean methodsViewActive;
  /**
   * Drives the "*" prefix on the main list title through updateTitleMarker. Removals clear it, and
   * both a load and a successful save set it.
   */
  public boolean isSaved = true;
  
  public ItemFilter filter;
  
  /**
   * The method index resolved by the last open, edit or remove on the methods screen, read by
   * other classes through the static getSelectedIndex.
   */
  private int selectedIndex;
  /**
   * Size in bytes of the file on disk after the last load or save, compared with the new data
   * length in saveClassFile.
   */
  private int fileSize;
  
  // class data
  public ClassFile classFile;
  public String currentPath = "";  
  public String currentDir = "";  
  
  // editor data
  private String searchText = "";
  private ChoiceGroup searchModeGroup;
  /**
   * Index of the chosen search option: 1 scans upward, 2 starts the first search from row 0, and
   * any other value scans downward from the current row.
   */
  private int searchMode = 0;
  public boolean dataChanged;
  public boolean showingStart;
  
  /**
   * The unverified serialized class from the last save attempt, written instead of the preverified
   * bytes when preverification or its write throws.
   */
  private byte[] savedBytes;
  private int savedLength;


  /**
   * Order matters here: settings load first, and icons must be filled before the list screens are
   * built, because those screens take icons 3 to 11.
   */
  public Main()
  {
    EditorSettings.load();

    // load icons from the resource bundle
    icons = new Image[12];
    for (int i=0; i < icons.length; i++)
    {
      // Resource entries 10 to 21 hold the twelve icons in array order.
      byte[] item = loadResource(i + 10);
      icons[i] = Image.createImage(item, 0, item.length);
    }

    // create editor forms and screens
    startScreen = new ClassBrowser(this);
    controller = new MethodEditor(this);
       
    // main editor screen
    mainList = new ListScreen("Main", List.IMPLICIT, 
    new String[] {
        localeStrings.getString(120),
        localeStrings.getString(242),
        localeStrings.getString(121),
        localeStrings.getString(122),
        localeStrings.getString(123)},
    new Image[] {icons[3], icons[11], icons[4], icons[5], icons[6]});
    mainList.setSelectCommand(okCommand);
    mainList.addCommand(saveCommand);
    mainList.addCommand(infoCommand);
    mainList.addCommand(detailsCommand);   
    // setKeyCommand returns the command it binds, so reset is both put in the menu and bound to
    // key code 10 on this list.
    mainList.addCommand(mainList.setKeyCommand(10, resetCommand));
    mainList.addCommand(previewCommand);
    mainList.addCommand(clearCommand);
    mainList.addCommand(backCommand);
    mainList.setCommandListener(this);   
    
  // interfaces 
    interfacesList =  new ListScreen(localeStrings.getString(242), List.IMPLICIT);
    interfacesList.setSelectCommand(editInterfaceCommand);
    interfacesList.addCommand(saveCommand);
    interfacesList.addCommand(addInterfaceCommand);
    interfacesList.addCommand(removeInterfaceCommand);
    interfacesList.addCommand(interfacesList.setKeyCommand(10, resetCommand));
    interfacesList.addCommand(backCommand);
    interfacesList.setCommandListener(this);
    interfacesList.setCounterMode(1);
    interfacesList.setTitleIcon(icons[3]);    
    
    // fields
    fieldsList =  new ListScreen(localeStrings.getString(61), List.IMPLICIT);
    fieldsList.setSelectCommand(editFieldCommand);
    fieldsList.addCommand(saveCommand);
    fieldsList.addCommand(addFieldCommand);
    fieldsList.addCommand(removeFieldCommand);
    fieldsList.addCommand(fieldsList.setKeyCommand(10, resetCommand));
    fieldsList.addCommand(fieldsList.setKeyCommand(8, searchCommand));
    fieldsList.addCommand(fieldsList.setKeyCommand(0, findNextCommand));
    fieldsList.addCommand(backCommand);
    fieldsList.setCommandListener(this);
    fieldsList.setCounterMode(1);
    fieldsList.setTitleIcon(icons[3]);    
         
    // methods
    methodsList =  new ListScreen(localeStrings.getString(60), List.IMPLICIT);
    methodsList.setSelectCommand(openMethodCommand);
    methodsList.addCommand(saveCommand);
    methodsList.addCommand(editMethodCommand);
    methodsList.addCommand(addMethodCommand);
    methodsList.addCommand(removeMethodCommand);
    methodsList.addCommand(methodsList.setKeyCommand(10, resetCommand));
    methodsList.addCommand(methodsList.setKeyCommand(8, searchCommand));
    methodsList.addCommand(methodsList.setKeyCommand(0, findNextCommand));
    methodsList.addCommand(backCommand);
    methodsList.setCommandListener(this);
    methodsList.setCounterMode(1);
    
  }

  /**
   * The marker is refreshed before the list is shown so that the title matches isSaved after edits
   * made on other screens.
   */
  public final void showMainList()
  {
    updateTitleMarker();
    display.setCurrent(mainList);
  }

  /**
   * Adds or strips at most one leading "*". For example, "A.class" with isSaved false becomes
   * "*A.class", calling again leaves it unchanged, and after a save it returns to "A.class".
   */
  private void updateTitleMarker()
  {
    String title = mainList.getTitle();
    if (isSaved)
    {
      if (title.startsWith("*"))
      {
        mainList.setTitle(title.substring(1));
      }
    }
    else if (!title.startsWith("*"))
    {
      mainList.setTitle("*" + title);
    }
  }

  /**
   * main.res is a run of records, each a signed 16-bit big-endian length followed by that many
   * bytes. The loop counts records and skips each one until it reaches index; for index 2 it skips
   * records 0 and 1 and then reads record 2. The result is null when the index is past the last
   * record or when any exception occurs.
   */
  public static byte[] loadResource(int index)
  {
    byte[] result = null;
    InputStream is = null;
    DataInputStream in = null;
    try
    {
      is = Class.forName("unnamed.Main").getResourceAsStream("/res/main.res");
      in = new DataInputStream(is);
      for (int i=0; in.available() > 0; i++)
      {
        if (i == index)
        {
          result = new byte[in.readShort()];
          in.readFully(result);
          break;
        }
        in.skip(in.readShort());
      }
      is.close();
      in.close();
    }
    catch (Exception e)
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException ex) {}
      }
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ex) {}
      }
    }
    return result;
  }

  /**
   * Creates a form with search settings.
   */
  private void showSearchForm()
  {
    searchForm = new Form(localeStrings.getString(124));
    searchField = new TextField("", searchText, 500, TextField.ANY);
    searchForm.append(searchField);
    searchModeGroup = new ChoiceGroup(localeStrings.getString(37), ChoiceGroup.EXCLUSIVE);
    searchModeGroup.append(localeStrings.getString(38), null);
    searchModeGroup.append(localeStrings.getString(39), null);
    searchModeGroup.append(localeStrings.getString(40), null);
    searchModeGroup.setSelectedIndex(searchMode, true);
    searchForm.append(searchModeGroup);
    searchForm.addCommand(okCommand);
    searchForm.addCommand(backCommand);
    searchForm.setCommandListener(this);
    display.setCurrent(searchForm);
  }
  
  /**
   * A linear, case-sensitive substring scan that stops at the first match or when i leaves the
   * range from 0 to the item count. For items "a", "b", "ab" with text "a", start 1 and mode 0,
   * row 1 fails and row 2 is selected. With no match the selection stays where it was, but the
   * list is still shown. Empty text returns before the display changes.
   */
  private void searchList(ListScreen list, String text, int start, int increment)
  {
    if (text.length() == 0) return;

    // mode 1 searches upwards, any other mode downwards
    for (int i=start; i >= 0 && i < list.getItemCount(); )
    {
      String item = list.getString(i);
      if (item.indexOf(text) >= 0)
      {
        list.setSelectedIndex(i, true);
        break;
      }
      if (increment == 1) i--; else i++;
    }
    display.setCurrent(list);
  }
  
  // required MIDlet methods

  protected void startApp()
  {
    // MIDP also calls startApp when resuming from a pause, so a resume returns to the class
    // browser.
    display.setCurrent(startScreen);
  }

  protected void pauseApp()
  {
  }

  /**
   * Settings are saved on every exit. scratchText is updated only when the item returned for -1
   * has an empty class name.
   */
  protected void destroyApp(boolean unconditional)
  {
    if (controller.methodListCanvas.getItem(-1).className.equals(""))
    {
      EditorSettings.scratchText = controller.methodListCanvas.getItem(-1).getText();
    }
    EditorSettings.save();
  }
  
  
  /**
   * Handles the action performed.
   */
  
  public void commandAction(Command c, Displayable d)
  {
    // actions used in all screens
    
    // Save command
    if (c == saveCommand)
    {
      // Save and reset are matched before the screen checks, so they work from any screen that
      // carries them. Save always writes to the path of the loaded file.
      saveClassFile(currentPath);
      updateTitleMarker();
      return;
    }
    // reset command
    if (c == resetCommand)
    {
      controller.showScreen(MethodEditor.EMPTY);
      return;
    }
    
    // main editor list screen

    if (d == mainList)
    {
      // okCommand is the select command of mainList, so choosing a row arrives here.
      if (c == okCommand)
      {
        int index = mainList.getSelectedIndex();
        if (index == 0) // Pool
        {
          new PoolEntryEditor(this, classFile.getConstantPoolStrings());
          return;
        }
        else if (index == 1) // Interfaces
        {
          populateInterfacesList();
          display.setCurrent(interfacesList);
          return;
        }
        else if (index == 2) // Fields
        {
          populateFieldsList();
          display.setCurrent(fieldsList);
          return;
        }
        else if (index == 3) // Methods
        {
          // This branch does not return; control falls through the if-chain to the
          // display.setCurrent(methodsList) at the end of the method.
          populateMethodsList();
        }
        else if (index == 4) // filter form
        {
          // A fresh form is built each time, prefilled with the last filter path from
          // EditorSettings.
          pathForm = new Form(localeStrings.getString(74));
          pathField = new TextField(localeStrings.getString(36), EditorSettings.defaultPath, 500, TextField.ANY);
          pathForm.append(pathField);
          pathForm.addCommand(okCommand);
          pathForm.addCommand(backCommand);
          pathForm.setCommandListener(this);
          display.setCurrent(pathForm);
          return;
        }
        else return;
      }

      else if (c == previewCommand)
      {
        controller.mode = 30;
        // The text comes from resource 7 when the locale starts with "zh" and from resource 8
        // otherwise, decoded by StringUtil.fromBytes.
        display.setCurrent(new TextViewScreen(controller, localeStrings.getString(163), StringUtil.fromBytes(loadResource(LOCALE.startsWith("zh") ? 7 : 8))));
        return;
      }
      else if (c == infoCommand)
      {
        display.setCurrent(new ClassEditForm(this));
        return;
      }
      else if (c == detailsCommand)
      {
        controller.mode = 30;
        // Builds one report line per class property, each a localized label followed by its value,
        // and then lists SourceFile and InnerClasses attributes indented below.
        StringBuffer sb = new StringBuffer();
        sb.append(localeStrings.getString(232) + classFile.getMajorVersion() + "\n");
        sb.append(localeStrings.getString(231) + classFile.getMinorVersion() + "\n");
        sb.append(localeStrings.getString(233) + classFile.getConstantPoolCount() + "\n");
        sb.append(localeStrings.getString(234) + describeAccessFlags(classFile.getAccessFlags()) + "\n");
        sb.append(localeStrings.getString(235) + classFile.getThisClassName() + "\n");
        sb.append(localeStrings.getString(236) + classFile.getSuperClassName() + "\n");
        String[] interfaces = classFile.getInterfaceNames();
        sb.append(localeStrings.getString(237) + interfaces.length + "; " + StringUtil.join(interfaces) + "\n");
        sb.append(localeStrings.getString(238) + classFile.getFieldCount() + "\n");
        sb.append(localeStrings.getString(239) + classFile.getMethodCount() + "\n");
        sb.append(localeStrings.getString(240) + classFile.getAttributeCount() + "\n");
        Attribute[] atts = classFile.getAttributes();
        // Ensures the inner classes heading appears once even when the class has several
        // InnerClasses attributes.
        boolean titleEmitted = false;
        for (int i=0; i < atts.length; i++)
        {
          Attribute att = atts[i];
          if (att instanceof SourceFileAttribute)
          {
            sb.append(" " + localeStrings.getString(251) + classFile.getUtf8(((SourceFileAttribute)att).sourceFileIndex) + "\n");
          }
          else if (att instanceof InnerClassesAttribute)
          {
            if (!titleEmitted)
            {
              titleEmitted = true;
              sb.append(" " + localeStrings.getString(252) +"\n");
            }
            InnerClassEntry[] icl = ((InnerClassesAttribute)att).entries;
            for (int j=0; j < icl.length; j++)
            {
              InnerClassEntry entry = icl[j];
              // In an InnerClasses entry a zero index means the item is absent, so an empty string
              // is printed rather than looking up constant pool entry 0.
              sb.append("  " + localeStrings.getString(253) + (entry.innerClassIndex == 0 ? "" : classFile.getClassConstantName(entry.innerClassIndex)) + "\n");
              sb.append("   " + localeStrings.getString(254) + (entry.outerClassIndex == 0 ? "" : classFile.getClassConstantName(entry.outerClassIndex)) + "\n");
              sb.append("   " + localeStrings.getString(255) + (entry.nameIndex == 0 ? "" : classFile.getUtf8(entry.nameIndex)) + "\n");
              sb.append("   " + localeStrings.getString(256) + describeAccessFlags(entry.accessFlags) + "\n");
            }
          }
        }
        display.setCurrent(new TextViewScreen(controller, localeStrings.getString(156), sb.toString()));
        return;
      }
      else if (c == clearCommand)
      {
        // Emptying currentPath means the next loadClassFile reads the file again, even one with
        // the same path. Reusing the back branch returns to the class browser.
        classFile = null;
        currentPath = "";
        currentDir = "";
        System.gc();
        commandAction(backCommand, mainList);
        return;
      }
      else if (c == backCommand)
      {
        // showingStart chooses between restoring the browser's earlier state through
        // ClassBrowser.restore and showing startScreen as it stands.
        if (showingStart)
        {
          display.setCurrent(ClassBrowser.restore(startScreen));
        }
        else
        {
          display.setCurrent(startScreen);
        }
        return;
      }
      else return;
    }

    // interfaces list screen

    else if (d == interfacesList)
    {
      if (c == editInterfaceCommand)
      {
        // Interface names are edited with FieldEditor, which gets the selected name here and no
        // name when adding.
        display.setCurrent(new FieldEditor(this, interfacesList.getString(interfacesList.getSelectedIndex())));
        return;
      }
      else if (c == addInterfaceCommand)
      {
        display.setCurrent(new FieldEditor(this));
        return;
      }
      else if (c == removeInterfaceCommand)
      {
        // The guard keeps delete from running on an empty list. The class model and the list lose
        // the same index, which keeps rows and interface indices aligned.
        if (interfacesList.getItemCount() > 0)
        {
          isSaved = false;
          classFile.removeInterface(interfacesList.getSelectedIndex());
          interfacesList.delete(interfacesList.getSelectedIndex());
        }
        return;
      }
      else if (c == backCommand)
      {
        showMainList();
        return;
      }
      else return;
    }
    // fields list screen

    else if (d == fieldsList)
    {
      if (c == editFieldCommand)
      {
        // Field rows map one-to-one to field indices because populateFieldsList appends every
        // field in order and no filter applies here.
        int index = fieldsList.getSelectedIndex();
        display.setCurrent(
            new MethodInfoForm(this, 
            classFile.getFieldAccessFlags(index),
            classFile.getFieldName(index),
            classFile.getFieldDescriptor(index)));
        return;
      }
      else if (c == addFieldCommand)
      {
        display.setCurrent(new MethodInfoForm(this));
        return;
      }
      else if (c == removeFieldCommand)
      {
        if (fieldsList.getItemCount() > 0)
        {
          isSaved = false;
          classFile.removeField(fieldsList.getSelectedIndex());
          fieldsList.delete(fieldsList.getSelectedIndex());
        }
        return;
      }
      else if (c == backCommand)
      {
        showMainList();
        return;
      }
      else if (c == searchCommand)
      {
        if (fieldsList.getItemCount() > 0)
        {
          showSearchForm();
        }
        return;
      }
      else if (c == findNextCommand)
      {
        if (fieldsList.getItemCount() > 0)
        {
          // The start is one row past the selection in the search direction, so the current match
          // is not found again; with row 4 selected and mode 1 the scan starts at row 3 and goes
          // toward 0.
          searchList(fieldsList, searchText, fieldsList.getSelectedIndex() + (searchMode == 1 ? -1 : 1), searchMode);
        }
        return;
      }
      else return;
    }

    // methods list screen

    else if (d == methodsList)
    {
      if (c == backCommand)
      {
        showMainList();
        return;
      }
      else if (c == openMethodCommand)
      {
        // With the filter on, the visible row is mapped to the real method index. A result of -1
        // reaches selectMember, which then opens no new method.
        if (!filterEnabled)
        {
          selectedIndex = methodsList.getSelectedIndex();
        }
        else
        {
          selectedIndex = filter.map(methodsList.getSelectedIndex());
        }
        selectMember(selectedIndex);
        return;
      }
      else if (c == editMethodCommand)
      {
        if (!filterEnabled)
        {
          selectedIndex = methodsList.getSelectedIndex();
        }
        else
        {
          selectedIndex = filter.map(methodsList.getSelectedIndex());
        }
        if (selectedIndex != -1)
        {
          display.setCurrent(
            new SignatureEditor(this, 
              classFile.getMethodAccessFlags(selectedIndex),
              classFile.getMethodName(selectedIndex),
              classFile.getMethodDescriptor(selectedIndex),
              (byte) 1)); 
        }
        return;
      }
      else if (c == addMethodCommand)
      {
        display.setCurrent(new SignatureEditor(this));
        return;
      }
      else if (c == removeMethodCommand)
      {
        if (!filterEnabled)
        {
          selectedIndex = methodsList.getSelectedIndex();
        }
        else
        {
          selectedIndex = filter.map(methodsList.getSelectedIndex());
        }
        if (selectedIndex != -1)
        {
          isSaved = false;
          classFile.removeMethod(selectedIndex);
          // The filter's entry for the same row is dropped along with the list row, so the
          // remaining rows stay matched to the filter's mapping.
          if (filterEnabled)
          {
            filter.remove(methodsList.getSelectedIndex());
          }
          methodsList.delete(methodsList.getSelectedIndex());
        }
        return;
      }
      else if (c == searchCommand)
      {
        if (methodsList.getItemCount() > 0)
        {
          showSearchForm();
        }
        return;
      }
      else if (c == findNextCommand)
      {
        if (methodsList.getItemCount() > 0)
        {
          searchList(methodsList, searchText, methodsList.getSelectedIndex() + (searchMode == 1 ? -1 : 1), searchMode);
        }
        return;
      }
      else return;
    }
    // filter dialog

    else if (d == pathForm)
    {
      if (c == okCommand)
      {
        // The methods list is emptied before the ItemFilter is created from the typed path, which
        // also becomes the new default. The form is released, and control falls through to show
        // methodsList.
        methodsList.deleteAll();
        filterEnabled = true;
        filter = new ItemFilter(this, pathField.getString());
        EditorSettings.defaultPath = pathField.getString();
        pathField = null; 
        pathForm = null;
        methodsList.setTitle(localeStrings.getString(44));
      }
      else if (c == backCommand)
      {
        showMainList();
        pathField = null; 
        pathForm = null;
        return;
      }
      else return;
    }
    // search dialog

    else if (d == searchForm)
    {
      if (c == okCommand)
      {
        // The search form does not record which list opened it, so the main list selection
        // decides: 2 means fields, and 3 or 4 means methods. Unlike find-next, the first search
        // includes the current row, and mode 2 starts at row 0.
        if (mainList.getSelectedIndex() == 2) // searching fields list
        {
          searchMode = searchModeGroup.getSelectedIndex();
          searchText = searchField.getString();
          searchList(fieldsList, searchText, searchModeGroup.getSelectedIndex() == 2 ? 0 : fieldsList.getSelectedIndex(), searchMode);
          display.setCurrent(fieldsList);
          return;
        }
        else if (mainList.getSelectedIndex() == 3 || mainList.getSelectedIndex() == 4) // searching methods list
        {
          searchMode = searchModeGroup.getSelectedIndex();
          searchText = searchField.getString();
          searchList(methodsList, searchText, searchModeGroup.getSelectedIndex() == 2 ? 0 : methodsList.getSelectedIndex(), searchMode);
        }
        else return;
      }
      else if (c == backCommand)
      {
        // The methods case is left empty so that control falls through to show methodsList at the
        // end.
        if (mainList.getSelectedIndex() == 2) // searching fields list
        {
          display.setCurrent(fieldsList);
          return;
        }
        else if (mainList.getSelectedIndex() == 3 || mainList.getSelectedIndex() == 4) // searching methods list
        { }
        else return;
      }
      else return;
    }
    else return;
    // The shared exit for the branches above that do not return.
    display.setCurrent(methodsList);
  }

  /**
   * Pads the hex value to at least four digits, then lists a name for each set bit, separated by
   * commas. For example, 33 (1 + 32) gives "0x0021; [public, extends]".
   */
  private static String describeAccessFlags(int flags)
  {
    StringBuffer sb = new StringBuffer();
    String hex = Integer.toHexString(flags);
    while (hex.length() < 4)
    {
      hex = "0" + hex;
    }
    sb.append("0x" + hex).append("; ").append('[');
    if ((flags & 1) != 0) // ACC_PUBLIC
    {
      sb.append("public").append(", ");
    }
    if ((flags & 2) != 0) // ACC_PRIVATE
    {
      sb.append("private").append(", ");
    }
    if ((flags & 4) != 0) // ACC_PROTECTED
    {
      sb.append("protected").append(", ");
    }
    if ((flags & 8) != 0) // ACC_STATIC
    {
      sb.append("static").append(", ");
    }
    if ((flags & 16) != 0) // ACC_FINAL
    {
      sb.append("final").append(", ");
    }
    if ((flags & 32) != 0) // ACC_SUPER
    {
      sb.append("extends").append(", ");
    }
    if ((flags & 512) != 0) // ACC_INTERFACE
    {
      sb.append("interface").append(", ");
    }
    if ((flags & 1024) != 0) // ACC_ABSTRACT
    {
      sb.append("abstract").append(", ");
    }
    if ((flags & 4096) != 0) // ACC_SYNTHETIC
    {
      sb.append("synthetic").append(", ");
    }
    if ((flags & 8192) != 0) // ACC_ANNOTATION
    {
      sb.append("@interface").append(", ");
    }
    if ((flags & 16384) != 0) // ACC_ENUM
    {
      sb.append("enum").append(", ");
    }
    // Strips the trailing ", " when any name was added. With no bits set, the character two from
    // the end is a space, so 0 gives "0x0000; []".
    if (sb.charAt(sb.length() - 2) == ',') sb.delete(sb.length() - 2, sb.length());
    sb.append(']');
    return sb.toString();
  }
  
  /**
   * Reuses an InstructionList already open for the same file and method index; otherwise it
   * disassembles method i, appends a new entry and makes it current. When no entry matches and i
   * is -1, the previous current entry is selected again. A method whose getCode returns null
   * leaves the screen unchanged.
   */
  public final void selectMember(int i)
  {
    boolean found = false;
    for (int j=0; j < controller.methodListCanvas.items.size(); j++)
    {
      if (controller.methodListCanvas.getItem(j).className.equals(currentPath) && 
          controller.methodListCanvas.getItem(j).methodIndex == i)
      {
        controller.methodListCanvas.current = j;
        found = true;
        break;
      }
    }
    if (!found && i != -1)
    {
      int[] code = classFile.getCode(i);
      if (code == null) return;
      // The class name gets a trailing "/" before it is passed to the new InstructionList.
      String cName = classFile.getThisClassName() + "/";
      String mName = classFile.getMethodName(i);
      String mDesc = classFile.getMethodDescriptor(i);
      CodeDisassembler dis = new CodeDisassembler(classFile);
      String disassembly = dis.disassemble(code);
      ExceptionEntry[] exs = classFile.getExceptionTable(i);
      int maxStack = classFile.getMaxStack(i);
      int maxLocals = classFile.getMaxLocals(i);
      int flags = classFile.getMethodAccessFlags(i);
      controller.methodListCanvas.items.addElement(
              new InstructionList(currentPath, i, cName, mName, mDesc, disassembly, exs, maxStack, maxLocals, flags, MethodListCanvas.defaultFlags));
      controller.methodListCanvas.current = controller.methodListCanvas.items.size() - 1;
    }
    controller.methodListCanvas.selectItem(controller.methodListCanvas.current); 
    controller.showScreen(MethodEditor.EMPTY);
  }
  
  /**
   * Loads the class data from the specified path; returns false when loading fails.
   */
  public final boolean loadClassFile(String path)
  {
    // Loading the path already open returns at once without rereading, so unsaved edits survive
    // reopening the same file.
    if (currentPath.equals(path))
    {
      return true;
    }
    
    FileConnection fc = null;
    InputStream bin = null;
    try
    {
      fc = (FileConnection)Connector.open("file:///" + path);
      bin = fc.openInputStream();
      DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(bin, 16384));
      ClassFile read = new ClassFile();
      // Runs the garbage collector before parsing, which can need a large amount of memory.
      System.gc();
      read.read(in);
      // The old file size is remembered so that saveClassFile can tell whether the new data is
      // shorter. Like the class, it changes only once the file has been read.
      fileSize =(int)fc.fileSize();
      bin.close();
      fc.close();
      in.close();
      // Fields are assigned only after the read succeeds, so a failed load leaves the previous
      // class and path in place.
      int i;
      // When the file sits under its package path, currentDir becomes the root above it: path
      // "e:/src/com/x/A.class" with class "com/x/A" gives "e:/src/". Otherwise it is the file's
      // own directory with a trailing slash.
      if (read.getThisClassName().indexOf('/') >= 0 &&
            (i = path.indexOf(read.getThisClassName())) > 0)
      {
        currentDir = path.substring(0, i);
      }
      else
      {
        currentDir = path.substring(0, path.lastIndexOf('/') + 1);
      }
      mainList.setTitle(path.substring(path.lastIndexOf('/') + 1));
      currentPath = path;
      classFile = read;
      methodsViewActive = false;
      filterEnabled = false;
      isSaved = true;
      return true;
    }
    catch (Exception e)
    {
      String message = e.getMessage();
      showAlert(localeStrings.getString(154), message, null, AlertType.ERROR);
      return false;
    }
    finally
    {
      // The streams may already be closed here, and fc is null when Connector.open failed; either
      // exception is swallowed.
      try
      {
        if (bin != null) bin.close();
        fc.close(); 
      }
      catch (Exception e) {}
    }
  }

  /**
   * Saves the class data to the specified path.
   */
  public final void saveClassFile(String path)
  {
    // The outer catch exists because the fallback write in the inner catch can throw an
    // IOException. sneakyThrow rethrows it unchanged without a throws clause.
    try
    {
      FileConnection fc = null;
      OutputStream bout = null;
      try
      {
        fc = (FileConnection)javax.microedition.io.Connector.open("file:///" + path);
        
        // The class is serialized to memory first, so a serialization failure is caught before the
        // file is created, deleted or opened for writing.
        java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream(16384);
        DataOutputStream out = new DataOutputStream(os);
        classFile.write(out);
        out.flush();
        
        if (!fc.exists())
        {
          // Bytes past the new end of a longer old file would otherwise stay in place, so the file
          // is deleted and recreated when the new class data is shorter than the size recorded at
          // load time or at the last save.
          fc.create();
        }
        else if (os.size() < fileSize)
        {
          // recreate the file when the new data is shorter than the old file
          fc.delete();
          fc.create();
        }
        // The unverified copy is taken before the output stream opens, so the fallback write in
        // the catch block has data.
        savedBytes = os.toByteArray();
        savedLength = os.size();
        bout = fc.openOutputStream();          

        // write the preverified class
        bout.write(preverifyClass(os.toByteArray()));
       
        bout.close();  
        out.close();  
        // Records the on-disk size, which is the preverified length, as the threshold for the next
        // save.
        fileSize = (int)fc.fileSize();
        fc.close();
        // isSaved is set only on the success path. The save command then calls updateTitleMarker
        // to drop the "*".
        isSaved = true;
        showAlert(localeStrings.getString(133), localeStrings.getString(75) + currentPath, null, AlertType.CONFIRMATION);
      }     
      catch (Throwable e)
      {
        // fall back to the unverified class data
        if (bout != null)
        {
          bout.write(savedBytes, 0, savedLength);
          fileSize = savedLength;
        }
        showAlert(localeStrings.getString(154), e.getMessage(), null, AlertType.ERROR);
      }
      finally
      {
        try
        {
          if (bout != null) bout.close();
          fc.close();
        }
        catch (Exception e) {}
      }
    }
    catch (Throwable e)
    {
      throw Main.<RuntimeException>sneakyThrow(e);
    }
  }

  /**
   * Fills the interfaces screen list with data.
   */
  private void populateInterfacesList()
  {
    interfacesList.deleteAll();
    // Slashes are shown as dots, so "com/x/A" appears as "com.x.A".
    interfacesList.setTitle(classFile.getThisClassName().replace('/', '.'));
    String[] interfaces = classFile.getInterfaceNames();
    for (int i=0; i < interfaces.length; i++)
    {
      interfacesList.append(interfaces[i], icons[11]);
    }
  }
    
  /**
   * Fills the fields screen list with data.
   */
  public final void populateFieldsList()
  {
    fieldsList.deleteAll();
    fieldsList.setTitle(classFile.getThisClassName().replace('/', '.'));
    String[] fields = classFile.getFieldNames();
    for (int i=0; i < fields.length; i++)
    {
      // Each row is the field name, a space and its descriptor, such as "count I".
      fieldsList.append(fields[i] + " " + classFile.getFieldDescriptor(i), icons[4]);
    }
  }

  /**
   * Fills the methods list with data and disables the filter.
   */
  public final void populateMethodsList()
  {
    // Turns the filter off so that rows map directly to method indices. Each row is the name
    // followed by its descriptor, such as "main([Ljava/lang/String;)V".
    methodsViewActive = true;
    filterEnabled = false;
    methodsList.deleteAll();
    methodsList.setTitle(classFile.getThisClassName().replace('/', '.'));
    methodsList.setTitleIcon(icons[3]);
    String[] methods = classFile.getMethodNames();
    for (int i=0; i < methods.length; i++)
    {
      methodsList.append(
        methods[i] + classFile.getMethodDescriptor(i), icons[5]);
    }
  }

  /**
   * Shows the message on the current canvas with a sound, or as an alert
   * unless an alert is already shown.
   */
  public final void showAlert(String title, String text, Image icon, AlertType type)
  {
    // MethodEditor.storageRoot is appended to every message. On an AppCanvas the text is shown in
    // the canvas with the alert type's sound; when an Alert is already current, the message is
    // dropped.
    String newText = text + MethodEditor.storageRoot;
    Displayable current = display.getCurrent();
    if (current instanceof AppCanvas)
    {
      ((AppCanvas)current).showMessage(newText);
      type.playSound(display);
    }
    else if (!(current instanceof Alert))
    {
      display.setCurrent(new Alert(title, newText, null, type));
    }
  }
    
  // property accessors

  static int getSelectedIndex(Main midlet)
  {
    return midlet.selectedIndex;
  }
  
  // preverifier
    static byte[] preverifyClass(byte[] bytes)
    {
        // Runs the reader's two passes into the same writer in order, then returns the bytes the
        // writer built.
        ClassReader cr = new ClassReader(bytes, (byte)0);
        PreverifyWriter pw = new PreverifyWriter(3);
        cr.firstPass(pw);
        cr.secondPass(pw);
        return pw.toByteArray();
    }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
    // declared return type lets callers write "throw sneakyThrow(e)" so the compiler sees the path
    // end.
    throw (T) thrown;
  }
    
}
