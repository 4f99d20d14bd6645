package unnamed;

/**
 * The table of the 256 JVM opcodes shared by the assembler, the disassembler and the editor:
 * mnemonics and instruction formats.
 */
public final class NumberCodec {

    /**
     * Mnemonics of the defined opcodes 0x00 to 0xca; the slot is the opcode.
     */
    private static final String[] DEFINED = {
        "nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3",
        "iconst_4", "iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2",
        "dconst_0", "dconst_1", "bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload",
        "fload", "dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0",
        "lload_1", "lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0",
        "dload_1", "dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload",
        "laload", "faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore",
        "fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0",
        "lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3",
        "dstore_0", "dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2",
        "astore_3", "iastore", "lastore", "fastore", "dastore", "aastore", "bastore", "castore",
        "sastore", "pop", "pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
        "iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub", "imul", "lmul", "fmul",
        "dmul", "idiv", "ldiv", "fdiv", "ddiv", "irem", "lrem", "frem", "drem", "ineg", "lneg",
        "fneg", "dneg", "ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land", "ior",
        "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d", "l2i", "l2f", "l2d", "f2i", "f2l",
        "f2d", "d2i", "d2l", "d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl",
        "dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq", "if_icmpne",
        "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto",
        "jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn",
        "areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual",
        "invokespecial", "invokestatic", "invokeinterface", "invokedynamic", "new", "newarray",
        "anewarray", "arraylength", "athrow", "checkcast", "instanceof", "monitorenter",
        "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull", "goto_w", "jsr_w",
        "breakpoint"
    };

    /**
     * All 256 labels. Undefined opcodes get "undefined_" and their hex value, so each byte value
     * has a unique name the assembler reads back.
     */
    private static final String[] NAMES = new String[256];

    static {
        System.arraycopy(DEFINED, 0, NAMES, 0, DEFINED.length);
        for (int i = DEFINED.length; i < 0xfe; i++)
            NAMES[i] = "undefined_" + Integer.toHexString(i);
        NAMES[0xfe] = "impdep1";
        NAMES[0xff] = "impdep2";
    }

    public static String opcodeName(int opcode) {
        return NAMES[opcode];
    }

    /**
     * The opcode of a mnemonic. A wide token "wide&iinc" gives the wide opcode 0xc4. An unknown
     * name gives 0, like nop.
     */
    public static int opcodeValue(String mnemonic) {
        int amp = mnemonic.indexOf('&');
        if (amp >= 0)
            mnemonic = mnemonic.substring(0, amp);
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equals(mnemonic))
                return i;
        return 0;
    }

    /**
     * The format of a mnemonic as the assembler reads it; see formatOf.
     */
    public static int opcodeFormat(String mnemonic) {
        int opcode = opcodeValue(mnemonic);
        if (opcode == 0xc4)
            return mnemonic.endsWith("&" + NAMES[0x84]) ? 6 : 4;
        return format(opcode);
    }

    /**
     * The format of the instruction at code[pc]: 1 to 6 is its length in bytes, 0xaa and 0xab
     * are the two switches. wide is 6 when it modifies iinc and 4 otherwise.
     */
    public static int formatOf(int[] code, int pc) {
        if (code[pc] == 0xc4)
            return code[pc + 1] == 0x84 ? 6 : 4;
        return format(code[pc]);
    }

    /**
     * Every byte value has a format; undefined opcodes are one byte long.
     */
    private static int format(int op) {
        if (op == 0xaa || op == 0xab)
            return op;
        // bipush, ldc, the local index loads and stores, ret, newarray
        if (op == 0x10 || op == 0x12 || (op >= 0x15 && op <= 0x19) || (op >= 0x36 && op <= 0x3a)
                || op == 0xa9 || op == 0xbc)
            return 2;
        // sipush, ldc_w, ldc2_w, iinc, branches, field and method refs, class refs
        if (op == 0x11 || op == 0x13 || op == 0x14 || op == 0x84 || (op >= 0x99 && op <= 0xa8)
                || (op >= 0xb2 && op <= 0xb8) || op == 0xbb || op == 0xbd || op == 0xc0
                || op == 0xc1 || op == 0xc6 || op == 0xc7)
            return 3;
        // wide (not iinc), multianewarray
        if (op == 0xc4 || op == 0xc5)
            return 4;
        // invokeinterface, invokedynamic, goto_w, jsr_w
        if (op == 0xb9 || op == 0xba || op == 0xc8 || op == 0xc9)
            return 5;
        return 1;
    }

    /**
     * getstatic, putstatic, getfield, putfield.
     */
    public static boolean isFieldRefOpcode(int opcode) {
        return opcode >= 0xb2 && opcode <= 0xb5;
    }

    /**
     * invokevirtual, invokespecial, invokestatic.
     */
    public static boolean isMethodRefOpcode(int opcode) {
        return opcode >= 0xb6 && opcode <= 0xb8;
    }

    /**
     * The branches with a signed 16-bit offset: ifeq to jsr, ifnull, ifnonnull.
     */
    public static boolean isShortOperandOpcode(int opcode) {
        return (opcode >= 0x99 && opcode <= 0xa8) || opcode == 0xc6 || opcode == 0xc7;
    }
}
