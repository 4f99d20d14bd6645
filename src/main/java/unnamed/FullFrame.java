package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FullFrame extends StackMapFrame {

  /**
   * The type of full_frame is identified by tag value 255.
   * The value of the tag item indicates that the frame type is full_frame.
   */

  /**
   * The offset_delta item of this frame.
   */
  private int offsetDelta;

  /**
   * Locals represent the verification types of the local variables. The
   * value of the number_of_locals item indicates the number of local
   * variables that this frame describes.
   */
  private int localCount;
  private VerificationTypeInfo[] locals;

  /**
   * Items on the stack are represented by the verification types. The value
   * of the number_of_stack_items item indicates the number of items on the
   * operand stack that this frame describes.
   */
  private int stackCount;
  private VerificationTypeInfo[] stack;
  private boolean omitTag = false;

  /**
   * Order is offset_delta, local count, locals, stack count, stack, matching the constructor.
   */
  final void write(DataOutputStream output) throws IOException{
    // omitTag is true for frames read through FullFrameArrayAttribute, whose data has no tag byte.
    if (!omitTag) {
      output.writeByte(tag);
    }
    output.writeShort(offsetDelta);
    output.writeShort(localCount);
    for (int i = 0; i < localCount; i++) {
      locals[i].write(output);
    }
    output.writeShort(stackCount);
    for (int i = 0; i < stackCount; i++) {
      stack[i].write(output);
    }
  }

  FullFrame(DataInputStream input, int tag) throws IOException {
    this(input, tag, false);
  }

  /**
   * The caller has already consumed any tag byte, so this starts at offset_delta.
   */
  FullFrame(DataInputStream input, int tag, boolean omitTag) throws IOException {
    this.tag = tag;
    offsetDelta = input.readUnsignedShort();
    localCount = input.readUnsignedShort();
    locals = new VerificationTypeInfo[localCount];
    for (int i = 0; i < localCount; i++) {
      locals[i] = VerificationTypeInfo.read(input);
    }
    stackCount = input.readUnsignedShort();
    stack = new VerificationTypeInfo[stackCount];
    for (int i = 0; i < stackCount; i++) {
      stack[i] = VerificationTypeInfo.read(input);
    }
    this.omitTag = omitTag;
  }
}
