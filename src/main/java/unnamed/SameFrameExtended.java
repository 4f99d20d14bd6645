package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Tag 251 has the same bytes as a chop frame, a tag plus u2 offset_delta, so it reuses that read
 * and write.
 */
public final class SameFrameExtended extends ChopFrame {

  /**
   * The frame type same_frame_extended is represented by the tag value 251.
   * This frame type indicates that the frame has exactly the same local
   * variables as the previous frame and that the operand stack is empty.
   */

  SameFrameExtended(DataInputStream input, int tag) throws IOException {
    super(input, tag);
  }

}
