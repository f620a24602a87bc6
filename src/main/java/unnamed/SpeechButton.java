/*
 * A button that speaks the text held in property "input.1". A FIRE key while its list entry is
 * hovered plays prepared audio; otherwise, if nothing is loading and the text is non-empty, it
 * starts a SpeechFetcher thread, which loads and plays the audio. onProgress clears loading at 100
 * and onReset closes the player and clears all state. The static instance points to the last
 * initialised button and is cleared by dispose. Touch input turns a press and release inside the
 * bounds, with no vertical drag beyond 22 pixels, into the same FIRE action.
 */
package unnamed;

import framework.app.base.io.ProgressListener;
import framework.app.base.ui.BaseApp;
import framework.app.base.ui.Component;
import framework.layout.tree.LayoutNode;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SpeechButton implements Component, ProgressListener {
    private int posX;
    private int posY;
    private int width;
    private int height;
    private int listIndex;
    static SpeechButton instance = null;
    private boolean dragged = false;
    private int touchX;
    private int touchY;
    private Player player = null;
    private boolean ready = false;
    private boolean loading = false;
    /**
     * Written by the SpeechFetcher thread with the downloaded bytes.
     */
    byte[] audioData = null;

    public final void init(int index, int view, LayoutNode node, boolean hovered) {
        // keyPressed compares this index with the hovered index.
        this.listIndex = BaseApp.getIndex("sys.list.init");
        instance = this;
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
    }

    public final void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public final void paint(Graphics g) {
        // setColor uses the low 24 bits, so -1 gives white; the label is centred by offsetting
        // half the font height with a TOP anchor.
        g.setColor(-1);
        if (this.loading) {
            g.drawString("Loading...", (this.posX + this.width / 2), (this.posY + this.height / 2) - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("Talk", (this.posX + this.width / 2), (this.posY + this.height / 2) - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void keyPressed(int code, int action) {
        // Acts only when this component's list entry is hovered and the action is FIRE.
        boolean hovered = BaseApp.getIndex("sys.menu.hover") == this.listIndex;
        if (!(hovered && action == Canvas.FIRE)) {
            return;
        }
        // Prepared audio replays without a new download, and the loading flag keeps a second fetch
        // thread from starting.
        if (this.ready) {
            this.play();
            return;
        }
        if (!this.loading) {
            String text = BaseApp.getStringOrDefault("input.1", "");
            if (text.length() > 0) {
                this.loading = true;
                new Thread(new SpeechFetcher(this)).start();
            }
        }
    }

    public final void keyReleased(int code, int action) {
    }

    public final void focus() {
    }

    public final void blur() {
    }

    public final void dispose(boolean undo) {
        instance = null;
    }

    public final void tick() {
    }

    public final void pointerDragged(int x, int y) {
        // Drags count only if the press began inside the bounds.
        if (this.touchX == -1 && this.touchY == -1) {
            return;
        }
        if (!this.dragged) {
            int dy = y - this.touchY;
            if (dy < 0) {
                dy = -dy;
            }
            // Only vertical movement counts: a press at y 100 dragged to 123 moves 23 pixels and
            // cancels the tap.
            if (dy > 22) {
                this.dragged = true;
            }
        }
    }

    public final void pointerPressed(int x, int y) {
        this.touchX = -1;
        this.touchY = -1;
        this.dragged = false;
        // The press test excludes the edges, while the release checks below include them.
        if (x <= this.posX || x >= (this.posX + this.width) || y <= this.posY || y >= (this.posY + this.height)) {
            return;
        }
        this.touchX = x;
        this.touchY = y;
    }

    public final void pointerReleased(int x, int y) {
        if (this.dragged || this.touchX == -1) {
            return;
        }
        if (y < this.posY || y > (this.posY + this.height)) {
            return;
        }
        if (x < this.posX || x > (this.posX + this.width)) {
            return;
        }
        BaseApp.clearPointer();
        // Reuses the key path, which still requires the entry to be hovered.
        keyPressed(Canvas.KEY_NUM5, Canvas.FIRE);
    }


    protected final void loadSound(InputStream is) {
        // Cleared first, so if creating, realising or prefetching the player throws, ready stays
        // false.
        this.ready = false;
        try {
            this.player = Manager.createPlayer(is, "audio/x-wav");
            this.player.realize();
            this.player.prefetch();
            this.ready = true;
        } catch (Exception _e) {
            // Silently ignore invalid sound data
        }
    }

    protected final void play() {
        if (this.ready && this.player != null) {
            try {
                this.player.start();
            } catch (MediaException _e) {
                // Silently ignore playback errors
            }
        }
    }

    /**
     * Releases the player and clears both flags, so the next FIRE starts a fresh fetch.
     */
    public final void onReset(int code) {
        if (this.player != null) {
            this.player.close();
        }
        this.player = null;
        this.ready = false;
        this.loading = false;
    }

    public final void onProgress(int percent) {
        // Only a report of 100 clears loading; intermediate values leave the label as
        // "Loading...".
        if (percent == 100) {
            this.loading = false;
        }
    }
}
