package unnamed;
// SKELETON: replaced by the real implementation
public final class OpcodeFilter {
    public static String[] invokeOps = new String[0];
    public static boolean matches(String mnemonic, String[] ops) { return false; }
}
