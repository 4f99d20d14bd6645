package unnamed;

/**
 * One row of a localvar_target table, in stream order.
 */
public final class LocalVariableTargetEntry
{
    public int startPc;
    public int length;
    public int index;

    public LocalVariableTargetEntry(int startPc, int length, int index)
    {
        this.startPc = startPc;
        this.length = length;
        this.index = index;
    }
}
