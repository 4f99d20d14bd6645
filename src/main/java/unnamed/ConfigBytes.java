package unnamed;

/**
 * The storage root that MethodEditor appends to every message. The text is kept hidden and is
 * empty here.
 */
public final class ConfigBytes
{
    public static byte[] rootBytes = new byte[0];
}
