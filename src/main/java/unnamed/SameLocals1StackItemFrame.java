package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The tag encodes offset_delta as tag minus 64, e.g. tag 70 means delta 6. Only one verification
 * type follows.
 */
public final class SameLocals1StackItemFrame extends StackMapFrame {

    /**
     * The frame type same_locals_1_stack_item_frame is represented by tags in the range 64-127.
     * This frame type indicates that the frame has exactly the same local variables as the
     * previous frame and that the operand stack has one entry. The offset_delta value for
     * the frame is given by the formula tag - 64.
     */

    private VerificationTypeInfo[] value;

    final void write(DataOutputStream output) throws IOException{
      output.writeByte(tag);
      value[0].write(output);
    }

    SameLocals1StackItemFrame(DataInputStream input, int tag) throws IOException {
      this.tag = tag;
      value = new VerificationTypeInfo[1];
      value[0] = VerificationTypeInfo.read(input);
    }
}
