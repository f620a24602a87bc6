/*
 * Customises the framework application's startup, fonts, component creation and view switching.
 * init turns the screen size and the header and menu background image sizes into layout numbers
 * stored as string properties, which later properties read back with getInt. It then picks the
 * splash or main view as the start view, turns ads on and sets the view selector properties.
 * createComponent maps three names to TextInput, AdComponent and SpeechButton. constructorMainApp
 * copies pendingView into savedView, which switchView compares against and updates on each call.
 */
package unnamed;

import framework.app.base.ui.AdComponent;
import framework.app.base.ui.BaseApp;
import framework.app.base.ui.Component;
import framework.app.base.ui.TextInput;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class MIDletEntry extends BaseApp
{
    /**
     * Holds a pendingView value captured in constructorMainApp; each switchView call compares it
     * with the current pendingView and updates it.
     */
    private int savedView;


    protected final void switchView(int view, int extra)
    {
        // Entering the result view resets the request selector property to the same value init
        // gives it.
        if (view == BaseApp.getInt("view.result", 0))
        {
            BaseApp.setProperty("view.request.selector", "@@view.request@@", true);
        }
        // Go back to the view remembered at startup once the pending view has changed
        if (this.savedView != pendingView)
        {
            // Redirects to the saved view, then saves the current pendingView so the next call
            // compares against the new value.
            view = this.savedView;
            this.savedView = pendingView;
        } else {
            this.savedView = pendingView;
            if (this.savedView != pendingView)
            {
                view = BaseApp.getInt("view.ad", 0);
            }
            
        }
        // The base class receives whichever view the branches above settled on.
        super.switchView(view, extra);
    }


    protected final Font getFont(String name)
    {
        // Substring match, so a name containing both "header" and "bold" gets the medium header
        // font; names matching neither fall back to the base class.
        if (name.indexOf("header") >= 0)
        {
            return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        if (name.indexOf("bold") >= 0)
        {
            return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        return super.getFont(name);
    }


    public final Component createComponent(String name)
    {
        Component component;
        // compareTo returning 0 means an exact match; every other name goes to the base class.
        if (name.compareTo("pharo.ex.textinput") == 0)
        {
            component = new TextInput();
        } else if (name.compareTo("pharo.ex.ad") == 0)
        {
            component = new AdComponent();
        } else if (name.compareTo("app.talk") == 0)
        {
            component = new SpeechButton();
        } else {
            component = super.createComponent(name);
        }
        return component;
    }


    public final void init()
    {
        super.init();
        
        int width = screenWidth;
        int height = screenHeight;
        
        // Stores szw-10 to szw-100 as whole-number percentages of the width, truncated by integer
        // division: width 176 gives szw-30 = 5280/100 = 52.
        for (int i = 10; i <= 100; i += 10)
        {
            BaseApp.setProperty("szw-" + i, "" + width * i / 100, false);
        }
        
        for (int i = 10; i <= 100; i += 10)
        {
            BaseApp.setProperty("szh-" + i, "" + height * i / 100, false);
        }
        
        Image topHeader = BaseApp.loadImage("/top_header.png", true);
        BaseApp.setProperty("sz-header-w", "" + topHeader.getWidth(), false);
        BaseApp.setProperty("sz-header-h", "" + topHeader.getHeight(), false);
        BaseApp.setProperty("sz-body-x", "4", false);
        // Body width is the screen width minus the 4-pixel margin on each side (shift by one
        // doubles it): 176 gives 168.
        BaseApp.setProperty("sz-body-w", "" + (screenWidth - (BaseApp.getInt("sz-body-x", 0) << 1)), false);
        BaseApp.setProperty("sz-body-y", "" + (topHeader.getHeight() + 1), false);
        // With a 20-pixel header, body-y is 21, so a 208-pixel screen gives 208 - 21 - 1 = 186.
        BaseApp.setProperty("sz-body-h", "" + (screenHeight - BaseApp.getInt("sz-body-y", 0) - 1), false);
        BaseApp.setProperty("sz-menu-y", "" + (topHeader.getHeight() + BaseApp.barHeight()), false);
        Image menuBackground = BaseApp.loadImage("/menu_bg.png", true);
        // Centres the menu background horizontally: screen 176 and image 120 give x = 88 - 60 =
        // 28.
        BaseApp.setProperty("sz-menu-x", "" + (screenWidth / 2 - menuBackground.getWidth() / 2), false);
        BaseApp.setProperty("sz-menu-w", "" + menuBackground.getWidth(), false);
        BaseApp.setProperty("sz-menu-fill-h", "" + menuBackground.getHeight(), false);
        BaseApp.setProperty("sz-menu-h", "" + (menuBackground.getHeight() + 1), false);
        BaseApp.setProperty("sz-menubottom", "" + (BaseApp.getInt("sz-menu-h", 0) - 4), false);
        BaseApp.setProperty("sz-menufull-h", "" + (screenHeight - BaseApp.getInt("sz-menu-y", 0) - BaseApp.barHeight()), false);

        Image header = BaseApp.getImage("/top_header.png");

        // The low menu is two menu heights anchored to the bottom: menu-h 31 on a 208-pixel screen
        // gives height 62 at y = 146.
        BaseApp.setProperty("sz-lowmenufull-h", "" + (BaseApp.getInt("sz-menu-h", 0) << 1), false);
        BaseApp.setProperty("sz-lowmenu-y", "" + (height - (BaseApp.getInt("sz-menu-h", 0) << 1)), false);
        BaseApp.setProperty("sz-topbody-y", "" + (header.getHeight() + 1), false);
        BaseApp.setProperty("sz-topbody-h", "" + (screenHeight - header.getHeight() - BaseApp.getInt("sz-lowmenufull-h", 0)), false);

        BaseApp.setProperty("str.result-sk", BaseApp.getString("str.open-ad"), true);

        int iconSize;
        // The icon size defaults to 48 or 64 by display size; a result template image, when it
        // loads, replaces it with its own width.
        if (displaySize <= 142)
        {
            iconSize = 48;
        } else {
            iconSize = 64;
        }

        Image img;
        if ((img = BaseApp.loadImage("/result_template.png", false)) != null)
        {
            iconSize = img.getWidth();
        }

        // The title sits right of the icon and the text below it at full width: icon 48, header 20
        // and screen 176x208 give title x=48, w=128 and text y=68, h=140.
        BaseApp.setProperty("info.title.x", "" + iconSize, true);
        BaseApp.setProperty("info.title.y", "" + (header.getHeight()), true);
        BaseApp.setProperty("info.title.w", "" + (screenWidth - iconSize), true);
        BaseApp.setProperty("info.title.h", "" + iconSize, true);

        BaseApp.setProperty("info.text.x", "0", true);
        BaseApp.setProperty("info.text.y", "" + (header.getHeight() + iconSize), true);
        BaseApp.setProperty("info.text.w", "" + (screenWidth), true);
        BaseApp.setProperty("info.text.h", "" + (screenHeight - BaseApp.getInt("info.text.y", 0)), true);

        BaseApp.setProperty("info.img.x", "0", true);
        BaseApp.setProperty("info.img.y", "" + (header.getHeight()), true);
        BaseApp.setProperty("info.img.w", "" + iconSize, true);
        BaseApp.setProperty("info.img.h", "" + iconSize, true);

        BaseApp.setProperty("info.header.x", "0", true);
        BaseApp.setProperty("info.header.y", "0", true);
        BaseApp.setProperty("info.header.w", "" + (screenWidth), true);
        BaseApp.setProperty("info.header.h", "" + (header.getHeight()), true);

        // Only the exact value "true" picks the splash view; a missing property yields "-" and the
        // main view.
        if (BaseApp.getStringOrDefault("splash", "-").compareTo("true") == 0)
        {
            setView(BaseApp.getInt("view.splash", 0));
            BaseApp.setProperty("view.start", BaseApp.getString("view.splash"), true);
        }else{
            setView(BaseApp.getInt("view.main", 0));
            BaseApp.setProperty("view.start", BaseApp.getString("view.main"), true);
        }
        
       
        BaseApp.setProperty("adson", "true", true);

        // Runs after adson has been set to true.
        AdComponent.prepare();   
        
        BaseApp.setProperty("view.request.selector", "@@view.request@@", true);
        BaseApp.setProperty("view.main.selector", "@@view.online@@", true);
        BaseApp.setProperty("view.online.done", "@@view.main@@", true);
        
    }




    public void constructorMainApp()
    {
        super.constructorMainApp();

        // Runs after the base constructor so savedView starts from the pendingView it left.
        savedView = pendingView;

    }
}
