package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The editor screen: draws the active item with its cursor and selection, moves the cursor with
 * the keys and opens the editor menu, whose codes go to MethodEditor.onSelect.
 */
public final class MethodListCanvas extends AppCanvas {

    /**
     * View flags (InstructionList.OFFSETS, BYTES, LABELS) from the view options.
     */
    public static int defaultFlags;

    public Vector items = new Vector();
    public int current;
    public int selectedIndex = -1;
    public InstructionList instructions;
    public InstructionList scratchEntry;
    public boolean messagePending;
    public int replacedCount;
    public boolean freeScroll;
    public boolean refreshRequested;

    private MethodEditor editor;
    private DropMenu menu;

    /**
     * First line shown and the horizontal scroll in pixels.
     */
    private int topLine, scrollX;

    private int barX, barY, barWidth, barHeight;
    private AppCanvas barTarget;

    /**
     * Keys of the touch-bar cells, left to right, and their labels.
     */
    private static final int[] BAR_KEYS = {-6, -3, -1, -2, -4, -5, -7};
    private static final String[] BAR_LABELS = {null, "<", "^", "v", ">", null, null};

    public MethodListCanvas(MethodEditor editor) {
        this.editor = editor;
        setFullScreenMode(true);
        defaultFlags = viewOptions();
        scratchEntry = instructions = new InstructionList("", -1, "", "", "", EditorSettings.scratchText, null, 0, 0, 0, defaultFlags);
        menu = new DropMenu(new TreeNode[] {
            group(45, new TreeNode[] {leaf(46, 11), leaf(47, 12), leaf(48, 13), leaf(49, 21)}),
            group(50, new TreeNode[] {leaf(158, 22), leaf(51, 23), leaf(55, 24), leaf(162, 25), leaf(56, 26)}),
            group(57, new TreeNode[] {leaf(58, 31), leaf(59, 32), leaf(72, 33), leaf(14, 34)}),
            group(73, new TreeNode[] {leaf(15, 35), leaf(16, 36), leaf(42, 37), leaf(76, 38)}),
            group(77, new TreeNode[] {leaf(78, 41), leaf(79, 42), leaf(80, 43), leaf(81, 44), leaf(30, 45), leaf(22, 46)}),
            group(82, new TreeNode[] {leaf(64, 51), leaf(65, 52), leaf(63, 53), leaf(248, 54)}),
            group(83, new TreeNode[] {leaf(84, 61), leaf(85, 62), leaf(90, 63), leaf(86, 64), leaf(171, 65)}),
            group(93, new TreeNode[] {leaf(28, 71), leaf(96, 72), leaf(163, 73), leaf(97, 74), leaf(172, 75)}),
            leaf(98, 8)}, getWidth(), getHeight());
        menu.setListener(editor);
        // onShow lays the bar out at the size the canvas is shown at
        if (EditorSettings.showTouchBar && hasPointerEvents())
            setPaintTarget(this);
    }

    private static TreeNode leaf(int label, int code) {
        return new TreeNode(Main.localeStrings.getString(label), code);
    }

    private static TreeNode group(int label, TreeNode[] children) {
        return new TreeNode(Main.localeStrings.getString(label), children);
    }

    private static int viewOptions() {
        return (EditorSettings.showOffsets ? InstructionList.OFFSETS : 0)
            | (EditorSettings.showBytes ? InstructionList.BYTES : 0)
            | (EditorSettings.showLabels ? InstructionList.LABELS : 0);
    }

    /**
     * The view options may have changed while a form was shown, and the size since the bar was laid
     * out.
     */
    protected void onShow() {
        if (barTarget == this)
            setBottomBar(0, getHeight() - EditorSettings.touchBarHeight, getWidth(), EditorSettings.touchBarHeight);
        defaultFlags = viewOptions();
        selectItem(selectedIndex);
    }

    // items

    public InstructionList getItem(int index) {
        return index < 0 ? scratchEntry : (InstructionList) items.elementAt(index);
    }

    public int getCount() {
        return items.size();
    }

    public String getItemText(int index) {
        return getItem(index).getMethodPath();
    }

    public String getSourceText(int index) {
        return getItem(index).getSourceText();
    }

    /**
     * Makes item index active (-1 the scratch entry), in the current view.
     */
    public void selectItem(int index) {
        selectedIndex = current = index;
        instructions = getItem(index);
        if (instructions.viewFlags != defaultFlags)
            instructions.setView(defaultFlags);
        repaint();
    }

    public void commitEdits() {
        instructions.normalize();
    }

    /**
     * Closes item index; -1 empties the scratch entry. The item after a closed active one becomes
     * active, or the one before when it was the last.
     */
    public void removeAt(int index) {
        if (index < 0) {
            scratchEntry = new InstructionList(scratchEntry.className, -1, "", "", "", "", null, 0, 0, 0, defaultFlags);
        } else {
            items.removeElementAt(index);
            if (selectedIndex > index || selectedIndex == items.size())
                selectedIndex--;
        }
        selectItem(selectedIndex);
    }

