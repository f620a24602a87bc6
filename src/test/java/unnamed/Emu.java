package unnamed;

import static org.junit.Assert.assertTrue;

import framework.app.base.ui.BaseApp;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet once in headless MicroEmulator and drives it as a user would. */
final class Emu {
    static MIDletEntry app;
    static int startView;
    static DisplayAccess display;
    static Canvas canvas;

    static synchronized void start() throws Exception {
        if (app == null) {
            new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.MIDletEntry"})).start();
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MIDletEntry && ((MIDletEntry) MIDletBridge.getCurrentMIDlet()).getView() != 0);
            app = (MIDletEntry) MIDletBridge.getCurrentMIDlet();
            startView = app.getView();
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            canvas = (Canvas) display.getCurrent();
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void key(int code) {
        display.keyPressed(code);
        display.keyReleased(code);
    }

    static void show(String view) throws Exception {
        while (app.getView() != BaseApp.getInt("view." + view, 0)) {
            int from = app.getView();
            key(from == BaseApp.getInt("view.online", 0) ? -7 : -6);
            waitFor(() -> app.getView() != from);
        }
    }

    /** Opens the hovered input, types the text and answers with a command of the given type. */
    static void type(String text, int command) throws Exception {
        key(canvas.getKeyCode(Canvas.FIRE));
        waitFor(() -> display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        display.commandAction(new Command("", command, 1), box);
        waitFor(() -> display.getCurrent() == canvas);
    }
}
