package unnamed;
// SKELETON: replaced by the real implementation
public final class ItemFilter {
    public ItemFilter(Main midlet, String pattern) { }
    public int map(int row) { return -1; }
    public void remove(int row) { }
    public int toFilteredIndex(int methodIndex) { return -1; }
}
