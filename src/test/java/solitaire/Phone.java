package solitaire;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in the headless MicroEmulator, and hands keys, taps and
 * paints to the shown screen through the emulator's event queue, as the phone would.
 */
public final class Phone {
    private static Solitaire midlet;

    public static synchronized Solitaire start() {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--resizableDevice", "360", "640", "--appclassloader", "system",
                    "solitaire.Solitaire", "--propertiesjad", "Solitaire.jad" });
            midlet = (Solitaire) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
    }

    /** Waits until the events queued so far have run. */
    public static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(start()).callSerially(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static Displayable current() {
        settle();
        return Display.getDisplay(start()).getCurrent();
    }

    public static void key(int... codes) {
        for (int code : codes) {
            access().keyPressed(code);
            access().keyReleased(code);
            settle();
        }
    }

    public static void tap(int x, int y) {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    /** Presses at the start point, drags through the steps to the end point and lets go there. */
    public static void drag(int fromX, int fromY, int toX, int toY) {
        access().pointerPressed(fromX, fromY);
        for (int i = 1; i <= 5; i++) {
            access().pointerDragged(fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5);
            settle();
        }
        access().pointerReleased(toX, toY);
        settle();
    }

    /** Paints the shown screen once, as the phone does after each event. */
    public static void paint() {
        settle();
        access().paint(Image.createImage(360, 640).getGraphics());
    }

    /** Back to the main menu with no game open and no entry selected. */
    public static GameCanvas menu() {
        Solitaire m = start();
        m.canvas = null;
        m.menu.showThemes = false;
        m.menu.menuSelection = -1;
        Display.getDisplay(m).setCurrent(m.menu);
        settle();
        return m.menu;
    }
}
