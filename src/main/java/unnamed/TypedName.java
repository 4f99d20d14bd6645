package unnamed;

/**
 * 类型及名称
 * 用于字段
 * TypeName
 */
public final class TypedName
{
    // field’s type/name  e.g.  String name
    ClassRef type;
    String name = "";
    ClassRef owner = null;

    /**
     * Every default is overwritten here, with null too when null is passed.
     */
    public TypedName(ClassRef type, String name, ClassRef owner)
    {
        this.type = type;
        this.name = name;
        this.owner = owner;
    }

}//end of unnamed/TypedName.java
