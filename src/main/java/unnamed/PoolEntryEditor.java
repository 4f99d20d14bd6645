package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** This class handles the editing of an entry in the constant pool of a class.
 */
public final class PoolEntryEditor
  implements CommandListener {

  Main owner;
  /**
   * mode records which screen is shown, so commandAction knows which form the OK came from.
   * replaceMode keeps the replace direction apart from searchMode.
   */
  private int mode, replaceMode = 0;
  public int searchMode = 0;
  private TextField searchField, replaceField;
  private TextBox editBox;
  private ChoiceGroup modeChoice;
  private Command cancelCommand, okCommand;
  private Display display;
  private EntryList entryList;
  private String currentType = "";
  /**
   * False only after a search found nothing. The next showScreen(4) then shows a not-found message
   * and sets it back to true.
   */
  private boolean modified = true;

  public PoolEntryEditor(Main owner, Vector entrylist) {
    this.owner = owner;
    this.display = owner.display;
    cancelCommand = new Command(Main.localeStrings.getString(91),
				Command.BACK, 999);
    okCommand = new Command(Main.localeStrings.getString(92),
			    Command.OK, 0);
    entryList = new EntryList(this, entrylist);
    // The editor opens on the entry list.
    showScreen(4);
  }

  /**
   * Modes: 0 edit value, 1 search, 2 go to entry, 3 search and replace, 4 entry list, 5
   * ValueEditScreen, 6 settings. Any other value does nothing.
   */
  public final void showScreen(int mode) {
    this.mode = mode;
    String value; int typeOffset;
    switch (mode) {
    case 1:
      // search form
      Form searchForm = new Form(Main.localeStrings.getString(15));
      searchField = new TextField(Main.localeStrings.getString(36), EditorSettings.searchText, 100, TextField.ANY);
      searchForm.append(searchField); 
      modeChoice = new ChoiceGroup(Main.localeStrings.getString(37), Choice.EXCLUSIVE);
      modeChoice.append(Main.localeStrings.getString(38), null);
      modeChoice.append(Main.localeStrings.getString(39), null);
      modeChoice.append(Main.localeStrings.getString(40), null);
      modeChoice.setSelectedIndex(searchMode, true);
      searchForm.append(modeChoice);      
      searchForm.addCommand(okCommand);
      searchForm.addCommand(cancelCommand);
      searchForm.setCommandListener(this);
      display.setCurrent(searchForm);
      break;
    case 0:
      // get the string value and its type index
      value = entryList.poolEntries.items.elementAt
	(entryList.poolEntries.currentIndex()).toString();
      // List items hold the type, one space, then the value, e.g. "Integer_Info: 42" gives type
      // "Integer_Info:" and value "42".
      typeOffset = value.indexOf(' ');
      currentType = value.substring(0, typeOffset);
      // then create a textbox for the value
      if (currentType.equals("Utf8_Info:")) {
	// bigger input field for utf8 entries
	editBox = new TextBox(Main.localeStrings.getString(95),
			      value.substring(typeOffset+1), 50000, TextField.ANY);
      } else {
	// A decimal constraint is tried first. MIDP rejects initial text that breaks it, such as NaN
	// or Infinity, hence the unconstrained fallback.
	try {
	  editBox = new TextBox(Main.localeStrings.getString(95),
				value.substring(typeOffset+1), 5000,
				TextField.DECIMAL);
	} catch (IllegalArgumentException e) {
	  // the value does not fit the decimal constraint
	  editBox = new TextBox(Main.localeStrings.getString(95),
				value.substring(typeOffset+1), 5000, TextField.ANY);
	}
      }
      editBox.addCommand(okCommand);
      editBox.addCommand(cancelCommand);
      editBox.setCommandListener(this);
      display.setCurrent(editBox);
      break;
    case 2:
      // go to entry number
      Form gotoForm = new Form(Main.localeStrings.getString(30));
      // The label shows the highest valid index, e.g. "(9)" for ten entries.
      searchField = new TextField
	(Main.localeStrings.getString(94) + "(" + 
	 new Integer(entryList.poolEntries.items.size() - 1).toString()
	 + ")", "", 10, TextField.NUMERIC);
      gotoForm.append(searchField);
      gotoForm.addCommand(okCommand);
      gotoForm.addCommand(cancelCommand);
      gotoForm.setCommandListener(this);
      display.setCurrent(gotoForm);
      break;
    case 3:
      // search and replace form
      Form replaceForm = new Form(Main.localeStrings.getString(16));
      searchField = new TextField(Main.localeStrings.getString(36), EditorSettings.searchText, 100, TextField.ANY);
      replaceForm.append(searchField);
      replaceField = new TextField(Main.localeStrings.getString(41), EditorSettings.replaceText, 100, TextField.ANY);
      replaceForm.append(replaceField);
      modeChoice = new ChoiceGroup(Main.localeStrings.getString(37), Choice.EXCLUSIVE);
      modeChoice.append(Main.localeStrings.getString(38), null);
      modeChoice.append(Main.localeStrings.getString(39), null);
      modeChoice.append(Main.localeStrings.getString(40), null);
      modeChoice.setSelectedIndex(replaceMode, true);
      replaceForm.append(modeChoice);      
      replaceForm.addCommand(okCommand);
      replaceForm.addCommand(cancelCommand);
      replaceForm.setCommandListener(this);
      display.setCurrent(replaceForm);
      break;
    case 4:
      // show a message if some entries are replaced
      if (entryList.matchCount > 0) {
	entryList.showMessage(Main.localeStrings.getString(114) + entryList.matchCount + Main.localeStrings.getString(115));
	// Reset so the replace count is reported only once.
	entryList.matchCount = 0;
      }
      // or if the last search found nothing
      if (!modified) {
	modified = true;
	entryList.showMessage(Main.localeStrings.getString(116) + EditorSettings.searchText);
      }
      // show the list of entries
      display.setCurrent(entryList);
      break;
    case 5:
      // get the string value and its type index
      value = entryList.poolEntries.items.elementAt
       (entryList.poolEntries.currentIndex()).toString();
      typeOffset = value.indexOf(' ');
      // Without a space, indexOf gives -1. Clamping it to 0 keeps substring from throwing and
      // leaves currentType empty.
      if (typeOffset < 0) typeOffset = 0;
      currentType = value.substring(0, typeOffset);
      String valueToScroll = "";
      // check if item is a header
      if (entryList.poolEntries.currentIndex() == 0 &&
	  entryList.fromTop == 0) {
	// construct header info
	valueToScroll = StringUtil.fromBytes(Main.loadResource(9));
      } else if ((typeOffset < 1) || (!value.startsWith("Utf8_Info:"))) {
	// entries other than Utf8 show the default text
	valueToScroll = EditorSettings.configText;
      } else {
	// Utf8 entries show their value
	valueToScroll = value.substring(typeOffset+1);
      }
      display.setCurrent(new ValueEditScreen(this, valueToScroll));
      break;
    case 6:
      // settings form
      Form settingsForm = new Form(Main.localeStrings.getString(132));
      searchField = new TextField(Main.localeStrings.getString(107), EditorSettings.configText, 256, TextField.ANY);
      settingsForm.append(searchField);
      settingsForm.addCommand(okCommand);
      settingsForm.addCommand(cancelCommand);
      settingsForm.setCommandListener(this);
      display.setCurrent(settingsForm);
      break;
    default:
    }
  }

  /**
   * Writes text into the class file at the pool index mapped from list position offset, and
   * updates the shown item. Dispatches on currentType, which the caller must set first. Other
   * types are ignored.
   */
  private void storeValue(int offset, String text) {
    // Set before parsing, so the file counts as unsaved even when a numeric value is rejected.
    owner.isSaved = false;
    if (currentType.equals("Utf8_Info:")) {
      // store the new text and update the list entry
      owner.classFile.setUtf8Constant
	(entryList.poolEntries.indices[offset], text);
      entryList.poolEntries.items.setElementAt
	(currentType + " " + text, offset);
    } else if (currentType.equals("Integer_Info:")) {
      try {
	int bits = Integer.parseInt(text);
	owner.classFile.setIntConstant
	  (entryList.poolEntries.indices[offset], bits);
	entryList.poolEntries.items.setElementAt
	  (currentType + " " + text, offset);
      } catch (Exception e) {
	// invalid integer value entered, ignore
      }
    } else if (currentType.equals("Float_Info:")) {
      try {
	float floatval;
	// These are the strings Float.toString gives for the special values, so a shown value can be
	// stored back unchanged.
	if (text.equals("NaN")) {
	  floatval = Float.NaN;
	} else if (text.equals("Infinity")) {
	  floatval = Float.POSITIVE_INFINITY;
	} else if (text.equals("-Infinity")) {
	  floatval = Float.NEGATIVE_INFINITY;
	} else {
	  floatval = Float.parseFloat(text);
	}
	owner.classFile.setFloatConstant
	  (entryList.poolEntries.indices[offset], floatval);
	entryList.poolEntries.items.setElementAt
	  (currentType + " " + text, offset);
      } catch (Exception e) {
	// invalid float value entered, ignore
      }
    } else if (currentType.equals("Long_Info:")) {
      try {
	long val = Long.parseLong(text);
	owner.classFile.setLongConstant
	  (entryList.poolEntries.indices[offset], val);
	entryList.poolEntries.items.setElementAt
	  (currentType + " " + text, offset);
      } catch (Exception e) {
	// number format exception if invalid long value is entered, ignore
      }
    } else if (currentType.equals("Double_Info:")) {
      try {
	double doubleval;
	// Same special spellings as for floats.
	if (text.equals("NaN")) {
	  doubleval = Double.NaN;
	} else if (text.equals("Infinity")) {
	  doubleval = Double.POSITIVE_INFINITY;
	} else if (text.equals("-Infinity")) {
	  doubleval = Double.NEGATIVE_INFINITY;
	} else {
	  doubleval = Double.parseDouble(text);
	}
	owner.classFile.setDoubleConstant
	  (entryList.poolEntries.indices[offset], doubleval);
	entryList.poolEntries.items.setElementAt
	  (currentType + " " + text, offset);
      } catch (Exception e) {
	// invalid double value entered, ignore
      }
    }
  }

  /**
   * Searches case-insensitively from initialPos, inclusive. It goes backwards when searchMode is 1
   * and forwards otherwise, selects the first match and returns to the list. Empty text or no
   * match leaves modified false, so a not-found message appears.
   */
  public final void search(int initialPos, String searchText) {
    modified = false;
    int searchPos = initialPos;
    while ((searchPos >= 0) && (searchPos < entryList.poolEntries.items.size()))
      {
      String entry = 
	entryList.poolEntries.items.elementAt(searchPos).toString().toLowerCase();
      if (searchText.length() == 0) {
	// if no search string is given, then exit to list
	break;
      }
      if (entry.indexOf(searchText.toLowerCase()) >= 0) {
	// show list and select entry
	modified = true; // let the user know we find something
	entryList.poolEntries.select(0, searchPos);
	break;
      }
      // continue searching forward or backwards until end of entries
      if (searchMode == 1) {
	searchPos--;
      } else {
	searchPos++;
      }
    }
    showScreen(4);
  }

  /**
   * OK dispatches on the mode of the screen shown. Cancel always returns to the list.
   */
  public final void commandAction(Command cmd, Displayable s) {
    if (cmd == okCommand) {
      switch (mode) {
      case 0:
	storeValue(entryList.poolEntries.currentIndex(), editBox.getString());
	entryList.poolEntries.select
	  (entryList.poolEntries.items.elementAt
	   (entryList.poolEntries.currentIndex()).toString().length(),
	   entryList.poolEntries.currentIndex());
	showScreen(4);
	editBox = null;
	break;
      case 6:
	EditorSettings.configText = searchField.getString();
	showScreen(4);
	break;
      case 1:
	{
	  // Same scan as search(), but mode 2 restarts from entry 0 going forward. The current entry
	  // is checked first, so repeating an unchanged search stays on it.
	  modified = false;
	  searchMode = modeChoice.getSelectedIndex();
	  int startPos;
	  // mode 2 searches from the first entry
	  if (searchMode == 2) {
	    startPos = 0;
	  } else {
	    startPos = entryList.poolEntries.currentIndex();
	  }
	  int searchPos = startPos;
	  while ((searchPos < entryList.poolEntries.items.size()) &&
		 (searchPos >= 0)) {
	    if (searchField.getString().length() == 0) break;
	    String entry = entryList.poolEntries.items.elementAt
	      (searchPos).toString().toLowerCase();
	    if (entry.indexOf(searchField.getString().toLowerCase()) >= 0) {
	      // show list and select entry
	      modified = true; // let the user know we find something
	      entryList.poolEntries.select(0, searchPos);
	      break;
	    }
	    // continue searching forward or backwards until end of entries
	    if (searchMode == 1) {
	      searchPos--;
	    } else {
	      searchPos++;
	    }
	  }
	  // Kept so the next search form starts with this text.
	  EditorSettings.searchText = searchField.getString();
	  showScreen(4);
	}
        searchField = null;
        break;
      case 2:
	try {
	  int gotoNumber = Integer.parseInt(searchField.getString());
	  // Numbers outside 0..size-1 are ignored. An empty field makes parseInt throw and is ignored
	  // too.
	  if ((gotoNumber >= 0) &&
	      (gotoNumber < entryList.poolEntries.items.size())) {
	    entryList.poolEntries.select(0, gotoNumber);
	  }
	} catch (Exception e) {
	  // no integer was given, ignore
	}
	showScreen(4);
        searchField = null;
	break;
      case 3:
	{
	  int startPos;
	  int patchCount = 0;
	  modified = false;
	  replaceMode = modeChoice.getSelectedIndex();
	  // mode 2 searches from the first entry
	  if (replaceMode == 2) {
	    startPos = 0;
	  } else {
	    startPos = entryList.poolEntries.currentIndex();
	  }
	  int searchPos = startPos;
	  while ((searchPos < entryList.poolEntries.items.size()) &&
		 (searchPos >= 0)) {
	    // Unlike search, matching here is case-sensitive and only looks at the text after the
	    // first space, so type names never match.
	    if (searchField.getString().length() == 0) break;
	    // search the displayed values and replace the matches
	    String entry = entryList.poolEntries.items.elementAt
	      (searchPos).toString();
	    int sep = entry.indexOf(" ");
	    String entryValue =
	      entry.substring(sep + 1);
	    if (entryValue.indexOf(searchField.getString()) >= 0) {
	      // show list and select entry, replace for this
	      modified = true; // let the user know we find something
	      // storeValue dispatches on currentType, so it must be set for each entry before the
	      // call.
	      currentType = entry.substring(0, entry.indexOf(" "));
	      // Every match in the scan direction is replaced, not just the first. A numeric result
	      // that fails to parse keeps the old value but still adds to the count.
	      storeValue(searchPos,
			 StringUtil.replace
			 (entryValue, searchField.getString(),
			  replaceField.getString()));
	      // count the replaced occurrences
	      patchCount += StringUtil.replaceCount;
	      // The selection ends on the last entry replaced.
	      entryList.poolEntries.select(0, searchPos);
	    }
	    // continue searching forward or backwards until end of entries
	    if (replaceMode == 1) {
	      searchPos--;
	    } else {
	      searchPos++;
	    }
	  }
	  // Read and reset by showScreen(4).
	  entryList.matchCount = patchCount;
	  EditorSettings.searchText = searchField.getString();
	  EditorSettings.replaceText = replaceField.getString();
	  showScreen(4);
	}
        searchField = null; replaceField = null;
	break;
      default:
      }
    } else if (cmd == cancelCommand) {
      showScreen(4);
      // Form fields are dropped, because each form is rebuilt when shown again.
      searchField = null; replaceField = null; editBox = null;
    }
  }
}
