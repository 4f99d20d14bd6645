package unnamed;

/**
 * 方法签名
 */
public final class MethodSignature
{
    ClassRef owner;
    String name = "";
    ClassRef returnType = null;

    // 不定长
    ClassRef[] parameterTypes;

    /**
     * Parameter order differs from field order: the return type comes first, before the owner.
     */
    public MethodSignature(ClassRef returnType, ClassRef owner, String name, ClassRef[] parameterTypes)
    {

        this.owner = owner;
        this.name = name;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
    }

}//end of MethodSignature.java
