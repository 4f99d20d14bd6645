package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing of the bars ListScreen paints: header, soft-key bar, highlighted row and menu highlight.
 */
public final class DrawUtil
{
  /**
   * Fills the w x h bar at (x, y) with rgb. The top fadeRows rows fade from a lighter shade down to
   * rgb, and shaded adds a darker bottom line. Only the colour of g is changed, never its clip or
   * translation.
   */
  public static void fillPanel(Graphics g, int x, int y, int w, int h, int rgb, int fadeRows, boolean shaded)
  {
    g.setColor(rgb);
    g.fillRect(x, y, w, h);
    for (int i = 0; i < fadeRows && i < h; i++)
    {
      // the first row is half-way to white, the row at fadeRows would be rgb itself
      g.setColor(blend(rgb, 0xFFFFFF, 128 * (fadeRows - i) / fadeRows));
      g.drawLine(x, y + i, x + w - 1, y + i);
    }
    if (shaded)
    {
      g.setColor(blend(rgb, 0x000000, 64));
      g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    }
  }

  /**
   * Mixes amount/256 of the colour to into from, per channel.
   */
  private static int blend(int from, int to, int amount)
  {
    int result = 0;
    for (int shift = 0; shift < 24; shift += 8)
    {
      int a = (from >> shift) & 0xFF;
      int b = (to >> shift) & 0xFF;
      result |= (a + (b - a) * amount / 256) << shift;
    }
    return result;
  }
}
