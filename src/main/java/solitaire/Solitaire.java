package solitaire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import solitaire.ui.BaseCanvas;

/** The MIDlet: opens the main menu. */
public final class Solitaire extends MIDlet {
    public int themeIndex = 0;

    /** The last chosen game: 0 Klondike, 1 Golf, 2 Yukon. */
    public int gameIndex = 0;

    /** The open game screen, or null. */
    public BaseCanvas canvas;

    public GameCanvas menu;

    protected void startApp() {
        if (menu == null) {
            menu = new GameCanvas(this, Display.getDisplay(this));
        }
        Display.getDisplay(this).setCurrent(menu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
