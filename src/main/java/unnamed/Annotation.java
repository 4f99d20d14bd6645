package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One annotation: the type index and its element-value pairs, written back as read. The class
 * also holds the max stack and max locals calculators the editor uses after assembling a method.
 */
public class Annotation {

    private int typeIndex;
    private int pairCount;

    /**
     * The element_value_pairs exactly as read; they are parsed only to find where they end.
     */
    private byte[] pairs;

    public Annotation(DataInputStream in) throws IOException {
        read(in);
    }

    /**
     * For a subclass whose own fields come before the annotation; it calls read after them.
     */
    Annotation() {
    }

    final void read(DataInputStream in) throws IOException {
        typeIndex = in.readUnsignedShort();
        pairCount = in.readUnsignedShort();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        for (int i = 0; i < pairCount; i++) {
            out.writeShort(in.readUnsignedShort());
            copyElementValue(in, out);
        }
        pairs = buf.toByteArray();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(typeIndex);
        out.writeShort(pairCount);
        out.write(pairs);
    }

    /**
     * Copies one element_value: a tag, then two u2 for an enum, a nested annotation for '@', a
     * u2 count and that many values for '[', and one u2 for the constant and class tags.
     */
    private static void copyElementValue(DataInputStream in, DataOutputStream out)
            throws IOException {
        int tag = in.readUnsignedByte();
        out.writeByte(tag);
        switch (tag) {
            case '@':
                new Annotation(in).write(out);
                break;
            case '[':
                int count = in.readUnsignedShort();
                out.writeShort(count);
                for (int i = 0; i < count; i++)
                    copyElementValue(in, out);
                break;
            case 'e':
                out.writeShort(in.readUnsignedShort());
                // the enum's type name index is followed by its constant name index
            default:
                out.writeShort(in.readUnsignedShort());
                break;
        }
    }

    /**
     * Stack change of each opcode: the character minus '4'. Field and method instructions, wide
     * and multianewarray depend on their operands and are worked out in stackChange.
     */
    private static final String STACK_DELTA = ""
        + "45555555566555665555656565555566" // 00-1f
        + "66555566665555343433333232333332" // 20-3f
        + "22233332222333310101111325556664" // 40-5f
        + "32323232323232323232444433333332" // 60-7f
        + "32324545334455343444133113333332" // 80-9f
        + "22222224543332323444444444454443" // a0-bf
        + "44334433454444444444444444444444" // c0-df
        + "44444444444444444444444444444444"; // e0-ff

    /**
     * The deepest operand stack over every path of the code from start. Code that no jump or
     * fall-through reaches is taken to be an exception handler, entered with the exception as
     * the only stack item. Where paths meet, the depth of the first one is kept.
     */
    public static int computeMaxStack(int[] code, int start, ClassFile cf) {
        int[] depth = new int[code.length];
        for (int i = 0; i < depth.length; i++)
            depth[i] = -1;
        // An offset is queued only when its depth is first set, so code.length entries suffice.
        int[] work = new int[code.length];
        int max = 0;
        for (int entry = start; entry < code.length; entry += instructionLength(code, entry)) {
            if (depth[entry] >= 0)
                continue;
            depth[entry] = entry == start ? 0 : 1;
            max = Math.max(max, depth[entry]);
            int top = 0;
            work[top++] = entry;
            while (top > 0) {
                int pc = work[--top];
                int op = code[pc];
                int next = pc + instructionLength(code, pc);
                int after = depth[pc] + stackChange(code, pc, cf);
                max = Math.max(max, after);
                if (op == 0xaa || op == 0xab) {
                    int base = (pc + 4) & ~3;
                    top = visit(depth, work, top, pc + readInt(code, base), after);
                    // tableswitch: offsets after default, low and high; lookupswitch: pairs after
                    // default and npairs, each offset behind its match
                    int count = op == 0xaa ? readInt(code, base + 8) - readInt(code, base + 4) + 1
                            : readInt(code, base + 4);
                    int step = op == 0xaa ? 4 : 8;
                    for (int i = 0; i < count; i++)
                        top = visit(depth, work, top, pc + readInt(code, base + 12 + step * i), after);
                } else if (NumberCodec.isShortOperandOpcode(op) || op == 0xc8 || op == 0xc9) {
                    int target = pc + (op < 0xc8 ? (short) ((code[pc + 1] << 8) | code[pc + 2])
                            : readInt(code, pc + 1));
                    top = visit(depth, work, top, target, after);
                    // jsr: the subroutine's ret comes back after the jsr without the return address
                    if (op == 0xa8 || op == 0xc9)
                        top = visit(depth, work, top, next, depth[pc]);
                    else if (op != 0xa7 && op != 0xc8)
                        top = visit(depth, work, top, next, after);
                } else if (!endsPath(code, pc)) {
                    top = visit(depth, work, top, next, after);
                }
            }
        }
        return max;
    }

