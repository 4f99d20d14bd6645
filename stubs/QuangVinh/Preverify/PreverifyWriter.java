package QuangVinh.Preverify;
// SKELETON: replaced by the real implementation
public class PreverifyWriter {
    public PreverifyWriter(int flags) { }
    public byte[] toByteArray() { return new byte[0]; }
}
