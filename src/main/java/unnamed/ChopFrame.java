package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChopFrame extends StackMapFrame {

  /**
   * The type of chop_frame is identified by tag values in the range 248-250.
   */

  /**
   * The offset_delta item of this frame.
   */
  private int offsetDelta;

  /**
   * Tags 248 to 250 carry only a u2 offset_delta, so nothing else is stored.
   */
  final void write(DataOutputStream output) throws IOException{
    output.writeByte(tag);
    output.writeShort(offsetDelta);
  }

  ChopFrame(DataInputStream input, int tag) throws IOException {
    this.tag = tag;
    offsetDelta = input.readUnsignedShort();
  }
}
