package framework.app.base.ui;

import framework.layout.tree.LayoutNode;

import javax.microedition.lcdui.Graphics;

/**
 * A part of a view, built for its node; it gets the events of the view on screen.
 */
public interface Component {
    void init(int index, int view, LayoutNode node, boolean hovered);

    void setBounds(int x, int y, int w, int h);

    void paint(Graphics g);

    void keyPressed(int code, int action);

    void keyReleased(int code, int action);

    void focus();

    void blur();

    void dispose(boolean undo);

    void tick();

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);
}