    public void clearAll() {
        items.removeAllElements();
        selectItem(-1);
    }

    /**
     * Ends what the editor had open: the menu and a selection.
     */
    public void closeEditor() {
        menu.open = false;
        instructions.selecting = false;
    }

    /**
     * Cursor to line number (from 1).
     */
    public void gotoLine(int line) {
        if (line < 1 || line > instructions.lines.size())
            throw new IllegalArgumentException();
        instructions.setCursor(0, line - 1);
    }

    /**
     * New text for an item, the cursor kept on its line; withHeader drops the first line (the
     * header of a .i file).
     */
    public void updateItem(int index, String text, boolean withHeader) {
        if (withHeader)
            text = text.indexOf('\n') < 0 ? "" : text.substring(text.indexOf('\n') + 1);
        InstructionList item = getItem(index);
        int line = item.cursorLine();
        item.setText(text);
        if (line < item.lines.size())
            item.setCursor(0, line);
        repaint();
    }

    // touch bar

    public void setBottomBar(int x, int y, int w, int h) {
        barX = x;
        barY = y;
        barWidth = w;
        barHeight = h;
    }

    /**
     * The canvas the touch bar is shown on.
     */
    public void setPaintTarget(AppCanvas target) {
        barTarget = target;
    }

    private boolean barShown() {
        return EditorSettings.showTouchBar && barTarget == this && barHeight > 0;
    }

    /**
     * The touch bar, when shown, takes the place of the soft-key strip.
     */
    protected int bottomKeyAt(int x, int y) {
        if (!barShown())
            return super.bottomKeyAt(x, y);
        if (y >= barY && y < barY + barHeight && x >= barX && x < barX + barWidth)
            return BAR_KEYS[(x - barX) * BAR_KEYS.length / barWidth];
        return 0;
    }

    // drawing

    private int textTop() {
        return getLineHeight();
    }

    private int textBottom() {
        return barShown() ? barY : getHeight() - getLineHeight();
    }

    private int visibleRows() {
        return Math.max((textBottom() - textTop()) / font.getHeight(), 1);
    }

    /**
     * Width of the offset and byte columns of a method item.
     */
    private int columnsWidth(InstructionList doc) {
        int w = 0;
        if (doc.methodIndex >= 0 && (doc.viewFlags & InstructionList.OFFSETS) != 0)
            w += font.stringWidth("00000 ");
        if (doc.methodIndex >= 0 && (doc.viewFlags & InstructionList.BYTES) != 0)
            w += font.stringWidth("00 ");
        return w;
    }

    protected void paintContent(Graphics g) {
        InstructionList doc = instructions;
        if (refreshRequested || doc.offsets.length != doc.lines.size()) {
            refreshRequested = false;
            doc.normalize();
        }
        int w = getWidth();
        int h = getHeight();
        int fh = font.getHeight();
        int lh = getLineHeight();
        int rows = visibleRows();
        g.setFont(font);
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);

        // keep the cursor in view
        int line = doc.cursorLine();
        if (!freeScroll) {
            if (line < topLine)
                topLine = line;
            if (line >= topLine + rows)
                topLine = line - rows + 1;
        }
        topLine = Math.max(Math.min(topLine, doc.lines.size() - 1), 0);
        int x0 = columnsWidth(doc) + 2;
        int cursorX = font.substringWidth(doc.lineAt(line), 0, doc.cursorColumn());
        if (cursorX - scrollX > w - x0 - 4)
            scrollX = cursorX - (w - x0) / 2;
        if (cursorX < scrollX)
            scrollX = Math.max(cursorX - (w - x0) / 2, 0);

