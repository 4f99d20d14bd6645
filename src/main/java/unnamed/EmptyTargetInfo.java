/*
 * Represents a type annotation target that carries no data beyond its target type byte.
 */
package unnamed;

public final class EmptyTargetInfo extends TypeAnnotationTargetInfo
{
    public EmptyTargetInfo(final int targetType)
    {
        super(targetType);
    }

}
