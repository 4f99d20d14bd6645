package unnamed;

/**
 * Filtered view of the methods list: the rows are the methods whose label (name plus descriptor)
 * contains the pattern, case-sensitive, in class order.
 */
public final class ItemFilter
{
  // method index of each row
  private int[] methods;

  /**
   * Appends the matching rows to Main.methodsList, which the caller has just cleared.
   */
  public ItemFilter(Main midlet, String pattern)
  {
    ClassFile classFile = midlet.classFile;
    String[] names = classFile.getMethodNames();
    IntList rows = new IntList();
    for (int i = 0; i < names.length; i++)
    {
      String label = names[i] + classFile.getMethodDescriptor(i);
      if (label.indexOf(pattern) >= 0)
      {
        midlet.methodsList.append(label, midlet.icons[5]);
        rows.add(i);
      }
    }
    methods = rows.toArray();
    midlet.methodsViewActive = true;
  }

  /**
   * The method index shown at row, -1 for none.
   */
  public int map(int row)
  {
    return row >= 0 && row < methods.length ? methods[row] : -1;
  }

  /**
   * The row showing the method, -1 if it is filtered out.
   */
  public int toFilteredIndex(int methodIndex)
  {
    for (int i = 0; i < methods.length; i++)
    {
      if (methods[i] == methodIndex) return i;
    }
    return -1;
  }

  /**
   * Forgets the row of a method just removed from the class. Later rows move up, and method
   * indexes above it drop by one, as ClassFile.removeMethod shifts them.
   */
  public void remove(int row)
  {
    int removed = methods[row];
    int[] rest = new int[methods.length - 1];
    System.arraycopy(methods, 0, rest, 0, row);
    System.arraycopy(methods, row + 1, rest, row, rest.length - row);
    for (int i = 0; i < rest.length; i++)
    {
      if (rest[i] > removed) rest[i]--;
    }
    methods = rest;
  }
}
