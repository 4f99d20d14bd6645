package unnamed;
// SKELETON: replaced by the real implementation
public final class NumberCodec {
    public static String opcodeName(int opcode) { return "op" + opcode; }
    public static int opcodeValue(String mnemonic) { return 0; }
    public static int opcodeFormat(String mnemonic) { return 1; }
    public static int formatOf(int[] code, int pc) { return 1; }
    public static boolean isFieldRefOpcode(int opcode) { return false; }
    public static boolean isMethodRefOpcode(int opcode) { return false; }
    public static boolean isShortOperandOpcode(int opcode) { return false; }
}
