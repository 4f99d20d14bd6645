/*
 * Float constant-pool entry with a mutable value, written as tag 4 followed by four big-endian
 * bytes; the stream constructor reads only those four bytes, and resolve returns the value's text
 * without using the pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FloatInfo extends ConstantInfo {

    private float value;

    public FloatInfo(DataInputStream dis) throws IOException {
        this.value = dis.readFloat();
    }

    public FloatInfo(float value) {
        this.value = value;
    }

    public final int getTag() {
        return 4;
    }

    public final float getValue() {
        return value;
    }

    public final void setValue(float v) {
        this.value = v;
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeByte(4);
        dos.writeFloat(value);
    }

    /**
     * Equality compares toString text, so two NaN entries match while 0.0 and -0.0 do not.
     */
    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof FloatInfo)) return false;
        if(this.toString().equals(o.toString())) return true;
        return false;
    }

    public final String toString() {
        return "Float_Info: " + value;
    }

    public final String resolve(ConstantInfo[] cfi) {
        return String.valueOf(value);
    }

}
