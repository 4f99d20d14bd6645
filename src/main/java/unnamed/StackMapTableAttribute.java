/*
 * Reads and writes a stack map table attribute: after the shared attribute header come a 16-bit
 * entry count and that many frames, each built from its leading tag byte and writing itself back,
 * tag included.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StackMapTableAttribute extends Attribute {

  /**
   * The value of the number_of_entries item must be equal to the number of
   * items in the entries table.
   */
  private int count;
  private StackMapFrame[] entries;

  public final void write(DataOutputStream output) throws IOException{
    super.write(output);
    output.writeShort(count);
    for (int i = 0; i < count; i++) {
      entries[i].write(output);
    }
  }

  StackMapTableAttribute(DataInputStream input, int nameIndex) throws IOException {
    super(input, nameIndex);
    count = input.readUnsignedShort();
    entries = new StackMapFrame[count];
    for (int i = 0; i < count; i++) {
	// The tag is consumed here, so every frame constructor starts at the bytes after it; SameFrame
	// reads nothing more.
	int tag = input.readUnsignedByte();
	// Tags 128-246 match no range and leave a null entry.
	entries[i] =
	  (tag >= 0 && tag <= 63) ? new SameFrame(tag)
	  : (tag >= 64 && tag <= 127) ? new SameLocals1StackItemFrame(input, tag)
	  : (tag == 247) ? new SameLocals1StackItemFrameExtended(input, tag)
	  : (tag >= 248 && tag <= 250) ? new ChopFrame(input, tag)
	  : (tag == 251) ? new SameFrameExtended(input, tag)
	  : (tag >= 252 && tag <= 254) ? new AppendFrame(input, tag)
	  : (tag == 255) ? new FullFrame(input, tag)
	  : null;
    }
  }
}
