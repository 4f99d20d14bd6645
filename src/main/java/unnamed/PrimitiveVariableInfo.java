package unnamed;

/**
 * A verification type that is its tag byte alone (Top for tag 0, and the base of the other
 * tag-only types). The inherited write emits the tag.
 */
public class PrimitiveVariableInfo extends VerificationTypeInfo {
  PrimitiveVariableInfo(int tag) {
    this.tag = tag;
  }
}
