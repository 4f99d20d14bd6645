package unnamed;

/**
 * Created for tag 1. No bytes are read beyond the tag.
 */
public final class IntegerVariableInfo extends PrimitiveVariableInfo {

  /**
   * Declares a local variable of type int, or that the top operand stack item
   * is of type int.
   */

  IntegerVariableInfo(int tag) {
    super(tag);
  }

}