    /**
     * The highest local slot the code uses, plus one, or two for a long or double; argument slots
     * the code never touches are not counted.
     */
    public static int computeMaxLocals(int[] code) {
        int max = 0;
        for (int pc = 0; pc < code.length; pc += instructionLength(code, pc)) {
            boolean wide = code[pc] == 0xc4;
            int op = wide ? code[pc + 1] : code[pc];
            int index = -1;
            if ((op >= 0x15 && op <= 0x19) || (op >= 0x36 && op <= 0x3a) || op == 0x84
                    || op == 0xa9)
                index = wide ? (code[pc + 2] << 8) | code[pc + 3] : code[pc + 1];
            else if (op >= 0x1a && op <= 0x2d)
                index = (op - 0x1a) % 4;
            else if (op >= 0x3b && op <= 0x4e)
                index = (op - 0x3b) % 4;
            if (index >= 0) {
                // A load or store moves as many stack slots as the local takes; iinc and ret
                // use one.
                int size = (op == 0x84 || op == 0xa9) ? 1 : Math.abs(STACK_DELTA.charAt(op) - '4');
                max = Math.max(max, index + size);
            }
        }
        return max;
    }

    private static int visit(int[] depth, int[] work, int top, int pc, int d) {
        if (depth[pc] < 0) {
            depth[pc] = d;
            work[top++] = pc;
        }
        return top;
    }

    /**
     * Returns, athrow, ret and wide ret leave the method or the subroutine.
     */
    private static boolean endsPath(int[] code, int pc) {
        int op = code[pc] == 0xc4 ? code[pc + 1] : code[pc];
        return (op >= 0xac && op <= 0xb1) || op == 0xbf || op == 0xa9;
    }

    /**
     * The stack change of the instruction at pc. Member sizes come from the class's pool.
     */
    private static int stackChange(int[] code, int pc, ClassFile cf) {
        int op = code[pc];
        if (op >= 0xb2 && op <= 0xba) {
            int index = (code[pc + 1] << 8) | code[pc + 2];
            if (op <= 0xb5) {
                // get pushes the value and put pops it; getfield and putfield also pop the object
                int size = cf.getTypeSize(cf.getReferenceDescriptor(index));
                int change = (op == 0xb2 || op == 0xb4) ? size : -size;
                return op >= 0xb4 ? change - 1 : change;
            }
            int change = -cf.getStackDelta(cf.getInvokeDynamicDescriptor(index));
            // all invokes but invokestatic and invokedynamic also pop the receiver
            return (op == 0xb8 || op == 0xba) ? change : change - 1;
        }
        if (op == 0xc4) // wide: as the modified opcode
            return STACK_DELTA.charAt(code[pc + 1]) - '4';
        if (op == 0xc5) // multianewarray pops the dimensions and pushes the array
            return 1 - code[pc + 3];
        return STACK_DELTA.charAt(op) - '4';
    }

    /**
     * The byte length of the instruction at pc; switch padding is counted from offset 0.
     */
    private static int instructionLength(int[] code, int pc) {
        int format = NumberCodec.formatOf(code, pc);
        int base = (pc + 4) & ~3;
        if (format == 0xaa)
            return base - pc + 12 + 4 * (readInt(code, base + 8) - readInt(code, base + 4) + 1);
        if (format == 0xab)
            return base - pc + 8 + 8 * readInt(code, base + 4);
        return format;
    }

    private static int readInt(int[] code, int i) {
        return (code[i] << 24) | (code[i + 1] << 16) | (code[i + 2] << 8) | code[i + 3];
    }
}
