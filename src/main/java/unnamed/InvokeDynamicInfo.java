/*
 * InvokeDynamic entry holding two unsigned 16-bit indices, read in the same order in which they
 * are written after tag 18; two entries are equal only when both indices match.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class InvokeDynamicInfo extends ConstantInfo {

    /**
     * Kept as a plain number; resolve prints it instead of looking it up in the pool.
     */
    private final int index;
    private final int nameAndTypeIndex;

    public InvokeDynamicInfo(DataInputStream dis) throws IOException {
        this.index = dis.readUnsignedShort();
        this.nameAndTypeIndex = dis.readUnsignedShort();
    }

    public InvokeDynamicInfo(int index, int nameAndTypeIndex) {
        this.index = index;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    public final int getTag() {
        return 18;
    }

    public final int getIndex() {
        return index;
    }

    public final int getNameAndTypeIndex() {
        return nameAndTypeIndex;
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeByte(18);
        dos.writeShort(index);
        dos.writeShort(nameAndTypeIndex);
    }

    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof InvokeDynamicInfo)) return false;
        if(this.index == ((InvokeDynamicInfo)o).index && this.nameAndTypeIndex == ((InvokeDynamicInfo)o).nameAndTypeIndex) return true;
        return false;
    }

    public final String toString() {
        return "InvokeDynamic_Info: index=" + this.index + " , nameAndType=" + this.nameAndTypeIndex;
    }

    /**
     * Prints the first index, a space, then the name-and-type text with its first ':' removed, so
     * index 0 and run:()V give 0 run()V; that text must contain a ':'.
     */
    public final String resolve(ConstantInfo[] cfi) {
        String type = cfi[nameAndTypeIndex].resolve(cfi);
        int colon = type.indexOf(":");
        return index + " " + type.substring(0, colon) + type.substring(colon+1);
    }

}
