package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An Annotation extended with a target and a type path. The target type byte, the target info and
 * the type path come before the base annotation, and write follows the same order.
 */
public final class TypeAnnotation extends Annotation
{
    private TypeAnnotationTargetInfo targetInfo;
    private int pathLength;
    private TypePathEntry[] typePath;

    public TypeAnnotation(final DataInputStream dataInputStream) throws IOException
    {
        // The target type byte is consumed here but written back by targetInfo.write, so each
        // target info must emit it before its own fields.
        final int targetType = dataInputStream.readUnsignedByte();
        switch (targetType) {
            case 0: // type parameter declarations of generic classes/interfaces
            case 1: // type parameter declarations of generic methods/constructors
                targetInfo = new TypeParameterTargetInfo(dataInputStream, targetType);
                break;
            case 16: // extends and implements
                targetInfo = new SupertypeTargetInfo(dataInputStream, targetType);
                break;
            case 17: // type parameter bounds in generic class/interface declarations
            case 18: // type parameter bounds in generic method/constructor declarations.
                targetInfo = new TypeParameterBoundTargetInfo(dataInputStream, targetType);
                break;
            case 19: // field declarations
            case 20: // method/constructor return types
            case 21: // receiver types
                targetInfo = new EmptyTargetInfo(targetType);
                break;
            case 22: // formal parameter declarations
                targetInfo = new FormalParameterTargetInfo(dataInputStream, targetType);
                break;
            case 23: // throws
                targetInfo = new ThrowsTargetInfo(dataInputStream, targetType);
                break;
            case 64: // local variable declarations and resource declarations
            case 65:
                targetInfo = new LocalVariableTargetInfo(dataInputStream, targetType);
                break;
            case 66: // catch clause parameter declarations
                targetInfo = new CatchTargetInfo(dataInputStream, targetType);
                break;
            case 67: // expressions
            case 68:
            case 69:
            case 70:
                targetInfo = new OffsetTargetInfo(dataInputStream, targetType);
                break;
            case 71: // cast expressions
            case 72:
            case 73:
            case 74:
            case 75:
                targetInfo = new TypeArgumentTargetInfo(dataInputStream, targetType);
                break;
            // Any other value aborts parsing with an unchecked exception rather than an
            // IOException, leaving the stream partly consumed.
            default:
                throw new RuntimeException("Invalid annotation target type: " + targetType);
        }
        // Path length is one unsigned byte, so there are at most 255 steps, each two unsigned
        // bytes.
        this.pathLength = dataInputStream.readUnsignedByte();
        this.typePath = new TypePathEntry[this.pathLength];
        for (int i = 0; i < this.pathLength; i++) {
            // Java evaluates arguments left to right, so the first byte read is the path kind and
            // the second is the argument index.
            this.typePath[i] = new TypePathEntry(dataInputStream.readUnsignedByte(), dataInputStream.readUnsignedByte());
        }
        read(dataInputStream);
    }

    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        this.targetInfo.write(dataOutputStream);
        dataOutputStream.writeByte(this.pathLength);
        for (int i = 0; i < this.pathLength; i++) {
            dataOutputStream.writeByte(this.typePath[i].pathKind);
            dataOutputStream.writeByte(this.typePath[i].argumentIndex);
        }
        super.write(dataOutputStream);
    }

}
