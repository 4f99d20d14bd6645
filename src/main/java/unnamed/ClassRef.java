package unnamed;

/**
 * A class named in source form: a primitive code, an array descriptor or an internal class name.
 * ClassFile.addConstant turns it into a CONSTANT_Class entry or a descriptor.
 */
public final class ClassRef
{
    public String name;
    public boolean isInterface;

    public ClassRef(String name)
    {
        this.name = name;
    }

    public ClassRef(String name, boolean isInterface)
    {
        this.name = name;
        this.isInterface = isInterface;
    }
}
