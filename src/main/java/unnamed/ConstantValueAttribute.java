package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The ConstantValue attribute represents the value of a constant field.
 */
public final class ConstantValueAttribute extends Attribute {
                                           
  /** Locates the value for the constant.
   */
  private int constantValueIndex; 
                                          
  /**
   * The common attribute header goes first, then the u2 constant pool index, in the same order the
   * constructor reads them.
   */
  public final void write(DataOutputStream output) throws IOException{
    super.write(output);
    output.writeShort(constantValueIndex);
  }

  ConstantValueAttribute(DataInputStream input, int nameIndex) throws IOException {
    super(input, nameIndex);
    constantValueIndex = input.readUnsignedShort();
  }
}
