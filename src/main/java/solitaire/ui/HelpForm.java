/*
 * Builds a text form whose body is chosen by the title passed in: nothing for "Help", the current
 * game's rules for "Rules", and version and credits for "About". Back is the only command added.
 * commandAction returns to the screen held in `back` only when more than 500 ms have passed since
 * construction, and it first resets the game canvas menu selection (unless skipThemes is set) and
 * unhides the board. Callers set `back` after construction and before the user can press Back.
 */
package solitaire.ui;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import solitaire.GameCanvas;
import solitaire.Solitaire;
import solitaire.UiResources;

public final class HelpForm extends Form implements CommandListener {
    private final Solitaire midlet;
    private Command backCommand;
    private Date closeAllowedTimeBegin;
    private Date closeAllowedTimeEnd;
    Display display;
    /**
     * The screen that Back returns to; when skipThemes is false it is cast to GameCanvas, so it
     * must be one.
     */
    public Displayable back;
    /**
     * When true, Back leaves the back screen's menu selection untouched, so `back` need not be a
     * GameCanvas.
     */
    public boolean skipThemes = false;

    public HelpForm(Solitaire solitaire, Display display, String panelTitle, int initialRowsPerPage) {
        super(panelTitle);


        midlet = solitaire;

        // Construction time; commandAction measures from here to ignore a Back pressed within 500
        // ms of opening.
        closeAllowedTimeBegin = new Date();

        this.display = display;
        if (panelTitle.compareTo("Help") == 0) {
            // the help panel has no body text
        } else if (panelTitle.compareTo("Rules") == 0) {

            // The rules entry is chosen by the midlet's current game index, which must be a valid
            // index into UiResources.rulesText.
            append(UiResources.rulesText[midlet.gameIndex]+"\n");

        } else if(panelTitle.compareTo("About")==0)
        {

                        // getAppProperty returns null when the attribute is absent, and the
                        // text then reads "null".
                        String version=solitaire.getAppProperty("MIDlet-Version");

                        append("Solitaire HD\n\nv" + version + "\n\n" + "By Example Studio" + "\n\n" + "Copyright Example Studio 2010" + "\n\n" + "For support, please e-mail support@studio.example");

        }
        backCommand = new Command("Back", Command.BACK, 2);

        addCommand(backCommand);

        setCommandListener(this);

    }

public final void commandAction(Command c, Displayable d) {
        closeAllowedTimeEnd = new Date();

        // Elapsed time since construction; for example, a press after 300 ms gives 300 and is
        // ignored, while one after 600 ms is acted on.
        long diff = closeAllowedTimeEnd.getTime() - closeAllowedTimeBegin.getTime();
        System.out.println("begin end " + closeAllowedTimeBegin.getTime() + " " + closeAllowedTimeEnd.getTime());
        System.out.println("diff " + diff);

        // ignore a back press that arrives right after the form was opened
        if (c == backCommand && diff > 500) {
            System.out.println("AT BACK COMMAND");

            // Clearing the selection to -1 means the canvas shows no highlighted menu entry after
            // returning.
            if(!skipThemes) ((GameCanvas) back).menuSelection = -1;
            if(back==null) System.out.println("BACK IS NULL");
            if (midlet.canvas != null) {
                midlet.canvas.boardHidden = false;
                System.out.println("midlet.canvas  IS NULL");
            }
            display.setCurrent(back);
        }
    }
};
