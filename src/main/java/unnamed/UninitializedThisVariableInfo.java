package unnamed;

/**
 * Tag 6: the uninitialized this of a constructor. No bytes follow the tag.
 */
public final class UninitializedThisVariableInfo extends PrimitiveVariableInfo {
  UninitializedThisVariableInfo(int tag) {
    super(tag);
  }
}