        int[] sel = doc.selecting ? doc.selectionRange() : null;
        for (int r = 0; r < rows && topLine + r < doc.lines.size(); r++) {
            int i = topLine + r;
            int y = textTop() + r * fh;
            String text = doc.lineAt(i);
            g.setClip(0, textTop(), w, textBottom() - textTop());
            if (x0 > 2) {
                g.setColor(0x808080);
                StringBuffer column = new StringBuffer();
                if ((doc.viewFlags & InstructionList.OFFSETS) != 0)
                    column.append(doc.offsets[i]).append(' ');
                if ((doc.viewFlags & InstructionList.BYTES) != 0 && doc.lineSize(i) > 0)
                    column.append(doc.lineSize(i));
                g.drawString(column.toString(), 1, y, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(x0, textTop(), w - x0, textBottom() - textTop());
            if (sel != null && i >= sel[0] && i <= sel[2]) {
                int from = i == sel[0] ? Math.min(sel[1], text.length()) : 0;
                int to = i == sel[2] ? Math.min(sel[3], text.length()) : text.length();
                g.setColor(0xaaccff);
                g.fillRect(x0 - scrollX + font.substringWidth(text, 0, from), y,
                    Math.max(font.substringWidth(text, from, to - from), 2), fh);
            }
            g.setColor(0);
            g.drawString(text, x0 - scrollX, y, Graphics.TOP | Graphics.LEFT);
            if (i == line) {
                g.setColor(0xff0000);
                g.fillRect(x0 - scrollX + cursorX, y, 1, fh);
            }
        }
        g.setClip(0, 0, w, h);

        // title: the item and the cursor line
        DrawUtil.fillPanel(g, 0, 0, w, lh, 0x127FD0, lh, true);
        g.setColor(0xffffff);
        String position = (line + 1) + "/" + doc.lines.size();
        g.drawString(position, w - 1, 2, Graphics.TOP | Graphics.RIGHT);
        String title = doc.methodIndex < 0 ? Main.localeStrings.getString(56) : doc.methodName + doc.methodDesc;
        g.drawString(truncate(title, font.stringWidth(position) + 4), 1, 2, Graphics.TOP | Graphics.LEFT);

        if (barShown()) {
            DrawUtil.fillPanel(g, barX, barY, barWidth, barHeight, 0x127FD0, 0, true);
            g.setColor(0xffffff);
            for (int k = 0; k < BAR_KEYS.length; k++) {
                int cx = barX + barWidth * k / BAR_KEYS.length;
                String label = BAR_LABELS[k] != null ? BAR_LABELS[k]
                    : Main.localeStrings.getString(k == 0 ? 205 : k == 5 ? 1 : 29);
                g.drawString(label, cx + barWidth / BAR_KEYS.length / 2, barY + (barHeight - fh) / 2,
                    Graphics.TOP | Graphics.HCENTER);
                g.drawLine(cx, barY, cx, barY + barHeight);
            }
        } else {
            DrawUtil.fillPanel(g, 0, h - lh, w, lh, 0x127FD0, 0, true);
            g.setColor(0xffffff);
            g.drawString(Main.localeStrings.getString(205), 1, h - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(Main.localeStrings.getString(1), w / 2, h - 2, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(Main.localeStrings.getString(29), w - 1, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }

        if (menu.open) {
            menu.setBounds(w, h);
            menu.show(g, 0, textBottom());
        }
    }

    // keys and pointer

    protected void onKey(int key) {
        if (menu.open) {
            menu.handleKey(key);
            return;
        }
        InstructionList doc = instructions;
        int line = doc.cursorLine();
        int column = doc.cursorColumn();
        int last = doc.lines.size() - 1;
        switch (key) {
        case -1: // up
        case -2: // down
        case KEY_NUM2: // page up
        case KEY_NUM8: // page down
            int step = key == -1 ? -1 : key == -2 ? 1 : key == KEY_NUM2 ? -visibleRows() : visibleRows();
            if (freeScroll)
                topLine = Math.max(Math.min(topLine + step, last), 0);
            else
                doc.setCursor(column, Math.max(Math.min(line + step, last), 0));
            break;
        case -3: // left, to the end of the line before at column 0
            if (column > 0)
                doc.setCursor(column - 1, line);
            else if (line > 0)
                doc.setCursor(doc.lineAt(line - 1).length(), line - 1);
            break;
        case -4: // right, to the next line at the line end
            if (column < doc.lineAt(line).length())
                doc.setCursor(column + 1, line);
            else if (line < last)
                doc.setCursor(0, line + 1);
            break;
        case KEY_NUM1: // line start
            doc.setCursor(0, line);
            break;
        case KEY_NUM3: // line end
            doc.setCursor(doc.lineAt(line).length(), line);
            break;
        case KEY_STAR: // find the search text again, in the search direction
            editor.findText(line + (editor.searchScopeIndex == 1 ? -1 : 1), EditorSettings.searchText);
            break;
        case KEY_POUND: // the up and down keys scroll the view instead of the cursor
            freeScroll = !freeScroll;
            break;
        case -5:
            editor.onSelect(37);
            break;
        case -6:
            menu.open = true;
            break;
        case -7:
            editor.onSelect(8);
            break;
        }
    }

    /**
     * A press in the text puts the cursor at that character.
     */
    protected void onPointerDown(int x, int y) {
        if (menu.open) {
            menu.handlePress(x, y);
            return;
        }
        InstructionList doc = instructions;
        int line = topLine + (y - textTop()) / font.getHeight();
        if (y < textTop() || y >= textBottom() || line >= doc.lines.size())
            return;
        String text = doc.lineAt(line);
        int px = x - columnsWidth(doc) - 2 + scrollX;
        int column = 0;
        while (column < text.length() && font.substringWidth(text, 0, column + 1) <= px)
            column++;
        doc.setCursor(column, line);
    }

    protected void onPointerUp(int x, int y) {
        if (menu.open)
            menu.handleRelease(x, y);
    }
}
