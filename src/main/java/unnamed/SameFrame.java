package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A one-byte frame whose tag is also its offset_delta, e.g. tag 5 means delta 5.
 */
public final class SameFrame extends StackMapFrame {

  /**
   * The frame type same_frame is represented by tags in the range 0-63.
   * This frame type indicates that the frame has exactly the same local
   * variables as the previous frame and that the operand stack is empty.
   * The offset_delta value for the frame is the value of the tag item, frame_type.
   */
  SameFrame(int tag) {
    this.tag = tag;
  }

  final void write(DataOutputStream output) throws IOException{
    output.writeByte(tag);
  }
}
