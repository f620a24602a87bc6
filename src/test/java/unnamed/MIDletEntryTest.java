/*
 * Drives the real MIDlet headless in MicroEmulator against a local HTTP server that records the
 * decoded text of each /api/speak request and answers with a fixed WAV and a settable status.
 * start launches the emulator in its own thread, waits for the first view and keeps the app,
 * display and canvas in static fields that every test shares. The helpers send key presses with
 * releases, walk views with softkeys and type into a TextInput through its TextBox. Tests
 * therefore run against one app instance and navigate to their own starting view first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import framework.app.base.ui.BaseApp;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the MIDlet in MicroEmulator; its speech URL reaches the test through the proxy settings. */
public class MIDletEntryTest {
    /**
     * A Vector because the server thread adds while the test thread reads.
     */
    static final List<String> requests = new Vector<>();
    /**
     * Read by the handler for each request; 500 makes the app's fetch fail.
     */
    static int status = 200;
    static MIDletEntry app;
    static int startView;
    static DisplayAccess display;
    static Canvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        byte[] wav = Files.readAllBytes(Paths.get("src/test/resources/short.wav"));
        // Port 0 lets the system pick a free port, read back for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/speak", exchange -> {
            // substring(4) drops the "txt=" prefix before decoding.
            requests.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(4), "UTF-8"));
            exchange.sendResponseHeaders(status, wav.length);
            exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.MIDletEntry"})).start();
        // Waits until the app has left view 0, which means its first view switch has run.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MIDletEntry && ((BaseApp) MIDletBridge.getCurrentMIDlet()).getView() != 0);
        app = (MIDletEntry) MIDletBridge.getCurrentMIDlet();
        startView = app.getView();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        canvas = (Canvas) display.getCurrent();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails after 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void key(int code) {
        display.keyPressed(code);
        display.keyReleased(code);
    }

    static void game(int action) {
        key(canvas.getKeyCode(action));
    }

    static void show(String view) throws Exception {
        // From the online view it presses the right softkey, from any other the left, until the
        // view named in the settings is shown.
        while (app.getView() != BaseApp.getInt("view." + view, 0)) {
            int from = app.getView();
            key(from == BaseApp.getInt("view.online", 0) ? -7 : -6);
            waitFor(() -> app.getView() != from);
        }
    }

    static void type(String text, int command) throws Exception {
        // FIRE reaches the hovered TextInput; the test waits for the canvas to return before going
        // on.
        game(Canvas.FIRE);
        waitFor(() -> display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        display.commandAction(new Command("", command, 1), box);
        waitFor(() -> display.getCurrent() == canvas);
    }

    // Anew, so the Talk button has no sound yet
    static void enterTalk(String text) throws Exception {
        show("main");
        // Set directly while the main view is shown, so the online view is built after the change.
        BaseApp.setProperty("input.1", text, true);
        show("online");
    }

    @Test
    public void startsOnSplashWithMetricsFromScreenAndImages() {
        assertEquals(BaseApp.getInt("view.splash", 0), startView);
        assertEquals(176 - 8, BaseApp.getInt("sz-body-w", 0));
        assertEquals(220 - 25 - 1, BaseApp.getInt("sz-body-h", 0));
        assertEquals(176 / 2 - 160 / 2, BaseApp.getInt("sz-menu-x", 0));
    }

    @Test
    public void softkeysMoveBetweenViews() throws Exception {
        show("main");
        key(-7);
        key(-6);
        waitFor(() -> app.getView() == BaseApp.getInt("view.online", 0));
        key(-6);
        // Near the bottom-right corner of the 176×220 screen, so the release falls on the bar's
        // right half and acts as the right softkey.
        display.pointerPressed(170, 215);
        display.pointerReleased(170, 215);
        waitFor(() -> app.getView() == BaseApp.getInt("view.main", 0));
    }

    @Test
    public void textInputOkStoresTheTypedTextAndBackKeepsIt() throws Exception {
        enterTalk("");
        type("hello world", Command.OK);
        assertEquals("hello world", BaseApp.getString("input.1"));
        type("something else", Command.BACK);
        assertEquals("hello world", BaseApp.getString("input.1"));
    }

    @Test
    public void talkFetchesTheTextOnceAndReplaysUntilTheInputChanges() throws Exception {
        requests.clear();
        enterTalk("hello world");
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        waitFor(() -> requests.size() == 1);
        Thread.sleep(500);
        // A second FIRE on unchanged text must not add a request.
        game(Canvas.FIRE);
        Thread.sleep(500);
        game(Canvas.UP);
        type("good night", Command.OK);
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        waitFor(() -> requests.size() == 2);
        assertEquals("[hello world, good night]", requests.toString());
    }

    @Test
    public void talkFetchesNoEmptyTextRetriesAFailedFetchAndTakesATapButNoDrag() throws Exception {
        requests.clear();
        enterTalk("");
        // With empty text, FIRE must send nothing.
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        Thread.sleep(500);
        // The fetch of "again" fails with 500; the tap below must request it again once status is
        // 200.
        status = 500;
        BaseApp.setProperty("input.1", "again", true);
        game(Canvas.FIRE);
        waitFor(() -> requests.size() == 1);
        status = 200;
        Thread.sleep(500);
        int x = BaseApp.getInt("sz-menu-x", 0) + 10;
        int y = BaseApp.getInt("szh-30", 0) + 1;
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        waitFor(() -> requests.size() == 2);
        Thread.sleep(500);
        enterTalk("other");
        // A drag ending 23 pixels lower, and a press above the button released on it, must both
        // send nothing, so "other" never appears.
        display.pointerPressed(x, y);
        display.pointerDragged(x, y + 23);
        display.pointerReleased(x, y + 23);
        display.pointerPressed(x, y - 10);
        display.pointerReleased(x, y);
        Thread.sleep(500);
        assertEquals("[again, again]", requests.toString());
    }
}
