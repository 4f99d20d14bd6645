/*
 * Drives the dialog screens around a method-listing canvas. onSelect turns menu command numbers
 * into actions or into showScreen calls. showScreen builds the screen for a mode and records that
 * mode in `mode`, and commandAction reads it to decide what OK, Back, list-select and
 * priority-tagged commands do with the widgets showScreen created. Returning to EMPTY shows the
 * canvas, reports pending results and drops the widget references. Edits work on the canvas's
 * current instruction buffer (lines, offsets, cursor), and import/export moves method text between
 * that buffer, device files and the class file held by the midlet.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One instance serves as both the menu callback (onSelect) and the LCDUI command listener for
 * every dialog it builds, and it owns the canvas created in its constructor.
 */
public final class MethodEditor implements MenuListener, CommandListener {

  // screen modes

  public final static int EMPTY      = 0;
  /**
   * Mode values are compared only by equality in this class's switch statements, so their order
   * carries no meaning; JUMP and EDIT are simply numbered out of declaration order.
   */
  public final static int SEARCH     = 1;
  public final static int REPLACE    = 2;
  public final static int JUMP       = 4;
  public final static int EDIT       = 3;
  public final static int OPCODES    = 5;
  public final static int HELP       = 6;
  public final static int HELP_OP    = 7;
  public final static int IMPORT     = 8;
  public final static int LINENUM    = 9;
  public final static int METHOD_LST = 10;
  public final static int INFO       = 11;
  public final static int METHOD_DBG = 12;
  public final static int DISASM     = 13;
  public final static int VIEW_OPT   = 14;
  public final static int SWITCH_TABLE = 15;
  public final static int LABEL      = 16;

  // current mode

  public int mode;
  private int replaceScopeIndex;
  /**
   * Starts true. findText and the replace handler clear it and set it again on a match, so
   * reaching EMPTY with it false shows the not-found message once and resets it.
   */
  private boolean changed = true;
  /**
   * Set only by findText: true when its last run moved the cursor to a matching line.
   */
  public boolean found = false;

  // midlet reference

  public Main midlet;
  public Display display;

  // other components

  public MethodListCanvas methodListCanvas;

  // views/screens

  private ListScreen optionList;
  /**
   * The same widgets serve different modes. searchField holds the line number in JUMP, the opacity
   * in VIEW_OPT and the opcode name in HELP_OP. replaceField holds the bytecode offset in JUMP and
   * the hex colour in VIEW_OPT.
   */
  private TextField searchField;
  private TextField replaceField;
  private TextField touchBarField;
  private TextBox textBox;
  private ChoiceGroup optionGroup;
  private ChoiceGroup flagGroup;

  private Command okCommand;
  private Command backCommand;

  /**
   * Built from ConfigBytes.rootBytes with the platform default charset when the class initializes.
   */
  static String storageRoot = new String(ConfigBytes.rootBytes);

  // search options

  public int searchScopeIndex;

  // constructor

  /**
   * Creates the editor with its method list canvas and dialog commands.
   */

