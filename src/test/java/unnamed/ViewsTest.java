package unnamed;

import static org.junit.Assert.assertEquals;

import framework.app.base.ui.BaseApp;

import org.junit.Test;

public class ViewsTest {
    @Test
    public void startsOnSplashWithMetricsFromScreenAndImages() throws Exception {
        Emu.start();
        assertEquals(BaseApp.getInt("view.splash", 0), Emu.startView);
        assertEquals(176 * 30 / 100, BaseApp.getInt("szw-30", 0));
        assertEquals(176 - 8, BaseApp.getInt("sz-body-w", 0));
        assertEquals(220 - 25 - 1, BaseApp.getInt("sz-body-h", 0));
        assertEquals(176 / 2 - 160 / 2, BaseApp.getInt("sz-menu-x", 0));
    }

    @Test
    public void softkeysMoveBetweenViews() throws Exception {
        Emu.start();
        Emu.show("main");
        Emu.key(-7);
        Emu.key(-6);
        Emu.waitFor(() -> Emu.app.getView() == BaseApp.getInt("view.online", 0));
        Emu.key(-6);
        Emu.display.pointerPressed(170, 215);
        Emu.display.pointerReleased(170, 215);
        Emu.waitFor(() -> Emu.app.getView() == BaseApp.getInt("view.main", 0));
    }
}
