/*
 * Reads and writes the body of the InnerClasses attribute. The constructor reads the u2 count
 * after the base Attribute has read its own part, then four u2 values per entry. write emits the
 * same layout in the same order, so a parsed attribute is written back field for field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The InnerClasses attribute: a u2 count, then four u2 values per inner class, in file order.
 */
public final class InnerClassesAttribute extends Attribute {

    public InnerClassEntry[] entries;

    InnerClassesAttribute(DataInputStream in, int nameIndex) throws IOException {
        super(in, nameIndex);
        // The count is unsigned, 0 to 65535; a count of zero gives an empty array and no entries
        // are read.
        entries = new InnerClassEntry[in.readUnsignedShort()];
        for (int i = 0; i < entries.length; i++) {
            InnerClassEntry entry = new InnerClassEntry();
            entry.innerClassIndex = in.readUnsignedShort();
            entry.outerClassIndex = in.readUnsignedShort();
            entry.nameIndex = in.readUnsignedShort();
            entry.accessFlags = in.readUnsignedShort();
            entries[i] = entry;
        }
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeShort(entries.length);
        for (int i = 0; i < entries.length; i++) {
            out.writeShort(entries[i].innerClassIndex);
            out.writeShort(entries[i].outerClassIndex);
            out.writeShort(entries[i].nameIndex);
            out.writeShort(entries[i].accessFlags);
        }
    }
}
