package unnamed;

/**
 * 类型及名称
 * 用于字段
 * TypeName
 */
public final class TypedName
{
    // field’s type/name  e.g.  String name
    ClassRef owner;
    String name = "";
    ClassRef type = null;

    /**
     * Every default is overwritten here, with null too when null is passed.
     */
    public TypedName(ClassRef owner, String name, ClassRef type)
    {
        this.owner = owner;
        this.name = name;
        this.type = type;
    }

}//end of unnamed/TypedName.java
