package QuangVinh.Preverify;
// SKELETON: replaced by the real implementation
public class ClassReader {
    public ClassReader(byte[] classBytes, byte flags) { }
    public void firstPass(PreverifyWriter w) { }
    public void secondPass(PreverifyWriter w) { }
}
