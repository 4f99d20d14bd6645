package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**  The SourceFile attribute is an optional fixed-length attribute 
 * in the attributes table of a ClassFile structure 
 */

public final class SourceFileAttribute extends Attribute {

  /** Must be a CONSTANT_Utf8_info structure representing a string which is the  name of 
      the source file from which this class file was compiled. */

  public int sourceFileIndex;
   
  /**
   * Writes the header through super, then the u2 index of the file name, mirroring the
   * constructor's read order.
   */
  public final void write(DataOutputStream output) throws IOException{
    super.write(output);
    output.writeShort(sourceFileIndex);
  }
    
  SourceFileAttribute(DataInputStream input, int nameIndex) throws IOException {   
    super(input, nameIndex);
    sourceFileIndex = input.readUnsignedShort();
  }   
}
