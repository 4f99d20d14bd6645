package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tag 8 is followed by the u2 offset of the new instruction that created the object.
 */
public final class UninitializedVariableInfo extends VerificationTypeInfo {
  private int offset;

  public final void write(DataOutputStream output) throws IOException{
    output.writeByte(tag);
    output.writeShort(offset);
  }

  UninitializedVariableInfo(DataInputStream input, int tag) throws IOException {
    this.tag = tag;
    offset = input.readUnsignedShort();
  }
}
