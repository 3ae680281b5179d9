/*
 * Checks that choosing Exit from the menu ends the MIDlet.
 */
package solitaire;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.menu();
        // Up with nothing selected wraps to Exit.
        Phone.key(-1);
        MIDletBridge.getMIDletAccess(Phone.start()).getDisplayAccess().keyPressed(-5);
        // Waits up to 50 × 100 ms for the context to go.
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(Phone.start()) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(MIDletBridge.getMIDletContext(Phone.start()));
    }
}