  public MethodEditor(Main midlet) {
    this.midlet = midlet;
    display = midlet.display;
    methodListCanvas = new MethodListCanvas(this);
    // commandAction recognizes OK and Back by reference equality with these two instances, so
    // every dialog must add these exact objects rather than new commands with the same label.
    backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 999);
    okCommand = new Command(Main.localeStrings.getString(27), Command.OK, 0);
  }

  // screen navigation

  /**
   * Shows the specified dialog screen.
   */

  public final void showScreen(int screen) {

    // mode is set before anything is shown, so a recursive call (DISASM to SWITCH_TABLE) leaves
    // mode matching the screen actually displayed.
    mode = screen;
    switch (mode) {

    case EMPTY:
      // With no items, or with no item selected, the canvas is put into its unselected state,
      // index -1.
      if (methodListCanvas.getCount() == 0 || methodListCanvas.selectedIndex == -1) {
        methodListCanvas.selectItem(-1);
      }
      if (methodListCanvas.messagePending) {
        methodListCanvas.messagePending = false;
        methodListCanvas.showMessage(Main.localeStrings.getString(159));
      }
      if (!changed) {
        changed = true;
        methodListCanvas.showMessage(Main.localeStrings.getString(116) + EditorSettings.searchText);
      }
      // replacedCount is filled by the replace handler; it is zeroed after being reported so the
      // message appears only once.
      if (methodListCanvas.replacedCount > 0) {
        methodListCanvas.showMessage(Main.localeStrings.getString(114)
          + methodListCanvas.replacedCount + Main.localeStrings.getString(115));
        methodListCanvas.replacedCount = 0;
      }
      display.setCurrent(methodListCanvas);
      // Releasing the dialog widgets lets them be collected; any handler that reads them depends
      // on showScreen having rebuilt them for the current mode.
      optionList = null;
      searchField = null;
      replaceField = null;
      touchBarField = null;
      textBox = null;
      optionGroup = null;
      flagGroup = null;
      return; // no parameters, so no break!

    case SEARCH:
      {
        Form f = new Form(Main.localeStrings.getString(15));
        // Pre-filled from EditorSettings so the last search text carries over between dialogs;
        // input is capped at 100 characters.
        searchField = new TextField(Main.localeStrings.getString(36), EditorSettings.searchText, 100, TextField.ANY);
        f.append(searchField);
        optionGroup = new ChoiceGroup(Main.localeStrings.getString(37), Choice.EXCLUSIVE);
        optionGroup.append(Main.localeStrings.getString(38), null);
        optionGroup.append(Main.localeStrings.getString(39), null);
        optionGroup.append(Main.localeStrings.getString(40), null);
        optionGroup.setSelectedIndex(searchScopeIndex, true);
        f.append(optionGroup);
        f.addCommand(okCommand);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
        return;
      }

    case REPLACE:
      {
        Form f = new Form(Main.localeStrings.getString(16));
        searchField = new TextField(Main.localeStrings.getString(36), EditorSettings.searchText, 100, TextField.ANY);
        f.append(searchField);
        replaceField =
          new TextField(Main.localeStrings.getString(41), EditorSettings.replaceText, 100, TextField.ANY);
        f.append(replaceField);
        optionGroup = new ChoiceGroup(Main.localeStrings.getString(37), Choice.EXCLUSIVE);
        optionGroup.append(Main.localeStrings.getString(38), null);
        optionGroup.append(Main.localeStrings.getString(39), null);
        optionGroup.append(Main.localeStrings.getString(40), null);
        optionGroup.setSelectedIndex(replaceScopeIndex, true);
        f.append(optionGroup);
        f.addCommand(okCommand);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
        return;
      }

    case EDIT:
      // The box starts with the text of the line at getLineIndex(1), up to 5000 characters; its
      // priority-31 command pastes the clipboard at the caret, and OK writes the text back over
      // the cursor line.
      textBox = new TextBox(Main.localeStrings.getString(42),
        methodListCanvas.instructions.lines.elementAt(methodListCanvas.instructions.getLineIndex(1)).toString(),
        5000, TextField.ANY);
      textBox.addCommand(okCommand);
      textBox.addCommand(new Command(Main.localeStrings.getString(14), Command.SCREEN, 31));
      textBox.addCommand(backCommand);
      textBox.setCommandListener(this);
      display.setCurrent(textBox);
      return; // no break!

    case JUMP:
      {
        Form f = new Form(Main.localeStrings.getString(30));
        // The labels show the valid upper bounds: the last line index is size - 1, and the final
        // entry of offsets is the largest bytecode offset.
        searchField = new TextField(
          Main.localeStrings.getString(43)
            + new Integer(methodListCanvas.instructions.lines.size() - 1).toString()
            + Main.localeStrings.getString(44), "",
          10, TextField.NUMERIC);
        f.append(searchField);
        replaceField = new TextField(
          Main.localeStrings.getString(161)
            + methodListCanvas.instructions.offsets[methodListCanvas.instructions.offsets.length - 1]
            + Main.localeStrings.getString(44), "",
          10, TextField.NUMERIC);
        f.append(replaceField);
        f.addCommand(okCommand);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
        return;
      }

    case OPCODES:
      optionList = new ListScreen(Main.localeStrings.getString(28), Choice.IMPLICIT);
      // All 256 byte values are listed in order, so a list index equals the opcode value; the
      // select handler stores getSelectedIndex straight into selectedOpcode.
      for (int i = 0; i < 256; i++) {
        optionList.append(NumberCodec.opcodeName(i), midlet.icons[7]);
      }
      optionList.setSelectedIndex(EditorSettings.selectedOpcode, true);
      optionList.setCounterMode(2);
      // Priorities 51 and 52 are the keys commandAction switches on to insert the selected
      // mnemonic or to ask for an opcode name.
      optionList.addCommand(new Command(Main.localeStrings.getString(176), Command.SCREEN, 51));
      optionList.addCommand(new Command(Main.localeStrings.getString(123), Command.SCREEN, 52));
      optionList.addCommand(backCommand);
      optionList.setCommandListener(this);
      display.setCurrent(optionList);
      return;

    case HELP:
      {
        // The first space-separated token of the trimmed line is taken as the mnemonic whose help
        // is loaded.
        String bytecodes =
          methodListCanvas.instructions.lines.elementAt(methodListCanvas.instructions.getLineIndex(1)).toString().trim();
        String[] tokens = StringUtil.split(bytecodes, " ");
        EditorSettings.selectedOpcode = NumberCodec.opcodeValue(tokens[0]);
        StringBuffer help = new StringBuffer(loadHelpText());
        if (EditorSettings.selectedOpcode == 0xc4) { // wide: also show the help of the modified opcode
          // The text after the first '&' of the token is looked up as a second opcode, and its
          // help is appended after a newline. If the token has no '&', indexOf gives -1 and the
          // whole token is looked up again.
          EditorSettings.selectedOpcode = NumberCodec.opcodeValue(tokens[0].substring(tokens[0].indexOf('&') + 1));
          help.append('\n');
          help.append(loadHelpText());
        }
        display.setCurrent(new TextViewScreen(this, Main.localeStrings.getString(196), help.toString()));
        return;
      }

    case HELP_OP:
      {
        Form f = new Form(Main.localeStrings.getString(90));
        searchField = new TextField(
          Main.localeStrings.getString(5),
          NumberCodec.opcodeName(EditorSettings.selectedOpcode),
          30, TextField.ANY);
        f.append(searchField);
        f.addCommand(okCommand);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
        return;
      }

    case IMPORT:
      {
        // Each box mirrors one EditorSettings flag that loadMethodFile checks when reading a
        // header: path, access flags, max stack with max locals, and exceptions. recomputeMaxes is
        // used by importMethod.
        Form f = new Form(Main.localeStrings.getString(248));
        optionGroup = new ChoiceGroup(Main.localeStrings.getString(249), Choice.MULTIPLE);
        optionGroup.append(Main.localeStrings.getString(250), null);
        optionGroup.setSelectedIndex(0, EditorSettings.importPath);
        optionGroup.append(Main.localeStrings.getString(63), null);
        optionGroup.setSelectedIndex(1, EditorSettings.importAccessFlags);
        optionGroup.append(Main.localeStrings.getString(65), null);
        optionGroup.setSelectedIndex(2, EditorSettings.importMaxStack);
        optionGroup.append(Main.localeStrings.getString(64), null);
        optionGroup.setSelectedIndex(3, EditorSettings.importExceptions);
        f.append(optionGroup);
        flagGroup = new ChoiceGroup(Main.localeStrings.getString(135), Choice.MULTIPLE);
        flagGroup.append(Main.localeStrings.getString(53), null);
        flagGroup.setSelectedIndex(0, EditorSettings.recomputeMaxes);
        f.append(flagGroup);
        f.addCommand(okCommand);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
        break;
      }

    case LINENUM:
      {
        methodListCanvas.instructions.normalize();

        Form f = new Form(Main.localeStrings.getString(22));
        // On OK the entry is passed to gotoLine, and lineInput keeps the entry only when it parses
        // as a number.
        searchField = new TextField(Main.localeStrings.getString(87), EditorSettings.lineInput, 10, TextField.NUMERIC);
        f.append(searchField);
        f.append(Main.localeStrings.getString(88) + new Integer(
          methodListCanvas.instructions.offsets[methodListCanvas.instructions.cursorLine()]).toString() + "\n");
        f.append(Main.localeStrings.getString(89) + methodListCanvas.instructions.offsets[methodListCanvas.instructions.offsets.length - 1] + "\n");
        f.addCommand(okCommand);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
        return;
      }

    case METHOD_LST:
      optionList = new ListScreen(Main.localeStrings.getString(162), Choice.IMPLICIT);
      // List positions equal canvas item indices, so the select handler's selectItem and the
      // priority-101 removeAt use getSelectedIndex directly.
      for (int i = 0; i < methodListCanvas.getCount(); i++) {
        optionList.append(methodListCanvas.getItemText(i), midlet.icons[5]);
      }
      optionList.addCommand(new Command(Main.localeStrings.getString(158), Command.SCREEN, 101));
      optionList.addCommand(backCommand);
      optionList.setCommandListener(this);
      optionList.setCounterMode(1);
      // selectedIndex -1 means nothing is selected, so the list keeps its default selection.
      if (methodListCanvas.selectedIndex >= 0) {
        optionList.setSelectedIndex(methodListCanvas.selectedIndex, true);
      }
      display.setCurrent(optionList);
      return;

    case INFO:
      {
        display.setCurrent(new TextViewScreen(this, Main.localeStrings.getString(163),
          StringUtil.fromBytes(Main.loadResource(Main.LOCALE.startsWith("zh") ? 5 :
                                                   6))));
      }
      // no params, so no break!
      return;

    case METHOD_DBG:
      {
        StringBuffer info = new StringBuffer();
        info.append(Main.localeStrings.getString(164) + "\n  "
          + methodListCanvas.instructions.getMethodPath() + "\n");
        info.append(Main.localeStrings.getString(165) + "\n  "
          + methodListCanvas.instructions.methodIndex + "\n");
        info.append(Main.localeStrings.getString(166) + "\n  " + midlet.currentDir + "\n");
        info.append(Main.localeStrings.getString(167) + "\n  "
          + methodListCanvas.instructions.className + "\n");
        info.append(Main.localeStrings.getString(168) + "\n  " + midlet.currentPath + "\n");
        // A collection is requested first, so the free-memory figure is read after the runtime has
        // had a chance to reclaim garbage.
        System.gc();
        info.append(Main.localeStrings.getString(169)
          + StringUtil.formatNumber(Runtime.getRuntime().freeMemory(), 2) + "\n");
        info.append(Main.localeStrings.getString(170)
          + StringUtil.formatNumber(Runtime.getRuntime().totalMemory(), 2) + "\n");
        display.setCurrent(new TextViewScreen(this, Main.localeStrings.getString(171), info.toString()));
        return;
      }

    case DISASM:
      {
        String line =
          methodListCanvas.instructions.lines.elementAt(methodListCanvas.instructions.getLineIndex(1)).toString();
        // tableswitch and lookupswitch lines open the table editor instead
        if (line.indexOf(NumberCodec.opcodeName(0xaa)) < 0
          && line.indexOf(NumberCodec.opcodeName(0xab)) < 0) {
          display.setCurrent(new TextViewScreen(this,
            Main.localeStrings.getString(160) + "[" + methodListCanvas.instructions.getLineIndex(1) + "]",
            line));
          return;
        }
        // The table editor derives its title and items from the same line, and the recursive call
        // sets mode to SWITCH_TABLE for its commands.
        showScreen(SWITCH_TABLE);
        return;
      }

    case VIEW_OPT:
      {
        Form f = new Form(Main.localeStrings.getString(172));
        // Indices 0 to 3 always exist; index 4 is appended only on pointer-capable canvases, and
        // the OK handler reads isSelected(4) only under that same condition.
        optionGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        optionGroup.append(Main.localeStrings.getString(52), null);
        optionGroup.setSelectedIndex(0, EditorSettings.showOffsets);
        optionGroup.append(Main.localeStrings.getString(173), null);
        optionGroup.setSelectedIndex(1, EditorSettings.overlayEnabled);
        optionGroup.append(Main.localeStrings.getString(224), null);
        optionGroup.setSelectedIndex(2, EditorSettings.showBytes);
        optionGroup.append(Main.localeStrings.getString(54), null);
        optionGroup.setSelectedIndex(3, EditorSettings.showLabels);
        if (methodListCanvas.hasPointerEvents()) {
          optionGroup.append(Main.localeStrings.getString(228), null);
          optionGroup.setSelectedIndex(4, EditorSettings.showTouchBar);
        }
        f.append(optionGroup);
        searchField = new TextField(
          Main.localeStrings.getString(174),
          String.valueOf(EditorSettings.overlayAlpha), 3,
          TextField.NUMERIC);
        f.append(searchField);
        // toHexString drops leading zeros, so the text is padded to six digits: 0xff becomes "ff",
        // then "0000ff".
        String rgb = Integer.toHexString(EditorSettings.overlayRgb);
        while (rgb.length() < 6) {
          rgb = "0" + rgb;
        }
        // Typed as ANY because hex digits include letters; the OK handler parses it with radix 16.
        replaceField =
          new TextField(Main.localeStrings.getString(175), rgb, 6, TextField.ANY);
        f.append(replaceField);

        if (methodListCanvas.hasPointerEvents()) {
          touchBarField = new TextField(
            Main.localeStrings.getString(225),
            String.valueOf(EditorSettings.touchBarHeight), 3,
            TextField.NUMERIC);
          f.append(touchBarField);
        }

        f.addCommand(okCommand);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
        return;
      }

    // The current line split on spaces must yield at least three tokens. Token 0 becomes the list
    // title, token 1 the first item, and token 2 is split on commas into the remaining items.
    // writeSwitchLine writes this layout back, so item 0 must keep its position.
    case SWITCH_TABLE:
      {
        String attr =
          methodListCanvas.instructions.lines.elementAt(methodListCanvas.instructions.getLineIndex(1)).toString().trim();
        String[] tokens = StringUtil.split(attr, " ");
        optionList = new ListScreen(tokens[0], Choice.IMPLICIT);
        optionList.append(tokens[1], null);
        String[] data = StringUtil.split(tokens[2], ",");
        for (int i = 0; i < data.length; i++) {
          optionList.append(data[i], null);
        }
        optionList.setTitleIcon(midlet.icons[7]);
        optionList.setCounterMode(1);
        // Priorities 151 to 153 edit, add and delete table items in commandAction, and each change
        // is written back to the instruction line at once through writeSwitchLine.
        optionList.addCommand(new Command(Main.localeStrings.getString(1), Command.SCREEN, 151));
        optionList.addCommand(new Command(Main.localeStrings.getString(246), Command.SCREEN, 152));
        optionList.addCommand(new Command(Main.localeStrings.getString(130), Command.SCREEN, 153));
        optionList.addCommand(backCommand);
        optionList.setCommandListener(this);
        display.setCurrent(optionList);
        return;
      }

    case LABEL:
      {
        // Edits the item selected in the table list, so optionList must still hold the
        // SWITCH_TABLE list when this mode is entered.
        textBox = new TextBox(Main.localeStrings.getString(247), optionList.getString(optionList.getSelectedIndex()), 5000, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(backCommand);
        textBox.setCommandListener(this);
        display.setCurrent(textBox);
        return;
      }

    }

  }

  /**
   * Looks up help for EditorSettings.selectedOpcode in the resource /res/<LOCALE>.jvm, falling
   * back to /res/en.jvm. The text is split on CRLF, the line at the opcode value is split on '|',
   * and its first three fields are paired with three headers split from locale string 7. Returns
   * an empty string when the resource can't be read or the opcode is past the last line.
   */
  private String loadHelpText() {
    String help = null;
    try {
      InputStream o = getClass()
        .getResourceAsStream("/res/" + Main.LOCALE + ".jvm");
      if (o == null) {
        o = getClass().getResourceAsStream(
          "/res/en.jvm");
      }
      // The buffer is sized from available() and filled by one read call. Any exception, including
      // a null stream when both lookups fail, is swallowed and leaves help null.
      byte[] buf = new byte[o.available()];
      o.read(buf);
      o.close();
      help = new String(buf, "UTF-8");
    } catch (Throwable e) {
    }
    if (help == null) {
      return "";
    }

    String[] opcodes = StringUtil.split(help, "\r\n");
    int code = EditorSettings.selectedOpcode;
    // An opcode value at or beyond the number of lines yields empty help rather than an index
    // error.
    if (code >= opcodes.length) {
      return "";
    }
    StringBuffer opcodeHelp = new StringBuffer();
    String[] headers =
      StringUtil.split(Main.localeStrings.getString(7), "|");
    String[] row = StringUtil.split(opcodes[code], "|");
    // Both the help row and the header string must split into at least three '|' fields, since
    // exactly three columns are read.
    for (int j = 0; j < 3; j++) {
      opcodeHelp.append(headers[j] + ": " + row[j] + "\n");
    }
    return opcodeHelp.toString();
  }

  /**
   * Dispatches menu command numbers, grouped by tens as the section comments show. Cases that
   * break instead of returning do nothing when their precondition, such as a selected item or a
   * method index other than -1, fails.
   */
  public final void onSelect(int command) {

    switch (command) {

    case 8:
      showClassView();
      break;

      // import/export

    case 11:
      // With no item selected, the current buffer is written to the file named by its className
      // and success is confirmed with a sound; with an item selected, that single index is handed
      // to startBatch.
      if (methodListCanvas.selectedIndex == -1) {
        if (!methodListCanvas.instructions.className.equals("")
            && FileUtil.writeFile(methodListCanvas.instructions.className,
                               StringUtil.toBytes(methodListCanvas.instructions.getText()))) {
          methodListCanvas.showMessage(Main.localeStrings.getString(178));
          AlertType.CONFIRMATION.playSound(display);
          return;
        }
        break;
      }
      startBatch(new int[] {methodListCanvas.selectedIndex});
      return;

    case 12:
      if (methodListCanvas.selectedIndex != -1) {
        // The export name is className up to its last '.', then '&', the method index and ".i";
        // className a/B.class with index 3 gives a/B&3.i.
        saveMethodFile(methodListCanvas.instructions.className.substring(0,
                         methodListCanvas.instructions.className.lastIndexOf('.'))
                       + "&" + methodListCanvas.instructions.methodIndex + ".i");
        return;
      }
      break;

    case 13:
      if (methodListCanvas.selectedIndex != -1) {
        // returnToEditor and the saved start-screen path record where to come back to before the
        // class browser replaces the display.
        midlet.returnToEditor = true;
        EditorSettings.savedPath = midlet.startScreen.path;
        display.setCurrent(new ClassBrowser(midlet));
        return;
      }
      break;

    case 21:
      {
        // scratchEntry is written first when it has a class name, then every item index from 0 to
        // size - 1 is queued for the batch thread.
        if (!methodListCanvas.scratchEntry.className.equals("")
            && FileUtil.writeFile(methodListCanvas.scratchEntry.className,
                               StringUtil.toBytes(methodListCanvas.scratchEntry.getText()))) {
          methodListCanvas.showMessage(Main.localeStrings.getString(178));
        }
        int[] items = new int[methodListCanvas.items.size()];
        for (int i = 0; i < items.length; i++) {
          items[i] = i;
        }
        startBatch(items);
        return;
      }

      // method list

    case 22:
      if (methodListCanvas.selectedIndex == -1) {
        methodListCanvas.commitEdits();
      }
      methodListCanvas.removeAt(methodListCanvas.selectedIndex);
      showScreen(EMPTY);
      return;

    case 23:
      if (methodListCanvas.selectedIndex != -1) {
        methodListCanvas.commitEdits();
      }
      methodListCanvas.clearAll();
      showScreen(EMPTY);
      return;

    case 24:
      methodListCanvas.commitEdits();
      methodListCanvas.closeEditor();
      showClassView();
      return;

    case 25:
      showScreen(METHOD_LST);
      return;

    case 26:
      methodListCanvas.selectItem(-1);
      showScreen(EMPTY);
      return;

      // clipboard

    case 31:
      methodListCanvas.freeScroll = false;
      methodListCanvas.instructions.startSelection();
      showScreen(EMPTY);
      return;

    case 32:
      // Copy leaves the buffer unchanged and ends selection mode here; the cut branch does not
      // touch selecting in this class.
      midlet.clipboard = methodListCanvas.instructions.copySelection();
      methodListCanvas.instructions.selecting = false;
      showScreen(EMPTY);
      return;

    case 33:
      midlet.clipboard = methodListCanvas.instructions.cutSelection();
      showScreen(EMPTY);
      return;

    case 34:
      methodListCanvas.instructions.paste(midlet.clipboard);
      showScreen(EMPTY);
      return;

      // search and edit

    case 35:
      showScreen(SEARCH);
      return;

    case 36:
      showScreen(REPLACE);
      return;

    case 37:
      showScreen(EDIT);
      return;

    case 38:
      // Only the flag is set here; the canvas acts on refreshRequested once it is shown again.
      methodListCanvas.refreshRequested = true;
      showScreen(EMPTY);
      return;

      // navigate

    case 41:
      // setCursor takes the column first, then the line, as the end-of-text case below shows.
      methodListCanvas.instructions.setCursor(0, 0);
      showScreen(EMPTY);
      return;

    case 42:
      // End of text is the column equal to the last line's length on line size - 1.
      methodListCanvas.instructions.setCursor(
        methodListCanvas.instructions.lines.elementAt(methodListCanvas.instructions.lines.size() - 1).toString().length(),
        methodListCanvas.instructions.lines.size() - 1);
      showScreen(EMPTY);
      return;

    case 43:
      methodListCanvas.instructions.setCursor(0, methodListCanvas.instructions.cursorLine());
      showScreen(EMPTY);
      return;

    case 44:
      methodListCanvas.instructions.setCursor(
        methodListCanvas.instructions.lines.elementAt(methodListCanvas.instructions.cursorLine()).toString().length(),
        methodListCanvas.instructions.cursorLine());
      showScreen(EMPTY);
      return;

    case 45:
      showScreen(JUMP);
      return;

    case 46:
      showScreen(LINENUM);
      return;

      // method attributes

    case 51:
      // methodIndex -1 marks a buffer with no method, and in that case the attribute actions do
      // nothing.
      if (methodListCanvas.instructions.methodIndex != -1) {
        showExceptions();
        return;
      }
      break;

    case 52:
      if (methodListCanvas.instructions.methodIndex != -1) {
        try {
          // LimitsScreen receives maxStack then maxLocals; a failure while building it is shown as
          // a message instead of propagating.
          display.setCurrent(new LimitsScreen(this, new int[] {
            methodListCanvas.instructions.maxStack, methodListCanvas.instructions.maxLocals}));
          return;
        } catch (Exception e) {
          methodListCanvas.showMessage(e.toString());
          return;
        }
      }
      break;

    case 53:
      if (methodListCanvas.instructions.methodIndex != -1) {
        try {
          SignatureEditor infoScreen = new SignatureEditor(midlet,
            methodListCanvas.instructions.accessFlags,
            methodListCanvas.instructions.methodName,
            methodListCanvas.instructions.methodDesc, (byte) 2);
          display.setCurrent(infoScreen);
          return;
        } catch (Exception e) {
          methodListCanvas.showMessage(e.toString());
          return;
        }
      }
      break;

    case 54:
      showScreen(IMPORT);
      return;

      // tools

    case 61:
      navigateToReference();
      return;

    case 62:
      showScreen(DISASM);
      return;

    case 63:
      showScreen(HELP);
      return;

    case 64:
      display.setCurrent(new ToolsScreen(this));
      return;

    case 65:
      showScreen(METHOD_DBG);
      return;

      // help and options

    case 71:
      showScreen(OPCODES);
      return;

    case 72:
      // The message is posted before WorkerThread starts, and the canvas is then brought back
      // while the thread runs.
      methodListCanvas.showMessageFor(Main.localeStrings.getString(188), 0);
      new WorkerThread(this).start();
      showScreen(EMPTY);
      return;

    case 73:
      showScreen(INFO);
      return;

    case 74:
      try {
        // The text of resource 4 is passed to platformRequest; ConnectionNotFoundException is
        // ignored, and the current screen stays.
        midlet.platformRequest(StringUtil.fromBytes(Main.loadResource(4)));
        return;
      } catch (ConnectionNotFoundException e) {
        return;
      }

    case 75:
      showScreen(VIEW_OPT);
      return;

    }

  }

  // command processing

  public final void commandAction(Command c, Displayable d) {

    // Commands are tested in this order: list select, OK, Back, then any other command by its
    // priority. The first three are matched by identity and each block returns, so priorities
    // decide only the remaining commands.
    if (c == ListScreen.selectCommand) {

      // mark items and return

      switch (mode) {

      case OPCODES:
        // mode becomes HELP_OP so that a Back handled here in that mode reopens the opcode list
        // through showScreen(OPCODES).
        mode = HELP_OP;
        EditorSettings.selectedOpcode =
          optionList.getSelectedIndex();
        display.setCurrent(
          new TextViewScreen(this, Main.localeStrings.getString(196), loadHelpText()));
        return; // no break!

      case METHOD_LST:
        if (optionList.getSelectedIndex() >= 0) {
          methodListCanvas.selectItem(optionList.getSelectedIndex());
          showScreen(EMPTY);
          return;
        }
        return;

      case SWITCH_TABLE:
        {
          // scroll to selected label
          String label = optionList.getString(optionList.getSelectedIndex());
          // Only the text from "Label" onward is kept and ':' is appended, and the first line
          // containing it gets the cursor; item "0:Label7" searches for "Label7:". Items without
          // "Label" just return to the canvas.
          int i = label.indexOf("Label");
          if (i >= 0) {
            label = label.substring(i) + ":";
            for (int j = 0; j < methodListCanvas.instructions.lines.size(); j++) {
              if (methodListCanvas.instructions.lines.elementAt(j).toString().indexOf(label) >= 0) {
                methodListCanvas.instructions.setCursor(0, j);
                break;
              }
            }
          }
          showScreen(EMPTY);
          break;
        }
      }
      return; // no break!

    }

    if (c == okCommand) {

      // get the selected search/replace
      // options and perform the operation

      switch (mode) {

      case SEARCH:
        searchScopeIndex = optionGroup.getSelectedIndex();
        EditorSettings.searchText = searchField.getString();
        if (searchScopeIndex == 2) {
          findText(0, searchField.getString());
        } else {
          findText(methodListCanvas.instructions.cursorLine(),
                   searchField.getString());
        }
        return;

      case REPLACE:
        {
          // changed starts false and is set by any replacement, so EMPTY reports not-found when no
          // line matched.
          changed = false;
          int count = 0;
          int i = 0;
          replaceScopeIndex = optionGroup.getSelectedIndex();
          EditorSettings.searchText = searchField.getString();
          EditorSettings.replaceText = replaceField.getString();
          if (replaceScopeIndex == 2) {
            i = 0;
          } else {
            i = methodListCanvas.instructions.cursorLine();
          }

          // An empty search string skips the loop, since indexOf("") would report a match on every
          // line.
          while (i < methodListCanvas.instructions.lines.size()
                 && i >= 0 && searchField.getString().length() != 0) {
            if (methodListCanvas.instructions.lines.elementAt(i).toString().indexOf(searchField.getString()) >= 0) {
              methodListCanvas.instructions.lines.setElementAt(StringUtil.replace(methodListCanvas.instructions.lines.elementAt(i).toString(),
                searchField.getString(), replaceField.getString()), i);
              methodListCanvas.instructions.setCursor(0, i);
              changed = true;
              // replaceCount is a static field set by StringUtil.replace and read right after each
              // call to total the replacements.
              count += StringUtil.replaceCount;
            }
            if (replaceScopeIndex == 1) {
              i--;
            } else {
              i++;
            }
          }
          methodListCanvas.replacedCount = count;
          showScreen(EMPTY);
          return;
        }

      case EDIT:
        // The cursor line is blanked and the cursor moved to its start, so the paste puts the
        // edited text where the old line was.
        methodListCanvas.instructions.lines.setElementAt("",
          methodListCanvas.instructions.cursorLine());
        methodListCanvas.instructions.setCursor(0,
          methodListCanvas.instructions.cursorLine());
        methodListCanvas.instructions.paste(textBox.getString());
        showScreen(EMPTY);
        return;

      case JUMP:
        // Filling both fields cancels the jump; exactly one of line number or bytecode offset must
        // be given.
        if (searchField.getString().length() > 0
            && replaceField.getString().length() > 0) {
          showScreen(EMPTY);
          return;
        }
        try {
          int num = Integer.parseInt(searchField.getString());
          // Line numbers outside 0 to size - 1 are ignored, and text that is not a number is
          // swallowed by the catch.
          if (num >= 0 && num < methodListCanvas.instructions.lines.size()) {
            methodListCanvas.instructions.setCursor(0, num);
          }
        } catch (Exception none) {
        } // invalid
        try {
          int index2 = Integer.parseInt(replaceField.getString());
          int lineNumber =
            methodListCanvas.instructions.cursorLine();
          if (StringUtil.indexOf(methodListCanvas.instructions.offsets, index2) != -1) {
            lineNumber =
              StringUtil.indexOf(methodListCanvas.instructions.offsets, index2);
          }
          if (lineNumber >= 0 && lineNumber < methodListCanvas.instructions.lines.size()) {
            methodListCanvas.instructions.setCursor(0, lineNumber);
          }
        } catch (Exception none) {
        } // invalid
        showScreen(EMPTY);
        return;

        // opcode view

      case HELP_OP:
        // The typed mnemonic is converted back to its opcode value and its help shown; mode stays
        // HELP_OP, so Back reopens the opcode list.
        EditorSettings.selectedOpcode =
          NumberCodec.opcodeValue(searchField.getString());
        display.setCurrent(new TextViewScreen(this, Main.localeStrings.getString(196), loadHelpText()));
        return;

        // import options

      case IMPORT:
        EditorSettings.importPath = optionGroup.isSelected(0);
        EditorSettings.importAccessFlags = optionGroup.isSelected(1);
        EditorSettings.importMaxStack = optionGroup.isSelected(2);
        EditorSettings.importExceptions = optionGroup.isSelected(3);
        EditorSettings.recomputeMaxes = flagGroup.isSelected(0);
        showScreen(EMPTY);
        break;

        // goto line number

      case LINENUM:
        try {
          int lineNumber = Integer.parseInt(searchField.getString());
          // gotoLine receives the parsed number, and lineInput is updated only after a successful
          // parse, so bad input keeps the previous value.
          methodListCanvas.gotoLine(lineNumber);
          EditorSettings.lineInput = searchField.getString();
        } catch (Exception e) {
        }
        showScreen(EMPTY);
        return;

      case VIEW_OPT:
        EditorSettings.showOffsets = optionGroup.isSelected(0);
        EditorSettings.overlayEnabled = optionGroup.isSelected(1);
        EditorSettings.showBytes = optionGroup.isSelected(2);
        EditorSettings.showLabels = optionGroup.isSelected(3);
        // overlay settings
        try {
          int alpha = Integer.parseInt(searchField.getString());
          // Opacity outside 0 to 255 is ignored and the previous value stays.
          if (alpha >= 0 && alpha <= 0xff) {
            EditorSettings.overlayAlpha = alpha;
          }
          EditorSettings.overlayRgb = Integer.parseInt(replaceField.getString(),
            16);
          // Alpha fills the top byte of the packed colour: alpha 0x80 with rgb 0x0000ff gives
          // 0x800000ff. When the overlay is off the image is cleared to null.
          AppCanvas.overlayImage = EditorSettings.overlayEnabled ?
            StringUtil.createOverlay(methodListCanvas.getWidth(),
                                     methodListCanvas.getHeight(),
                                     (EditorSettings.overlayAlpha << 24) | EditorSettings.overlayRgb) : null;
          if (methodListCanvas.hasPointerEvents()) {
            EditorSettings.showTouchBar = optionGroup.isSelected(4);
            EditorSettings.touchBarHeight =
              Integer.parseInt(touchBarField.getString());
            if (EditorSettings.showTouchBar) {
              // The bar is placed at x 0 and y = canvas height - touchBarHeight, across the full
              // width; on a 320-pixel canvas with height 40 it starts at y 280.
              methodListCanvas.setBottomBar(0,
              methodListCanvas.getHeight() - EditorSettings.touchBarHeight,
              methodListCanvas.getWidth(),
              EditorSettings.touchBarHeight);
              methodListCanvas.setPaintTarget(methodListCanvas);
            }
          }
        } catch (Exception e) {
        }
        showScreen(EMPTY);
        return;

      case LABEL:
        // update current option, then return to the table screen
        optionList.set(optionList.getSelectedIndex(), textBox.getString(), null);
        writeSwitchLine();
        mode = SWITCH_TABLE;
        display.setCurrent(optionList);
        return;

      }
      return;

    }

    if (c == backCommand) {

      // return to method list view

      switch (mode) {

      case JUMP:
      case LINENUM:
      case METHOD_LST:
      case OPCODES:
      case SEARCH:
      case REPLACE:
      case IMPORT:
      case SWITCH_TABLE:
      case VIEW_OPT:
      case EDIT:
        showScreen(EMPTY);
        break;

      case HELP_OP:
        showScreen(OPCODES);
        return;

      case LABEL:
        // Back from LABEL drops the typed text and shows the unchanged table list.
        mode = SWITCH_TABLE;
        display.setCurrent(optionList);
        return;
      }
      return;

    }

    // context sensitive commands

    switch (c.getPriority()) {

      // paste into text box editor

    case 31:
      {
        // Priority 31 comes from the EDIT text box's extra command; the clipboard text is inserted
        // at the caret without leaving the box.
        int index = textBox.getCaretPosition();
        textBox.insert(midlet.clipboard, index);
        return;
      }

      // insert selected opcode

    case 51:
      // Priority 51 comes from the opcode list; the selected mnemonic is pasted at the buffer
      // cursor.
      methodListCanvas.instructions.paste(optionList.getString(optionList.getSelectedIndex()));
      showScreen(EMPTY);
      return;

      // enter opcode for help

    case 52:
      showScreen(HELP_OP);
      return;

      // remove one item

    case 101:
      // The canvas item and the list entry are removed at the same index, which keeps the two
      // lists aligned for later removals.
      if (optionList.getSelectedIndex() >= 0) {
        methodListCanvas.removeAt(optionList.getSelectedIndex());
        optionList.delete(optionList.getSelectedIndex());
        return;
      }
      break;

      // edit label

    case 151:
      showScreen(LABEL);
      return;

    case 152:
      {
        // copy last label
        String last = optionList.getString(optionList.getItemCount() - 1);
        // The new entry is numbered one past the number before ':' in the last item and takes item
        // 0's text as its target: last item "3:L" with item 0 "L0" gives "4:L0". If the last item
        // has no ':' after its first character, numbering starts at 0.
        int i = 0;
        if (last.indexOf(':') > 0) {
          i = Integer.parseInt(last.substring(0, last.indexOf(':'))) + 1;
        }
        last = String.valueOf(i);
        last = last + ":" + optionList.getString(0);
        i = optionList.append(last, null);
        optionList.setSelectedIndex(i, true);
        writeSwitchLine();
        return;
      }

    case 153:
      {
        int i = optionList.getSelectedIndex();
        // Index 0 is never deleted, because the table layout always needs item 0 in first
        // position.
        if (i > 0) {
          optionList.delete(i);
          writeSwitchLine();
        }
        break;
      }

    }

  }

  /**
   * Rewrites the current line from the table list in the layout SWITCH_TABLE parses: two spaces,
   * the title, item 0, a space, then items 1 onward joined by commas. For title T and items A, B,
   * C the line becomes "  T A B,C". With only item 0, the final deleteCharAt removes the trailing
   * space instead of a comma.
   */
  private void writeSwitchLine() {
    StringBuffer newLine = new StringBuffer("  ");
    newLine.append(optionList.getTitle());
    newLine.append(" ");
    newLine.append(optionList.getString(0));
    newLine.append(" ");
    for (int i = 1; i < optionList.getItemCount(); ++i) {
      newLine.append(optionList.getString(i));
      newLine.append(",");
    }
    newLine.deleteCharAt(newLine.length()-1);
    methodListCanvas.instructions.
      lines.setElementAt("", methodListCanvas.instructions.cursorLine());
    methodListCanvas.instructions.
      setCursor(0, methodListCanvas.instructions.cursorLine());
    methodListCanvas.instructions.paste(newLine.toString());
  }

  // import/export

  private synchronized void startBatch(final int [] items) {
    // The editor's lock is held only while the thread is created and started; the items are
    // processed on ExportThread, not on the caller's thread.
    new ExportThread(this, items).start();
  }

  /**
   * Writes an item's text back into the class file. It loads the item's class if it isn't current
   * and checks that the method at the item's index still has the same class/name+descriptor path.
   * It then assembles the source, stores the code, exception table and max values, saves the
   * class, and disassembles the stored code back into the item. A path mismatch or an assembly
   * error is thrown as a RuntimeException carrying a localized report.
   */
  synchronized void importMethod(int item) {
    if (!methodListCanvas.getItem(item).className.
      equals(midlet.currentPath)) {
      midlet.loadClassFile(methodListCanvas.getItem(item).className);
    }
    int index = methodListCanvas.getItem(item).methodIndex;
    String newPath = null;
    try {
      // An exception while reading the class leaves newPath null, so the comparison fails and the
      // mismatch report is thrown.
      newPath = midlet.classFile.getThisClassName() + "/" +
        midlet.classFile.getMethodName(index) +
        midlet.classFile.getMethodDescriptor(index);
    } catch (Exception e) {
    }
    if (methodListCanvas.getItem(item).getMethodPath().equals(newPath)) {
      methodListCanvas.showMessageFor(Main.localeStrings.getString(177) +
                                      methodListCanvas.getItem(item).getMethodPath(), 0);
      Assembler asm = new Assembler(midlet.classFile);
      try {
        asm.assemble(methodListCanvas.getSourceText(item));
      } catch (Exception e) {
        // codeLength after the failure is taken as the offset reached; if it equals a known line
        // offset, the item's cursor moves to that line before the exception is rethrown.
        methodListCanvas.showMessage(Main.localeStrings.getString(155) + asm.codeLength);
        int bytecodeOffset =
          StringUtil.indexOf(
          methodListCanvas.getItem(item).offsets,
          asm.codeLength);
        if (bytecodeOffset != -1) {
          methodListCanvas.getItem(item).setCursor(0, bytecodeOffset);
        }
        throw new RuntimeException(
          Main.localeStrings.getString(179) + "\n  " + methodListCanvas.getItem(item).
          getMethodPath() + "\n  " +
          e.toString() + "\n  " +
          Main.localeStrings.getString(155)
          + asm.codeLength);
      }
      int[] code = asm.getCode();
      midlet.classFile.setCode(index, code);
      // A null exception table is written as a table of length 0.
      if (methodListCanvas.getItem(item).exceptionTable == null) {
        midlet.classFile.setExceptionTableLength(index, null, 0);
      } else {
        midlet.classFile.setExceptionTable(index,
                                           methodListCanvas.getItem(item).exceptionTable);
      }
      int maxStack = methodListCanvas.getItem(item).maxStack;
      int maxLocals = methodListCanvas.getItem(item).maxLocals;
      // With recomputeMaxes set, the computed values replace the item's own and are also stored
      // back in the item, so the buffer and the class file agree.
      if (EditorSettings.recomputeMaxes) {
        maxStack =
          Annotation.computeMaxStack(code, 0, midlet.classFile);
        methodListCanvas.getItem(item).maxStack = maxStack;
        maxLocals = Annotation.computeMaxLocals(code);
        methodListCanvas.getItem(item).maxLocals = maxLocals;
      }
      midlet.classFile.setMaxStack(index, maxStack);
      midlet.classFile.setMaxLocals(index, maxLocals);
      midlet.saveClassFile(methodListCanvas.getItem(item).className);
      // The code is read back from the class file and disassembled, so the item shows what was
      // actually stored; the canvas is refreshed only when that code is non-null.
      code = midlet.classFile.getCode(index);
      if (code != null) {
        CodeDisassembler d = new CodeDisassembler(midlet.classFile);
        String s = d.disassemble(code);
        s = s.trim();
        methodListCanvas.updateItem(item, "  " + s, false);
        showScreen(EMPTY);
      }
      methodListCanvas.showMessage(Main.localeStrings.getString(178));
    } else {
      StringBuffer sb = new StringBuffer();
      sb.append(Main.localeStrings.getString(179) + "\n  " +
              methodListCanvas.getItem(item).getMethodPath() + "\n");
      sb.append(Main.localeStrings.getString(180) + "\n  " + index + "\n");
      sb.append(Main.localeStrings.getString(181) + index +
              Main.localeStrings.getString(182) + "\n  " + newPath + "\n");
      sb.append(Main.localeStrings.getString(183) + index +
                Main.localeStrings.getString(184) + "\n");
      sb.append(Main.localeStrings.getString(185));
      throw new RuntimeException(sb.toString());
    }
  }

  // other menu methods

  private void navigateToReference() {
    // The cursor line is parsed as a member-op mnemonic plus operands: one operand means a method
    // reference, two mean a field reference. For a/B/m(I)V the class path is currentDir +
    // "a/B.class", and the methods list is searched for "m(I)V".
    String tokenString =
      methodListCanvas.instructions.lines.elementAt(methodListCanvas.instructions.cursorLine()).toString().
      trim();
    String[] tokens = StringUtil.split(tokenString, " ");
    if (OpcodeFilter.matches(tokens[0], OpcodeFilter.memberOps)) {

      // method reference: class/name(descriptor)

      if (tokens.length == 2) {
        String className = tokens[1].substring(0, tokens[1].indexOf('('));
        String classNamePath = midlet.currentDir +
                               className.substring(0, className.lastIndexOf('/')) +
                               ".class";
        // update member list first
        if (!classNamePath.equals(midlet.currentPath)) {
          if (!midlet.loadClassFile(classNamePath)) {
            return;
          }
          midlet.populateMethodsList();
        } else if (midlet.filterEnabled || !midlet.methodsViewActive) {
          midlet.populateMethodsList();
        }

        // scan for reference entry
        String methodRef =
          tokens[1].substring(className.lastIndexOf('/') + 1);
        for (int i = 0; i < midlet.methodsList.getItemCount(); i++) {
          if (midlet.methodsList.getString(i).equals(methodRef)) {
            midlet.selectMember(i);
            return;
          }
        }
        return;
      }

      // field reference: class/name type

      if (tokens.length == 3) {
        // For operands "a/B/f I" the class path is currentDir + "a/B.class", and the fields list
        // is searched for the entry "f I".
        String classNamePath =
          midlet.currentDir + tokens[1].substring(0,
                                                    tokens[1].lastIndexOf('/')) +
                                                    ".class";
        // A failed load ends the navigation; the fields list is refilled even when the class was
        // already current.
        if (!classNamePath.equals(midlet.currentPath)
            && !midlet.loadClassFile(classNamePath)) {
          return;
        }

        // load member list
        midlet.populateFieldsList();
        tokens[1] =
          tokens[1].substring(tokens[1].lastIndexOf('/') + 1);
        String memberName = tokens[1] + " " + tokens[2];
        for (int i = 0; i < midlet.fieldsList.getItemCount(); i++) {
          if (midlet.fieldsList.getString(i).equals(memberName)) {
            midlet.fieldsList.setSelectedIndex(i, true);
            display.setCurrent(midlet.fieldsList);
            return;
          }
        }
        return;
      }
    }
  }

  private void showClassView() {
    // return to method list, but ensure the right class is loaded

    if (methodListCanvas.items.size() <= 0
        || methodListCanvas.selectedIndex == -1) {
      display.setCurrent(midlet.startScreen);
      return;
    }

    if (!methodListCanvas.instructions.className.equals(midlet.currentPath)) {
      midlet.loadClassFile(methodListCanvas.instructions.className);
    }

    // reload items if filter is applied

    if (midlet.filterEnabled) {
      // With a filter on, the full method index is translated to its position in the filtered
      // list. Otherwise it is used directly, after the list is repopulated if the methods view
      // wasn't active.
      int filteredIndex =
        midlet.filter.toFilteredIndex(methodListCanvas.instructions.methodIndex);
      midlet.methodsList.setSelectedIndex(filteredIndex, true);
    } else {
      if (!midlet.methodsViewActive) {
        midlet.populateMethodsList();
      }
      midlet.methodsList.setSelectedIndex(methodListCanvas.instructions.methodIndex, true);
    }

    display.setCurrent(midlet.methodsList);
  }

  /** Finds a text string in a list of instructions.
   *
   * @param firstLine the index of the first line to search
   * @param searchString the text to search for
   */

  public final void findText(int firstLine, String searchString) {
    // Both flags are cleared first, so an empty search string returns without changing screens and
    // leaves them false.
    changed = false;
    found = false;
    if (searchString.length() == 0) {
      return;
    }
    for (int i = firstLine; i >= 0 && i < methodListCanvas.instructions.lines.size(); ) {
      String textLine =
        methodListCanvas.instructions.lines.elementAt(i).toString();
      // Matching ignores case, because both the line and the search string are lowercased.
      textLine = textLine.toLowerCase();
      if (textLine.indexOf(searchString.toLowerCase()) >= 0) {
        changed = true;
        found = true;
        methodListCanvas.instructions.setCursor(0, i);
        break;
      }
      // The direction comes from searchScopeIndex, not from the parameter: 1 walks up, anything
      // else walks down. firstLine itself is checked first, so a search starting on a matching
      // line finds that line again.
      if (searchScopeIndex == 1) {
        i--;
      } else {
        i++;
      }
    }
    showScreen(EMPTY);
  }

  // class file operations

  public final void loadMethodFile(String methodFile) {
    InputStream o = null;
    try {
      FileConnection fc =
        (FileConnection) Connector.open("file:///" + methodFile);
      o = fc.openInputStream();
      long fl = fc.fileSize();
      // Files of Integer.MAX_VALUE bytes or more are skipped because the buffer length is an int;
      // readFully either fills the buffer or throws.
      if (fl < Integer.MAX_VALUE) {
        byte[] buf = new byte[(int) fl];
        new java.io.DataInputStream(o).readFully(buf);
        String sourceText = StringUtil.fromBytes(buf).trim();
        methodListCanvas.updateItem(methodListCanvas.selectedIndex, sourceText, true);
        //parse external header data
        try {
          if (!methodListCanvas.instructions.className.equals(midlet.currentPath)) {
            midlet.loadClassFile(methodListCanvas.instructions.className);
          }
          // The header is everything before the first newline. Without a newline, indexOf gives
          // -1, substring throws, and the inner catch skips all header handling.
          String editedHeader = sourceText.substring(0, sourceText.indexOf("\n")).trim();
          // This local shadows the field of the same name and only records whether the class file
          // needs saving; the MaxStack/MaxLocals import does not set it.
          boolean changed = false;
          if (EditorSettings.importPath) {
            String key = "MethodPath:";
            int index = editedHeader.indexOf(key);
            // Each value runs from just after its key to the next '|': the header text
            // "MaxStack:4|" yields "4".
            String path = editedHeader.substring(index + key.length(),
                                                 editedHeader.indexOf("|", index)).trim();
            // The name starts after the last '/' before '(': path a/B/m(I)V gives name "m" and
            // descriptor "(I)V".
            String nameDesc = path.substring(path.lastIndexOf('/',
                                                        path.indexOf('(')) + 1);
            methodListCanvas.instructions.methodName =
              nameDesc.substring(0, nameDesc.indexOf('('));
            methodListCanvas.instructions.methodDesc = nameDesc.substring(nameDesc.indexOf('('));
            // Access flags are passed as 0 here; when importAccessFlags is also set, the next
            // block writes the method info again with the parsed flags.
            midlet.classFile.setMethodInfo(methodListCanvas.instructions.methodIndex,
                                           0,
                                           midlet.classFile.addConstant(new Utf8Info(
              methodListCanvas.instructions.methodName)),
                                           midlet.classFile.addConstant(new Utf8Info(
              methodListCanvas.instructions.methodDesc)));
            if (midlet.methodsViewActive) {
              // The visible entry is renamed at its filtered position when a filter is on, so the
              // methods list matches the new name.
              midlet.methodsList.set(midlet.filterEnabled ?
                                   midlet.filter.toFilteredIndex(methodListCanvas.instructions.methodIndex) :
                                   methodListCanvas.instructions.methodIndex,
                                   methodListCanvas.instructions.methodName +
                                   methodListCanvas.instructions.methodDesc, midlet.icons[5]);
            }
            changed = true;
          }
          if (EditorSettings.importAccessFlags) {
            String key = "AccessFlags:";
            int index = editedHeader.indexOf(key);
            String value = editedHeader.substring(index + key.length(),
                                                  editedHeader.indexOf("|", index)).trim();
            methodListCanvas.instructions.accessFlags = Integer.parseInt(value);
            midlet.classFile.setMethodInfo(methodListCanvas.instructions.methodIndex,
                                           methodListCanvas.instructions.accessFlags,
                                           midlet.classFile.addConstant(new Utf8Info(
              methodListCanvas.instructions.methodName)),
                                           midlet.classFile.addConstant(new Utf8Info(
              methodListCanvas.instructions.methodDesc)));
            changed = true;
          }
          if (EditorSettings.importMaxStack) {
            String key = "MaxStack:";
            int index = editedHeader.indexOf(key);
            String value = editedHeader.substring(index + key.length(),
                                                  editedHeader.indexOf("|", index)).trim();
            methodListCanvas.instructions.maxStack = Integer.parseInt(value);
            key = "MaxLocals:";
            index = editedHeader.indexOf(key);
            value = editedHeader.substring(index + key.length(),
                                           editedHeader.indexOf("|", index)).trim();
            methodListCanvas.instructions.maxLocals = Integer.parseInt(value);
          }
          if (EditorSettings.importExceptions) {
            String key = "Exceptions:";
            // Exceptions is the last header field, so it takes the rest of the line. Entries are
            // groups of four, start-end-handler-type, joined by '-', such as
            // 0-10-12-java/lang/Exception; a type of "null" becomes catch type 0.
            String value =
              editedHeader.substring(editedHeader.indexOf(key) + key.length()).trim();
            String[] etEntries = StringUtil.split(value, "-");
            // Any count that is not a positive multiple of four leaves the existing table as it
            // is.
            if (etEntries.length > 0 && etEntries.length % 4 == 0) {
              ExceptionEntry[] et = new ExceptionEntry[etEntries.length / 4];
              for (int j = 0; j < et.length; j++) {
                et[j] = new ExceptionEntry(
                  Integer.parseInt(
                    etEntries[0 + (j << 2)]),
                  Integer.
                  parseInt(etEntries[
                                        1 + (j << 2)]),
                  Integer.parseInt(etEntries[2 + (j << 2)]),
                  etEntries[3 + (j << 2)].equals("null") ? 0 :
                    midlet.classFile.addConstant(new ClassRef(etEntries[3 + (j << 2)])));
              }
              methodListCanvas.instructions.exceptionTable = et;
              methodListCanvas.instructions.rebuild();
              changed = true;
            }
          }
          if (changed) {
            midlet.saveClassFile(methodListCanvas.instructions.className);
          }
        } catch (Exception e) {
        }
      }
      o.close();
      fc.close();
    } catch (Exception e) {
    }
    // Errors while opening or reading are swallowed, and the canvas is repainted and shown either
    // way.
    methodListCanvas.repaint();
    display.setCurrent(methodListCanvas);
  }

  private void saveMethodFile(String methodFile) {
    // Writes one header line of key:value| fields (MethodPath, MethodIndex, AccessFlags, MaxStack,
    // MaxLocals, then Exceptions with no closing bar), followed by each buffer line ending in a
    // newline. loadMethodFile reads the same layout back.
    OutputStream os = null;
    try {
      FileConnection fc =
        (FileConnection) Connector.open("file:///" + methodFile);
      if (!fc.exists()) {
        fc.create();
      } else {
        // drop old content so a shorter export leaves no stale tail
        fc.truncate(0);
      }
      os = fc.openOutputStream();
      StringBuffer s = new StringBuffer();
      s.append(
        "MethodPath:" + methodListCanvas.instructions.getMethodPath() + "|");
      s.append("MethodIndex:" + methodListCanvas.instructions.methodIndex +
               "|");
      s.append("AccessFlags:" + methodListCanvas.instructions.accessFlags + "|");
      s.append("MaxStack:" + methodListCanvas.instructions.maxStack + "|");
      s.append("MaxLocals:" + methodListCanvas.instructions.maxLocals + "|");
      StringBuffer et = new StringBuffer();
      if (methodListCanvas.instructions.exceptionTable != null) {
        // The class file must be current so that catch-type constant indexes resolve to class
        // names.
        if (!methodListCanvas.instructions.className.equals(midlet.currentPath)) {
          midlet.loadClassFile(methodListCanvas.instructions.className);
        }
        for (int j = 0; j < methodListCanvas.instructions.exceptionTable.length;
         j++) {
          et.append(methodListCanvas.instructions.exceptionTable[j].startPc);
          et.append("-");
          et.append(methodListCanvas.instructions.exceptionTable[j].endPc);
          et.append("-");
          et.append(methodListCanvas.instructions.exceptionTable[j].handlerPc);
          et.append("-");
          // Catch type 0 is written as "null", which loadMethodFile maps back to 0.
          et.append(methodListCanvas.instructions.exceptionTable[j].catchType > 0 ?
                    midlet.classFile.
                    getClassConstantName(methodListCanvas.instructions.exceptionTable[j].catchType) :
                    "null");
          et.append("-");
        }
        // The '-' after the last entry is removed; an empty or absent table writes nothing after
        // "Exceptions:".
        if (et.length() > 0) {
          et.deleteCharAt(et.length()-1);
        }
      }
      s.append("Exceptions:" + et.toString());
      s.append("\n");
      for (int j = 0; j < methodListCanvas.instructions.lines.size(); ++j) {
        s.append(methodListCanvas.instructions.lines.elementAt(j).toString());
        s.append("\n");
      }
      byte[] buf = StringUtil.toBytes(s.toString());
      os.write(buf);
      os.close();
      fc.close();
      if (os != null) {
        methodListCanvas.showMessage(Main.localeStrings.getString(187));
      }
    } catch (Exception e) {
    }
    display.setCurrent(methodListCanvas);
  }

  private void showExceptions() {
    // Adds one entry per exception table row, naming the catch class, or "null" for type 0; with
    // no table the list stays empty. The class is loaded first so constant indexes refer to this
    // method's class.
    ListScreen ll = new ExceptionsScreen(this);
    if (methodListCanvas.instructions.exceptionTable != null) {
      if (!methodListCanvas.instructions.className.equals(midlet.currentPath)) {
        midlet.loadClassFile(methodListCanvas.instructions.className);
      }
      for (int j = 0; j < methodListCanvas.instructions.exceptionTable.length;
           j++) {
        ll.append(methodListCanvas.instructions.exceptionTable[j].catchType > 0 ?
                   midlet.classFile.getClassConstantName(methodListCanvas.instructions.
          exceptionTable[j].catchType) : "null", midlet.icons[10]);
      }
    }
    display.setCurrent(ll);
  }

}
