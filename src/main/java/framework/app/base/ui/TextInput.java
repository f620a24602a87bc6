/*
 * Shows and edits a string property whose name is the node's argument. paint draws a frame and the
 * current value; FIRE while the app's hover index equals this component's index, or a pointer
 * release inside the bounds, puts up a TextBox holding that value. The TextBox reports back to
 * commandAction, which stores the text on OK and, for any command, puts the app's canvas back.
 * Every other event is ignored.
 */
package framework.app.base.ui;

import framework.layout.tree.LayoutNode;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits the property that its node names in a TextBox, opened by FIRE while hovered or a tap.
 */
public final class TextInput implements Component, CommandListener {
    private int posX;
    private int posY;
    private int width;
    private int height;
    private int index;
    private String name;

    /**
     * The name is null when the spec has no sixth entry.
     */
    public final void init(int i, int j, LayoutNode node, boolean flag) {
        this.index = i;
        this.name = node.arg;
    }

    public final void setBounds(int i, int j, int k, int l) {
        this.posX = i;
        this.posY = j;
        this.width = k;
        this.height = l;
    }

    public final void paint(Graphics g) {
        g.setColor(-1);
        g.drawRect(this.posX, this.posY, this.width - 1, this.height - 1);
        // Keeps long text inside the frame; BaseApp.draw restores the full clip afterwards.
        g.clipRect(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
        g.drawString(BaseApp.getString(this.name), this.posX + 3, this.posY + 2, Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int i, int j) {
        // Compares with the app's hover index rather than using focus and blur, which do nothing
        // here.
        if (j == Canvas.FIRE && BaseApp.getIndex("sys.menu.hover") == this.index) {
            open();
        }
    }

    public final void pointerReleased(int i, int j) {
        // Only the release position is tested, with the same half-open bounds as BaseApp.
        if (i >= this.posX && i < this.posX + this.width && j >= this.posY && j < this.posY + this.height) {
            open();
        }
    }

    private void open() {
        // Limited to 256 characters of any kind; the property name is the title.
        TextBox box = new TextBox(this.name, BaseApp.getString(this.name), 256, TextField.ANY);
        box.addCommand(new Command("OK", Command.OK, 1));
        box.addCommand(new Command("Back", Command.BACK, 1));
        box.setCommandListener(this);
        BaseApp.display.setCurrent(box);
    }

    public final void commandAction(Command c, Displayable d) {
        // Back, or any other command type, leaves the property unchanged.
        if (c.getCommandType() == Command.OK) {
            BaseApp.setProperty(this.name, ((TextBox) d).getString(), true);
        }
        BaseApp.display.setCurrent(BaseApp.canvas);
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
}
