package unnamed;

/**
 * Form for the access flags, name and descriptor of a method. Origin 1 is the methods list (the
 * method at Main.getSelectedIndex, or a new one); origin 2 the editor's active item.
 */
public final class SignatureEditor extends MethodInfoForm
{
  private static final String[] METHOD_FLAG_NAMES = {"public", "private", "protected", "static", "final", "synchronized", "bridge", "varargs", "native", "abstract", "strict", "synthetic"};
  private static final int[] METHOD_FLAG_BITS = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x400, 0x800, 0x1000};

  private byte origin;

  public SignatureEditor(Main midlet, int accessFlags, String name, String descriptor, byte origin)
  {
    super(midlet, 122, METHOD_FLAG_NAMES, METHOD_FLAG_BITS, accessFlags, name, descriptor,
        origin == 2 ? midlet.controller.methodListCanvas.instructions.methodIndex : Main.getSelectedIndex(midlet));
    this.origin = origin;
  }

  /**
   * Adds a method from the methods list.
   */
  public SignatureEditor(Main midlet)
  {
    super(midlet, 122, METHOD_FLAG_NAMES, METHOD_FLAG_BITS, 0, "", "", -1);
    origin = 1;
  }

  void store(int flags, String name, String descriptor)
  {
    if (origin == 2)
    {
      // The item's class is loaded first; if that fails, its alert shows and nothing changes.
      InstructionList item = midlet.controller.methodListCanvas.instructions;
      if (!item.className.equals(midlet.currentPath) && !midlet.loadClassFile(item.className)) return;
      item.accessFlags = flags;
      item.methodName = name;
      item.methodDesc = descriptor;
    }
    midlet.isSaved = false;
    ClassFile classFile = midlet.classFile;
    int nameIndex = classFile.addConstant(new Utf8Info(name));
    int descriptorIndex = classFile.addConstant(new Utf8Info(descriptor));
    if (index < 0)
    {
      classFile.addMethod(newMethod(classFile, flags, nameIndex, descriptorIndex, descriptor));
      midlet.populateMethodsList();
    }
    else
    {
      classFile.setMethodInfo(index, flags, nameIndex, descriptorIndex);
      if (midlet.methodsViewActive)
      {
        midlet.methodsList.set(midlet.filterEnabled ? midlet.filter.toFilteredIndex(index) : index, name + descriptor, midlet.icons[5]);
      }
    }
    back();
  }

  /**
   * A method that is neither abstract nor native gets a body returning the default value of its
   * return type, so it can be opened in the editor. Its locals are the arguments, plus this
   * unless static.
   */
  private static MethodInfo newMethod(ClassFile classFile, int flags, int nameIndex, int descriptorIndex, String descriptor)
  {
    if ((flags & (0x400 | 0x100)) != 0)
    {
      return new MethodInfo(flags, nameIndex, descriptorIndex, 0, new Attribute[0]);
    }
    String returnType = descriptor.substring(descriptor.indexOf(')') + 1);
    int[] code;
    switch (returnType.charAt(0))
    {
      case 'V':
        code = new int[] {0xb1}; // return
        break;
      case 'J':
        code = new int[] {0x09, 0xad}; // lconst_0, lreturn
        break;
      case 'F':
        code = new int[] {0x0b, 0xae}; // fconst_0, freturn
        break;
      case 'D':
        code = new int[] {0x0e, 0xaf}; // dconst_0, dreturn
        break;
      case 'L':
      case '[':
        code = new int[] {0x01, 0xb0}; // aconst_null, areturn
        break;
      default:
        code = new int[] {0x03, 0xac}; // iconst_0, ireturn
    }
    int maxLocals = ClassFile.getArgumentSlots(descriptor) + ((flags & 0x8) != 0 ? 0 : 1);
    CodeAttribute body = new CodeAttribute(classFile.addConstant(new Utf8Info("Code")), classFile.getTypeSize(returnType), maxLocals, code);
    return new MethodInfo(flags, nameIndex, descriptorIndex, 1, new Attribute[] {body});
  }

  void back()
  {
    if (origin == 2)
    {
      midlet.controller.showScreen(MethodEditor.EMPTY);
    }
    else
    {
      midlet.display.setCurrent(midlet.methodsList);
    }
  }
}
