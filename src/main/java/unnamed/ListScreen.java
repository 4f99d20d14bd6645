/*
 * Draws a full-screen list in the style of the platform List, in IMPLICIT, EXCLUSIVE or MULTIPLE
 * mode, with a title bar, optional position counter, scroll bar, soft-key bar and a pop-up command
 * menu. Items live in parallel label, image and check arrays that grow together, and the cursor is
 * kept as a visible row plus a scroll offset whose sum is the item index. Key and pointer handlers
 * change this state, and paintContent redraws everything from it. Commands go to the registered
 * CommandListener. A selected label too wide for its row is scrolled sideways by a ScrollTask that
 * paintContent schedules again on each repaint.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ListScreen extends AppCanvas {

    public static final Command
            selectCommand   = List.SELECT_COMMAND;
    /**
     * Commands bound to single keys by setKeyCommand: slots 0 to 9 for the digit keys, 10 for star
     * and 11 for pound.
     */
    private Command[] commands = new Command[12];

    /**
     * Parallel to labels; only the first itemCount entries are items, and a null entry draws the
     * label without an image.
     */
    private Image[]
            images;
    private Image titleIcon;

    /**
     * Check states, read and written only in MULTIPLE mode; EXCLUSIVE mode uses checkedIndex
     * instead.
     */
    private boolean[] checked;

    /**
     * The last element is bound to the right soft key. With more than two commands, the others
     * make up the pop-up menu; with exactly two, the first goes on the left soft key.
     */
    private Vector menuCommands;

    private String[] labels;

    /**
     * selectedRow is the cursor's row within the visible window and scrollOffset is the index of
     * the first visible item, so their sum is the selected item. menuSelected and menuScroll play
     * the same roles inside the pop-up menu. scrollX is the pixel offset of the scrolling selected
     * label, and checkedIndex is the checked EXCLUSIVE item, or -1 for none.
     */
    private int menuHeight, width, height, fontHeight, rowHeight, headerHeight, visibleRows, menuItemCount, selectedRow, scrollX = 0, scrollOffset, menuSelected, menuScroll, itemCount, listType, menuLabelWidth = 0, checkedIndex;

    /**
     * 0 hides the header counter, 1 shows the selected index counted from one, and any other value
     * shows it counted from zero.
     */
    private int counterMode = 0;

    private boolean menuOpen;

    /**
     * Drawn in the middle of the soft-key bar and fired by SELECT; null leaves SELECT with no
     * effect.
     */
    private Command defaultCommand;

    private CommandListener listener;


    /**
     * Replaced rather than reused after cancel, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer scrollTimer;


    /**
     * Starts empty, with room for 20 items and no title icon.
     */
    public ListScreen(String title, int listType) {
        init(title, listType);
        titleIcon = null;

        labels = new String[20];
        images = new Image[20];
        checked = new boolean[20];
    }


    /**
     * Uses the given arrays as item storage, so itemCount starts at labels.length.
     */
    public ListScreen(String title, int listType, String[] labels, Image[] images) {
        init(title, listType);
        this.labels = labels;
        itemCount = labels.length;
        // Every label needs an image slot, which may hold null.
        if (images.length != itemCount) throw new IllegalArgumentException();
        checked = new boolean[itemCount];

        this.images = images;
    }

    private void init(String title, int listType) {
        // Only the three List modes are accepted; anything else throws before any state is set.
        if (listType != List.EXCLUSIVE && listType != List.MULTIPLE && listType != List.IMPLICIT) throw new IllegalArgumentException();
        this.listType = listType;

        setTitle(title);
        // Full-screen mode is switched on before measuring, so getWidth and getHeight give the
        // full display size for the layout.
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());

        defaultCommand = selectCommand;

        menuCommands = new Vector();
        itemCount = 0;
        menuItemCount = 0;
        menuScroll = menuSelected = scrollOffset = selectedRow = 0;
        checkedIndex = -1;

        // The timer is created here so that paintContent can always cancel the previous one before
        // scheduling.
        scrollTimer = new Timer();
    }

    /**
     * Example: height 320, font height 16 gives rowHeight 18, headerHeight 20, visibleRows (320 -
     * 40) / 18 = 15.
     */
    protected void sizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        fontHeight = super.font.getHeight();
        rowHeight = fontHeight + 2;
        headerHeight = rowHeight + 2;
        visibleRows = (this.height - headerHeight * 2) / rowHeight;
    }

    /**
     * Layout is recomputed only if the display size changed while the screen was hidden.
     */
    protected final void onShow() {
        if (width != getWidth() || height != getHeight()) sizeChanged(getWidth(), getHeight());
    }

    public final int getItemCount() {
        return itemCount;
    }

    public final String getString(int index) {
        // Out-of-range indexes give null instead of throwing.
        return (index < 0 || index >= itemCount) ? null : labels[index];
    }

    public final int append(String label, Image image) {
        // A null label is rejected with -1 and nothing is added.
        if (label == null) {
            return -1;
        } else {
            // The arrays grow once exactly one free slot is left, for example from 20 to 50 slots.
            if (itemCount == labels.length - 1) growArrays();
            labels[itemCount] = label;
            images[itemCount] = image;
            // Resets the check slot in case it holds the state of an earlier deleted item.
            if (listType == List.MULTIPLE) checked[itemCount] = false;
            itemCount++;
            repaint();
            return itemCount - 1;
        }
    }

    /**
     * Shifts later items down one place to open a slot at index.
     */
    public final void insert(int index, String label, Image image) {
        // An index at or past the end appends instead; a negative index inserts at the front.
        if (index < itemCount) {
            if (index < 0) index = 0;
            if (itemCount == labels.length - 1) growArrays();
            // Copies from the end backwards, so each item is moved before its slot is overwritten.
            for (int i = itemCount; i > index; i--) {
                labels[i] = labels[i - 1];
                images[i] = images[i - 1];
                if (listType == List.MULTIPLE) checked[i] = checked[i - 1];
            }
            itemCount++;
            labels[index] = label;
            images[index] = image;
            if (listType == List.MULTIPLE) checked[index] = false;
            // The checked radio item moves down with the items after it.
            if (index <= checkedIndex) checkedIndex++;
        } else {
            append(label, image);
        }
        repaint();
    }

    public final void delete(int index) {
        // Out-of-range indexes change nothing apart from the repaint.
        if (index < itemCount && index >= 0) {
            System.arraycopy(labels, index + 1, labels, index, itemCount - index - 1);
            System.arraycopy(images, index + 1, images, index, itemCount - index - 1);
            if (listType == List.MULTIPLE)
                System.arraycopy(checked, index + 1, checked, index, itemCount - index - 1);

            itemCount--;

            // Deleting the checked radio item leaves no item checked; one after it moves up with it.
            if ((listType == List.EXCLUSIVE) && index == checkedIndex) {
                checkedIndex = -1;
            } else if (index < checkedIndex) {
                checkedIndex--;
            }

            // If the cursor was on the removed last item, it steps back. Example: 5 items with the
            // cursor on 4; deleting 4 leaves 4 items, 4 > 3, so moveUp puts the cursor on 3.
            if ((getAbsoluteIndex()) > (itemCount - 1)) {
                moveUp();
            }
        }
        repaint();
    }


    /**
     * Drops all items for fresh 20-slot arrays and puts the cursor and scroll back at the top.
     */
    public final void deleteAll() {
        itemCount = selectedRow = scrollOffset = 0;
        checkedIndex = -1;
        labels = new String[20];
        images = new Image[20];
        // The check array is replaced only in MULTIPLE mode, the only mode that reads it.
        if (listType == List.MULTIPLE) checked = new boolean[20];
        repaint();
    }


    /**
     * Replaces text and image in place; a null label or bad index is ignored, and check state is
     * left as it is.
     */
    public final void set(int index, String label, Image image) {
        if (index >= 0 && index < itemCount && (label != null)) {
            labels[index] = label;
            images[index] = image;
            repaint();
        }
    }

    /**
     * IMPLICIT gives the cursor item, EXCLUSIVE gives the checked item or -1, and MULTIPLE always
     * gives -1, because its checks live in the checked array.
     */
    public final int getSelectedIndex() {
        if (listType == List.IMPLICIT && itemCount > 0) {
            return getAbsoluteIndex();
        } else if (listType == List.EXCLUSIVE) {
            return checkedIndex;
        } else
            return -1;
    }

    /**
     * Moves the cursor to elementNum and scrolls so it is visible. A true value also checks the
     * item; false never unchecks anything.
     */
    public final void setSelectedIndex(int elementNum, boolean value) {
        if (elementNum >= 0 && elementNum < itemCount) {
            if (listType == List.MULTIPLE && value)
                checked[elementNum] = value;
            else if (listType == List.EXCLUSIVE && value)
                checkedIndex = elementNum;

            // When every item fits on screen, no scrolling is needed and the row equals the index.
            if (itemCount <= visibleRows) {
                scrollOffset = 0;
                selectedRow = elementNum;
            } else {
                // Target row just above the middle. Example: 15 rows gives 15 / 2 - 1 = 6.
                int middleRow = visibleRows / 2 - 1;
                scrollOffset = elementNum - middleRow;
                // The window is clamped at both ends. Example: 40 items and 15 rows with
                // elementNum 38 gives 38 - 6 = 32, and 32 + 15 > 40, so scrollOffset becomes 25
                // and selectedRow becomes 13.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    selectedRow = elementNum;
                } else if ((scrollOffset + visibleRows) > itemCount) {
                    scrollOffset = itemCount - visibleRows;
                    selectedRow = elementNum - scrollOffset;
                } else
                    selectedRow = middleRow;
            }
        }
        repaint();
    }


    public void removeCommand(Command command) {
        // Removing the default command clears it, which hides the middle label and disables
        // SELECT.
        if (command == defaultCommand) defaultCommand = null;
        menuCommands.removeElement(command);
    }


    /**
     * Ignored in MULTIPLE mode, where SELECT toggles checks.
     */
    public final void setSelectCommand(Command selectionCommand) {
        if (listType != List.MULTIPLE) this.defaultCommand = selectionCommand;
    }


    /**
     * A null title leaves the current title in place.
     */
    public void setTitle(String title) {
        if (title != null) super.setTitle(title);
        repaint();
    }


    /**
     * Null and duplicate commands are ignored. Order matters, because the last added command
     * becomes the right soft key.
     */
    public void addCommand(Command command) {
        if (command != null && !menuCommands.contains(command)) {
            menuCommands.addElement(command);
            // Moves the menu highlight back to the first row, since the menu contents have
            // changed.
            menuSelected = 0;
            repaint();
        }
    }


    public void setCommandListener(CommandListener l) {
        listener = l;
    }


    /**
     * A null icon is ignored, so this method cannot remove an icon once it is set.
     */
    public final void setTitleIcon(Image titleIcon) {
        if (titleIcon != null)
            this.titleIcon = titleIcon;

        repaint();
    }

    /**
     * key is a slot index into commands from 0 to 11, and the same command is returned.
     */
    public final Command setKeyCommand(int key, Command command) {
        commands[key] = command;
        return command;
    }

    public final void setCounterMode(int mode) {
        counterMode = mode;
    }

    /**
     * Grows all live arrays to twice their length plus 10, copying only the first itemCount
     * entries.
     */
    private void growArrays() {
        int newLength = (labels.length << 1) + 10;

        String[] newLabels = new String[newLength];
        System.arraycopy(labels, 0, newLabels, 0, itemCount);
        labels = newLabels;

        Image[] newImages = new Image[newLength];
        System.arraycopy(images, 0, newImages, 0, itemCount);
        images = newImages;

        if (listType == List.MULTIPLE) {
            boolean[] newBool = new boolean[newLength];
            System.arraycopy(checked, 0, newBool, 0, itemCount);

            checked = newBool;
        }
    }

    /**
     * The cursor's item index in the whole list: window row plus scroll offset.
     */
    private int getAbsoluteIndex() {
        return selectedRow + scrollOffset;
    }

    /**
     * Fills the list area white, then draws at most visibleRows items starting at scrollOffset,
     * each on its own rowHeight band below the header.
     */
    private void drawItems(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, headerHeight, width, height - 2 * headerHeight);
        for (int i = 0; (i + scrollOffset) < itemCount; i++) {
            if (i >= visibleRows) {
                break;
            }

            int index = i + scrollOffset;

            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, headerHeight + i * rowHeight, width - 3, rowHeight);


            // The right edge holds a 3-pixel scroll bar column and, to its left, a fontHeight-wide
            // column for the radio or check marker.
            int startX = width - 3 - fontHeight;
            int drawable = fontHeight - 4;
            graphics.setColor(0x666666);

            if (listType == List.EXCLUSIVE) {
                graphics.drawArc(startX + 2, headerHeight + i * rowHeight + 4, drawable - 2, drawable - 2, 0, 360);
                if (checkedIndex == index)
                    graphics.fillArc(startX + 5, headerHeight + i * rowHeight + 7, drawable - 7, drawable - 7, 0, 360);
            }

            if (listType == List.MULTIPLE) {
                graphics.drawRect(startX + 2, headerHeight + i * rowHeight + 2, drawable, drawable);
                if (checked[index])
                    graphics.fillRect(startX + 5, headerHeight + i * rowHeight + 5, drawable - 5, drawable - 5);
            }


            // Clips to the row, leaving out the scroll bar and, outside IMPLICIT mode, the marker
            // column, so that long labels and images cannot draw over them.
            graphics.setClip(0, headerHeight + i * rowHeight, width - 3 - ((listType == List.IMPLICIT) ? 0 : fontHeight), rowHeight);
            if (images[index] != null)
                graphics.drawImage(images[index], rowHeight / 2, headerHeight + i * rowHeight + (rowHeight / 2), Graphics.HCENTER | Graphics.VCENTER);

            graphics.drawString(labels[index], (images[index] == null) ? 2 : rowHeight, headerHeight + i * rowHeight + 1, Graphics.TOP | Graphics.LEFT);
            // The full-screen clip is restored for the next row and later drawing.
            graphics.setClip(0, 0, width, height);
        }
    }


    /**
     * Draws text moved left by scrollX within a one-line clip, adding a second copy a third of the
     * screen width after it so that the label loops round.
     */
    private void paintScrollingText(Graphics graphics, String text, int startX, int startY) {
        int stringWidth = super.font.stringWidth(text);
        int endOfString = width / 3;

        graphics.setClip(startX, startY, width - startX - 3 - ((listType == List.IMPLICIT) ? 0 : fontHeight), fontHeight + 2);

        // once the text has scrolled far enough, draw a second copy after it so it wraps around
        if (startX + scrollX + stringWidth <= width - endOfString) {
            // Example: width 240 gives a gap of 80; a label 300 wide at startX 2 gets its second
            // copy once scrollX <= -142. At -302 the first copy has left the screen, so scrollX
            // becomes 78 and the second copy, drawn at 80, becomes the first.
            if ((startX + scrollX + stringWidth) > 0)
                graphics.drawString(text, startX + scrollX + stringWidth + endOfString, startY, Graphics.TOP | Graphics.LEFT);
            else
                scrollX += stringWidth + endOfString;

        }
        graphics.drawString(text, startX + scrollX, startY, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(0, 0, width, height);
    }

    /**
     * Draws the pop-up menu above the soft-key bar, listing every command except the last, which
     * stays on the right soft key.
     */
    private void paintMenu(Graphics graphics) {
        // At most 9 rows are shown, so that digit keys 1 to 9 can pick a row, and never more than
        // two fewer than the list rows. menuItemCount is set only here, so menu key and pointer
        // handling use the value from the last paint.
        menuItemCount = Math.min(menuCommands.size() - 1, Math.min(9, visibleRows - 2));
        menuHeight = 3 + menuItemCount * fontHeight;

        // The width of a sample two-character number sets the width of the number column.
        int menuNumberWidth = super.font.stringWidth("8.");

        for (int i = 0; (i + menuScroll) < menuCommands.size() - 1; i++) {
            if (i >= menuItemCount) break;
            // menuLabelWidth keeps the widest label seen so far and never shrinks, so the menu
            // width stays steady while scrolling.
            menuLabelWidth = Math.max(super.font.stringWidth(((Command) (menuCommands.elementAt(i + menuScroll))).getLabel()), menuLabelWidth);
        }

        int menuWidth = menuNumberWidth + menuLabelWidth + 12;

        // Moves the origin to the menu's top-left corner, just above the bottom bar, so the menu
        // is drawn in local coordinates.
        graphics.translate(1, (height - headerHeight - menuHeight) - 1);

        graphics.setColor(0x000000);
        graphics.drawRect(0, 0, menuWidth, menuHeight);

        graphics.setColor(0xF0F0F0);
        graphics.fillRect(1, 1, menuWidth - 1, menuHeight - 1);

        // The highlight bar is drawn under the text before the labels, at menuSelected's row
        // within the visible menu rows.
        DrawUtil.fillPanel(graphics, 2, 2 + fontHeight * menuSelected, menuWidth - 3, fontHeight, 0x206ADF, 0, false);

        graphics.setColor(0x000000);
        for (int i = 0; (i + menuScroll) < (menuCommands.size() - 1); i++) {
            if (i >= menuItemCount) break;

            if (i == menuSelected)
                graphics.setColor(0xF0F0F0);
            else
                graphics.setColor(0x000000);

            // Numbers count from 1 within the visible rows, matching the digit-key handling in
            // onKey, which adds menuScroll.
            graphics.drawString(String.valueOf(i + 1) + ".", (menuNumberWidth + 8) / 2, 1 + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(((Command) (menuCommands.elementAt(i + menuScroll))).getLabel(), menuNumberWidth + 4, 1 + i * fontHeight, Graphics.TOP | Graphics.LEFT);
        }

        int scrollHeight = menuItemCount * fontHeight;
        // The menu scroll bar appears only when there are more menu commands than visible rows.
        if ((menuCommands.size() - 1) > menuItemCount) {
            graphics.setColor(0xC8C8C8);
            graphics.fillRect(menuWidth - 3, 2, 2, scrollHeight);

            graphics.setColor(0x000000);
            // Thumb length is the visible share of the track. Example: 12 menu commands, 9 rows
            // and font height 16 give a track of 144 and a thumb of 144 - 144*3/12 = 108, placed
            // at (144-108)*menuScroll/3.
            int newScrollHeight = scrollHeight - scrollHeight * ((menuCommands.size() - 1) - menuItemCount) / (menuCommands.size() - 1);
            graphics.fillRect(menuWidth - 3, 2 + (scrollHeight - newScrollHeight) * (menuScroll) / ((menuCommands.size() - 1) - menuItemCount), 2, newScrollHeight);
        }

        // Subtracting the current translation puts the origin back at 0,0.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }


    /**
     * Paints the whole screen in this order: background, header, items, list scroll bar, soft-key
     * bar, highlighted selected row, and the menu on top if it is open.
     */
    protected final void paintContent(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setFont(super.font);

        DrawUtil.fillPanel(g, 0, 0, width, headerHeight, 0x127FD0, headerHeight, true);


        // Reserves room for the counter text plus 4 pixels. Example: with counterMode 1 and the
        // cursor on item 4, the counter reads 5 and its width is reserved.
        int headerPadding = (counterMode == 0) ? 0 : (font.stringWidth(String.valueOf(getAbsoluteIndex() + (((itemCount > 0) && (counterMode == 1)) ? 1 : 0))) + 4);

        if (titleIcon != null) {
            g.drawImage(titleIcon, headerHeight / 2, headerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        g.setColor(0xFFFFFF);
        String title = getTitle();

        // shorten a too long title from the front and prefix it with ".."
        if (font.stringWidth(title) + headerPadding + ((titleIcon == null) ? 1 : headerHeight) > width) {
            // Adds character widths from the end of the title onto the fixed width of the margin
            // or icon, the counter and the two dots, and stops at the first character that
            // overflows. That character and all before it are replaced by the dots.
            char[] chars = title.toCharArray();

            int index = chars.length;

            int dotsWidth = font.charWidth('.') << 1;

            int i = headerPadding + ((titleIcon == null) ? 1 : headerHeight) + dotsWidth;
            while (index > 0) {
                index--;
                i += font.charWidth(chars[index]);
                if (i > width) break;
            }

            title = ".." + title.substring(index + 1);
        }


        g.drawString(title, (titleIcon == null) ? 1 : headerHeight, 2, Graphics.TOP | Graphics.LEFT);
        if (counterMode != 0)
            g.drawString(String.valueOf(getAbsoluteIndex() + (((itemCount > 0) && (counterMode == 1)) ? 1 : 0)), width - 1, 2, Graphics.RIGHT | Graphics.TOP);


        drawItems(g);

        // The scroll bar is shown only when not all items fit; it fills the 3-pixel column that
        // drawItems leaves free.
        if (itemCount > visibleRows) {
            int scrollHeight = height - (headerHeight * 2);

            g.setColor(0xC8C8C8);
            g.fillRect(width - 3, headerHeight, 3, scrollHeight);

            // Example: a track of 280 with 40 items and 15 rows gives a thumb of 280 - 280*25/40 =
            // 105, whose top moves from 0 to 175 as scrollOffset goes from 0 to 25.
            int newScrollHeight = scrollHeight - scrollHeight * ((itemCount) - visibleRows) / (itemCount);
            g.setColor(0x000000);
            g.fillRect(width - 3, headerHeight + (scrollHeight - newScrollHeight) * (scrollOffset) / ((itemCount) - visibleRows), 3, newScrollHeight);
        }

        DrawUtil.fillPanel(g, 0, height - headerHeight, width, headerHeight, 0x127FD0, 0, true);


        g.setColor(0xFFFFFF);

        // The soft-key labels follow the same rules as onKey: the right soft key always holds the
        // last command, and the left one opens the menu when there are more than two commands or
        // fires the first command when there are exactly two.
        int menuCommandsSize = menuCommands.size();
        if (menuCommandsSize > 0) {
            if (!menuOpen) {
                if (menuCommandsSize > 2) {
                    g.drawString(Main.localeStrings.getString(205), 1, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(((Command) menuCommands.elementAt(menuCommandsSize - 1)).getLabel(), width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (menuCommandsSize == 2) {
                    g.drawString(((Command) menuCommands.elementAt(0)).getLabel(), 1, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(((Command) menuCommands.elementAt(1)).getLabel(), width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (menuCommandsSize == 1)
                    g.drawString(((Command) menuCommands.elementAt(0)).getLabel(), width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                // While the menu is open, both soft keys show fixed localized labels, since they
                // then select from or close the menu.
                g.drawString(Main.localeStrings.getString(212), 1, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(Main.localeStrings.getString(206), width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // The default command is drawn in the middle only while the menu is closed.
        if ((defaultCommand != null) && !menuOpen) {
            g.drawString(defaultCommand.getLabel(), width / 2, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (itemCount > 0) {
            // Same text position as drawItems, so the highlighted label covers the plain one.
            int startX = (images[getAbsoluteIndex()] == null) ? 2 : rowHeight, startY = headerHeight + selectedRow * rowHeight;
            DrawUtil.fillPanel(g, startX, startY, width - startX - 3 - ((listType == List.IMPLICIT) ? 0 : fontHeight), rowHeight, 0x999999, rowHeight >> 1, true);
            g.setColor(0x2222FF);
            // A label that overflows its row, with the marker column left out, scrolls instead of
            // being drawn still.
            if (startX + font.stringWidth(labels[getAbsoluteIndex()]) + ((listType == List.IMPLICIT) ? 0 : fontHeight) > width - 3) {
                // Each repaint cancels the pending tick and schedules a new one 200 ms away, so
                // only one ScrollTask is ever pending and the label moves 8 pixels per tick. While
                // the menu is open no tick is scheduled, so the label stops.
                if (!menuOpen) {
                    paintScrollingText(g, labels[getAbsoluteIndex()], startX, startY + 1);
                    scrollTimer.cancel();
                    scrollTimer = new Timer();
                    scrollTimer.schedule(new ScrollTask(this), 200);
                } else
                    paintScrollingText(g, labels[getAbsoluteIndex()], startX, startY + 1);
            } else
                g.drawString(labels[getAbsoluteIndex()], startX, startY + 1, Graphics.TOP | Graphics.LEFT);
        }

        // The menu is painted last so it covers the list and the highlighted row.
        if (menuOpen) paintMenu(g);
    }

    /**
     * Moves the cursor up one item and scrolls the window when it passes the top row. From the
     * first item it wraps to the last.
     */
    private void moveUp() {
        if (itemCount > 0) {
            // Wrapping puts the last item on the last visible row. Example: 40 items and 15 rows
            // give selectedRow 14 and scrollOffset 25.
            if (getAbsoluteIndex() <= 0) {
                selectedRow = (visibleRows > itemCount) ? itemCount - 1 : visibleRows - 1;
                scrollOffset = (itemCount - 1) - selectedRow;
            } else {
                selectedRow--;
                // Leaving the top row scrolls the window up by one instead of moving the cursor
                // off screen.
                if (selectedRow < 0 && scrollOffset > 0) {
                    selectedRow = 0;
                    scrollOffset--;
                }
            }
        }
    }

    /**
     * Moves the cursor down one item, scrolling when it passes the bottom row, and wraps from the
     * last item to the first.
     */
    private void moveDown() {
        if (itemCount > 0) {
            if (getAbsoluteIndex() < itemCount - 1) {
                selectedRow++;
                if (selectedRow == visibleRows) {
                    selectedRow = visibleRows - 1;
                    scrollOffset++;
                }
            } else {
                selectedRow = scrollOffset = 0;
            }
        }
    }

    /**
     * Handles keys in one of two modes: list navigation and commands while the menu is closed, or
     * menu navigation while it is open.
     */
    protected final void onKey(int keyCode) {
        // Remembered so that horizontal label scrolling restarts only when the cursor item
        // changes.
        int oldIndex = getAbsoluteIndex();
        if (!menuOpen) {
            switch (keyCode) {
                case -1://UP
                    moveUp();
                    break;
                case -2://DOWN
                    moveDown();
                    break;
                case -3://LEFT
                    // LEFT jumps up to six items and stops at the first item. It wraps to the last
                    // item only when pressed while already on the first. Example: from item 3, one
                    // press lands on 0 and the next wraps.
                    if (itemCount > 0) {
                        for (int i = 0; i < 6; i++) {
                            if (getAbsoluteIndex() == 0) {
                                selectedRow = (visibleRows > itemCount) ? itemCount - 1 : visibleRows - 1;
                                scrollOffset = (itemCount - 1) - selectedRow;
                                break;
                            } else {
                                moveUp();
                            }
                            if (getAbsoluteIndex() == 0) break;
                        }
                    }
                    break;
                case -4://RIGHT
                    if (itemCount > 0) {
                        for (int i = 0; i < 6; i++) {
                            if (getAbsoluteIndex() == itemCount - 1) {
                                selectedRow = scrollOffset = 0;
                                break;
                            } else {
                                moveDown();
                            }
                            if (getAbsoluteIndex() == itemCount - 1) break;
                        }
                    }
                    break;
                // SELECT does nothing without a listener, a default command and at least one item,
                // even in MULTIPLE mode where it only toggles a check.
                case -5://SELECT
                    if (listener != null && defaultCommand != null && itemCount > 0) {
                        if (listType == List.IMPLICIT) {
                            listener.commandAction(defaultCommand, this);
                        } else if (listType == List.MULTIPLE) {
                            checked[getAbsoluteIndex()] = !checked[getAbsoluteIndex()];
                        } else if (listType == List.EXCLUSIVE) {
                            // In EXCLUSIVE mode the first press checks the cursor item and a
                            // second press on the checked item fires the default command.
                            if (checkedIndex == getAbsoluteIndex())
                                listener.commandAction(defaultCommand, this);
                            else
                                checkedIndex = getAbsoluteIndex();
                        }
                    }
                    break;
                // With more than two commands the menu opens at its first row; with exactly two,
                // the first command fires at once.
                case -6://LEFT SOFT
                    if (menuCommands.size() > 2) {
                        menuOpen = true;
                        menuScroll = menuSelected = 0;
                    } else if (menuCommands.size() == 2) {
                        if (listener != null) listener.commandAction(((Command) menuCommands.elementAt(0)), this);
                    }
                    break;
                // The right soft key always fires the last added command.
                case -7://RIGHT SOFT
                    if (listener != null && menuCommands.size() > 0)
                        listener.commandAction(((Command) menuCommands.elementAt(menuCommands.size() - 1)), this);
                    break;
                // Digit, star and pound keys fire the command bound by setKeyCommand; keys 2, 4,
                // 5, 6 and 8 fall back to the matching navigation key when nothing is bound.
                case KEY_POUND:
                    if (commands[11] != null)
                        listener.commandAction(commands[11], this);
                    break;
                case KEY_STAR:
                    if (commands[10] != null)
                        listener.commandAction(commands[10], this);
                    break;
                case KEY_NUM0:
                    if (commands[0] != null)
                        listener.commandAction(commands[0], this);
                    break;
                case KEY_NUM1:
                    if (commands[1] != null)
                        listener.commandAction(commands[1], this);
                    break;
                case KEY_NUM2:// falls back to UP
                    if (commands[2] != null)
                        listener.commandAction(commands[2], this);
                    else
                        onKey(-1);
                    break;
                case KEY_NUM3:
                    if (commands[3] != null)
                        listener.commandAction(commands[3], this);
                    break;
                case KEY_NUM4:// falls back to LEFT
                    if (commands[4] != null)
                        listener.commandAction(commands[4], this);
                    else
                        onKey(-3);
                    break;
                case KEY_NUM5:// falls back to SELECT
                    if (commands[5] != null)
                        listener.commandAction(commands[5], this);
                    else
                        onKey(-5);
                    break;
                case KEY_NUM6:// falls back to RIGHT
                    if (commands[6] != null)
                        listener.commandAction(commands[6], this);
                    else
                        onKey(-4);
                    break;
                case KEY_NUM7:
                    if (commands[7] != null)
                        listener.commandAction(commands[7], this);
                    break;
                case KEY_NUM8:// falls back to DOWN
                    if (commands[8] != null)
                        listener.commandAction(commands[8], this);
                    else
                        onKey(-2);
                    break;
                case KEY_NUM9:
                    if (commands[9] != null)
                        listener.commandAction(commands[9], this);
                    break;
            }
        } else {
            switch (keyCode) {
                case -1: //UP
                    // Moves the menu highlight up, scrolling past the top visible row, and wraps
                    // from the first command to the last.
                    if (menuSelected + menuScroll > 0) {
                        menuSelected--;
                        if (menuSelected < 0 && menuScroll > 0) {
                            menuSelected = 0;
                            menuScroll--;
                        }
                    } else {
                        // Wrapping shows the last page with the highlight on its bottom row.
                        // Example: 12 menu commands and 9 rows give menuScroll 3 and menuSelected
                        // 8.
                        menuSelected = menuItemCount - 1;
                        menuScroll = (menuCommands.size() - 1) - menuItemCount;
                    }
                    break;
                case -2: //DOWN
                    // menuCommands.size() - 2 is the index of the last menu entry, because the
                    // last command is not part of the menu.
                    if (menuSelected + menuScroll < menuCommands.size() - 2) {
                        menuSelected++;
                        if (menuSelected == menuItemCount) {
                            menuSelected = menuItemCount - 1;
                            menuScroll++;
                        }
                    } else {
                        menuSelected = menuScroll = 0;
                    }
                    break;
                case -3: //LEFT
                    // LEFT pages up by one screen of rows, one scroll step per visible row. Once
                    // at the top, it moves the highlight to the first row.
                    for (int i = 0; i < menuItemCount; i++) {
                        if (menuScroll > 0)
                            menuScroll--;
                        else if (menuScroll == 0 && menuSelected > 0)
                            menuSelected = 0;
                    }
                    break;
                case -4: //RIGHT
                    // RIGHT pages down by one screen of rows without scrolling past the last page.
                    // Once there, it moves the highlight to the bottom row.
                    for (int i = 0; i < menuItemCount; i++) {
                        if (menuCommands.size() - 1 > menuItemCount && menuScroll < (menuCommands.size() - 1) - menuItemCount)
                            menuScroll++;
                        else if (menuScroll == (menuCommands.size() - 1) - menuItemCount && menuSelected < menuItemCount - 1)
                            menuSelected = menuItemCount - 1;
                    }
                    break;
                case -6://LEFT SOFT
                case -5://SELECT
                    // The menu is closed before the callback, so the listener runs with the menu
                    // already shut. Without a listener the menu stays open.
                    if (listener != null) {
                        menuOpen = false;
                        listener.commandAction(((Command) menuCommands.elementAt(menuScroll + menuSelected)), this);
                    }
                    break;
                case -7://RIGHT SOFT
                    menuOpen = false;
                    break;
                case KEY_NUM1:
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM4:
                case KEY_NUM5:
                case KEY_NUM6:
                case KEY_NUM7:
                case KEY_NUM8:
                case KEY_NUM9:
                    // Digits 1 to 9 pick the matching visible menu row; a digit beyond the shown
                    // rows is ignored.
                    int num = keyCode - KEY_NUM0;
                    if ((num > 0) && (num < 10)) {
                        num--;
                        if (num < menuItemCount) {
                            if (listener != null) {
                                menuSelected = num;
                                menuOpen = false;
                                listener.commandAction(((Command) menuCommands.elementAt(menuScroll + menuSelected)), this);
                            }
                        }
                    }
                    break;
            }
        }
        // A new cursor item starts its label from the left edge instead of at the old label's
        // scroll offset.
        if (oldIndex != getAbsoluteIndex()) scrollX = 0;
    }

    /**
     * Maps a pointer position to a menu row: a press moves the highlight there, and a release
     * fires the command only if it lands on the row already highlighted, so a tap is a press and
     * release on the same row.
     */
    private void handleMenuPointer(int x, int y, boolean action) {
        // The hit area runs from x 3 across the widest label width and covers the menu rows from
        // just inside its top edge.
        if (x > 3 && x <= 3 + menuLabelWidth) {
            if (y >= ((height - headerHeight - menuHeight) + 1) && y < (height - headerHeight) - 2) {
                if (!action) {
                    menuSelected = (y - ((height - headerHeight - menuHeight) + 1)) / fontHeight;
                } else {
                    if (menuSelected == (y - ((height - headerHeight - menuHeight) + 1)) / fontHeight)
                        onKey(-5);
                }
            }
        }
    }

    /**
     * With the menu open, presses go to the menu. Otherwise a press on a list row moves the cursor
     * there, and a press on the row already selected acts as SELECT.
     */
    protected final void onPointerDown(int x, int y) {
        if (menuOpen) {
            handleMenuPointer(x, y, false);
        } else {
            if (y > headerHeight && y < headerHeight + (rowHeight * visibleRows)) {
                int oldIndex = getAbsoluteIndex();

                int row = (y - headerHeight) / rowHeight;
                // Rows below the last item are ignored.
                if (scrollOffset + row <= itemCount - 1) {
                    selectedRow = row;
                    if (oldIndex != getAbsoluteIndex()) scrollX = 0;
                    else {
                        onKey(-5);
                    }
                }
            }
        }
    }

    /**
     * Drags inside the list area scroll the menu or the list by one step per recorded swipe,
     * within bounds. The cursor row stays the same, so the selected item moves with the window.
     */
    protected final void onPointerDrag(int x, int y) {
        if (y > headerHeight && y < height - headerHeight) {
            if (menuOpen) {
                if (x > 3 && x <= 3 + menuLabelWidth) {
                    if (y >= ((height - headerHeight - menuHeight) + 1) && y < (height - headerHeight) - 2) {
                        if (AppCanvas.recordTouch(x, y))
                            if (AppCanvas.isSwipeDown()) {
                                if (menuScroll > 0) menuScroll--;
                            } else if (AppCanvas.isSwipeUp()) {
                                if (menuScroll < (menuCommands.size() - 1) - menuItemCount) menuScroll++;
                            }
                    }
                }
            } else if (AppCanvas.recordTouch(x, y)) {
                // scrollOffset stays between 0 and itemCount - visibleRows, so the last page stays
                // full.
                if (AppCanvas.isSwipeDown()) {
                    if (scrollOffset > 0) scrollOffset--;
                } else if (AppCanvas.isSwipeUp()) {
                    if (scrollOffset < itemCount - visibleRows) scrollOffset++;
                }
            }
        }
    }

    protected final void onPointerUp(int x, int y) {
        if (menuOpen) {
            handleMenuPointer(x, y, true);
        }
    }

    /**
     * Static accessors let ScrollTask read and change the private scrollX.
     */
    static int getScrollX(ListScreen obj) {
        return obj.scrollX;
    }

    static void setScrollX(ListScreen obj, int scroll) {
        obj.scrollX = scroll;
    }
}
