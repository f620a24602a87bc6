package unnamed;

import static org.junit.Assert.assertEquals;

import framework.app.base.ui.BaseApp;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class TextInputTest {
    @Test
    public void okStoresTheTypedTextAndBackKeepsIt() throws Exception {
        Emu.start();
        Emu.show("online");
        Emu.type("hello world", Command.OK);
        assertEquals("hello world", BaseApp.getString("input.1"));
        Emu.type("something else", Command.BACK);
        assertEquals("hello world", BaseApp.getString("input.1"));
    }
}
