package unnamed;

/**
 * Created for tag 3. No bytes are read beyond the tag.
 */
public final class DoubleVariableInfo extends PrimitiveVariableInfo {

  /**
   * Declares a local variable of type double, or that the top operand stack
   * item is of type double.
   */

  DoubleVariableInfo(int tag) {
    super(tag);
  }

}
