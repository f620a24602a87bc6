package framework.app.base.ui;

import framework.app.base.io.Downloader;
import framework.app.base.io.ProgressListener;
import framework.layout.tree.LayoutNode;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Properties (read from /settings.txt), images, and the views laid out there, shown on a
 * full-screen canvas that hands its events to their components.
 */
public abstract class BaseApp extends MIDlet {
    private static final Hashtable properties = new Hashtable();
    private static final Hashtable images = new Hashtable();
    private static boolean pointerCleared;
    static Display display;
    static Canvas canvas;
    protected int screenWidth;
    protected int screenHeight;
    protected int displaySize;
    protected int pendingView;
    private int view;
    private String[] fields = new String[0];
    private LayoutNode[] nodes = new LayoutNode[0];
    private Component[] components = new Component[0];
    private Timer timer;

    public BaseApp() {
        constructorMainApp();
    }

    public void constructorMainApp() {
        canvas = new Screen();
        canvas.setFullScreenMode(true);
        this.screenWidth = canvas.getWidth();
        this.screenHeight = canvas.getHeight();
        this.displaySize = Math.min(this.screenWidth, this.screenHeight);
    }

    public void init() {
        try {
            String[] lines = split(new String(Downloader.read(getClass().getResourceAsStream("/settings.txt"), -1, null), "UTF-8"), '\n');
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq > 0 && !lines[i].startsWith("#")) {
                    setProperty(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim(), true);
                }
            }
        } catch (Exception _e) {
        }
    }

    protected void startApp() {
        if (this.timer == null) {
            display = Display.getDisplay(this);
            init();
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (canvas) {
                        while (pendingView != view) {
                            switchView(pendingView, 0);
                        }
                        for (int i = 0; i < components.length; i++) {
                            if (components[i] != null) {
                                components[i].tick();
                            }
                        }
                    }
                    canvas.repaint();
                }
            }, 100, 100);
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.timer.cancel();
    }

    public void setView(int view) {
        this.pendingView = view;
    }

    public int getView() {
        return this.view;
    }

    /**
     * Disposes the components on screen, then builds those of the view's nodes and hovers the
     * first. A layout.ID is title|left softkey|target|right softkey|target|type,x,y,w,h[,arg]|...
     */
    protected void switchView(int view, int extra) {
        for (int i = 0; i < this.components.length; i++) {
            if (this.components[i] != null) {
                this.components[i].dispose(false);
            }
        }
        this.fields = split(getString("layout." + view), '|');
        int count = Math.max(0, this.fields.length - 5);
        this.nodes = new LayoutNode[count];
        this.components = new Component[count];
        setProperty("sys.menu.hover", "-1", true);
        int first = -1;
        for (int i = 0; i < count; i++) {
            String[] spec = split(this.fields[i + 5], ',');
            int[] b = new int[4];
            for (int k = 0; k < 4; k++) {
                b[k] = toInt(spec[k + 1], 0);
            }
            this.nodes[i] = new LayoutNode(spec[0], b, spec.length > 5 ? spec[5] : null);
            setProperty("sys.list.init", "" + i, true);
            this.components[i] = createComponent(spec[0]);
            if (this.components[i] != null) {
                this.components[i].init(i, view, this.nodes[i], first < 0);
                this.components[i].setBounds(b[0], b[1], b[2], b[3]);
                first = first < 0 ? i : first;
            }
        }
        this.view = view;
        if (first >= 0) {
            hover(first);
        }
    }

    private void hover(int index) {
        int old = getIndex("sys.menu.hover");
        if (old != index) {
            if (old >= 0) {
                this.components[old].blur();
            }
            setProperty("sys.menu.hover", "" + index, true);
            this.components[index].focus();
        }
    }

    private String field(int index) {
        return index < this.fields.length ? this.fields[index] : "";
    }

    /**
     * Field 1 is the left softkey's label, 3 the right one's; the next field is its target.
     */
    private void softkey(int index) {
        if (field(index).length() > 0) {
            setView(toInt(field(index + 1), 0));
        }
    }

    public Component createComponent(String name) {
        return null;
    }

    protected Font getFont(String name) {
        return Font.getDefaultFont();
    }

    public static int barHeight() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() + 4;
    }

    /**
     * Ends the delivery of the pointer release being handed to the components.
     */
    public static void clearPointer() {
        pointerCleared = true;
    }

    public static void setProperty(String name, String value, boolean overwrite) {
        if (overwrite || !properties.containsKey(name)) {
            properties.put(name, value);
        }
    }

    /**
     * The value with each @@other@@ replaced by getString("other"); "" when unset.
     */
    public static String getString(String name) {
        String value = (String) properties.get(name);
        int a = -2;
        while (value != null && (a = value.indexOf("@@", a + 2)) >= 0 && value.indexOf("@@", a + 2) > 0) {
            int b = value.indexOf("@@", a + 2);
            String inner = getString(value.substring(a + 2, b));
            value = value.substring(0, a) + inner + value.substring(b + 2);
            a += inner.length() - 2;
        }
        return value == null ? "" : value;
    }

    public static String getStringOrDefault(String name, String def) {
        return properties.containsKey(name) ? getString(name) : def;
    }

    public static int getInt(String name, int def) {
        return toInt(getString(name), def);
    }

    public static int getIndex(String name) {
        return getInt(name, -1);
    }

    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException _e) {
            return def;
        }
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
            parts.addElement(text.substring(start, end));
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * UTF-8 percent-encoding of a query value.
     */
    public static String urlEncode(String text) {
        StringBuffer out = new StringBuffer();
        try {
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                int c = bytes[i] & 0xFF;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                    out.append((char) c);
                } else {
                    out.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
                }
            }
        } catch (java.io.UnsupportedEncodingException _e) {
        }
        return out.toString();
    }

    /**
     * The resource image, or null where it is missing; cache keeps it for getImage.
     */
    public static Image loadImage(String path, boolean cache) {
        try {
            Image image = Image.createImage(path);
            if (cache) {
                images.put(path, image);
            }
            return image;
        } catch (Exception _e) {
            return null;
        }
    }

    public static Image getImage(String path) {
        Image image = (Image) images.get(path);
        return image != null ? image : loadImage(path, true);
    }

    private final class Screen extends Canvas {
        protected synchronized void paint(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(getImage("/top_header.png"), 0, 0, 20);
            g.setColor(-1);
            g.setFont(getFont("header"));
            g.drawString(field(0), screenWidth / 2, 2, 17);
            for (int i = 0; i < components.length; i++) {
                if (components[i] != null) {
                    g.setFont(getFont("text"));
                    components[i].paint(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if (i == getIndex("sys.menu.hover")) {
                        int[] b = nodes[i].bounds;
                        g.setColor(0xFFCC00);
                        g.drawRect(b[0], b[1], b[2] - 1, b[3] - 1);
                    }
                }
            }
            g.setColor(0x333333);
            g.fillRect(0, screenHeight - barHeight(), screenWidth, screenHeight);
            g.setColor(-1);
            g.setFont(getFont("bold"));
            g.drawString(field(1), 2, screenHeight - 2, 36);
            g.drawString(field(3), screenWidth - 2, screenHeight - 2, 40);
        }

        protected void keyPressed(int code) {
            key(code, true);
        }

        protected void keyReleased(int code) {
            key(code, false);
        }

        /**
         * Softkeys -6 and -7 and UP/DOWN act on presses; every other key goes to each component.
         */
        private synchronized void key(int code, boolean pressed) {
            boolean soft = code == -6 || code == -7;
            int action = soft ? 0 : getGameAction(code);
            int step = action == UP ? -1 : action == DOWN ? 1 : 0;
            if (soft && pressed) {
                softkey(code == -6 ? 1 : 3);
            }
            for (int i = getIndex("sys.menu.hover") + step; step != 0 && pressed && i >= 0 && i < components.length; i += step) {
                if (components[i] != null) {
                    hover(i);
                    break;
                }
            }
            for (int i = 0; !soft && step == 0 && i < components.length; i++) {
                if (components[i] != null && pressed) {
                    components[i].keyPressed(code, action);
                } else if (components[i] != null) {
                    components[i].keyReleased(code, action);
                }
            }
        }

        protected void pointerPressed(int x, int y) {
            pointer(0, x, y);
        }

        protected void pointerDragged(int x, int y) {
            pointer(1, x, y);
        }

        protected void pointerReleased(int x, int y) {
            pointer(2, x, y);
        }

        /**
         * A press (kind 0) hovers the component under it; a release (2) on the softkey bar acts
         * as that softkey. Delivery stops once a component calls clearPointer.
         */
        private synchronized void pointer(int kind, int x, int y) {
            pointerCleared = kind == 2 && y >= screenHeight - barHeight();
            if (pointerCleared) {
                softkey(x < screenWidth / 2 ? 1 : 3);
            }
            for (int i = 0; i < components.length && !pointerCleared; i++) {
                int[] b = nodes[i].bounds;
                if (components[i] == null) {
                    continue;
                } else if (kind == 0) {
                    if (x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3]) {
                        hover(i);
                    }
                    components[i].pointerPressed(x, y);
                } else if (kind == 1) {
                    components[i].pointerDragged(x, y);
                } else {
                    components[i].pointerReleased(x, y);
                }
            }
        }

        /**
         * Shown again (after a TextBox, say): downloads restart, so a changed input is fetched anew.
         */
        protected synchronized void showNotify() {
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof ProgressListener) {
                    ((ProgressListener) components[i]).onReset(0);
                }
            }
        }
    }
}
