package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Text helpers missing from CLDC: splitting, joining, replacing, UTF-8 conversion.
 */
public final class StringUtil {

    /**
     * Occurrences replaced by the last call of replace.
     */
    public static int replaceCount;

    /**
     * Splits at every occurrence of separator, which may be several characters long. Empty fields
     * are kept, so "a,,b" gives three fields and "" gives one empty field.
     */
    public static String[] split(String s, String separator) {
        Vector fields = new Vector();
        int from = 0;
        int pos;
        while ((pos = s.indexOf(separator, from)) >= 0) {
            fields.addElement(s.substring(from, pos));
            from = pos + separator.length();
        }
        fields.addElement(s.substring(from));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    public static String join(String[] parts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Replaces every occurrence of find (case-sensitive), scanning on after each replacement, and
     * leaves the number replaced in replaceCount.
     */
    public static String replace(String source, String find, String replacement) {
        StringBuffer sb = new StringBuffer();
        int count = 0;
        int from = 0;
        int pos;
        while ((pos = source.indexOf(find, from)) >= 0) {
            sb.append(source.substring(from, pos));
            sb.append(replacement);
            from = pos + find.length();
            count++;
        }
        sb.append(source.substring(from));
        replaceCount = count;
        return sb.toString();
    }

    /**
     * The index of the first element equal to value, -1 if none.
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value)
                return i;
        return -1;
    }

    /**
     * A byte count in B, KB or MB, with n decimals for KB and MB (rounded), e.g. 1536 and 2 give
     * "1.50 KB".
     */
    public static String formatNumber(long value, int n) {
        long unit = 1;
        String suffix = " B";
        if (value >= 1024 * 1024) {
            unit = 1024 * 1024;
            suffix = " MB";
        } else if (value >= 1024) {
            unit = 1024;
            suffix = " KB";
        }
        if (unit == 1)
            return value + suffix;
        long scale = 1;
        for (int i = 0; i < n; i++)
            scale *= 10;
        long scaled = (value * scale + unit / 2) / unit;
        StringBuffer sb = new StringBuffer();
        sb.append(scaled / scale);
        if (n > 0) {
            // Adding scale keeps the leading zeros of the fraction, e.g. 5 with scale 100 is "105".
            sb.append('.');
            sb.append(String.valueOf(scaled % scale + scale).substring(1));
        }
        sb.append(suffix);
        return sb.toString();
    }

    public static byte[] toBytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * UTF-8 bytes to text; null, as for a missing resource record, gives "".
     */
    public static String fromBytes(byte[] data) {
        if (data == null)
            return "";
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * A width x height image filled with one ARGB colour; the alpha byte makes it translucent.
     */
    public static Image createOverlay(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        return Image.createRGBImage(pixels, width, height, true);
    }
}
