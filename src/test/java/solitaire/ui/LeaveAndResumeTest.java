/*
 * Tests leaving a game and coming back to it. In each case the test compares a text snapshot of
 * the table, clock and counters taken before the game is left with one taken after it is resumed.
 * A game is resumed either as the same canvas from the menu, or as a new canvas rebuilt from
 * GameStore. Other tests check that a won game is not saved and that a new deal is asked for, and
 * counted as a loss, only after a move. The last test checks that the clock pauses while the menu
 * is shown.
 */
package solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import solitaire.GameCanvas;
import solitaire.Phone;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

public class LeaveAndResumeTest {

    /**
     * Shows each card as rank/suit and a null as "-", then ends with "|" so the boundaries between
     * joined piles stay visible.
     */
    private static String cards(Vector cards) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < cards.size(); i++) {
            Card c = (Card) cards.elementAt(i);
            text.append(c == null ? "-" : c.rank + "/" + c.suit + " ");
        }
        return text.append('|').toString();
    }

    /** Everything a player sees of the table, the clock and the counters. */
    private static String state(BaseCanvas c) {
        // elementAt(0) of savedState is read as seven piles and elementAt(1) as a card list, so
        // the snapshot covers what the canvas saves as well as its live fields.
        Vector[] piles = (Vector[]) c.savedState.elementAt(0);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            text.append(cards(piles[i])).append(c.faceDownCounts[i]).append(' ');
        }
        text.append(cards((Vector) c.savedState.elementAt(1))).append(cards(c.waste));
        for (int i = 0; i < 4; i++) {
            text.append(c.foundations[i] == null ? "-" : c.foundations[i].rank + "/" + c.foundations[i].suit);
        }
        if (c instanceof KlondikeScreen) {
            Card[] waste = ((KlondikeScreen) c).waste;
            // The first non-null slot from waste[0] to waste[2] is used, so a Klondike snapshot
            // needs at least one waste card, which the deal in game 0 supplies.
            Card top = waste[0] != null ? waste[0] : waste[1] != null ? waste[1] : waste[2];
            text.append(" waste " + top.rank + "/" + top.suit);
        }
        return text + " " + c.stockIndex + " " + c.elapsedTime + " " + c.moves + " " + c.score;
    }

    @Test
    public void leftGameComesBackAfterTheMenuAndAfterARestart() {
        for (int game = 0; game < 3; game++) {
            BaseCanvas c = Table.open(game);
            // A fixed clock value of 77 makes the elapsed time part of the compared snapshot.
            c.elapsedTime = 77;
            if (game == 0) {
                Phone.key(-1, -5);
            } else if (game == 1) {
                Phone.key(-2, -5);
            } else {
                Vector[] columns = ((YukonCanvas) c).columns;
                Table.clear(c, columns);
                Table.pile(columns[0], new Card[] { Table.card(c, 7, 0) });
                Table.pile(columns[1], new Card[] { Table.card(c, 8, 2) });
                // A face-down king under a five keeps the Yukon table from counting as won.
                Table.pile(columns[6], new Card[] { Table.card(c, 13, 1), Table.card(c, 5, 3) });
                c.faceDownCounts[6] = 1;
                c.foundations[2] = Table.card(c, 1, 3);
                c.score = 1;
                Phone.key(-5, -4, -5);
            }
            assertEquals(1, c.moves);
            String before = state(c);
            // Leaving shows the menu, and a fire there returns to the very same canvas.
            Phone.key(-6);
            assertTrue(Phone.current() instanceof GameCanvas);
            Phone.key(-5);
            assertSame(c, Phone.current());

            // a restart: the MIDlet has no open screen, only the store
            Phone.menu().menuSelection = game;
            // Picking the game again builds a new canvas from the store, and its snapshot must
            // equal the one taken before leaving.
            Phone.key(-5);
            BaseCanvas resumed = (BaseCanvas) Phone.current();
            assertNotSame(c, resumed);
            assertEquals(before, state(resumed));
            assertFalse(resumed.freshGame);
        }
    }

    @Test
    public void wonGameIsForgottenWhenLeft() {
        BaseCanvas c = Table.open(0);
        Table.clear(c, c.tableau);
        c.stock.removeAllElements();
        Phone.paint();
        assertTrue(c.gameWon);
        // Leaving a won game deletes its save, so the next fire deals again with a full stock of
        // 24.
        Phone.key(-6);
        assertFalse(GameStore.hasSavedGame("Klondike"));
        Phone.key(-5);
        assertEquals(24, ((BaseCanvas) Phone.current()).stock.size());
    }

    @Test
    public void newGameDealsAtOnceWhenFreshElseAsksAndCountsALoss() {
        BaseCanvas fresh = Table.open(1);
        // Golf has seen no move yet, so a new game is dealt at once without asking.
        Phone.key(-7);
        BaseCanvas c = (BaseCanvas) Phone.current();
        assertNotSame(fresh, c);
        GameStore.setWinStreak(3, "Golf");
        GameStore.setLossStreak(1, "Golf");
        GameStore.saveStats("Golf");

        // After a move, asking for a new game shows a message, and the next key dismisses it.
        Phone.key(-2, -5, -7);
        assertNotNull(c.message);
        Phone.key(-1);
        assertNull(c.message);
        // Asking again only brings up the question again, with the same canvas and an unchanged
        // win streak; a second request deals. The abandoned game resets the win streak from 3 to 0
        // and raises the loss streak from 1 to 2, and the new Golf deal leaves 17 cards in the
        // stock.
        Phone.key(-7);
        assertSame(c, Phone.current());
        assertEquals(3, GameStore.getWinStreak("Golf"));
        Phone.key(-7);
        BaseCanvas dealt = (BaseCanvas) Phone.current();
        assertNotSame(c, dealt);
        assertEquals(17, dealt.stock.size());
        assertEquals(0, GameStore.getWinStreak("Golf"));
        assertEquals(2, GameStore.getLossStreak("Golf"));
    }

    @Test
    public void clockStopsWhileTheGameIsHidden() throws Exception {
        BaseCanvas c = Table.open(2);
        // After 1.5 s the clock shows one second. It stays at 1 through two seconds in the menu,
        // and it reaches 2 only after 1.5 s back in the game.
        Thread.sleep(1500);
        assertEquals(1, c.elapsedTime);
        Phone.key(-6);
        Thread.sleep(2000);
        assertEquals(1, c.elapsedTime);
        Phone.key(-5);
        assertSame(c, Phone.current());
        Thread.sleep(1500);
        assertEquals(2, c.elapsedTime);
    }
}
