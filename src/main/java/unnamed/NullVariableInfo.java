package unnamed;

/**
 * Created for tag 5. No bytes are read beyond the tag.
 */
public final class NullVariableInfo extends PrimitiveVariableInfo {

  /**
   * Declares a local variable of type null, or that the top operand stack item is of type null.
   */

  NullVariableInfo(int tag) {
    super(tag);
  }

}
