package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SameLocals1StackItemFrameExtended extends StackMapFrame {

  /**
   * The frame type same_locals_1_stack_item_frame_extended is represented by
   * the tag 247. This frame type indicates that the frame has exactly the same
   * local variables as the previous frame and that the operand stack has one
   * entry.
   */

  /**
   * The offset_delta value for the frame is given by the value of the
   * offset_delta item.
   */
  private int offsetDelta;

  /**
   * The array item represents the verification type of the only entry on the
   * operand stack.
   */
  private VerificationTypeInfo[] value;

  /**
   * Tag 247, then an explicit u2 offset_delta, then the single stack entry type, the same order as
   * the constructor reads.
   */
  final void write(DataOutputStream output) throws IOException{
    output.writeByte(tag);
    output.writeShort(offsetDelta);
    value[0].write(output);
  }

  SameLocals1StackItemFrameExtended(DataInputStream input, int tag) throws IOException {
    this.tag = tag;
    offsetDelta = input.readUnsignedShort();
    value = new VerificationTypeInfo[1];
    value[0] = VerificationTypeInfo.read(input);
  }
}
