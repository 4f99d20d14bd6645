/*
 * Stand-in for the reader of the QuangVinh.Preverify library, an on-device CLDC preverifier that
 * cannot be had. This small replacement hands the work to ASM 3.1 (asm:asm, brought by
 * MicroEmulator): ASM recomputes max stack, max locals and the stack map frames, which it writes
 * as StackMap for CLDC class versions and as StackMapTable from Java 6 on.
 */
package QuangVinh.Preverify;

/**
 * Reads a class file and feeds it to a PreverifyWriter in two passes.
 */
public class ClassReader {

    private final byte[] classBytes;

    /**
     * ASM's ClassReader.accept flags, e.g. 0 to keep debug information.
     */
    private final int flags;

    public ClassReader(byte[] classBytes, byte flags) {
        this.classBytes = classBytes;
        this.flags = flags;
    }

    /**
     * Parses the class and visits every member into the writer, which analyses each method body.
     */
    public void firstPass(PreverifyWriter w) {
        new org.objectweb.asm.ClassReader(classBytes).accept(w.writer, flags);
    }

    /**
     * Lays the analysed class out as class-file bytes in the writer.
     */
    public void secondPass(PreverifyWriter w) {
        w.bytes = w.writer.toByteArray();
    }
}
