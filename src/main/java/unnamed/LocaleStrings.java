package unnamed;
// SKELETON: replaced by the real implementation
public final class LocaleStrings {
    public LocaleStrings(String resourcePath) { }
    public String getString(int index) { return "s" + index; }
}
