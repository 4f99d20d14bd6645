/*
 * Integer constant-pool entry with a mutable signed value, written as tag 3 followed by four
 * big-endian bytes; the stream constructor reads only those four bytes, and resolve returns the
 * decimal text without using the pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IntegerInfo extends ConstantInfo {

    private int value;

    public IntegerInfo(DataInputStream dis) throws IOException {
        this.value = dis.readInt();
    }

    public IntegerInfo(int value) {
        this.value = value;
    }

    public final int getTag() {
        return 3;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int v) {
        this.value = v;
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeByte(3);
        dos.writeInt(value);
    }

    /**
     * Compares the int values directly, unlike the float and double entries, which compare their
     * text.
     */
    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof IntegerInfo)) return false;
        if(this.value == ((IntegerInfo)o).value) return true;
        return false;
    }

    public final String toString() {
        return "Integer_Info: " + value;
    }

    public final String resolve(ConstantInfo[] cfi) {
        return String.valueOf(value);
    }

}
