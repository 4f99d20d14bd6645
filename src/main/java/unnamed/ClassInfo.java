/*
 * Class entry of a constant pool that stores only the pool index of the class name; it is read as
 * an unsigned 16-bit value, written as tag 7 followed by that index, and two entries are equal
 * when the indices match.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ClassInfo extends ConstantInfo {

    private final int nameIndex;

    public ClassInfo(DataInputStream dis) throws IOException {
        nameIndex = dis.readUnsignedShort();
    }

    public ClassInfo(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public final int getTag() {
        return 7;
    }

    public final int getNameIndex() {
        return nameIndex;
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeByte(7);
        dos.writeShort(nameIndex);
    }

    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof ClassInfo)) return false;
        if(this.nameIndex == ((ClassInfo)o).nameIndex) return true;
        return false;
    }

    /**
     * Equal entries hash alike, as equals compares the name indices alone.
     */
    public final int hashCode() {
        return nameIndex;
    }

    public final String toString() {
        return "Class_Info: name=" + nameIndex;
    }

    /**
     * Resolves by delegating to the entry at nameIndex, so cfi must be indexed by pool index.
     */
    public final String resolve(ConstantInfo[] cfi) {
        return cfi[nameIndex].resolve(cfi);
    }
}
