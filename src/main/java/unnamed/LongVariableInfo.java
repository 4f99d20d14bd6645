package unnamed;

/**
 * Created for tag 4. No bytes are read beyond the tag.
 */
public final class LongVariableInfo extends PrimitiveVariableInfo {

  /**
   * Declares a local variable of type long, or that the top operand stack
   * item is of type long.
   */

  LongVariableInfo(int tag) {
    super(tag);
  }

}
