/*
 * Draws a cascading, numbered menu of TreeNode levels that grows upward from an anchor point, and
 * handles keys and taps on it. selection holds the chosen row for each of up to five levels and
 * depth the level that takes input; show draws the root, and drawLevel recurses into the selected
 * child while a deeper level is open. show must run before input: it leaves visibleItems on the
 * deepest drawn level and menuX, menuY, menuWidth and menuHeight on that level's box, which
 * handleKey and handlePress use. Choosing a leaf passes its code to the listener and closes the
 * menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DropMenu
{
	private TreeNode[] items;

	private TreeNode[] visibleItems;

	private int[] selection = new int[5];

	/**
	 * Index 0 is fill, 1 text, 2 border and 3 highlight; the level at depth uses these and the
	 * levels behind it the inactive set.
	 */
	private int[] activeColors = { 0xf0f0f0, 0, 0, 0xaaaaaa };

	private int[] inactiveColors = { 0xfafafa, 0x666666, 0x666666, 0xdddddd };

	private int depth = 0;

	private int charWidth;

	private int lineHeight;

	private int boundWidth;

	private int boundHeight;

	private Font font;

	public boolean open = false;

	private MenuListener listener;

	private int menuX, menuY, menuWidth, menuHeight;

	public DropMenu(TreeNode[] items, int width, int height)
	{
		this.items = items;
		setBounds(width, height);
	}

	public final void setBounds(int width, int height)
	{
		boundWidth = width;
		boundHeight = height;
	}

	public final void setListener(MenuListener listener)
	{
		this.listener = listener;
	}

	public final synchronized void show(Graphics g, int x, int y)
	{
		font = g.getFont();
		charWidth = font.stringWidth("w");
		lineHeight = font.getHeight();
		visibleItems = items;
		drawLevel(g, x, y, 0);
	}

	private synchronized void drawLevel(Graphics g, int x, int y, int level)
	{
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		int maxWidth = 0;
		int height = visibleItems.length * lineHeight;
		int w, sel = selection[level];

		for (int i = 0; i < visibleItems.length; i++)
		{
			w = font.stringWidth(visibleItems[i].name);
			if (visibleItems[i].hasChildren)
				w += 5;
			maxWidth = Math.max(maxWidth, w);
		}

		maxWidth += charWidth + 7;

		// y is the box's bottom edge. The box moves left to fit the width and down if it would
		// pass the top. Example: three rows of 15 give height 45, so y=30 becomes 49.
		if(x + maxWidth + 5 > boundWidth)
			x = boundWidth - maxWidth - 5;

		if (y + (lineHeight + 4) + 3 > boundHeight)
			y = boundHeight - (lineHeight + 4) - 1;

		if (y - (height + 4) < 0)
			y = height + 4;

		menuX = x;
		menuY = y;
		menuWidth = maxWidth;
		menuHeight = height;

		g.translate(x, y);

		g.setColor(depth == level ? activeColors[2] : inactiveColors[2]);
		g.drawRect(0, -(height + 4) + 1, maxWidth + 4, height + 3);

		g.setColor(depth == level ? activeColors[0] : inactiveColors[0]);
		g.fillRect(1, -(height + 3) + 1, maxWidth + 3, height + 2);

		g.translate(2, -2);

		g.setColor(depth == level ? activeColors[3] : inactiveColors[3]);
		g.fillRect(0, sel * lineHeight + 1 - height, maxWidth + 1, lineHeight);

		g.translate(1, 0);

		// The narrowed width sets the arrow tip and the x of the next level.
		maxWidth--;
		g.setColor(depth == level ? activeColors[1] : inactiveColors[1]);
		for (int i = 0; i < visibleItems.length; i++)
		{
			g.drawString(String.valueOf(i + 1), charWidth / 2 - 1, i * lineHeight + 1 - height, Graphics.TOP | Graphics.HCENTER);

			g.drawString(".", charWidth, i * lineHeight + 1 - height, Graphics.TOP | Graphics.RIGHT);

			g.drawString(visibleItems[i].name, charWidth, i * lineHeight + 1 - height, Graphics.TOP | Graphics.LEFT);

			if (visibleItems[i].hasChildren)
				g.fillTriangle(maxWidth, i * lineHeight - height + lineHeight / 2, maxWidth - 4, i * lineHeight - height + lineHeight / 2 - 4, maxWidth - 4, i * lineHeight - height + lineHeight / 2 + 4);
		}

		g.translate(-g.getTranslateX(), -g.getTranslateY());

		if (depth > level)
		{
			visibleItems = visibleItems[sel].children;
			x = x + maxWidth + 4;
			// Places the child so its top lines up with the selected row. Example: height 45, rows
			// of 15, row 1 with two children leaves y unchanged, putting the child's top 15 below
			// the parent's.
			y = y - (height - sel * lineHeight - visibleItems.length * lineHeight);
			drawLevel(g, x, y, ++level);
		}
	}

	public final synchronized void handleKey(int key)
	{
		switch (key)
		{
			// move selection up, wrapping to the last item
			case -1:
				if (selection[depth] <= 0)
				{
					selection[depth] = visibleItems.length - 1;
					return;
				}

				selection[depth]--;
				return;

			// move selection down, wrapping to the first item
			case -2:
				if (selection[depth] >= visibleItems.length - 1)
				{
					selection[depth] = 0;
					return;
				}

				selection[depth]++;
				return;

			// go back one level or close the menu
			case -3:
				if (depth > 0)
					depth--;
				else
				{
					open = false;
					selection[0] = 0;
					depth = 0;
				}
				return;

			// open the submenu if there is one
			case -4:
				if (visibleItems[selection[depth]].hasChildren)
				{
					selection[++depth] = 0;
					return;
				}
				break;

			// open the submenu or report the selected item and close
			case -6:
			case -5:
				if (visibleItems[selection[depth]].hasChildren)
				{
					selection[++depth] = 0;
					return;
				}
				listener.onSelect(visibleItems[selection[depth]].code);
			// Also reached from -5 and -6 after a leaf is reported, so picking a leaf closes the
			// menu.
			case -7:
				open = false;
				selection[0] = 0;
				depth = 0;
				return;

			default:
				// digit keys 1-9 pick an item directly
				int num = key - Canvas.KEY_NUM0;
				// Key 1 picks row 0 and keys past the row count are ignored, so digits reach only
				// the first nine rows.
				if (num > 0 && num < 10)
				{
					num--;
					if (num < visibleItems.length)
					{
						selection[depth] = num;
						if (visibleItems[num].hasChildren)
						{
							selection[++depth] = 0;
							return;
						}
						listener.onSelect(visibleItems[num].code);
						open = false;
						selection[0] = 0;
						depth = 0;
					}
				}

				return;
		}
	}

	public final void handlePress(int x, int y)
	{
		// A tap in the box selects its row, e.g. menuY 100, height 45, rows of 15 and y=70 give
		// row 1; a tap left of the box goes back a level and one right of it opens the submenu.
		if (x > menuX && x < menuX + menuWidth)
		{
			if (y > menuY - menuHeight && y < menuY)
			{
				selection[depth] = (y - (menuY - menuHeight)) / lineHeight;
				return;
			}
		}
		else
		{
			if (x < menuX)
			{
				handleKey(-3);
				return;
			}

			if (x > menuX + menuWidth)
			{
				handleKey(-4);
				return;
			}
		}
	}

	public final void handleRelease(int x, int y)
	{
		if (x > menuX && x < menuX + menuWidth)
		{
			if (y > menuY - menuHeight && y < menuY)
			{
				int row = (y - (menuY - menuHeight)) / lineHeight;
				// Only a release on the row the press selected activates it, so sliding to another
				// row leaves just the highlight.
				if (row == selection[depth])
					handleKey(-5);
			}
		}
	}
}
