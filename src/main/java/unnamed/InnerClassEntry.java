package unnamed;

/**
 * One record of the InnerClasses attribute. A zero index means the item is absent.
 */
public final class InnerClassEntry
{
    public int innerClassIndex;
    public int outerClassIndex;
    public int nameIndex;
    public int accessFlags;
}
