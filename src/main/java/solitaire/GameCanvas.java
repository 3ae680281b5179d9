/*
 * Runs the start menu: it draws eight entries over a background, or a theme list in their place,
 * and turns keys and taps into a selection that choose acts on. Keys and taps share one selection
 * index, kept in menuSelection or themeSelection depending on which list is shown, and both end in
 * choose. choose opens a game, the theme list or a help form, or ends the MIDlet. Game screens are
 * kept in the midlet and reused by openGame until a theme change or another game replaces them.
 */
package solitaire;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.ui.BaseCanvas;
import solitaire.ui.GolfGame;
import solitaire.ui.HelpForm;
import solitaire.ui.ImageLoader;
import solitaire.ui.KlondikeScreen;
import solitaire.ui.YukonCanvas;

/**
 * The main menu: up and down move the selection, fire, the left soft key or a tap chooses. Themes
 * shows the theme list, where the right soft key goes back.
 */
public final class GameCanvas extends Canvas {
    /**
     * Order matters: choose treats indices 0 to 2 as games, the same index as midlet.gameIndex, 3
     * as Themes, 7 as Exit and the rest as help forms titled with the entry text.
     */
    static final String[] entries = { "Klondike", "Golf", "Yukon", "Themes", "Rules", "Help", "About", "Exit" };

    /** y of the first entry and the height of each */
    static final int menuTop = 160;
    /**
     * Taps use the same spacing: a tap at y 320 gives (320 - 160) / 50 = 3, Themes.
     */
    static final int rowHeight = 50;

    private final Solitaire midlet;
    private final Display display;
    private Image background;

    /** -1 when no entry is selected */
    public int menuSelection = -1;

    /**
     * While set, keys, taps and paint work on the theme list and themeSelection instead of the
     * menu.
     */
    boolean showThemes = false;
    int themeSelection = 0;

    public GameCanvas(Solitaire midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        setFullScreenMode(true);
        ImageLoader.loadImages();
        try {
            background = Image.createImage("/menu_back.jpg");
        } catch (IOException e) {
            System.out.println("IOException " + e);
        }
    }

    protected void paint(Graphics g) {
        if (showThemes) {
            ImageLoader.drawThemeList(g, themeSelection, 0);
            g.drawImage(ImageLoader.footerImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString("Back", getWidth() - 8, getHeight() - 16, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(UiResources.listFont);
        for (int i = 0; i < entries.length; i++) {
            g.setColor(i == menuSelection ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(entries[i], getWidth() / 2, menuTop + rowHeight * i, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int k) {
        int count = showThemes ? ImageLoader.themeNames.length : entries.length;
        int selection = showThemes ? themeSelection : menuSelection;
        if (k == -1) {
            // Up from no selection or from the first entry wraps to the last: with 8 entries and
            // -1 selected, up gives 7, Exit.
            selection = selection <= 0 ? count - 1 : selection - 1;
        } else if (k == -2) {
            // Down from -1 gives 0, the first entry.
            selection = (selection + 1) % count;
        } else if ((k == -5 || k == -6) && selection != -1) {
            choose(selection);
            return;
        } else if (k == -7) {
            // The right soft key leaves the theme list without changing the theme.
            showThemes = false;
        }
        if (showThemes) {
            themeSelection = selection;
        } else {
            menuSelection = selection;
        }
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        // In the theme list the bottom 60 pixels are the footer: its rightmost 80 pixels act as
        // Back, the rest as the left soft key, which chooses themeSelection.
        if (showThemes && y > getHeight() - 60) {
            keyPressed(x > getWidth() - 80 ? -7 : -6);
        } else if (showThemes && y >= 4 && (y - 4) / 45 < ImageLoader.themeNames.length) {
            choose((y - 4) / 45);
        } else if (!showThemes && y >= menuTop && (y - menuTop) / rowHeight < entries.length) {
            menuSelection = (y - menuTop) / rowHeight;
            choose(menuSelection);
        }
    }

    private void choose(int selection) {
        if (showThemes) {
            // Dropping the open game screen makes the next openGame build a new one instead of
            // reusing it.
            midlet.themeIndex = selection;
            midlet.canvas = null;
            showThemes = false;
        } else if (selection < 3) {
            openGame(selection);
        } else if (selection == 3) {
            showThemes = true;
            // The list opens with the current theme selected.
            themeSelection = midlet.themeIndex;
        } else if (selection == 7) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else {
            HelpForm form = new HelpForm(midlet, display, entries[selection], 0);
            form.back = this;
            display.setCurrent(form);
        }
        repaint();
    }

    /** Shows the game's open screen, or a new one that resumes its saved game or deals. */
    public void openGame(int index) {
        // This must be set before a screen is built, because the BaseCanvas constructor copies
        // midlet.gameIndex into its own gameIndex.
        midlet.gameIndex = index;
        // A screen for the same game is reused as it stands; otherwise a new one replaces it.
        if (midlet.canvas == null || midlet.canvas.gameIndex != index) {
            midlet.canvas = index == 0 ? new KlondikeScreen(midlet, display)
                    : index == 1 ? (BaseCanvas) new GolfGame(midlet, display) : new YukonCanvas(midlet, display);
        }
        display.setCurrent(midlet.canvas);
    }
}
