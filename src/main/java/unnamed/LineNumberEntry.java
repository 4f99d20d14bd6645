/*
 * Holds one start-pc and line-number pair as two unsigned 16-bit values, read by the constructor
 * and written back by write in the same order, four bytes in all.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LineNumberEntry
{
    private int startPc;
    private int lineNumber;

    LineNumberEntry(final DataInputStream dataInputStream) throws IOException
    {
        this.startPc = dataInputStream.readUnsignedShort();
        this.lineNumber = dataInputStream.readUnsignedShort();
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeShort(this.startPc);
        dataOutputStream.writeShort(this.lineNumber);
    }

}
