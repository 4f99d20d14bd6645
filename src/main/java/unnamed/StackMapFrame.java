package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of all frame kinds. Every write starts with the tag byte.
 */
public abstract class StackMapFrame {

  /**
   * Each entry in the entries table describes one stack map frame of the method.
   * The tag item indicates the kind of stack map frame that is represented by the entry.
   */
  protected int tag;

  abstract void write(DataOutputStream output) throws IOException;
}
