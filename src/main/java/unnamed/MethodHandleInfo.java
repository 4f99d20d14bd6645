/*
 * Holds a method-handle constant: a one-byte reference kind and a two-byte pool index. The entry
 * is written back after its tag byte in that order. resolve shows the kind as the mnemonic of one
 * or two opcodes, then a space and the resolved text of the referenced entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * reference kind | reference index
 *   1u        ------    2u
 */
public final class MethodHandleInfo extends ConstantInfo
{
    private final int kind;

    private final int index;

    public MethodHandleInfo(DataInputStream dstream) throws IOException
    {
        // Reads the kind and then the index, with the stream already past the tag; write emits
        // them in the same order after tag 15.
        this.kind = dstream.readUnsignedByte();
        this.index = dstream.readUnsignedShort();
    }

    public final int getTag()
    {
        return 15;
    }

    public final void write(DataOutputStream dstream) throws IOException
    {
        dstream.writeByte(15);
        dstream.writeByte(this.kind);
        dstream.writeShort(this.index);
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof MethodHandleInfo))
        {
            return false;
        }

        // Equal only when both the kind and the referenced index match.
        if (this.kind != ((MethodHandleInfo) obj).kind)
        {
            return false;
        }

        if (this.index == ((MethodHandleInfo) obj).index)
        {
            return true;
        }

        return false;
    }

    public final String toString()
    {
        return "MethodHandle_Info: kind=" + this.kind + " , index=" + this.index;
    }

    public final String resolve(ConstantInfo[] cpool)
    {
        StringBuffer buf = new StringBuffer();

        // Kinds 1 to 9 each map to one opcode; kind 8 appends two mnemonics separated by a space.
        // Any other kind appends nothing, so the result starts with the separating space.
        switch (kind)
        {
            case 1:
                buf.append(NumberCodec.opcodeName(180));
                break;
            case 2:
                buf.append(NumberCodec.opcodeName(178));
                break;
            case 3:
                buf.append(NumberCodec.opcodeName(181));
                break;
            case 4:
                buf.append(NumberCodec.opcodeName(179));
                break;
            case 5:
                buf.append(NumberCodec.opcodeName(182));
                break;
            case 6:
                buf.append(NumberCodec.opcodeName(184));
                break;
            case 7:
                buf.append(NumberCodec.opcodeName(183));
                break;
            case 8:
                buf.append(NumberCodec.opcodeName(187));
                buf.append(' ');
                buf.append(NumberCodec.opcodeName(183));
                break;
            case 9:
                buf.append(NumberCodec.opcodeName(185));
                break;
            default:
                break;
        }

        buf.append(" ");
        // The index goes straight into the array, so cpool must be indexed by class-file pool
        // index.
        buf.append(cpool[this.index].resolve(cpool));
        return buf.toString();
    }
}
