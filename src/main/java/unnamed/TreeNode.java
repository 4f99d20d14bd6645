/*
 * Tree node with a name and either an integer code, as a leaf, or a child array; hasChildren
 * records which constructor built it.
 */
package unnamed;

public final class TreeNode {
    public int code;
    public String name;
    public TreeNode[] children;
    public boolean hasChildren, enabled = false;

    public TreeNode(String name, int code) {
        this.name = name;
        this.code = code;
        this.hasChildren = false;
    }

    public TreeNode(String name, TreeNode[] children) {
        this.name = name;
        this.children = children;
        this.hasChildren = true;
    }
}
