package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds a u2 count followed by full frames. Each frame is read and written without its tag byte,
 * and 0xFF stands in as its tag.
 */
public final class FullFrameArrayAttribute extends Attribute {

  /**
   * The number of full frames stored in this attribute.
   */
  private int count;

  /**
   * The full frames, stored without their tag byte.
   */
  private FullFrame[] frames;

  public final void write(DataOutputStream output) throws IOException{
    super.write(output);
    output.writeShort(count);
    for (int i = 0; i < count; i++) {
      frames[i].write(output);
    }
  }

  FullFrameArrayAttribute(DataInputStream input, int nameIndex) throws IOException {
    super(input, nameIndex);
    count = input.readUnsignedShort();
    frames = new FullFrame[count];
    for (int i = 0; i < count; i++) {
      frames[i] = new FullFrame(input, 0xFF, true);
    }
  }
}
