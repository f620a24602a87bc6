package framework.layout.tree;

/**
 * One node of a view: its component's type, its bounds (x, y, w, h) and an argument, or null.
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
