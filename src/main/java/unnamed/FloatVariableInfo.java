package unnamed;

/**
 * Created for tag 2. No bytes are read beyond the tag.
 */
public final class FloatVariableInfo extends PrimitiveVariableInfo {

  /**
   * Declares a local variable of type float, or that the top operand stack
   * item is of type float.
   */

  FloatVariableInfo(int tag) {
    super(tag);
  }


}
