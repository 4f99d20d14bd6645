package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The UI strings of one locale. The resource holds UTF-8 lines of the form "N=text", where N is
 * the index passed to getString. The text runs to the line end, spaces included.
 */
public final class LocaleStrings
{
  private Hashtable strings = new Hashtable();

  /**
   * Runs in Main's static initialiser, so it never throws. A missing locale file falls back to
   * the English one.
   */
  public LocaleStrings(String resourcePath)
  {
    if (!load(resourcePath))
    {
      load("/res/en-US.lang");
    }
  }

  /**
   * Returns false when the resource is missing or cannot be read.
   */
  private boolean load(String path)
  {
    try
    {
      InputStream in = getClass().getResourceAsStream(path);
      if (in == null) return false;
      Reader r = new InputStreamReader(in, "UTF-8");
      StringBuffer line = new StringBuffer();
      int c;
      do
      {
        c = r.read();
        if (c == '\n' || c == -1)
        {
          addLine(line.toString());
          line.setLength(0);
        }
        else if (c != '\r')
        {
          line.append((char) c);
        }
      }
      while (c != -1);
      r.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Lines without a number before '=' are skipped.
   */
  private void addLine(String line)
  {
    int eq = line.indexOf('=');
    try
    {
      strings.put(new Integer(Integer.parseInt(line.substring(0, eq))), line.substring(eq + 1));
    }
    catch (Exception e) {}
  }

  /**
   * A missing index gives "", never null.
   */
  public String getString(int index)
  {
    String s = (String) strings.get(new Integer(index));
    return s == null ? "" : s;
  }
}
