/*
 * Base Canvas that subclasses fill in through paintContent and the on* hooks, adding an optional
 * quarter-turned view, a timed message box, an overlay image, key auto-repeat and a bottom touch
 * strip that acts as three soft keys. When rotated is set, getWidth and getHeight report swapped
 * sizes, paint draws into an off-screen image turned by a Sprite, and mapPoint turns touch points
 * back into that view. keyPressed runs onKey once and starts a RepaintTask that replays it, while
 * MessageTimeout hides the box that showMessageFor opens.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class AppCanvas extends Canvas
{
	/**
	 * Static, so it switches every canvas at once; paint clears it again if the rotated drawing
	 * throws.
	 */
	public static boolean rotated = false;

	/**
	 * Passed to the Sprite in paint; mapPoint must undo the same turn, and its else branch covers
	 * any other transform.
	 */
	private static int orientation = Sprite.TRANS_ROT90;

	/**
	 * Physical size, refreshed whenever full-screen mode changes and whenever the canvas is shown.
	 */
	private int canvasHeight = super.getHeight();

	private int canvasWidth = super.getWidth();

	/**
	 * Key that RepaintTask replays every 20 ms while the key is held.
	 */
	int lastKey = 0;

	/**
	 * False while paint runs and before the first paint completes; key handling and RepaintTask do
	 * nothing then.
	 */
	protected boolean painted = false;

	private Timer repeatTimer = null;

	public static Image overlayImage;

	protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	boolean showMessage;

	private String[] messageLines;

	/**
	 * Milliseconds; showMessageFor turns values under 100 into Integer.MAX_VALUE, so such a
	 * message stays until replaced.
	 */
	int messageDuration;

	long messageStart;

	protected final void showNotify()
	{
		stopTimer();
		canvasWidth = super.getWidth();
		canvasHeight = super.getHeight();
		onShow();
	}

	protected void onShow()
	{
	}

	protected final void hideNotify()
	{
		stopTimer();
		onHide();
	}

	protected void onHide()
	{
	}

	public final void setFullScreenMode(boolean mode)
	{
		super.setFullScreenMode(mode);
		canvasWidth = super.getWidth();
		canvasHeight = super.getHeight();
	}

	public final int getWidth()
	{
		if (rotated)
			return canvasHeight;
		return canvasWidth;
	}

	public final int getHeight()
	{
		if (rotated)
			return canvasWidth;
		return canvasHeight;
	}

	private void stopTimer()
	{
		if (repeatTimer != null)
		{
			repeatTimer.cancel();
			repeatTimer = null;
		}
	}

	protected final void paint(Graphics g)
	{
		painted = false;
		if (rotated)
		{
			// draw off-screen, then paint the image rotated
			try
			{
				g.setClip(0, 0, canvasWidth, canvasHeight);
				// The buffer has the logical, swapped size; a failure creating or turning it
				// switches rotation off and repaints plainly.
				Image buffer = Image.createImage(getWidth(), getHeight());
				Graphics c = buffer.getGraphics();
				c.setClip(0, 0, getWidth(), getHeight());
				try
				{
					paintContent(c);
					// Resetting translation and clip undoes whatever paintContent left, so the
					// message and overlay land at the view's top-left.
					c.translate(-c.getTranslateX(), -c.getTranslateY());
					c.setClip(0, 0, getWidth(), getHeight());

					if (showMessage)
						drawMessage(c);

					if (overlayImage != null)
						c.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				catch (Throwable t)
				{
				}
				// Reached even when drawing into the buffer failed, so whatever was drawn is still
				// shown.
				Sprite s = new Sprite(buffer);
				s.setTransform(orientation);
				s.defineReferencePixel(0, 0);
				s.setPosition(0, 0);
				s.paint(g);
			}
			catch (Exception e)
			{
				rotated = false;
				repaint();
			}
		}
		else
		{
			try
			{
				paintContent(g);
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(0, 0, canvasWidth, canvasHeight);

				if (showMessage)
					drawMessage(g);

				if (overlayImage != null)
					g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			catch (Throwable t)
			{
			}
		}
		painted = true;
	}

	private void drawMessage(Graphics g)
	{
		if (messageLines == null)
			return;
		g.setFont(font);
		// Several lines take the full width less 4, while a single line hugs its text. Example:
		// view width 240 and text 100 wide give w=104 and x=134, 2 px from the right edge.
		int w = getWidth() - 4;

		if (messageLines.length == 1)
			w = font.stringWidth(messageLines[0]) + 4;

		int x = getWidth() - w - 2;

		g.setColor(0xdfffff);
		g.fillRoundRect(x, 2, w, font.getHeight() * messageLines.length, 5, 5);
		g.setColor(0xefad8c);
		g.drawRoundRect(x, 2, w, font.getHeight() * messageLines.length, 5, 5);
		g.setColor(0x0000ff);

		for (int i = 0; i < messageLines.length; i++)
		{
			g.drawString(messageLines[i], x + 2, 2 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	protected abstract void paintContent(Graphics g);

	public final int getLineHeight()
	{
		return font.getHeight() + 4;
	}

	protected final String truncate(String source, int reservedSpace)
	{
		// Keeps as many characters as fit beside two dots and reservedSpace; the loop stops on the
		// first character that overflows, and substring(0, i-1) drops it.
		if (font.stringWidth(source) + reservedSpace > getWidth())
		{
			char[] msg = source.toCharArray();
			int i = 0;
			int w = (font.charWidth('.') << 1) + reservedSpace;

			while (i < msg.length)
			{
				w += font.charWidth(msg[i++]);
				if (w > getWidth())
					break;
			}

			return source.substring(0, i - 1) + "..";
		}

		return source;
	}

	protected final void keyPressed(int key)
	{
		try
		{
			stopTimer();
			if (!painted)
				return;

			lastKey = key;

			onKey(key);
			repeatTimer = new Timer();
			// Repeats onKey through RepaintTask after 500 ms, then every 20 ms, until a release,
			// another press, show or hide stops it.
			repeatTimer.schedule(new RepaintTask(this), 500, 20);
			repaint();
		}
		catch (Throwable t)
		{
			showMessage(t.toString());
		}
	}

	protected void onKey(int key)
	{
	}

	protected final void keyReleased(int key)
	{
		stopTimer();
		if (!painted)
			return;
		repaint();
	}

	protected final void keyRepeated(int key)
	{
	}

	public final void showMessage(String message)
	{
		showMessageFor(message, 3000);
	}

	public final void showMessageFor(String message, int duration)
	{
		int w = getWidth() - 8;
		String[] result = null;

		if (message != null)
		{
			// wrap the text at spaces or line breaks to fit the width
			Vector lines = new Vector();
			int i = 0;
			int n = message.length();

			// Each pass of the outer loop builds one line starting at i, and its increment steps
			// past the newline or space that ended it. Example: with room for 5 equal-width
			// characters, "ab cdef" breaks at the space into "ab" and "cdef".
			for (int nextStart = 0; nextStart < n; nextStart++)
			{
				int lastSpace = -1;
				int width = 0;

				while (nextStart < n)
				{
					char c = message.charAt(nextStart);
					if (c == '\n')
					{
						lines.addElement(message.substring(i, nextStart));
						i = nextStart + 1;
						break;
					}

					if (c == ' ')
						lastSpace = nextStart;

					width += font.charWidth(c);

					if (width > w)
					{
						if (lastSpace != -1)
							nextStart = lastSpace;

						lines.addElement(message.substring(i, nextStart));
						i = nextStart;

						// Without a space, the for's increment steps back onto the character that did not fit.
						if (lastSpace != -1)
							i++;
						else
							nextStart--;

						break;
					}
					else
						nextStart++;
				}
			}

			lines.addElement(message.substring(i, n));

			result = new String[lines.size()];
			lines.copyInto(result);
		}

		messageLines = result;

		messageDuration = duration < 100 ? Integer.MAX_VALUE : duration;
		messageStart = System.currentTimeMillis();

		// A running MessageTimeout sees the new messageStart and restarts its count, so a second
		// thread is not needed.
		if (!showMessage)
		{
			showMessage = true;
			new MessageTimeout(this).start();
		}

		repaint();
	}

	private int[] mapPoint(int x, int y)
	{
		int[] m = new int[2];

		if (rotated)
		{
			if (orientation == Sprite.TRANS_ROT90)
			{
				m[0] = y;
				// Example for the quarter turn: physical width 240 and a touch at (200, 50) give
				// the view point (50, 40).
				m[1] = super.getWidth() - x;
			}
			else
			{
				m[0] = super.getHeight() - y;
				m[1] = x;
			}
		}
		else
		{
			m[0] = x;
			m[1] = y;
		}

		return m;
	}

	protected int bottomKeyAt(int x, int y)
	{
		// The bottom line of the view is split into thirds with 8 px gaps around each border.
		// Example: width 240 gives -6 for x<72, -5 for 88<x<152 and -7 for x>168.
		if (y > getHeight() - getLineHeight() && y <= getHeight())
		{
			if (x < getWidth() / 3 - 8)
				return -6;

			if (x > getWidth() / 3 + 8 && x < (getWidth() << 1) / 3 - 8)
				return -5;

			if (x > (getWidth() << 1) / 3 + 8)
				return -7;
		}
		return 0;
	}

	protected final void pointerPressed(int x, int y)
	{
		int[] m = mapPoint(x, y);

		int key;

		// Taps in the strip go through keyPressed, so they get auto-repeat as well.
		if ((key = bottomKeyAt(m[0], m[1])) != 0)
			keyPressed(key);
		else
			onPointerDown(m[0], m[1]);

		repaint();
	}

	protected void onPointerDown(int x, int y)
	{
	}

	protected final void pointerReleased(int x, int y)
	{
		// A touch that began in the strip and slid off it still ends its auto-repeat.
		stopTimer();
		int[] m = mapPoint(x, y);

		int key;

		if ((key = bottomKeyAt(m[0], m[1])) != 0)
			keyReleased(key);
		else
			onPointerUp(m[0], m[1]);

		repaint();
	}

	protected void onPointerUp(int x, int y)
	{
	}

	protected final void pointerDragged(int x, int y)
	{
		int[] m = mapPoint(x, y);
		onPointerDrag(m[0], m[1]);
		repaint();
	}

	protected void onPointerDrag(int x, int y)
	{
	}

	/**
	 * Three (x, y) points in one static buffer shared by every canvas.
	 */
	private static int[][] touchHistory = new int[3][2];

	private static short touchCount = 0;

	/**
	 * Returns true when the third point is stored, the moment the swipe tests can run; the next
	 * call clears all three and starts again.
	 */
	public static boolean recordTouch(int x, int y)
	{
		if (touchCount >= 3)
		{
			for (int i = 0; i < touchHistory.length; i++)
			{
				touchHistory[i][0] = touchHistory[i][1] = 0;
			}
			touchCount = 0;
		}

		boolean r = touchCount == 2;
		
		touchHistory[touchCount][0] = x;
		touchHistory[touchCount][1] = y;
		touchCount++;

		return r;
	}

	public static boolean isSwipeUp()
	{
		// Up means y strictly falls across all three points; any equal pair gives false.
		if (touchHistory[0][1] > touchHistory[1][1] && touchHistory[1][1] > touchHistory[2][1])
			return true;
		return false;
	}

	public static boolean isSwipeDown()
	{
		if (touchHistory[0][1] < touchHistory[1][1] && touchHistory[1][1] < touchHistory[2][1])
			return true;
		return false;
	}

	public static boolean isSwipeLeft()
	{
		if (touchHistory[0][0] > touchHistory[1][0] && touchHistory[1][0] > touchHistory[2][0])
			return true;
		return false;
	}

	public static boolean isSwipeRight()
	{
		if (touchHistory[0][0] < touchHistory[1][0] && touchHistory[1][0] < touchHistory[2][0])
			return true;
		return false;
	}
}
