/*
 * Field reference entry whose class and name-and-type indices are kept by MemberRefInfo; this
 * subclass adds tag 9, equality on both indices and the resolved text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FieldRefInfo extends MemberRefInfo {

    public FieldRefInfo(DataInputStream dis) throws IOException {
        super(dis);
    }

    public FieldRefInfo(int classIndex, int nameAndTypeIndex) {
        super(classIndex, nameAndTypeIndex);
    }

    public final int getTag() {
        return 9;
    }

    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof FieldRefInfo)) return false;
        if(this.getClassIndex() == ((FieldRefInfo)o).getClassIndex() && this.getNameAndTypeIndex() == ((FieldRefInfo)o).getNameAndTypeIndex()) return true;
        return false;
    }

    public final String toString() {
        return "FieldRef_Info: class=" + this.getClassIndex() + " , nameAndType=" + this.getNameAndTypeIndex();
    }

    public final String resolve(ConstantInfo[] cfi) {
        return cfi[getClassIndex()].resolve(cfi) + "/" + cfi[getNameAndTypeIndex()].resolve(cfi).replace(':', ' ');
    }
}
