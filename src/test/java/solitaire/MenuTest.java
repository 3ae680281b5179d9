package solitaire;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import solitaire.ui.KlondikeScreen;

public class MenuTest {

    @Test
    public void startShowsMenuAndFireOnKlondikeOpensIt() throws Exception {
        Phone.menu();
        Phone.key(-2, -5);
        assertTrue(Phone.current() instanceof KlondikeScreen);
        assertSame(Phone.current(), Phone.start().canvas);
        MIDletBridge.getMIDletAccess(Phone.start()).startApp();
        assertTrue(Phone.current() instanceof GameCanvas);
    }
}
