package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tag 7 is followed by a u2 constant pool index, so this type takes three bytes in all.
 */
public final class ObjectVariableInfo extends VerificationTypeInfo {

  /**
   * The tag item of Object_variable_info structure indicates that the verification type of
   * the local variable or operand stack entry is an object type. It uses the value 7.
   */

  /**
   * The cpool_index item of the Object_variable_info structure must be a valid
   * index into the constant pool of the class. The constant_pool table entry
   * referred to by the cpool_index item at that index must be a
   * CONSTANT_Class_info structure representing the object's class.
   */
  private int classIndex;

  /**
   * Writes the tag, then the index, in the same order the constructor reads them.
   */
  public final void write(DataOutputStream output) throws IOException{
    output.writeByte(tag);
    output.writeShort(classIndex);
  }

  /**
   * The tag byte was already consumed by VerificationTypeInfo.read, so only the index is read
   * here.
   */
  ObjectVariableInfo(DataInputStream input, int tag) throws IOException {
    this.tag = tag;
    classIndex = input.readUnsignedShort();
  }
}
