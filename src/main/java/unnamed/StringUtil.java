package unnamed;
// SKELETON: replaced by the real implementation
import javax.microedition.lcdui.Image;
public final class StringUtil {
    public static int replaceCount;
    public static String[] split(String s, String separator) { return new String[] {s}; }
    public static String join(String[] parts) { return ""; }
    public static String replace(String source, String find, String replacement) { return source; }
    public static int indexOf(int[] array, int value) { return -1; }
    public static String formatNumber(long value, int n) { return "" + value; }
    public static byte[] toBytes(String s) { return s.getBytes(); }
    public static String fromBytes(byte[] data) { return data == null ? "" : new String(data); }
    public static Image createOverlay(int width, int height, int argb) { return null; }
}
