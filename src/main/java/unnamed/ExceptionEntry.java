package unnamed;

/**
 * One row of a Code attribute's exception table. catchType 0 catches every exception.
 */
public final class ExceptionEntry
{
    public int startPc;
    public int endPc;
    public int handlerPc;
    public int catchType;

    public ExceptionEntry(int startPc, int endPc, int handlerPc, int catchType)
    {
        this.startPc = startPc;
        this.endPc = endPc;
        this.handlerPc = handlerPc;
        this.catchType = catchType;
    }
}
