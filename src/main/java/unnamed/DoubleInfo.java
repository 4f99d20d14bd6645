/*
 * Double constant-pool entry with a mutable value, written as tag 6 followed by eight big-endian
 * bytes; the stream constructor reads only those eight bytes, and resolve returns the value's text
 * without using the pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DoubleInfo extends ConstantInfo {

    private double value;

    public DoubleInfo(DataInputStream dis) throws IOException {
        this.value = dis.readDouble();
    }

    public DoubleInfo(double value) {
        this.value = value;
    }

    public final int getTag() {
        return 6;
    }

    public final double getValue() {
        return value;
    }

    public final void setValue(double v) {
        this.value = v;
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeByte(6);
        dos.writeDouble(value);
    }

    /**
     * Equality compares toString text, so two NaN entries match while 0.0 and -0.0 do not.
     */
    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof DoubleInfo)) return false;
        if(this.toString().equals(o.toString())) return true;
        return false;
    }

    public final String toString() {
        return "Double_Info: " + value;
    }

    public final String resolve(ConstantInfo[] cfi) {
        return String.valueOf(value);
    }

}
