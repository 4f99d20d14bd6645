package unnamed;

/**
 * 方法签名
 */
public final class MethodSignature
{
    ClassRef returnType;
    String name = "";
    ClassRef owner = null;

    // 不定长
    ClassRef[] parameterTypes;

    /**
     * Parameter order differs from field order: the owner comes first, before the return type.
     */
    public MethodSignature(ClassRef owner, ClassRef returnType, String name, ClassRef[] parameterTypes)
    {

        this.returnType = returnType;
        this.name = name;
        this.owner = owner;
        this.parameterTypes = parameterTypes;
    }

}//end of MethodSignature.java
