package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas list of the constant pool rows. Row i is pool slot i ("Type_Info: value"); row 0 is the
 * placeholder of the unused slot 0, and a long or double shows in both of its slots.
 */
public final class EntryList extends AppCanvas implements CommandListener
{
  /**
   * First row shown.
   */
  public int fromTop;
  /**
   * Replacements made by the last search and replace.
   */
  public int matchCount;
  public final Rows poolEntries;

  private PoolEntryEditor editor;
  // commands[i] opens PoolEntryEditor screen COMMAND_SCREENS[i] and is labelled COMMAND_LABELS[i]
  private Command[] commands;
  private static final int[] COMMAND_SCREENS = {0, 1, 2, 3, 5, 6};
  private static final int[] COMMAND_LABELS = {95, 15, 30, 16, 8, 132};
  private Command backCommand = new Command(Main.localeStrings.getString(29), Command.BACK, 0);

  /**
   * The row model the editor drives: items are the row texts, which it rewrites, and indices map
   * a row to its pool index.
   */
  public final class Rows
  {
    public Vector items;
    public int[] indices;
    private int current;

    public int currentIndex()
    {
      return current;
    }

    /**
     * Selects row and scrolls it into view. The column is a caret position in the row text; the
     * list always shows rows from their start, so it is not used.
     */
    public void select(int column, int row)
    {
      current = row;
      int visible = visibleRows();
      if (row < fromTop)
      {
        fromTop = row;
      }
      else if (row >= fromTop + visible)
      {
        fromTop = row - visible + 1;
      }
      repaint();
    }
  }

  public EntryList(PoolEntryEditor editor, Vector entries)
  {
    this.editor = editor;
    poolEntries = new Rows();
    poolEntries.items = entries;
    poolEntries.indices = new int[entries.size()];
    for (int i = 0; i < entries.size(); i++)
    {
      poolEntries.indices[i] = i;
    }
    setTitle(Main.localeStrings.getString(120));
    commands = new Command[COMMAND_SCREENS.length];
    for (int i = 0; i < commands.length; i++)
    {
      commands[i] = new Command(Main.localeStrings.getString(COMMAND_LABELS[i]), i == 0 ? Command.OK : Command.SCREEN, i);
      addCommand(commands[i]);
    }
    addCommand(backCommand);
    setCommandListener(this);
  }

  private int visibleRows()
  {
    return Math.max(1, getHeight() / getLineHeight());
  }

  protected void paintContent(Graphics g)
  {
    int w = getWidth();
    int lh = getLineHeight();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, w, getHeight());
    g.setFont(font);
    int visible = visibleRows();
    for (int i = 0; i < visible && fromTop + i < poolEntries.items.size(); i++)
    {
      int row = fromTop + i;
      if (row == poolEntries.currentIndex())
      {
        DrawUtil.fillPanel(g, 0, i * lh, w, lh, 0x999999, lh >> 1, true);
        g.setColor(0x2222FF);
      }
      else
      {
        g.setColor(0x000000);
      }
      g.drawString(truncate(row + " " + poolEntries.items.elementAt(row), 2), 2, i * lh + 2, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Up and down move one row, left and right a page; fire edits the value and key 0 finds the
   * next match of the last search text.
   */
  protected void onKey(int key)
  {
    int row = poolEntries.currentIndex();
    int last = poolEntries.items.size() - 1;
    switch (key)
    {
      case -1:
        row--;
        break;
      case -2:
        row++;
        break;
      case -3:
        row -= visibleRows();
        break;
      case -4:
        row += visibleRows();
        break;
      case -5:
        editor.showScreen(0);
        return;
      case KEY_NUM0:
        editor.search(row + 1, EditorSettings.searchText);
        return;
      default:
        return;
    }
    poolEntries.select(0, Math.max(0, Math.min(last, row)));
  }

  /**
   * A tap selects the row under it; a tap on the selected row edits it.
   */
  protected void onPointerDown(int x, int y)
  {
    int row = fromTop + y / getLineHeight();
    if (row == poolEntries.currentIndex())
    {
      editor.showScreen(0);
    }
    else if (row < poolEntries.items.size())
    {
      poolEntries.select(0, row);
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == backCommand)
    {
      editor.owner.showMainList();
      return;
    }
    for (int i = 0; i < commands.length; i++)
    {
      if (c == commands[i])
      {
        editor.showScreen(COMMAND_SCREENS[i]);
      }
    }
  }
}
