package solitaire.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import solitaire.Phone;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** Opens a game from the main menu as a player does, and lays out known cards on its table. */
final class Table {

    /** Opens the game (0 Klondike, 1 Golf, 2 Yukon) with a new deal and paints it once. */
    static BaseCanvas open(int game) {
        Phone.menu();
        GameStore.deleteSavedGame(BaseCanvas.gameNames[game]);
        Phone.key(-2);
        for (int i = 0; i < game; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        BaseCanvas canvas = (BaseCanvas) Phone.current();
        Phone.paint();
        return canvas;
    }

    /** A card with its face image; suits 0 and 1 are red, 2 and 3 black. */
    static Card card(BaseCanvas canvas, int rank, int suit) {
        Card c = new Card(rank, suit);
        c.image = (Image) canvas.cardImages.get("" + (rank + suit * 13));
        return c;
    }

    /** Replaces the cards of a pile, bottom card first. */
    static void pile(Vector pile, Card[] cards) {
        pile.removeAllElements();
        for (int i = 0; i < cards.length; i++) {
            pile.addElement(cards[i]);
        }
    }

    /** Empties every pile and turns every card face up. */
    static void clear(BaseCanvas canvas, Vector[] piles) {
        for (int i = 0; i < 7; i++) {
            piles[i].removeAllElements();
            canvas.faceDownCounts[i] = 0;
        }
    }
}
