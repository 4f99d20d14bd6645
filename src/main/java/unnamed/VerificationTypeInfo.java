/*
 * Reads and writes one verification type entry: read consumes a tag byte and builds the matching
 * subclass, which for tags 7 and 8 reads further bytes; the base write emits only the tag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class VerificationTypeInfo {

  protected int tag;

  public void write(DataOutputStream output) throws IOException{
    output.writeByte(tag);
  }

  static VerificationTypeInfo read(DataInputStream input) throws IOException {
    int tag = input.readUnsignedByte();
    // Any tag above 8 yields null without reading more.
    switch (tag) {
    case 0:
      return new PrimitiveVariableInfo(tag);
    case 1:
      return new IntegerVariableInfo(tag);
    case 2:
      return new FloatVariableInfo(tag);
    case 3:
      return new DoubleVariableInfo(tag);
    case 4:
      return new LongVariableInfo(tag);
    case 5:
      return new NullVariableInfo(tag);
    case 6:
      return new UninitializedThisVariableInfo(tag);
    case 7:
      return new ObjectVariableInfo(input, tag);
    case 8:
      return new UninitializedVariableInfo(input, tag);
    default:
      return null;
    }
  }
}
