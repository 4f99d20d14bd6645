/*
 * Stand-in for the writer of the QuangVinh.Preverify library, an on-device CLDC preverifier that
 * cannot be had. This small replacement holds an ASM 3.1 ClassWriter (asm:asm, brought by
 * MicroEmulator) that ClassReader's passes fill.
 */
package QuangVinh.Preverify;

import org.objectweb.asm.ClassWriter;

/**
 * Collects the class ClassReader visits and keeps the preverified bytes of its second pass.
 */
public class PreverifyWriter {

    final ClassWriter writer;
    byte[] bytes;

    /**
     * flags are ClassWriter's: 1 computes max stack and locals, 2 the stack map frames, 3 both.
     */
    public PreverifyWriter(int flags) {
        writer = new ClassWriter(flags);
    }

    /**
     * The class as the second pass laid it out.
     */
    public byte[] toByteArray() {
        return bytes;
    }
}
