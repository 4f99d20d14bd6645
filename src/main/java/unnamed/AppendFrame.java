package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tag 252 to 254 appends tag minus 251 locals, e.g. tag 253 adds two.
 */
public final class AppendFrame extends StackMapFrame {

  /**
   * The type of append_frame is identified by tag values in the range 252-254.
   */

  /**
   * The offset_delta item of this frame.
   */
  private int offsetDelta;

  /**
   * The number of elements in the locals array is k, where k is the value of
   * the frame type item minus 251.
   */
  private VerificationTypeInfo[] locals;

  /**
   * There is no count field, because the number of locals is implied by the tag.
   */
  final void write(DataOutputStream output) throws IOException{
    output.writeByte(tag);
    output.writeShort(offsetDelta);
    for (int i = 0; i < locals.length; i++) {
      locals[i].write(output);
    }
  }

  AppendFrame(DataInputStream input, int tag) throws IOException {
    this.tag = tag;
    offsetDelta = input.readUnsignedShort();
    locals = new VerificationTypeInfo[this.tag - 251];
    for (int i = 0; i < locals.length; i++) {
      locals[i] = VerificationTypeInfo.read(input);
    }
  }
}
