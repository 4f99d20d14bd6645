/*
 * Interface method reference entry with tag 11; its indices and stream reading come from
 * MemberRefInfo, and two entries match only when both indices agree.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class InterfaceMethodRefInfo extends MemberRefInfo {

    public InterfaceMethodRefInfo(DataInputStream dis) throws IOException {
        super(dis);
    }

    public InterfaceMethodRefInfo(int classIndex, int nameAndTypeIndex) {
        super(classIndex, nameAndTypeIndex);
    }

    public final int getTag() {
        return 11;
    }

    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof InterfaceMethodRefInfo)) return false;
        if(this.getClassIndex() == ((InterfaceMethodRefInfo)o).getClassIndex() && this.getNameAndTypeIndex() == ((InterfaceMethodRefInfo)o).getNameAndTypeIndex()) return true;
        return false;
    }

    public final String toString() {
        return "InterfaceMethodRef_Info: class=" + this.getClassIndex() + " , nameAndType=" + this.getNameAndTypeIndex();
    }

    /**
     * Removes only the first ':' of the name-and-type text, joining name and descriptor: class A
     * and m:()V give A/m()V. The text must contain a ':', or substring(0, -1) throws.
     */
    public final String resolve(ConstantInfo[] cfi) {
        String type = cfi[getNameAndTypeIndex()].resolve(cfi);
        int colon = type.indexOf(":");
        String testResult = cfi[getClassIndex()].resolve(cfi) + "/" + type.substring(0, colon) + type.substring(colon+1);
        return testResult;
    }
}
