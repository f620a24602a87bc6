/*
 * Runs a MIDlet whose state is a static property table filled from /settings.txt, from which
 * numbered views are built into components laid out on one full-screen canvas. startApp loads the
 * settings once and starts a 100 ms timer whose step applies any view requested through setView,
 * sends a tick to every component and repaints. The inner canvas forwards painting, keys and
 * pointer events to draw, key and deliver. step, draw, key and deliver synchronize on the app, so
 * a view switch never interleaves with painting or event handling.
 */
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
 * Properties (from /settings.txt), images and views, shown on a full-screen canvas.
 */
public abstract class BaseApp extends MIDlet {
    /**
     * Static, so components read and write the same values through BaseApp.getString and
     * setProperty without holding the app.
     */
    private static final Hashtable properties = new Hashtable();
    private static final Hashtable images = new Hashtable();
    /**
     * Cleared at the start of each deliver; a component that calls clearPointer stops that
     * delivery before the later components get it.
     */
    private static boolean pointerCleared;
    /**
     * Static so that a component such as TextInput can put up its own screen and later restore the
     * canvas.
     */
    static Display display;
    static Canvas canvas;
    protected int screenWidth;
    protected int screenHeight;
    protected int displaySize;
    /**
     * Only recorded by setView; the next timer step performs the switch.
     */
    protected int pendingView;
    private int view;
    /**
     * The current view's layout string split on '|': title, two softkey labels with their targets,
     * then one spec per component.
     */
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
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        // displaySize is the shorter screen side.
        displaySize = Math.min(screenWidth, screenHeight);
    }

    /**
     * Reads with length -1, so no progress is reported. Only lines with '=' after at least one
     * character and not starting with '#' are kept, trimmed on both sides; e.g. "view.main = 2"
     * stores "view.main" → "2". Overwrite is true, so a later line wins. Any failure, such as a
     * missing resource, is swallowed and leaves the properties as they were.
     */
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
        // startApp runs again after a pause; only the first call loads settings and starts the
        // timer, while every call brings the canvas back.
        if (timer == null) {
            display = Display.getDisplay(this);
            init();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    step();
                }
            }, 100, 100);
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    private synchronized void step() {
        // A loop rather than one call because building the new view may call setView again; it
        // repeats until the requested view is the one shown.
        while (pendingView != view) {
            switchView(pendingView, 0);
        }
        deliver(5, 0, 0);
        canvas.repaint();
    }

    public void setView(int view) {
        pendingView = view;
    }

    public int getView() {
        return view;
    }

    // layout.ID is title|left softkey|its target|right softkey|its target|type,x,y,w,h[,arg]|...
    protected void switchView(int view, int extra) {
        // Event 6 disposes the old view's components before the arrays are replaced.
        deliver(6, 0, 0);
        fields = split(getString("layout." + view), '|');
        // A layout with five or fewer fields, including a missing one ("" splits to one field),
        // gives no components.
        int count = Math.max(0, fields.length - 5);
        nodes = new LayoutNode[count];
        components = new Component[count];
        // Reset to -1 so that hover(first) below does not blur an index from the old view.
        setProperty("sys.menu.hover", "-1", true);
        int first = -1;
        for (int i = 0; i < count; i++) {
            // Each spec needs a type and four numbers; a non-numeric bound becomes 0. E.g.
            // "text,4,30,160,20,input.1" gives bounds {4,30,160,20} and argument "input.1".
            String[] spec = split(fields[i + 5], ',');
            int[] b = new int[4];
            for (int k = 0; k < 4; k++) {
                b[k] = toInt(spec[k + 1], 0);
            }
            nodes[i] = new LayoutNode(b, spec.length > 5 ? spec[5] : null);
            // Set before each createComponent so the factory or component can read which index it
            // is building.
            setProperty("sys.list.init", "" + i, true);
            components[i] = createComponent(spec[0]);
            if (components[i] != null) {
                // Only the first non-null component is told it starts hovered; hover(first) then
                // focuses it.
                components[i].init(i, view, nodes[i], first < 0);
                components[i].setBounds(b[0], b[1], b[2], b[3]);
                first = first < 0 ? i : first;
            }
        }
        this.view = view;
        if (first >= 0) {
            hover(first);
        }
    }

    /**
     * Does nothing when the index is already hovered; the caller must pass the index of a non-null
     * component.
     */
    private void hover(int index) {
        int old = getIndex("sys.menu.hover");
        if (old != index) {
            if (old >= 0) {
                components[old].blur();
            }
            setProperty("sys.menu.hover", "" + index, true);
            components[index].focus();
        }
    }

    private String field(int index) {
        // Missing fields read as "", so a layout without softkeys shows no labels and the softkeys
        // do nothing.
        return index < fields.length ? fields[index] : "";
    }

    /**
     * index 1 is the left softkey and 3 the right; the field after the label is the target view,
     * and a non-numeric target gives view 0.
     */
    private void softkey(int index) {
        if (field(index).length() > 0) {
            setView(toInt(field(index + 1), 0));
        }
    }

    /**
     * Returns null here, and a null entry is skipped by drawing, key movement and delivery.
     */
    public Component createComponent(String name) {
        return null;
    }

    protected Font getFont(String name) {
        return Font.getDefaultFont();
    }

    public static int barHeight() {
        // Used both to draw the softkey bar and to decide whether a pointer release falls on it.
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() + 4;
    }

    public static void clearPointer() {
        pointerCleared = true;
    }

    public static void setProperty(String name, String value, boolean overwrite) {
        if (overwrite || !properties.containsKey(name)) {
            properties.put(name, value);
        }
    }

    public static String getString(String name) {
        String value = (String) properties.get(name);
        int a = -2;
        int b;
        while (value != null && (a = value.indexOf("@@", a + 2)) >= 0 && (b = value.indexOf("@@", a + 2)) > 0) {
            String inner = getString(value.substring(a + 2, b));
            value = value.substring(0, a) + inner + value.substring(b + 2);
            a += inner.length() - 2;
        }
        return value == null ? "" : value;
    }

    /**
     * The default applies only to an absent key; a present empty value gives "".
     */
    public static String getStringOrDefault(String name, String def) {
        return properties.containsKey(name) ? getString(name) : def;
    }

    public static int getInt(String name, int def) {
        return toInt(getString(name), def);
    }

    public static int getIndex(String name) {
        return getInt(name, -1);
    }

    /**
     * Callers never pass null because getString returns "" at worst.
     */
    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException _e) {
            return def;
        }
    }

    /**
     * Keeps empty parts, so n separators give n+1 parts: "a||b" gives {"a","","b"} and "" gives
     * {""}.
     */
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
     * Encodes UTF-8 bytes, keeping only letters, digits and "-_.~"; a space becomes "%20". OR-ing
     * with 0x100 keeps the leading zero: 0x20 gives "120", cut to "20".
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
     * Any failure gives null, and only a successful load can be cached.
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
        // A path that fails to load is not cached, so it is tried again on each call.
        return image != null ? image : loadImage(path, true);
    }

    private synchronized void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 20 is TOP|LEFT; 17 below is TOP|HCENTER, 36 BOTTOM|LEFT and 40 BOTTOM|RIGHT.
        g.drawImage(getImage("/top_header.png"), 0, 0, 20);
        g.setColor(-1);
        g.setFont(getFont("header"));
        g.drawString(field(0), screenWidth / 2, 2, 17);
        g.setFont(getFont("text"));
        int hovered = getIndex("sys.menu.hover");
        for (int i = 0; i < components.length; i++) {
            if (components[i] != null) {
                components[i].paint(g);
                // Components may narrow the clip (TextInput does), so it is reset before the
                // frame, the next component and the bar are drawn.
                g.setClip(0, 0, screenWidth, screenHeight);
                if (i == hovered) {
                    // The hover frame uses the node's bounds, not whatever the component stored
                    // from setBounds.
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

    // Softkeys (-6, -7) and UP/DOWN act on presses (event 0); other keys go to the components
    private synchronized void key(int code, int event) {
        // Softkeys get action -1; a key without a game action gets 0 and is passed on. UP and DOWN
        // only move the hover and are never delivered, and releases of softkeys do nothing.
        int action = code == -6 || code == -7 ? -1 : canvas.getGameAction(code);
        int step = action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
        if (action < 0 && event == 0) {
            softkey(code == -6 ? 1 : 3);
        } else if (step == 0 && action >= 0) {
            deliver(event, code, action);
        }
        // Scans from the hovered index in the pressed direction to the next non-null component,
        // without wrapping. E.g. hover 0 over [input, null, button] with DOWN checks index 1, then
        // hovers 2; with no hover (-1), UP scans nothing.
        for (int i = getIndex("sys.menu.hover") + step; step != 0 && event == 0 && i >= 0 && i < components.length; i += step) {
            if (components[i] != null) {
                hover(i);
                break;
            }
        }
    }

    /**
     * Hands an event to the components: 0/1 key pressed/released, 2 pointer pressed (hovering the
     * component under it), 3 dragged, 4 released (until one calls clearPointer), 5 tick, 6 dispose,
     * 7 shown again (downloads restart, so a changed input is fetched anew).
     */
    private synchronized void deliver(int event, int a, int b) {
        pointerCleared = false;
        for (int i = 0; i < components.length && !pointerCleared; i++) {
            Component c = components[i];
            int[] r = nodes[i].bounds;
            if (c == null) {
                continue;
            } else if (event == 0) {
                c.keyPressed(a, b);
            } else if (event == 1) {
                c.keyReleased(a, b);
            } else if (event == 2) {
                // Half-open hit test: a press at x = left + width is outside. The hovered
                // component changes before the press is handed on.
                if (a >= r[0] && a < r[0] + r[2] && b >= r[1] && b < r[1] + r[3]) {
                    hover(i);
                }
                c.pointerPressed(a, b);
            } else if (event == 3) {
                c.pointerDragged(a, b);
            } else if (event == 4) {
                c.pointerReleased(a, b);
            } else if (event == 5) {
                c.tick();
            } else if (event == 6) {
                c.dispose(false);
            } else if (c instanceof ProgressListener) {
                ((ProgressListener) c).onReset(0);
            }
        }
    }

    private final class Screen extends Canvas {
        protected void paint(Graphics g) {
            draw(g);
        }

        protected void keyPressed(int code) {
            key(code, 0);
        }

        protected void keyReleased(int code) {
            key(code, 1);
        }

        protected void pointerPressed(int x, int y) {
            deliver(2, x, y);
        }

        protected void pointerDragged(int x, int y) {
            deliver(3, x, y);
        }

        // A release on the softkey bar acts as that softkey
        protected void pointerReleased(int x, int y) {
            // The release is not delivered to components even though the press was.
            if (y >= screenHeight - barHeight()) {
                softkey(x < screenWidth / 2 ? 1 : 3);
            } else {
                deliver(4, x, y);
            }
        }

        protected void showNotify() {
            // Also runs when the canvas returns after a TextBox closes.
            deliver(7, 0, 0);
        }
    }
}
