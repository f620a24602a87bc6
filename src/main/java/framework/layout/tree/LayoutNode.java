package framework.layout.tree;

/**
 * One node of a view: the type name of its component, its bounds (x, y, w, h) and one optional
 * argument, null where the node has none.
 */
public final class LayoutNode {
    public final String type;
    public final int[] bounds;
    public final String arg;

    public LayoutNode(String type, int[] bounds, String arg) {
        this.type = type;
        this.bounds = bounds;
        this.arg = arg;
    }
}
