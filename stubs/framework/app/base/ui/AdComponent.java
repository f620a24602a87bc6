/*
 * Stand-in for the ad network's banner: a blank box marked "Ad", with no network.
 */
package framework.app.base.ui;

import framework.layout.tree.LayoutNode;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a grey "Ad" box at the set bounds only after prepare() and while the "adson" string is
 * "true"; other calls do nothing.
 */
public final class AdComponent implements Component {
    private static boolean prepared = false;
    private int posX;
    private int posY;
    private int width;
    private int height;

    public static void prepare() {
        prepared = true;
    }

    public final void setBounds(int i, int j, int k, int l) {
        this.posX = i;
        this.posY = j;
        this.width = k;
        this.height = l;
    }

    public final void paint(Graphics g) {
        if (prepared && BaseApp.getString("adson").equals("true")) {
            g.setColor(0xDDDDDD);
            g.fillRect(this.posX, this.posY, this.width, this.height);
            g.setColor(0);
            g.drawString("Ad", this.posX + 2, this.posY + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void init(int i, int j, LayoutNode node, boolean flag) {
    }

    public final void keyPressed(int i, int j) {
    }

    public final void keyReleased(int i, int j) {
    }

    public final void focus() {
    }

    public final void blur() {
    }

    public final void dispose(boolean undo) {
    }

    public final void tick() {
    }

    public final void pointerPressed(int i, int j) {
    }

    public final void pointerDragged(int i, int j) {
    }

    public final void pointerReleased(int i, int j) {
    }
}
