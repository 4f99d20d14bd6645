/*
 * Holds one type path step, a kind and an argument index, which TypeAnnotation reads and writes as
 * one byte each.
 */
package unnamed;

public final class TypePathEntry
{
    public int pathKind;
    public int argumentIndex;

    public TypePathEntry()
    {
    }

    public TypePathEntry(final int pathKind, final int argumentIndex)
    {
        this.pathKind = pathKind;
        this.argumentIndex = argumentIndex;
    }

}
