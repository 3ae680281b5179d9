/*
 * Drives the main menu through the emulator as a phone user would. It covers opening a game,
 * choosing and cancelling a theme, the Rules form following the last game played, and Help and
 * About returning to the menu. Most tests start from Phone.menu, which clears the open game, the
 * theme list and the selection.
 */
package solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import solitaire.ui.BaseCanvas;
import solitaire.ui.HelpForm;
import solitaire.ui.KlondikeScreen;

public class MenuTest {

    /**
     * The forms are expected to hold their text in a StringItem at index 0.
     */
    private static String text(Displayable form) {
        return ((StringItem) ((HelpForm) form).get(0)).getText();
    }

    /** Presses the form's Back command as the phone's soft key does. */
    private static void back() throws Exception {
        Thread.sleep(600);
        DisplayAccess access = MIDletBridge.getMIDletAccess(Phone.start()).getDisplayAccess();
        // The form's first command is taken to be Back.
        Command back = ((CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        access.commandAction(back, access.getCurrent());
        Phone.settle();
    }

    @Test
    public void startShowsMenuAndFireOnKlondikeOpensIt() throws Exception {
        assertTrue(Phone.current() instanceof GameCanvas);
        Phone.menu();
        Phone.key(-2, -5);
        assertTrue(Phone.current() instanceof KlondikeScreen);
        assertSame(Phone.current(), Phone.start().canvas);
    }

    @Test
    public void themeChosenFromTheListRebuildsTheGameScreen() {
        // Entry 1 with fire opens Golf; the screen is kept to check that it survives a cancelled
        // theme choice.
        Phone.menu().menuSelection = 1;
        Phone.key(-5);
        BaseCanvas golf = Phone.start().canvas;
        Phone.key(-6);
        // A tap on row 3, at y 320, opens the theme list.
        Phone.tap(180, GameCanvas.menuTop + 3 * GameCanvas.rowHeight + 10);
        assertTrue(Phone.start().menu.showThemes);
        // Down twice, then the right soft key: the theme stays 0 and the Golf screen is kept.
        Phone.key(-2, -2, -7);
        assertFalse(Phone.start().menu.showThemes);
        assertEquals(0, Phone.start().themeIndex);
        assertSame(golf, Phone.start().canvas);

        Phone.tap(180, GameCanvas.menuTop + 3 * GameCanvas.rowHeight + 10);
        // This time fire picks theme 2, which drops the open game screen.
        Phone.key(-2, -2, -5);
        assertEquals(2, Phone.start().themeIndex);
        assertNull(Phone.start().canvas);
        Phone.key(-5);
        assertNotSame(golf, Phone.current());
    }

    @Test
    public void rulesShowTheLastChosenGamesRules() throws Exception {
        Phone.menu().menuSelection = 2;
        // Opening Yukon and leaving with the left soft key leaves midlet.gameIndex at 2, and the
        // Rules form is expected to follow it.
        Phone.key(-5, -6);
        Phone.start().menu.menuSelection = 4;
        Phone.key(-5);
        assertEquals("Rules", Phone.current().getTitle());
        assertEquals(UiResources.rulesText[2] + "\n", text(Phone.current()));
    }

    @Test
    public void helpAndAboutGoBackToTheMenuWithNothingSelected() throws Exception {
        Phone.menu().menuSelection = 5;
        Phone.key(-5);
        assertEquals("Help", Phone.current().getTitle());
        back();
        assertSame(Phone.start().menu, Phone.current());
        assertEquals(-1, Phone.start().menu.menuSelection);

        // With nothing selected, up wraps to Exit (7) and a second up gives About (6).
        Phone.key(-1, -1, -5);
        assertEquals("About", Phone.current().getTitle());
        assertTrue(text(Phone.current()).indexOf("v1.0.0") > 0);
        back();
        assertSame(Phone.start().menu, Phone.current());
    }
}
