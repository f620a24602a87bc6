package framework.layout.tree;

/**
 * One node of a view: its bounds (x, y, w, h) and an argument, or null.
 */
public final class LayoutNode {
    public final int[] bounds;
    public final String arg;

    public LayoutNode(int[] bounds, String arg) {
        this.bounds = bounds;
        this.arg = arg;
    }
}
