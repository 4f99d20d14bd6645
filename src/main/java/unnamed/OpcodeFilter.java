package unnamed;

/**
 * Groups of mnemonics the editor tests a line's first token against.
 */
public final class OpcodeFilter {

    /**
     * The opcodes whose operand names a member: getstatic to putfield (fields) and invokevirtual
     * to invokeinterface (methods), 0xb2 to 0xb9.
     */
    public static String[] memberOps = new String[8];

    static {
        for (int i = 0; i < memberOps.length; i++)
            memberOps[i] = NumberCodec.opcodeName(0xb2 + i);
    }

    public static boolean matches(String mnemonic, String[] ops) {
        for (int i = 0; i < ops.length; i++)
            if (ops[i].equals(mnemonic))
                return true;
        return false;
    }
}
