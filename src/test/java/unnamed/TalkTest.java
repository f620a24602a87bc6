package unnamed;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import framework.app.base.ui.BaseApp;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** The app's speech URL reaches an endpoint in the test through the JVM's proxy settings. */
public class TalkTest {
    static final List<String> requests = new Vector<>();
    static int status = 200;

    @BeforeClass
    public static void serve() throws Exception {
        byte[] wav = Files.readAllBytes(Paths.get("src/test/resources/short.wav"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/speak", exchange -> {
            requests.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(4), "UTF-8"));
            exchange.sendResponseHeaders(status, wav.length);
            exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Emu.start();
    }

    /** Enters the Talk screen anew, so its button has no sound yet. */
    static void enterTalk(String text) throws Exception {
        Emu.show("main");
        BaseApp.setProperty("input.1", text, true);
        Emu.show("online");
    }

    static void fireOnTalk(String text) throws Exception {
        enterTalk(text);
        Emu.key(Emu.canvas.getKeyCode(Canvas.DOWN));
        Emu.key(Emu.canvas.getKeyCode(Canvas.FIRE));
    }

    @Test
    public void talkFetchesTheTextOnceAndReplaysUntilTheInputChanges() throws Exception {
        requests.clear();
        fireOnTalk("hello world");
        Emu.waitFor(() -> requests.size() == 1);
        Thread.sleep(500);
        Emu.key(Emu.canvas.getKeyCode(Canvas.FIRE));
        Thread.sleep(500);
        assertEquals(1, requests.size());
        Emu.key(Emu.canvas.getKeyCode(Canvas.UP));
        Emu.type("good night", Command.OK);
        Emu.key(Emu.canvas.getKeyCode(Canvas.DOWN));
        Emu.key(Emu.canvas.getKeyCode(Canvas.FIRE));
        Emu.waitFor(() -> requests.size() == 2);
        assertEquals("[hello world, good night]", requests.toString());
    }

    @Test
    public void emptyTextFetchesNothingAFailedFetchIsTriedAgainAndADragIsNoTap() throws Exception {
        requests.clear();
        fireOnTalk("");
        Thread.sleep(500);
        assertEquals(0, requests.size());
        status = 500;
        fireOnTalk("again");
        Emu.waitFor(() -> requests.size() == 1);
        status = 200;
        Thread.sleep(500);
        int x = BaseApp.getInt("sz-menu-x", 0) + 10;
        int y = BaseApp.getInt("szh-30", 0) + 1;
        Emu.display.pointerPressed(x, y);
        Emu.display.pointerReleased(x, y);
        Emu.waitFor(() -> requests.size() == 2);
        Thread.sleep(500);
        enterTalk("other");
        Emu.display.pointerPressed(x, y);
        Emu.display.pointerDragged(x, y + 23);
        Emu.display.pointerReleased(x, y + 23);
        Thread.sleep(500);
        assertEquals(2, requests.size());
    }
}
